/*
 * Tracks whether the Wi-Fi and BLE links are up as one of four combined states, and maps the
 * current state to a string resource for display. The constructor picks the state from both flags.
 * Each change method then updates only its own half and keeps the other, so the two can be called
 * in any order.
 */
package com.galvitro.entity;

import android.content.Context;

import cn.galvitro.R;

public class ConnectionStatus {

    private Status status;

    public ConnectionStatus(boolean onWiFi, boolean onBLE){
        if(onWiFi) {
            if(onBLE){
                status = Status.WIFI_BLE;
            } else {
                status = Status.WIFI;
            }
        } else {
            if(onBLE) {
                status = Status.BLUETOOTH;
            } else {
                status = Status.OFFLINE;
            }
        }
    }

    public Status getStatus(){
        return status;
    }

    public int getResourceId(){
      return  status.getResourceId();
    }

    public String getString(Context context){
        return context.getString(status.getResourceId());
    }

    /**
     * Only the Wi-Fi half changes. For example, BLUETOOTH with onWiFi true becomes WIFI_BLE, while
     * WIFI with onWiFi true stays unchanged.
     */
    public void changeWiFiStatus(boolean onWiFi){
        if(onWiFi) {
            switch (status) {
                case OFFLINE:
                    status = Status.WIFI;
                    break;
                case BLUETOOTH:
                    status = Status.WIFI_BLE;
                    break;
            }
        } else {
            switch (status) {
                case WIFI:
                    status = Status.OFFLINE;
                    break;
                case WIFI_BLE:
                    status = Status.BLUETOOTH;
                    break;
            }
        }
    }

    /**
     * Works like changeWiFiStatus but for BLE: WIFI_BLE with onBLE false becomes WIFI, and a state
     * that already matches onBLE is left as it is.
     */
    public void changeBleStatus(boolean onBLE){
        if(onBLE) {
            switch (status) {
                case OFFLINE:
                    status = Status.BLUETOOTH;
                    break;
                case WIFI:
                    status = Status.WIFI_BLE;
                    break;
            }
        } else {
            switch (status) {
                case BLUETOOTH:
                    status = Status.OFFLINE;
                    break;
                case WIFI_BLE:
                    status = Status.WIFI;
                    break;
            }
        }
    }

    /**
     * Each constant stores the string resource id that getResourceId and getString resolve.
     */
    public enum Status {
        WIFI(R.string.text_wifi),
        BLUETOOTH(R.string.text_bluetooth),
        WIFI_BLE(R.string.text_wifi_ble),
        OFFLINE(R.string.text_connection_status_offline);

        private int resourceId;
        private Status(int resourceId){
            this.resourceId = resourceId;
        }

        public int getResourceId(){
            return resourceId;
        }
    }

}
