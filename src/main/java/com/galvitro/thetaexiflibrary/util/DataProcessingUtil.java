/*
 * Static byte helpers; the private constructor stops instances from being made.
 */
package com.galvitro.thetaexiflibrary.util;

/**
 * Byte conversions of EXIF values.
 */
public class DataProcessingUtil {

    private DataProcessingUtil() {
    }

    /**
     * Unsigned 32-bit value at offset, big-endian: 00 00 01 00 gives 256.
     */
    public static long byteToLong(byte[] bytes, int offset) {
        // Each byte is masked to a long before shifting so its sign doesn't spread; FF FF FF FF
        // gives 4294967295, not -1.
        return ((bytes[offset] & 0xffL) << 24) | ((bytes[offset + 1] & 0xffL) << 16)
                | ((bytes[offset + 2] & 0xffL) << 8) | (bytes[offset + 3] & 0xffL);
    }
}
