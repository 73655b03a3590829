package com.galvitro.providerlibrary.common.values;

/**
 * ShootingMode's enum.
 */
public enum ShootingMode {
    NORMAL("normal"),
    INTERVAL("interval"),
    BRACKET("bracket"),
    COMPOSITE("composite"),
    TIME_SHIFT("timeShift"),
    ;

    private final String mShootingMode;

    ShootingMode(String shootingMode) {
        this.mShootingMode = shootingMode;
    }

    /**
     * Method for getting Shooting Mode as enum.
     *
     * @param shootingMode Shooting Mode json value.
     * @return Enum of ShootingMode, or NORMAL when nothing matches
     */
    public static ShootingMode getValue(String shootingMode) {
        // The match is exact and case-sensitive.
        for (ShootingMode mode : values()) {
            if (mode.toString().equals(shootingMode)) {
                return mode;
            }
        }
        // Unlike the other lookups in this package, an unknown or null value falls back to NORMAL
        // instead of returning null.
        return NORMAL;
    }

    /**
     * Get json value of Shooting Mode.
     *
     * @return String value
     */
    public String toString() {
        return mShootingMode;
    }

}
