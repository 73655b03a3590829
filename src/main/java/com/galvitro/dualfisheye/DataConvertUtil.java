/*
 * Reads big-endian integers out of a byte array at a start index, building each value from
 * unsigned byte values shifted into place. Callers must make sure that the four (or two) bytes
 * from that index exist.
 */
package com.galvitro.dualfisheye;

public class DataConvertUtil {
    /**
     * The first byte is shifted as an int, so the result equals byteToSInt's value widened to
     * long, and a first byte of 0x80 or more gives a negative number.
     */
    public static long byteToSLong(byte[] byID, int StartIndex) {
        long rtn = (signedToUnsigned(byID[StartIndex + 0]) << 24) | 0;
        rtn = rtn | (signedToUnsigned(byID[StartIndex + 1]) << 16);
        rtn = rtn | (signedToUnsigned(byID[StartIndex + 2]) << 8);
        rtn = rtn | signedToUnsigned(byID[StartIndex + 3]);
        return rtn;
    }

    public static int byteToSInt(byte[] byID, int StartIndex) {
        int rtn = (signedToUnsigned(byID[StartIndex + 0]) << 24) | 0;
        rtn = rtn | (signedToUnsigned(byID[StartIndex + 1]) << 16);
        rtn = rtn | (signedToUnsigned(byID[StartIndex + 2]) << 8);
        rtn = rtn | signedToUnsigned(byID[StartIndex + 3]);
        return rtn;
    }

    public static short byteToSShort(byte[] byID, int StartIndex) {
        int rtn = (signedToUnsigned(byID[StartIndex + 0]) << 8) | 0;
        rtn = rtn | signedToUnsigned(byID[StartIndex + 1]);
        return (short) rtn;
    }

    /**
     * Casting through char keeps the low 16 bits as an unsigned value: bytes FF FE give short -2,
     * which becomes 65534.
     */
    public static int byteToUShort(byte[] byID, int StartIndex) {
        int rtn = (int) byteToSShort(byID, StartIndex);
        return ((int) ((char) rtn));
    }

    /**
     * Maps a byte to the range 0..255, for example -1 to 255, so shifted bytes do not spread sign
     * bits into higher positions.
     */
    private static int signedToUnsigned(byte signed) {
        int unsigned = (int) signed;
        if (unsigned < 0) {
            unsigned = 256 + unsigned;
        }
        return unsigned;
    }
}
