package com.synetec.evderio.modules.basic;

import java.time.Clock;
import java.time.LocalTime;

/**
 * Shared state of the server's controllers: the daily data update runs from 03:00 to 06:00.
 */
public class GenericController {

    private static final LocalTime UPDATE_START = LocalTime.of(3, 0);
    private static final LocalTime UPDATE_END = LocalTime.of(6, 0);

    private static Clock clock = Clock.systemDefaultZone();

    /**
     * Static, so a replaced clock affects every caller until set again.
     */
    public static void setClock(Clock clock) {
        GenericController.clock = clock;
    }

    public static boolean isUpdatingData() {
        LocalTime now = LocalTime.now(clock);
        // Start inclusive, end exclusive: 03:00 counts as updating, 06:00 does not.
        return !now.isBefore(UPDATE_START) && now.isBefore(UPDATE_END);
    }
}
