/*
 * Stores one sample and turns it into angles on demand: roll from the X and Z averages, and pitch
 * from Y against the X-Z length. The setters fill the sample, and the time stamp stays raw bytes.
 */
package com.galvitro.thetaexiflibrary.entity;

/**
 * One sample of a movie's top-bottom correction (rdtd box): the sensor's X, Y and Z averages and
 * the time stamp.
 */
public class TopBottomCorrection {
    private short x;
    private short y;
    private short z;
    private byte[] timeStamp;

    public void setX(short x) {
        this.x = x;
    }

    public void setY(short y) {
        this.y = y;
    }

    public void setZ(short z) {
        this.z = z;
    }

    public void setTimeStamp(byte[] timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Roll in degrees from the X and Z averages, e.g. x = 0, z = 100 gives 0.
     */
    public float getRoll() {
        // atan2 keeps the quadrant, so x = -100, z = 0 gives 90, and a negative z gives angles
        // beyond 90 in size.
        return (float) Math.toDegrees(Math.atan2(-x, z));
    }

    /**
     * Pitch in degrees from Y against the length of the X-Z vector, e.g. x = 0, y = 100, z = 100
     * gives 45.
     */
    public float getPitch() {
        // The squares are taken in double so large shorts can't overflow. The second argument is
        // never negative, so the result stays within ±90.
        return (float) Math.toDegrees(Math.atan2(y, Math.sqrt((double) x * x + (double) z * z)));
    }
}
