/*
 * Adds a results object holding the device name to the common command response fields. results
 * stays null when it is never set.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of camera._setBluetoothDevice: the camera's BLE device name.
 */
public class BluetoothDeviceResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private String deviceName;

        public String getDeviceName() {
            return deviceName;
        }
    }
}
