/*
 * The uuid stays null, so it is not serialized, until setUuid is called, and sessionId comes from
 * Parameters.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera._setBluetoothDevice: the UUID of the phone's BLE device.
 */
public class SetBluetoothDeviceParameters extends Parameters {
    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
