package com.galvitro.converterlibrary.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The 16-byte header of a movie's sensor data: the number of units (4 bytes), the sampling rate
 * and the unit size (2 bytes each), then the byte order mark at byte 8 (0x23 0x01 for
 * little-endian, anything else big-endian) that the other fields are read in.
 */
public class SensorDataHeader {
    private static final int HEADER_INDEX_ENDIAN = 8;
    private static final byte[] BYTES_LITTLE_ENDIAN = {0x23, 0x01};

    private final int mCount;
    private final short mSamplingRate;
    private final short mUnitSize;
    private final ByteOrder mOrder;

    public SensorDataHeader(byte[] header) {
        mOrder = Arrays.equals(Arrays.copyOfRange(header, HEADER_INDEX_ENDIAN, HEADER_INDEX_ENDIAN + 2), BYTES_LITTLE_ENDIAN)
                ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        ByteBuffer buffer = ByteBuffer.wrap(header).order(mOrder);
        mCount = buffer.getInt();
        mSamplingRate = buffer.getShort();
        mUnitSize = buffer.getShort();
    }

    public int getCount() {
        return mCount;
    }

    public short getSamplingRate() {
        return mSamplingRate;
    }

    public short getUnitSize() {
        return mUnitSize;
    }

    public ByteOrder getOrder() {
        return mOrder;
    }
}
