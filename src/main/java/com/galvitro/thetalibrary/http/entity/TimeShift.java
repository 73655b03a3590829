/*
 * Holds a time-shift setting with a fixed first shooting value of "front" and two intervals, both
 * set from one capture interval. The three values are carried across a Parcel in a fixed order.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * timeShift
 */
public class TimeShift implements Parcelable {
    private String firstShooting;
    private Integer firstInterval;
    private Integer secondInterval;

    /**
     * Both intervals take the same value. captureInterval must be non-null for writeToParcel,
     * which unboxes it.
     */
    public TimeShift(Integer captureInterval) {
        this.firstShooting = "front";
        this.firstInterval = captureInterval;
        this.secondInterval = captureInterval;
    }

    /**
     * Always returns 0, whatever firstShooting holds.
     */
    public Integer getFirstShootingKey() {
        return 0;
    }

    /**
     * Returns only firstInterval, which equals secondInterval after the public constructor.
     */
    public Integer getInterval() {
        return this.firstInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstShooting);
        // writeInt unboxes the Integer fields, and reading back through readInt always yields
        // non-null Integers.
        dest.writeInt(this.firstInterval);
        dest.writeInt(this.secondInterval);
    }

    protected TimeShift(Parcel in) {
        this.firstShooting = in.readString();
        this.firstInterval = in.readInt();
        this.secondInterval = in.readInt();
    }

    public static final Parcelable.Creator<TimeShift> CREATOR = new Parcelable.Creator<TimeShift>() {
        @Override
        public TimeShift createFromParcel(Parcel source) {
            return new TimeShift(source);
        }

        @Override
        public TimeShift[] newArray(int size) {
            return new TimeShift[size];
        }
    };
}
