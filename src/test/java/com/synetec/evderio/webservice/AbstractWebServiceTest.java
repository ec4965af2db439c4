/*
 * Tests two checks of AbstractWebService through an empty anonymous subclass. The version gate
 * reads a PLATFORM header set through HessianContextHolder. The data-update window reads the clock
 * that GenericController holds. Both are static state, so reset restores a null request and the
 * system clock after each test.
 */
package com.synetec.evderio.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synetec.core.spring.hessian.HessianContextHolder;
import com.synetec.evderio.modules.basic.GenericController;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class AbstractWebServiceTest {

    private final AbstractWebService service = new AbstractWebService() {
    };

    /**
     * A null platform gives a request with no header map at all, not an empty one.
     * appVersionTooOld returns null when the version passes and a non-null value otherwise.
     */
    private String gateFor(String platform) {
        HessianContextHolder.setRequest(new HessianContextHolder.Request(
                platform == null ? null : Collections.singletonMap("PLATFORM", platform)));
        return service.appVersionTooOld();
    }

    private boolean updatingAt(int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        GenericController.setClock(Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(zone).toInstant(), zone));
        return service.isUpdatingData();
    }

    @After
    public void reset() {
        HessianContextHolder.setRequest(null);
        GenericController.setClock(Clock.systemDefaultZone());
    }

    @Test
    public void versionGateAcceptsV2AndPipedPlatformsOnly() {
        // Surrounding spaces are accepted, and so is device text after a pipe. V1.9 and a missing
        // platform are refused.
        assertNull(gateFor("App:V3.1.1|samsung SM-G9"));
        assertNull(gateFor(" App:V2.0.3 "));
        assertNotNull(gateFor("App:V1.9"));
        assertNotNull(gateFor(null));
    }

    @Test
    public void updateWindowRunsFromThreeToSix() {
        // The window is half-open: 03:00 and 05:59 fall inside it, while 02:59 and 06:00 fall
        // outside.
        assertFalse(updatingAt(2, 59));
        assertTrue(updatingAt(3, 0));
        assertTrue(updatingAt(5, 59));
        assertFalse(updatingAt(6, 0));
    }
}
