/*
 * Lists the stages of the camera link, with helpers that group the connected stages by protocol
 * generation and by access-point versus client mode. CL_CONNECTED counts as OSC2 but not as AP
 * mode, and UNCONNECTED, CONNECT_WAITING, CONNECTING and CL_CONNECTING all count as not connected.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectOscApiStatus implements Parcelable {
    UNCONNECTED, CONNECT_WAITING, CONNECTING, OSC1_CONNECTED, OSC2_CONNECTED, CL_CONNECTING, CL_CONNECTED;

    public boolean isConnectedWiFi(){
        boolean result ;
        switch (this){
            case CL_CONNECTED:
            case OSC2_CONNECTED:
            case OSC1_CONNECTED:
                result = true;break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * OSC1状態か
     */
    public boolean isConnectedOsc1() {
        return this == OSC1_CONNECTED;
    }

    /**
     * OSC2状態か
     */
    public boolean isConnectedOsc2() {
        return this == OSC2_CONNECTED || this == CL_CONNECTED;
    }

    /**
     * AP通信状態か
     */
    public boolean isConnectedApMode() {
        return this == OSC2_CONNECTED || this == OSC1_CONNECTED;
    }

    /**
     * CL通信状態か
     */
    public boolean isConnectedClMode() {
        return this == ConnectOscApiStatus.CL_CONNECTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what
        // previously written values decode to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<ConnectOscApiStatus> CREATOR = new Creator<ConnectOscApiStatus>() {
        public ConnectOscApiStatus createFromParcel(Parcel in) {
            // An int outside 0..6 makes the values() indexing throw
            // ArrayIndexOutOfBoundsException.
            return ConnectOscApiStatus.values()[in.readInt()];
        }

        public ConnectOscApiStatus[] newArray(int size) {
            return new ConnectOscApiStatus[size];
        }
    };
}
