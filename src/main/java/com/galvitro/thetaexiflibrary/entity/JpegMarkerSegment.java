/*
 * Mutable holder of a JPEG marker segment. The marker and length are chars so they keep the
 * unsigned 16-bit range: a length of 0xFFFF stays 65535 instead of turning negative.
 */
package com.galvitro.thetaexiflibrary.entity;

/**
 * One JPEG marker segment: the marker, the length field (which counts itself) and the data.
 */
public class JpegMarkerSegment {
    private char marker;
    private char length;
    private byte[] data;

    public char getMarker() {
        return marker;
    }

    public void setMarker(char marker) {
        this.marker = marker;
    }

    public char getLength() {
        return length;
    }

    public void setLength(char length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
