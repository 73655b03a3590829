/*
 * Holds a tilt vector and a timestamp, either decoded from a binary record or given directly, and
 * derives a rate from how far the unit tilt leans away from the Y axis.
 */
package com.galvitro.converterlibrary.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Zenith {
    private double mX;
    private double mY;
    private double mZ;
    private  long mTimestamp;

    /**
     * Reads three shorts in X, Z, Y order, skips a fourth, then reads a long timestamp, so the
     * record needs at least 16 bytes.
     */
    public Zenith(byte[] data, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(byteOrder);
        mX = (double)buffer.getShort();
        mZ = (double)buffer.getShort();
        mY = (double)buffer.getShort();
        buffer.getShort();// skip 6 to 8
        mTimestamp = buffer.getLong();
    }

    public Zenith(double x, double y, double z,long timestamp) {
        mX = x;
        mY = y;
        mZ = z;
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }

    public Vector3 getTiltVec() {
        return new Vector3(getX(),getY(),getZ());
    }

    /**
     * Returns 1 over the X-Z length of the unit tilt: (1, 1, 0) gives about 0.707 and so about
     * 1.414. The floor caps the result at 100000. A zero tilt gives NaN, which passes the floor
     * unchanged.
     */
    public float sideRate() {
        Vector3 a = getTiltVec();
        a = a.divide(a.length());
        float val = (float)Math.sqrt(a.getX() * a.getX() + a.getZ() * a.getZ());
        if( val < 0.00001f )
            val = 0.00001f;
        float k = 1.0f/val;
        return k;
    }
}
