package com.galvitro.converterlibrary.utils;

/**
 * A yaw angle and the time stamp it belongs to.
 */
public class Yaw {
    private final long mTimestamp;
    private final double mYaw;

    public Yaw(long timestamp, double yaw) {
        mTimestamp = timestamp;
        mYaw = yaw;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public double getYaw() {
        return mYaw;
    }
}
