/*
 * Converts between byte arrays and numbers or strings for the camera's binary data, reading at a
 * given offset with ByteBuffer or with shifts in an explicit byte order. The encoders produce
 * little-endian sequences that the decoders of the same width read back. A PTP string is a count
 * byte followed by UTF-16LE characters, and loadOffsetAfterString gives the number of bytes it
 * takes.
 */
package com.galvitro.thetalibrary.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Byte conversions for PTP/IP packets (little-endian) and EXIF values.
 */
object ByteUtil {

    /**
     * Unsigned 32-bit value at offset, big-endian. For example 00 00 01 00 gives 256.
     */
    fun byteToLong(bytes: ByteArray, offset: Int): Long =
        ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.BIG_ENDIAN).int.toLong() and 0xffffffffL

    /**
     * Signed 32-bit value at offset, big-endian. For example ff ff ff ff gives -1.
     */
    fun byteToSLong(bytes: ByteArray, offset: Int): Long =
        ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.BIG_ENDIAN).int.toLong()

    /**
     * Reads a little-endian signed int, so 01 00 00 00 gives 1; wrap throws
     * IndexOutOfBoundsException when fewer than four bytes remain from offset.
     */
    fun decodeByteToInt(bytes: ByteArray, offset: Int): Int =
        ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).int

    /**
     * Reads two bytes little-endian, so 02 01 gives 0x0102, which is 258.
     */
    fun decodeByteToShort(bytes: ByteArray, offset: Int): Short =
        ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).short

    /**
     * Unsigned value of the bytes from offset to the end (at most 8), in the given order. For
     * example 01 02 little-endian gives 0x0201.
     */
    fun decodeByteToLong(bytes: ByteArray, offset: Int, order: ByteOrder): Long {
        // Capping at 8 keeps the value within one Long, and an offset at or past the end makes
        // length 0 or less, so the method returns 0.
        val length = minOf(bytes.size - offset, 8)
        var value = 0L
        for (i in 0 until length) {
            val index = if (order == ByteOrder.LITTLE_ENDIAN) offset + length - 1 - i else offset + i
            // Masking with 0xff stops a byte such as 0x80 from sign-extending over the bits
            // already shifted in.
            value = (value shl 8) or (bytes[index].toLong() and 0xff)
        }
        return value
    }

    /**
     * Signed little-endian value of 1, 2, 4 or 8 bytes. For example ff ff gives -1.
     */
    fun decodeBytesToSignedData(bytes: ByteArray): Long {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // A size other than 1, 2 or 4 is read as eight bytes from the start, so such an array
        // needs at least eight bytes.
        return when (bytes.size) {
            1 -> bytes[0].toLong()
            2 -> buffer.short.toLong()
            4 -> buffer.int.toLong()
            else -> buffer.long
        }
    }

    /**
     * PTP string at offset: one byte with the number of characters including the terminating
     * null, then UTF-16LE characters. A count of 0 is the empty string.
     */
    fun decodeByteToString(bytes: ByteArray, offset: Int): String {
        // Masked so that a count byte of 0xff reads as 255, not -1.
        val numChars = bytes[offset].toInt() and 0xff
        if (numChars == 0) return ""
        val start = offset + 1
        // numChars - 1 leaves out the terminator, so a count of 3 reads 4 bytes, which is two
        // characters.
        return String(bytes, start, (numChars - 1) * 2, Charsets.UTF_16LE)
    }

    /**
     * Bytes taken by a PTP string: the count byte, the characters and the null terminator. No
     * string (null) takes the count byte only, like the empty string.
     */
    fun loadOffsetAfterString(string: String?): Int =
        if (string.isNullOrEmpty()) 1 else 1 + (string.length + 1) * 2

    /**
     * Inverse of decodeByteToString: a two-character string becomes the count 3 and six bytes, 7
     * bytes in all, which matches loadOffsetAfterString; an empty string becomes the single byte
     * 0.
     */
    fun encodeStringToPTPsendData(string: String): ByteArray {
        if (string.isEmpty()) return byteArrayOf(0)
        val chars = (string + '\u0000').toByteArray(Charsets.UTF_16LE)
        return byteArrayOf((string.length + 1).toByte()) + chars
    }

    /**
     * Little-endian, so 1 becomes 01 00 00 00.
     */
    fun encodeIntTo4bytes(value: Int): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    /**
     * Little-endian, so 0x0102 becomes 02 01.
     */
    fun encodeShortTo2bytes(value: Short): ByteArray =
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array()

    fun encodeByteTo1byte(value: Byte): ByteArray = byteArrayOf(value)

    /**
     * Big-endian, the order in which PtpipConnector reads a UINT64 property back, so that a value
     * made by getRational goes out as the camera's bytes.
     */
    fun encodeLongToByte(value: Long): ByteArray =
        ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value).array()

    /**
     * A PTP rational as a UINT64: numerator then denominator, each 4 bytes little-endian, held as
     * the big-endian Long of those 8 bytes (see encodeLongToByte). -1/-1 gives -1, 0/0 gives 0.
     */
    fun getRational(molecule: Int, denominator: Int): Long {
        // For 1/2 the buffer holds 01 00 00 00 02 00 00 00, which reads big-endian as
        // 0x0100000002000000, and encodeLongToByte writes it back as those same eight bytes.
        val bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(molecule).putInt(denominator).array()
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).long
    }

    /**
     * The GUID bytes as upper-case hex in their order, e.g. 0x01 0xab gives "01AB".
     */
    fun decodeBytesForGUID(bytes: ByteArray): String =
        bytes.joinToString("") { String.format("%02X", it.toInt() and 0xff) }
}
