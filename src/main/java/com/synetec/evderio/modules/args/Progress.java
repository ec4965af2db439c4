package com.synetec.evderio.modules.args;

/**
 * Development stages of a deployment; SimpleLicenseHandler reads the licence of the configured one.
 */
public enum Progress {
    SNAPSHOT,
    RELEASE;

    /**
     * Case-insensitive; null or unknown names give false.
     */
    public static boolean isValid(String progress) {
        for (Progress p : values()) {
            if (p.name().equalsIgnoreCase(progress)) {
                return true;
            }
        }
        return false;
    }
}
