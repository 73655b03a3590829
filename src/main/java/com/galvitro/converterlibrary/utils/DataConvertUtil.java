package com.galvitro.converterlibrary.utils;

/**
 * Utils for Datatype Conversion
 */
public class DataConvertUtil {


    /**
     * Return Signed Long Converted from 4 Bytes (Big Endian)
     *
     * @param buf  ByteArray
     * @param head Start Byte
     * @return Long
     */
    public static long byteToSLong(byte[] buf, int head) {
        // The expression is computed as an int and then widened, so a first byte of 0x80 or more
        // gives a negative long. For example, FF FF FF FE gives -2 and 00 01 02 03 gives 66051.
        long result = buf[head] << 24 & 0xff000000
                | signedToUnsigned(buf[head + 1]) << 16 & 0x00ff0000
                | signedToUnsigned(buf[head + 2]) << 8 & 0x0000ff00
                | signedToUnsigned(buf[head + 3]) & 0x000000ff;
        return result;
    }

    /**
     * Return Signed Int Converted from 4 Bytes (Big Endian)
     *
     * @param buf  ByteArray
     * @param head Start Byte
     * @return Int
     */
    public static int byteToSInt(byte[] buf, int head) {
        // Reads four bytes big-endian from head, so buf needs at least head + 4 elements.
        int result = buf[head] << 24 & 0xff000000
                | signedToUnsigned(buf[head + 1]) << 16 & 0x00ff0000
                | signedToUnsigned(buf[head + 2]) << 8 & 0x0000ff00
                | signedToUnsigned(buf[head + 3]) & 0x000000ff;
        return result;
    }

    /**
     * Return Signed Short Converted from 2 Bytes (Big Endian)
     *
     * @param buf  ByteArray
     * @param head Start Byte
     * @return Short
     */
    public static short byteToSShort(byte[] buf, int head) {
        // The high byte keeps its sign, so FF FE gives -2.
        short result = (short) (
                buf[head] << 8 & 0xff00
                        | (signedToUnsigned(buf[head + 1]) & 0xff)
        );
        return result;
    }

    /**
     * @param buf  ByteArray
     * @param head Start Byte
     * @return Int
     */
    public static int byteToUShort(byte[] buf, int head) {
        // The char cast reads the 16 bits as unsigned, so FF FE gives 65534 instead of -2.
        int result = (char) byteToSShort(buf, head);
        return result;
    }

    /**
     * @param b byte
     * @return unsigned value
     */
    private static int signedToUnsigned(byte b) {
        // Maps -128..-1 to 128..255; for example, -1 becomes 255.
        int unsigned = b;
        if (unsigned < 0)
            unsigned += 256;
        return unsigned;
    }


}
