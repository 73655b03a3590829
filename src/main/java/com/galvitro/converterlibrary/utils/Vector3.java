/*
 * A three-component double vector used for tilt and rotation math. The setters change it in place.
 * The arithmetic methods each build and return a new Vector3, leaving the receiver and the
 * argument unchanged.
 */
package com.galvitro.converterlibrary.utils;

public class Vector3 {

    private double mX;
    private double mY;
    private double mZ;

    public Vector3() {
    }

    public Vector3(double x, double y, double z) {
        this.mX = x;
        this.mY = y;
        this.mZ = z;
    }

    public double getX() {
        return mX;
    }

    public void setX(double x) {
        this.mX = x;
    }

    public double getY() {
        return mY;
    }

    public void setY(double y) {
        this.mY = y;
    }

    public double getZ() {
        return mZ;
    }

    public void setZ(double z) {
        this.mZ = z;
    }

    /**
     * Square root of the sum of squares, so (3, 4, 0) gives 25 and then 5.
     */
    public double length() {
        return Math.sqrt(length2());
    }

    public Vector3 add(Vector3 vec) {
        return new Vector3(mX + vec.mX, mY + vec.mY, mZ + vec.mZ);
    }

    public Vector3 subtract(Vector3 vec) {
        return new Vector3(mX - vec.mX, mY - vec.mY, mZ - vec.mZ);
    }

    /**
     * Uses plain double division, so a zero divisor gives infinite or NaN components instead of an
     * exception.
     */
    public Vector3 divide(final double v) {
        return new Vector3(mX / v, mY / v, mZ / v);
    }

    public Vector3 multi(final double v) {
        return new Vector3(mX * v, mY * v , mZ * v);
    }

    /**
     * Right-handed cross product: (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
     */
    public Vector3 cross(Vector3 vec) {
        Vector3 rvec = new Vector3(0.0,0.0,0.0);
        rvec.mX = mY * vec.mZ - vec.mY * mZ;
        rvec.mY = mZ * vec.mX - mX * vec.mZ;
        rvec.mZ = mX * vec.mY - mY * vec.mX;
        return rvec;
    }

    public double dot(Vector3 vec) {
        return mX * vec.getX() + mY * vec.getY() + mZ * vec.getZ();
    }

    /**
     * A zero-length vector divides 0 by 0 here, so every component becomes NaN.
     */
    public Vector3 normalize() {
        return divide(length());
    }

    public float[] toFloat() {
        return new float[] { (float)mX , (float)mY ,(float)mZ };
    }

    private double length2() {
        return mX * mX + mY * mY + mZ * mZ;
    }
}
