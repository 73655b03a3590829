/*
 * Parses a 16-byte header from a FileReader: a 4-byte entry count, a 2-byte sampling rate, a
 * 2-byte unit size, a 2-byte byte-order marker, then 6 reserved bytes that are skipped. The marker
 * chooses the byte order used to decode these fields. That order is also set on the reader, so its
 * later multi-byte reads use it.
 */
package com.galvitro.thetaexiflibrary.entity;

import com.galvitro.thetaexiflibrary.util.FileReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SensorDataHeader {

    public static final int HEADER_SIZE = 16;
    public static final int RESERVE_SIZE = 6;
    private static final int BIG_ENDIAN = 0x1032;
    private static final int LITTLE_ENDIAN = 0x2301;
    private ByteOrder order = ByteOrder.BIG_ENDIAN;
    private int samplingRate;
    private int entries;
    private int unitSize;
    private int endian;


    /**
     * Leaves every count at zero and the order big-endian.
     */
    public SensorDataHeader() throws IOException {

    }

    public SensorDataHeader(FileReader fileReader) throws IOException {

        byte[] entries = fileReader.readByteArray(4);
        byte[] samplingRate = fileReader.readByteArray(2);
        byte[] unitSize = fileReader.readByteArray(2);
        byte[] endian = fileReader.readByteArray(2);

        // The marker itself is always read big-endian. Only the exact value 0x2301 switches to
        // little-endian; any other value, not only 0x1032, keeps big-endian.
        int endian_buff = ByteBuffer.wrap(endian).getShort();
        if(endian_buff == LITTLE_ENDIAN) order = ByteOrder.LITTLE_ENDIAN;

        fileReader.setOrder(order);

        // The raw bytes were read before the order was known and are decoded only now. For
        // example, entry bytes 00 00 00 10 give 16 big-endian but 268435456 little-endian.
        this.setEntries(convertInt(entries));
        this.setSamplingRate(convertShort(samplingRate));
        this.setUnitSize(convertShort(unitSize));
        // The marker is decoded again in the chosen order, so bytes 23 01 under little-endian are
        // stored as 0x0123.
        this.setEndian(convertShort(endian));

        fileReader.skip(RESERVE_SIZE);
    }

    private int convertInt(byte[] value) {
        return ByteBuffer.wrap(value).order(order).getInt();
    }

    /**
     * getShort is signed, so a 2-byte value above 0x7FFF becomes a negative int.
     */
    private int convertShort(byte[] value) {
        return ByteBuffer.wrap(value).order(order).getShort();
    }

    public int getEntries() {
        return entries;
    }

    public void setEntries(int entries) {
        this.entries = entries;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public int getUnitSize() {
        return unitSize;
    }

    public void setUnitSize(int unitSize) {
        this.unitSize = unitSize;
    }

    public int getEndian() {
        return endian;
    }

    public void setEndian(int endian) {
        this.endian = endian;
    }

    public ByteOrder getOrder() {
        return order;
    }
}
