/*
 * Mutable value for one bracketed shot. The constructors chain from seven arguments to six to
 * three, so each form leaves the fields it does not take null. Which fields are non-null decides
 * how AutoBracket encodes the set: an aperture means the full form, an exposure program means V3,
 * and neither means the first form. Parcelable support writes every field and reads them back in
 * the same order.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of one shot of an auto bracket; the fields left null are not sent.
 */
public class BracketParameters implements Parcelable {
    /**
     * AutoBracket narrows this to a byte before looking it up.
     */
    private Integer exposureProgram;
    private Double aperture;
    private Double shutterSpeed;
    private Integer iso;
    private Double exposureCompensation;
    private String whiteBalance;
    private Integer _colorTemperature;

    public BracketParameters() {
    }

    public BracketParameters(Integer exposureProgram, Double aperture, Double shutterSpeed, Integer iso,
                             Double exposureCompensation, String whiteBalance, Integer colorTemperature) {
        // Delegates first, then sets the aperture; passing a null aperture gives the same state as
        // the six-argument constructor.
        this(exposureProgram, shutterSpeed, iso, exposureCompensation, whiteBalance, colorTemperature);
        this.aperture = aperture;
    }

    public BracketParameters(Integer exposureProgram, Double shutterSpeed, Integer iso,
                             Double exposureCompensation, String whiteBalance, Integer colorTemperature) {
        // The three-argument constructor takes ISO first and colour temperature last. Both are
        // Integer, so swapping them still compiles but stores the wrong values.
        this(iso, shutterSpeed, colorTemperature);
        this.exposureProgram = exposureProgram;
        this.exposureCompensation = exposureCompensation;
        this.whiteBalance = whiteBalance;
    }

    public BracketParameters(Integer iso, Double shutterSpeed, Integer colorTemperature) {
        this.iso = iso;
        this.shutterSpeed = shutterSpeed;
        this._colorTemperature = colorTemperature;
    }

    public Integer getExposureProgram() {
        return exposureProgram;
    }

    public void setExposureProgram(Integer exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    public Double getAperture() {
        return aperture;
    }

    public void setAperture(Double aperture) {
        this.aperture = aperture;
    }

    public Double getShutterSpeed() {
        return shutterSpeed;
    }

    public void setShutterSpeed(Double shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
    }

    public Integer getIso() {
        return iso;
    }

    public void setIso(Integer iso) {
        this.iso = iso;
    }

    public Double getExposureCompensation() {
        return exposureCompensation;
    }

    public void setExposureCompensation(Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public Integer getColorTemperature() {
        return _colorTemperature;
    }

    public void setColorTemperature(Integer colorTemperature) {
        this._colorTemperature = colorTemperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type so that nulls survive. These calls must stay in
        // the same order as the reads in the Parcel constructor.
        dest.writeValue(this.exposureProgram);
        dest.writeValue(this.aperture);
        dest.writeValue(this.shutterSpeed);
        dest.writeValue(this.iso);
        dest.writeValue(this.exposureCompensation);
        // writeString also accepts null, and readString returns it as null.
        dest.writeString(this.whiteBalance);
        dest.writeValue(this._colorTemperature);
    }

    protected BracketParameters(Parcel in) {
        // A single read out of order would shift every later field. Each cast depends on
        // writeValue having stored that boxed type.
        this.exposureProgram = (Integer) in.readValue(Integer.class.getClassLoader());
        this.aperture = (Double) in.readValue(Double.class.getClassLoader());
        this.shutterSpeed = (Double) in.readValue(Double.class.getClassLoader());
        this.iso = (Integer) in.readValue(Integer.class.getClassLoader());
        this.exposureCompensation = (Double) in.readValue(Double.class.getClassLoader());
        this.whiteBalance = in.readString();
        this._colorTemperature = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * AutoBracket's createTypedArrayList uses this CREATOR to rebuild each shot.
     */
    public static final Parcelable.Creator<BracketParameters> CREATOR = new Parcelable.Creator<BracketParameters>() {
        @Override
        public BracketParameters createFromParcel(Parcel source) {
            return new BracketParameters(source);
        }

        @Override
        public BracketParameters[] newArray(int size) {
            return new BracketParameters[size];
        }
    };
}
