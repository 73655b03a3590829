package com.galvitro.ptpiplibrary

import com.galvitro.ptpiplibrary.entity.DevicePropertyDesc
import com.galvitro.ptpiplibrary.entity.ObjectInfo
import com.galvitro.ptpiplibrary.listener.PtpipEventListener
import com.galvitro.ptpiplibrary.request.OperationRequest
import com.galvitro.ptpiplibrary.request.SendDataRequest
import com.galvitro.ptpiplibrary.response.CommandResponse
import com.galvitro.ptpiplibrary.response.DataPacketResponse
import com.galvitro.ptpiplibrary.response.Response
import com.galvitro.ptpiplibrary.values.OperationCode
import com.galvitro.ptpiplibrary.values.PropCode
import com.galvitro.ptpiplibrary.values.ResponseCode
import com.galvitro.ptpiplibrary.values.ResponseType
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.PtpipCameraStandIn

/** The PTP/IP packets PtpipConnector writes and the ones it reads back from the camera. */
class PtpipConnectorTest {

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    private fun ptpString(value: String): ByteArray {
        val chars = (value + "\u0000").toByteArray(Charsets.UTF_16LE)
        // A PTP string is one length byte counting characters with the terminator, then UTF-16LE:
        // "old" is 4 then 8 bytes, and an empty string is 1 then two zero bytes.
        return byteArrayOf((value.length + 1).toByte()) + chars
    }

    @Test
    fun operationRequestCarriesTheSetParametersInOrder() {
        val request = OperationRequest().apply {
            operationCode = OperationCode.OPERATION_CODE_GET_OBJECT_HANDLES
            transactionId = 1
            dataPhaseInfo = 1
            parameter1 = 0x00010001
            parameter2 = -1
        }
        // Length, packet type, data phase, the 2-byte operation code, transaction id, then the two
        // parameters: 4 + 4 + 4 + 2 + 4 + 4 + 4 = 26; parameter2 = -1 is written as four 0xFF
        // bytes.
        val expected = le(26).putInt(26).putInt(6).putInt(1).putShort(0x1007).putInt(1)
            .putInt(0x00010001).putInt(-1).array()
        assertArrayEquals(expected, request.createPayload())
    }

    @Test
    fun sendDataRequestAnnouncesAndCarriesItsData() {
        val request = SendDataRequest().apply {
            operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
            transactionId = 7
            data = byteArrayOf(1, 2, 3)
        }
        // The start packet announces the data length as a long: 4 + 4 + 4 + 8 = 20 bytes, with a
        // total of 3.
        assertArrayEquals(le(20).putInt(20).putInt(9).putInt(7).putLong(3).array(), request.createStartDataPacket())
        // The end packet's length covers its 12 header bytes and the data, 12 + 3 = 15, while the
        // buffer itself holds only the header.
        assertArrayEquals(le(12).putInt(15).putInt(0xC).putInt(7).array() + byteArrayOf(1, 2, 3), request.createEndDataPacket())
    }

    @Test
    fun responsesAreReadFromTheirHeaderAndBody() {
        // The header's length, 14, covers the 8 header bytes and the 6-byte body, a 2-byte code
        // then an int.
        val header = le(8).putInt(14).putInt(7).array()
        val commandResponse = CommandResponse(header, le(6).putShort(0x2019).putInt(1).array())
        assertEquals(14, commandResponse.length)
        assertEquals(ResponseType.CMD_RESPONSE, commandResponse.responseType)
        assertEquals(ResponseCode.DEVICE_BUSY, commandResponse.responseCode)

        // The start-data body is an int, then the total length as a long, 300.
        val start = DataPacketResponse(le(8).putInt(20).putInt(9).array(), le(12).putInt(1).putLong(300).array())
        assertEquals(ResponseType.START_DATA_PACKET, start.responseType)
        assertEquals(300, start.totalDataLength)
        // A packet type the connector does not know is reported as null, not as another type.
        assertEquals(null, Response(le(8).putInt(8).putInt(0x10).array()).responseType)
    }

    @Test
    fun objectInfoDatasetGivesFormatSizesAndStrings() {
        // The fixed ObjectInfo part is 52 bytes, mostly zero here; the fields read sit at offsets
        // 4 (format), 8 (compressed size), 12 and 14 (thumb format and thumb compressed size), and
        // the strings follow at 52.
        val fixed = le(52).putInt(0x00010001).putShort(0x3801).putShort(0).putInt(1_000_000)
            .putShort(0x3808).putInt(4000).array()
        val payload = ByteArrayOutputStream().apply {
            write(fixed)
            write(ptpString("R0010001.JPG"))
            write(ptpString("20240102T030405"))
            write(ptpString(""))
        }.toByteArray()

        val info = ObjectInfo(payload)
        assertEquals(0x3801, info.objectFormat)
        assertEquals(4000, info.thumbCompressedSize)
        assertEquals("R0010001.JPG", info.filename)
        assertEquals("20240102T030405", info.captureDate)
    }

    @Test
    fun devicePropertyDescReadsCurrentValueAndString() {
        // UINT16 property, get/set, default 1, current 3, enumeration form of two values.
        val number = le(16).putShort(0x5013).putShort(4).put(1).putShort(1).putShort(3)
            .put(2).putShort(2).putShort(1).putShort(3).array()
        // Code, data type, get/set flag, default 1, current 3, form flag, count 2, then the values
        // 1 and 3, 16 bytes in all; the current value comes back as a Long.
        assertEquals(3L, DevicePropertyDesc(number).getCurrentValue())

        val string = ByteArrayOutputStream().apply {
            // A string-typed header: code, data type -1, get/set; default and current follow as
            // PTP strings, then the form byte 0.
            write(le(5).putShort(0xD806.toShort()).putShort(-1).put(1).array())
            write(ptpString("old"))
            write(ptpString("secret"))
            write(0)
        }.toByteArray()
        // The current string, not the default, is returned.
        assertEquals("secret", DevicePropertyDesc(string).getCurrentString())
    }

    @Test
    fun eventListenerHearsWhenTheCameraDropsTheConnection() {
        PtpipCameraStandIn("RICOH THETA S", "00001234", 0).start().use { camera ->
            val factory = object : SocketFactory() {
                override fun createSocket(host: String, port: Int) = Socket(host, camera.port)
                override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) = Socket(host, camera.port)
                override fun createSocket(host: InetAddress, port: Int) = Socket(host, camera.port)
                override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) = Socket(address, camera.port)
            }
            val connector = PtpipConnector(factory, "127.0.0.1")
            // Counted down once the listener hears the connection has gone.
            val interrupted = CountDownLatch(1)
            connector.setPtpipEventListener(object : PtpipEventListener {
                override fun onObjectAdded(objectHandle: Int) {}
                override fun onCaptureComplete(transactionId: Int) {}
                override fun onDevicePropChanged(propCode: PropCode) {}
                override fun onEventListenerInterrupted() = interrupted.countDown()
            })
            try {
                // Closing the camera's side while the connector is open is what the listener must
                // notice within 5 seconds.
                camera.close()
                assertTrue(interrupted.await(5, TimeUnit.SECONDS))
            } finally {
                // finally closes the connector even when the wait fails, so its connection does
                // not outlive the test.
                connector.close()
            }
        }
    }
}
