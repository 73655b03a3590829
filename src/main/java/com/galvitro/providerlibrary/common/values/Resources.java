package com.galvitro.providerlibrary.common.values;

/**
 * OSC's Resources.
 */
public class Resources {
    /**
     * Manufacturer.
     */
    public static final String MANUFACTURER = "RICOH";
    /**
     * Model.
     */
    public static final String MODEL = "RICOH THETA Z1";
}
