/*
 * Holds JPEG bytes with a separate count of used bytes; ExifReader sets size to the array's full
 * length, so the two agree there.
 */
package com.galvitro.thetaexiflibrary.entity;

/**
 * JPEG bytes and how many of them are used.
 */
public class JpegImageData {
    private byte[] data;
    private int size;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
