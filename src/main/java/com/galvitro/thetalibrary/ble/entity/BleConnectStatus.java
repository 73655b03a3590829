/*
 * Lists the BLE link states and lets them cross process boundaries as Parcelables, encoded by
 * ordinal.
 */
package com.galvitro.thetalibrary.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

public enum BleConnectStatus implements Parcelable {
    UNCONNECTED,
    CONNECTING,
    CONNECTED,
    SCANNING;

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what earlier
        // parcels decode to.
        parcel.writeInt(ordinal());
    }

    @Override
    public int describeContents() { return 0; }
    public static final Parcelable.Creator<BleConnectStatus> CREATOR = new Parcelable.Creator<BleConnectStatus>() {

        @Override
        public BleConnectStatus createFromParcel(Parcel parcel) {
            // An int outside 0..3 throws ArrayIndexOutOfBoundsException here.
            return BleConnectStatus.values()[parcel.readInt()];
        }

        @Override
        public BleConnectStatus[] newArray(int size) {
            return new BleConnectStatus[size];
        }
    };

}
