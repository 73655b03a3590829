/*
 * Carries four nullable connection flags that Android components can pass to each other as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in the same fixed order:
 * z1, v, sc, then s. Each value is read back boxed, so an unset flag stays null after the round
 * trip.
 */
package com.galvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraConnected implements Parcelable{
    /**
     * The no-argument constructor leaves every flag null, and unboxing one into a boolean before
     * it is set throws NullPointerException.
     */
    private Boolean z1Connected;
    private Boolean vConnected;
    private Boolean scConnected;
    private Boolean sConnected;

    public Boolean getZ1Connected() {
        return z1Connected;
    }

    public void setZ1Connected(Boolean z1Connected) {
        this.z1Connected = z1Connected;
    }

    public Boolean getvConnected() {
        return vConnected;
    }

    public void setvConnected(Boolean vConnected) {
        this.vConnected = vConnected;
    }

    public Boolean getScConnected() {
        return scConnected;
    }

    public void setScConnected(Boolean scConnected) {
        this.scConnected = scConnected;
    }

    public Boolean getsConnected() {
        return sConnected;
    }

    public void setsConnected(Boolean sConnected) {
        this.sConnected = sConnected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If these writes are reordered, the reading constructor must change the same way, or
        // flags arrive in the wrong fields.
        dest.writeValue(this.z1Connected);
        dest.writeValue(this.vConnected);
        dest.writeValue(this.scConnected);
        dest.writeValue(this.sConnected);
    }

    public CameraConnected() {
    }

    protected CameraConnected(Parcel in) {
        this.z1Connected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.vConnected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.scConnected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sConnected = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android's Parcelable mechanism looks up this field by name to rebuild instances.
     */
    public static final Parcelable.Creator<CameraConnected> CREATOR = new Parcelable.Creator<CameraConnected>() {
        @Override
        public CameraConnected createFromParcel(Parcel source) {
            return new CameraConnected(source);
        }

        @Override
        public CameraConnected[] newArray(int size) {
            return new CameraConnected[size];
        }
    };
}
