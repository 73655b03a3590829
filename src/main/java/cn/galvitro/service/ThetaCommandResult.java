/*
 * Outcomes of camera commands, passed through Parcels as each constant's ordinal.
 */
package cn.galvitro.service;

import android.os.Parcel;
import android.os.Parcelable;

public enum ThetaCommandResult implements Parcelable {
    SUCCESS,
    SUCCESS_INTERVAL,
    CANCEL,
    FAIL_CAMERA_DISCONNECTED,
    FAIL_STORE_FULL,
    FAIL_SAVE_IMAGE,
    FAIL_DEVICE_BUSY,
    FAIL_ILLEGAL_STATE,
    FAIL_MODE_MISMATCH,
    FAIL_INVALID_PARAMETER,
    SUCCESS_COMPOSITE,
    SUCCESS_SELFTIMER,
    FAIL_BLE_CAMERA_ERROR;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ordinal is the wire format, so reordering or inserting constants changes which
        // constant a given int decodes to; FAIL_STORE_FULL, for example, is written as 4.
        out.writeInt(ordinal());
    }

    public static final Creator<ThetaCommandResult> CREATOR = new Creator<ThetaCommandResult>(){
        @Override
        public ThetaCommandResult createFromParcel(Parcel in)
        {
            // An int outside 0 to 12 throws ArrayIndexOutOfBoundsException.
            return ThetaCommandResult.values()[in.readInt()];
        }

        @Override
        public ThetaCommandResult[] newArray(int size){
            return new ThetaCommandResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
