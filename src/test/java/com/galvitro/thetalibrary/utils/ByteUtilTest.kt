/*
 * Checks ByteUtil's conversions between numbers, strings and byte arrays, each against a known
 * byte layout or by encoding and decoding back.
 */
package com.galvitro.thetalibrary.utils

import com.galvitro.thetalibrary.values.ShutterSpeed
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.ByteOrder

/** PTP/IP packets and properties are built and read with these conversions. */
class ByteUtilTest {

    @Test
    fun integersAreLittleEndianAndRoundTrip() {
        // 12 is 0x0c, so little-endian order puts it in the first byte: 0c 00 00 00.
        assertArrayEquals(byteArrayOf(0x0c, 0, 0, 0), ByteUtil.encodeIntTo4bytes(12))
        assertEquals(-2, ByteUtil.decodeByteToInt(ByteUtil.encodeIntTo4bytes(-2), 0))
        assertEquals(0x1002.toShort(), ByteUtil.decodeByteToShort(ByteUtil.encodeShortTo2bytes(0x1002), 0))
        assertEquals(0xfffeL, ByteUtil.decodeByteToLong(byteArrayOf(0xfe.toByte(), 0xff.toByte()), 0, ByteOrder.LITTLE_ENDIAN))
        // The same two bytes, fe ff, read as unsigned give 0xfffe (65534), but read as signed data
        // give -2.
        assertEquals(-2L, ByteUtil.decodeBytesToSignedData(byteArrayOf(0xfe.toByte(), 0xff.toByte())))
    }

    @Test
    fun ptpStringRoundTripsAndTellsItsLength() {
        // A leading extra byte makes the decode start at offset 1, proving the offset is honoured.
        // loadOffsetAfterString must then equal the encoded length without that byte.
        val data = byteArrayOf(0x7f) + ByteUtil.encodeStringToPTPsendData("20251214T093000+0900")

        val text = ByteUtil.decodeByteToString(data, 1)

        assertEquals("20251214T093000+0900", text)
        assertEquals(data.size - 1, ByteUtil.loadOffsetAfterString(text))
        assertEquals("", ByteUtil.decodeByteToString(ByteUtil.encodeStringToPTPsendData(""), 0))
    }

    @Test
    fun shutterSpeedGoesOutAsNumeratorThenDenominatorAndIsReadBack() {
        val sent = ByteUtil.encodeLongToByte(ShutterSpeed.SHUTTER_SPEED_0_000125.rational)

        // 1/8000: numerator 1 and denominator 8000, each a little-endian UINT32
        assertArrayEquals(byteArrayOf(1, 0, 0, 0, 0x40, 0x1f, 0, 0), sent)
        // read back as PtpipConnector reads a UINT64 property (DataTypeValue type 8)
        val read = ByteUtil.decodeByteToLong(sent, 0, ByteOrder.BIG_ENDIAN)
        // The lookup succeeds only if ShutterSpeed matches on the big-endian reading of these
        // eight bytes, so the encoder and the enum must change together.
        assertEquals(ShutterSpeed.SHUTTER_SPEED_0_000125, ShutterSpeed.getFromValue(read))
    }
}
