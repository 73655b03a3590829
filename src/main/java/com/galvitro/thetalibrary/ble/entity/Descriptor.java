/*
 * Marks a subset of Characteristic constants, with each Descriptor constant wrapping one of them.
 * hasDescriptor reports whether a given characteristic belongs to that subset. Because these
 * constants refer to Characteristic constants, using Descriptor also initializes Characteristic.
 */
package com.galvitro.thetalibrary.ble.entity;

public enum Descriptor {
    /**
     * Camera Status Service (Command)
     */
    CAMERA_POWER_PERMISSION(Characteristic.CAMERA_POWER_CHARA_UUID),
    BATTERY_LEVEL_CHARA_PERMISSION(Characteristic.BATTERY_LEVEL_CHARA_UUID),
    BATTERY_STATUS_CHARA_PERMISSION(Characteristic.BATTERY_STATUS_CHARA_UUID),
    COMMAND_ERROR_DESCRIPTION_CHARA_PERMISSION(Characteristic.COMMAND_ERROR_DESCRIPTION_CHARA_UUID),
    BOOT_EXTENDED_APPLICATION_PERMISSION(Characteristic.BOOT_EXTENDED_APPLICATION_CHARA_UUID),

    /**
     * Shooting Status Service
     */
    RECORDED_TIME_CHARA_PERMISSION(Characteristic.RECORDED_TIME_CHARA_UUID),
    CAMERA_ERROR_CHARA_PERMISSION(Characteristic.CAMERA_ERROR_CHARA_UUID),

    /**
     * Shooting Control Service (Command)
     */
    TAKE_PICTURE_CHARA_PERMISSION(Characteristic.TAKE_PICTURE_CHARA_UUID),
    CONTINUOUS_SHOOTING_CHARA_PERMISSION(Characteristic.CONTINUOUS_SHOOTING_CHARA_UUID),
    COUNTDOWN_STATUS_CHARA_PERMISSION(Characteristic.COUNTDOWN_STATUS_CHARA_UUID),
    CAPTURE_MODE_CHARA_PERMISSION(Characteristic.CAPTURE_MODE_CHARA_UUID),

    /**
     * Shooting Control V2 Service
     */
    FUNCTION_CHARA_PERMISSION(Characteristic.FUNCTION_CHARA_UUID),

    /**
     * WLAN Control Service (Command)
     */
    NETWORK_TYPE_CHARA_PERMISSION(Characteristic.NETWORK_TYPE_CHARA_UUID);

    /**
     * Set once by the constructor. Every declared constant passes an existing Characteristic
     * constant, so this field is never null.
     */
    private Characteristic mCharacteristic;

    Descriptor(Characteristic mCharacteristic) {
        this.mCharacteristic = mCharacteristic;
    }

    /**
     * Linear scan over values() that uses equals, which is identity for enums. For example,
     * BATTERY_LEVEL_CHARA_UUID gives true and ISO_CHARA_UUID gives false. A null argument is only
     * ever the parameter to equals, so it returns false rather than throwing.
     */
    public static boolean hasDescriptor(Characteristic characteristic) {
        for (Descriptor descriptor : Descriptor.values()) {
            if (descriptor.getCharacteristic().equals(characteristic)) {
                return true;
            }
        }
        return false;
    }

    public Characteristic getCharacteristic() {
        return mCharacteristic;
    }

}
