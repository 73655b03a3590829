// Stand-in for the older camera models that the app drives over PTP/IP (a device, not part of the app):
// listens on 127.0.0.1 (the app's PTP/IP port 15740 unless another is given), answers the init handshake on a
// command and an event connection, and serves the PTP operations the app sends: device info, sessions,
// storage info, object handles and info, thumbnails, resized images, delete, still capture and open capture
// (with ObjectAdded and CaptureComplete events), and device property descriptions and values set. It keeps what
// it is sent: property values set are read back, pictures taken are listed, deleted ones are gone.
package stubs

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Mimics a PTP/IP camera on the loopback address. One accept thread hands each socket to its own
 * daemon thread, and the first packet decides whether the socket is a command or an event
 * connection. A command connection is registered under a fresh connection number, and the event
 * connection must quote that number back, which is how the two are linked. Each command is decoded
 * and run by operate under one lock that guards objects, properties and the capture state, and its
 * response is written before any follow-up work runs. Captures finish on a separate thread after a
 * short delay, which pushes their events to every open event socket.
 */
class PtpipCameraStandIn @JvmOverloads constructor(
    /** Model name DeviceInfo reports; the caller passes one the app knows. */
    val model: String,
    val serialNumber: String,
    port: Int = 15740,
) : AutoCloseable {
    private val requestedPort = port

    private class Prop(val type: Int, var value: ByteArray, val writable: Boolean)
    private class Obj(val handle: Int, val name: String, val data: ByteArray, val thumb: ByteArray, val width: Int, val height: Int, val video: Boolean, val date: LocalDateTime)
    private class Connection(val number: Int, val command: Socket) {
        @Volatile var event: OutputStream? = null
        var session = false
    }

    private val lock = Any()
    private var server: ServerSocket? = null
    private val connections = ConcurrentHashMap<Int, Connection>()
    private var nextConnection = 0
    private val objects = LinkedHashMap<Int, Obj>()
    private var nextHandle = 1
    private var clockOffset: Duration = Duration.ZERO
    private var openCaptureStart: Long? = null
    private val props = LinkedHashMap<Int, Prop>()

    /** Storage size reported; free space follows the objects held. */
    @Volatile var capacity = 8L * 1024 * 1024 * 1024

    val port: Int get() = server!!.localPort
    val address: String get() = "127.0.0.1:$port"

    init {
        prop(0x5001, UINT8, 100, false) // battery level
        prop(0xD808, UINT8, 0, false) // capture status
        prop(0xD809, UINT32, 0, false) // recording time
        prop(0xD80A, UINT32, 1500, false) // remaining recording time
        prop(0x5013, UINT16, 1, true) // still capture mode: 1 still, 0 video, 3 interval
        prop(0x5010, INT16, 0, true) // exposure bias compensation
        prop(0x5005, UINT16, 2, true) // white balance
        prop(0x500F, UINT16, 0xFFFF, true) // ISO (auto)
        prop(0xD00F, UINT64, 0, true) // shutter speed (auto)
        prop(0x501A, UINT16, 0, true) // timelapse number
        prop(0x501B, UINT32, 5000, true) // timelapse interval (ms)
        prop(0x502C, UINT32, 50, true) // shutter volume
        prop(0xD803, UINT16, 300, true) // sleep delay
        prop(0xD802, UINT8, 0, true) // auto power off delay
        props[0x5011] = Prop(STR, ptpString(now().format(PTP_DATE)), true) // date time
        props[0xD801] = Prop(STR, ptpString(""), true) // GPS
        props[0xD806] = Prop(STR, ptpString("00000000"), true) // passphrase
    }

    private fun prop(code: Int, type: Int, value: Long, writable: Boolean) {
        props[code] = Prop(type, number(type, value), writable)
    }

    fun start(): PtpipCameraStandIn = apply {
        val s = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        Thread({
            while (!s.isClosed) {
                val socket = try { s.accept() } catch (_: Exception) { break }
                Thread({ serve(socket) }, "PtpipCameraStandIn-conn").apply { isDaemon = true }.start()
            }
        }, "PtpipCameraStandIn").apply { isDaemon = true }.start()
    }

    override fun close() {
        server?.close()
        connections.values.forEach { runCatching { it.command.close() } }
        connections.clear()
    }

    /** Takes a picture as the shutter button would (for the host's tests); returns its handle. */
    fun pressShutter(): Int = synchronized(lock) { addObject(false) }.handle

    fun objectNames(): List<String> = synchronized(lock) { objects.values.map { it.name } }

    // ---------------------------------------------------------------- connections

    private fun serve(socket: Socket) {
        socket.use {
            val input = DataInputStream(socket.getInputStream())
            val out = socket.getOutputStream()
            val (type, body) = readPacket(input) ?: return
            when (type) {
                1 -> { // InitCommandRequest
                    val c = synchronized(lock) { Connection(++nextConnection, socket).also { connections[it.number] = it } }
                    val name = "$model\u0000".toByteArray(Charsets.UTF_16LE)
                    val guid = ByteBuffer.allocate(16).putLong(UUID.nameUUIDFromBytes(serialNumber.toByteArray()).mostSignificantBits)
                        .putLong(UUID.nameUUIDFromBytes(serialNumber.toByteArray()).leastSignificantBits).array()
                    writePacket(out, 2, le32(c.number) + guid + name + le32(0x00010000))
                    try {
                        commandLoop(c, input, out)
                    } finally {
                        connections.remove(c.number)
                        runCatching { c.event?.close() }
                    }
                }
                3 -> { // InitEventRequest
                    val c = connections[le32(body, 0)]
                    if (c == null) {
                        writePacket(out, 5, le32(1))
                        return
                    }
                    writePacket(out, 4, ByteArray(0))
                    c.event = out
                    // keep the event connection open until the app closes it
                    try { while (input.read() >= 0) Unit } catch (_: Exception) { }
                }
                else -> writePacket(out, 5, le32(1))
            }
        }
    }

    private fun commandLoop(c: Connection, input: DataInputStream, out: OutputStream) {
        while (true) {
            val (type, body) = readPacket(input) ?: return
            if (type != 6) continue
            val code = le16(body, 4)
            val tx = le32(body, 6)
            val params = (0 until (body.size - 10) / 4).map { le32(body, 10 + it * 4) }
            var data: ByteArray? = null
            if (code == 0x1016) { // SetDevicePropValue: the data phase follows
                val buf = ByteArrayOutputStream()
                while (true) {
                    val (t, b) = readPacket(input) ?: return
                    if (t == 10 || t == 12) buf.write(b, 4, b.size - 4)
                    if (t == 12) break
                }
                data = buf.toByteArray()
            }
            val result = synchronized(lock) { operate(c, code, params, data) }
            if (result.second != null) {
                writePacket(out, 9, le32(tx) + le64(result.second!!.size.toLong()))
                writePacket(out, 12, le32(tx) + result.second!!)
            }
            writePacket(out, 7, le16(result.first) + le32(tx))
            result.third?.let { after -> Thread({ Thread.sleep(100); after(tx) }, "PtpipCameraStandIn-capture").apply { isDaemon = true }.start() }
        }
    }

    /** Runs one operation: (response code, data to send, work to do after the response). */
    private fun operate(c: Connection, code: Int, p: List<Int>, data: ByteArray?): Triple<Int, ByteArray?, ((Int) -> Unit)?> {
        if (code != 0x1001 && code != 0x1002 && !c.session) return Triple(SESSION_NOT_OPEN, null, null)
        fun param(i: Int) = p.getOrElse(i) { 0 }
        return when (code) {
            0x1001 -> Triple(OK, deviceInfo(), null)
            // OpenSession ignores its session ID parameter, so any value, zero included, opens the
            // session; PTP instead rejects a session ID of zero with Invalid_Parameter.
            0x1002 -> if (c.session) Triple(0x201E, null, null) else { c.session = true; Triple(OK, null, null) }
            0x1003 -> { c.session = false; Triple(OK, null, null) }
            0x1005 -> if (param(0) != STORAGE) Triple(0x2008, null, null) else Triple(OK, storageInfo(), null)
            0x1007 -> {
                val format = param(1)
                // GetObjectHandles filters only on the format in the second parameter. The storage
                // ID and association parameters are ignored, so every held object is listed
                // whatever storage is asked for, whereas PTP limits the list to the requested
                // storage.
                val list = objects.values.filter { format == 0 || format == -1 || formatOf(it) == format }
                Triple(OK, le32(list.size) + list.fold(ByteArray(0)) { acc, o -> acc + le32(o.handle) }, null)
            }
            0x1008 -> objects[param(0)]?.let { Triple(OK, objectInfo(it), null) } ?: Triple(INVALID_HANDLE, null, null)
            0x100A -> objects[param(0)]?.let { Triple(OK, it.thumb, null) } ?: Triple(INVALID_HANDLE, null, null)
            0x1022 -> objects[param(0)]?.let { Triple(OK, it.data, null) } ?: Triple(INVALID_HANDLE, null, null)
            0x100B -> if (objects.remove(param(0)) != null) Triple(OK, null, null) else Triple(INVALID_HANDLE, null, null)
            0x1014 -> props[param(0)]?.let { Triple(OK, propDesc(param(0), it), null) } ?: Triple(PROP_NOT_SUPPORTED, null, null)
            0x1016 -> setProp(param(0), data ?: ByteArray(0))
            0x100E -> {
                // InitiateCapture ignores its storage ID and object format parameters, where PTP
                // lets the host choose both. The picture is always a JPEG in the single storage.
                if (status() != 0L || value(0x5013) != 1L) Triple(DEVICE_BUSY, null, null)
                else {
                    setValue(0xD808, 1)
                    Triple(OK, null, { tx: Int -> finishCapture(tx, listOf(synchronized(lock) { addObject(false) })) })
                }
            }
            0x101C -> {
                if (status() != 0L || value(0x5013) == 1L) Triple(DEVICE_BUSY, null, null)
                else {
                    openCaptureStart = System.currentTimeMillis()
                    setValue(0xD808, 1)
                    Triple(OK, null, null)
                }
            }
            0x1018 -> {
                val start = openCaptureStart ?: return Triple(DEVICE_BUSY, null, null)
                openCaptureStart = null
                val seconds = ((System.currentTimeMillis() - start) / 1000).toInt()
                val made = if (value(0x5013) == 0L) {
                    listOf(addObject(true))
                } else {
                    val each = maxOf(1L, value(0x501B) / 1000)
                    val max = value(0x501A)
                    val count = (1 + seconds / each).let { if (max > 0) minOf(it, max) else it }
                    (1..count).map { addObject(false) }
                }
                Triple(OK, null, { tx: Int -> finishCapture(tx, made) })
            }
            else -> Triple(0x2005, null, null)
        }
    }

    private fun finishCapture(tx: Int, made: List<Obj>) {
        made.forEach { event(0x4002, tx, it.handle) }
        synchronized(lock) { setValue(0xD808, 0) }
        event(0x400D, tx, 0)
    }

    private fun event(code: Int, tx: Int, param: Int) {
        val packet = le32(26) + le32(8) + le16(code) + le32(tx) + le32(param) + le32(0) + le32(0)
        connections.values.forEach { c -> c.event?.let { out -> synchronized(out) { runCatching { out.write(packet); out.flush() } } } }
    }

    private fun setProp(code: Int, data: ByteArray): Triple<Int, ByteArray?, ((Int) -> Unit)?> {
        val prop = props[code] ?: return Triple(PROP_NOT_SUPPORTED, null, null)
        if (!prop.writable) return Triple(0x200F, null, null)
        val ok = if (prop.type == STR) data.isNotEmpty() && data.size == (if (data[0].toInt() == 0) 1 else 1 + (data[0].toInt() and 0xff) * 2)
        else data.size == sizeOf(prop.type)
        if (!ok) return Triple(INVALID_VALUE, null, null)
        if (code == 0x5011) {
            val text = String(data, 1, maxOf(0, data.size - 3), Charsets.UTF_16LE)
            val t = runCatching { LocalDateTime.parse(text.take(15), PTP_DATE) }.getOrNull() ?: return Triple(INVALID_VALUE, null, null)
            clockOffset = Duration.between(LocalDateTime.now(), t)
        }
        prop.value = data
        return Triple(OK, null, null)
    }

    // ---------------------------------------------------------------- data sets

    private fun deviceInfo(): ByteArray = ByteArrayOutputStream().apply {
        write(le16(100)); write(le32(0)); write(le16(0)); write(ptpString(""))
        write(le16(0))
        val operations = listOf(0x1001, 0x1002, 0x1003, 0x1005, 0x1007, 0x1008, 0x100A, 0x100B, 0x100E, 0x1014, 0x1016, 0x1018, 0x101C, 0x1022)
        for (list in listOf(operations, listOf(0x4002, 0x400D, 0x4006), props.keys.toList(), listOf(FORMAT_JPEG), listOf(FORMAT_JPEG, FORMAT_VIDEO))) {
            write(le32(list.size)); list.forEach { write(le16(it)) }
        }
        // The manufacturer string is a fixed value, not the maker a real camera reports; only
        // model and serial number come from the constructor.
        write(ptpString("Stand-in")); write(ptpString(model)); write(ptpString("01.00")); write(ptpString(serialNumber))
    }.toByteArray()

    private fun storageInfo(): ByteArray {
        val free = capacity - objects.values.sumOf { it.data.size.toLong() }
        return le16(0x0004) + le16(0x0002) + le16(0x0000) + le64(capacity) + le64(free) +
            le32((free / (4L * 1024 * 1024)).toInt()) + ptpString("Internal") + ptpString("")
    }

    private fun objectInfo(o: Obj): ByteArray =
        le32(STORAGE) + le16(formatOf(o)) + le16(0) + le32(o.data.size) + le16(FORMAT_THUMB) + le32(o.thumb.size) +
            le32(160) + le32(80) + le32(o.width) + le32(o.height) + le32(24) + le32(0) + le16(0) + le32(0) + le32(0) +
            ptpString(o.name) + ptpString(o.date.format(PTP_DATE)) + ptpString(o.date.format(PTP_DATE)) + ptpString("")

    private fun propDesc(code: Int, prop: Prop): ByteArray =
        le16(code) + le16(prop.type) + byteArrayOf(if (prop.writable) 1 else 0) +
            (if (prop.type == STR) ptpString("") else number(prop.type, 0)) + prop.value + byteArrayOf(0)

    private fun addObject(video: Boolean): Obj {
        val h = nextHandle++
        val jpeg = CameraStandIn.drawJpeg(320, 160, h)
        val data = if (video) ByteArrayOutputStream().apply {
            write(byteArrayOf(0, 0, 0, 16)); write("ftypqt  ".toByteArray()); write(ByteArray(4))
            write(le32(8 + jpeg.size).reversedArray()); write("mdat".toByteArray()); write(jpeg)
        }.toByteArray() else jpeg
        val o = Obj(h, if (video) "VID_%04d.MOV".format(h) else "IMG_%04d.JPG".format(h), data, CameraStandIn.drawJpeg(160, 80, h), 320, 160, video, now())
        objects[h] = o
        return o
    }

    private fun formatOf(o: Obj) = if (o.video) FORMAT_VIDEO else FORMAT_JPEG
    private fun status() = value(0xD808)
    private fun value(code: Int): Long = props.getValue(code).value.let { b -> b.indices.fold(0L) { acc, i -> acc or ((b[i].toLong() and 0xff) shl (8 * i)) } }
    private fun setValue(code: Int, v: Long) { props.getValue(code).let { it.value = number(it.type, v) } }
    private fun now(): LocalDateTime = LocalDateTime.now().plus(clockOffset)

    companion object {
        private const val OK = 0x2001
        private const val SESSION_NOT_OPEN = 0x2003
        private const val INVALID_HANDLE = 0x2009
        private const val PROP_NOT_SUPPORTED = 0x200A
        private const val DEVICE_BUSY = 0x2019
        private const val INVALID_VALUE = 0x201C
        private const val STORAGE = 0x00010001
        private const val FORMAT_JPEG = 0x3801
        private const val FORMAT_VIDEO = 0x300D
        private const val FORMAT_THUMB = 0x3808
        private const val INT16 = 3
        private const val UINT8 = 2
        private const val UINT16 = 4
        private const val UINT32 = 6
        private const val UINT64 = 8
        private const val STR = 0xFFFF
        private val PTP_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

        private fun sizeOf(type: Int) = when (type) { 1, 2 -> 1; 3, 4 -> 2; 5, 6 -> 4; else -> 8 }

        /** A number of the given PTP type, little-endian (UINT64 as the app writes it: big-endian). */
        private fun number(type: Int, v: Long): ByteArray {
            val b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array().copyOf(sizeOf(type))
            return if (type == UINT64) b.reversedArray() else b
        }

        private fun le16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
        private fun le32(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
        private fun le64(v: Long) = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array()
        private fun le16(b: ByteArray, at: Int) = (b[at].toInt() and 0xff) or ((b[at + 1].toInt() and 0xff) shl 8)
        private fun le32(b: ByteArray, at: Int) = ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).int

        private fun ptpString(s: String): ByteArray =
            if (s.isEmpty()) byteArrayOf(0) else byteArrayOf((s.length + 1).toByte()) + "$s\u0000".toByteArray(Charsets.UTF_16LE)

        private fun readPacket(input: DataInputStream): Pair<Int, ByteArray>? = try {
            val head = ByteArray(8).also { input.readFully(it) }
            val length = le32(head, 0)
            val body = ByteArray(maxOf(0, length - 8)).also { input.readFully(it) }
            le32(head, 4) to body
        } catch (_: EOFException) {
            null
        } catch (_: java.io.IOException) {
            null
        }

        private fun writePacket(out: OutputStream, type: Int, body: ByteArray) = synchronized(out) {
            out.write(le32(8 + body.size) + le32(type) + body)
            out.flush()
        }
    }
}
