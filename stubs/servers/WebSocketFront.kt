// Stand-in support (not part of the app): the TCP front of a stand-in that also speaks WebSocket on its
// address. A connection that opens with a WebSocket upgrade for [path] is served here (RFC 6455 handshake and
// text frames); every other connection is relayed byte for byte to the stand-in's HTTP server.
package stubs

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64

class WebSocketFront(
    port: Int,
    private val backendPort: Int,
    private val path: String,
    /** Returns null to admit an upgrade request, else the WWW-Authenticate challenge to answer 401 with. */
    private val authorize: (method: String, authorization: String?) -> String?,
    private val onOpen: (WebSocketSession) -> Unit,
) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    private val sessions = java.util.concurrent.CopyOnWriteArrayList<WebSocketSession>()
    val port: Int get() = server.localPort

    init {
        daemon("WebSocketFront") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (_: Exception) { break }
                daemon("WebSocketFront-conn") { serve(socket) }
            }
        }
    }

    override fun close() {
        server.close()
        sessions.forEach { it.close() }
    }

    private fun serve(socket: Socket) {
        val input = socket.getInputStream()
        val head = readHead(input) ?: return socket.close()
        val text = String(head, Charsets.ISO_8859_1)
        val requestLine = text.substringBefore("\r\n").split(" ")
        val headers = text.split("\r\n").drop(1).filter { ':' in it }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        // Only the path and the Upgrade header decide an upgrade; Connection and
        // Sec-WebSocket-Version are not checked, whereas an RFC 6455 server answers a version
        // other than 13 with 426.
        if (requestLine.getOrNull(1)?.substringBefore('?') == path && headers["upgrade"].equals("websocket", true)) {
            upgrade(socket, requestLine[0], headers)
        } else {
            relay(socket, head)
        }
    }

    private fun upgrade(socket: Socket, method: String, headers: Map<String, String>) {
        val out = socket.getOutputStream()
        val challenge = authorize(method, headers["authorization"])
        if (challenge != null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: $challenge\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            socket.close()
            return
        }
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((headers["sec-websocket-key"] + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()),
        )
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        val session = WebSocketSession(socket)
        sessions += session
        daemon("WebSocketFront-read") { session.readLoop() }
        onOpen(session)
    }

    private fun relay(socket: Socket, head: ByteArray) {
        val backend = try { Socket("127.0.0.1", backendPort) } catch (_: Exception) { return socket.close() }
        backend.getOutputStream().apply { write(head); flush() }
        daemon("WebSocketFront-up") { pump(socket.getInputStream(), backend.getOutputStream(), backend) }
        pump(backend.getInputStream(), socket.getOutputStream(), socket)
        runCatching { backend.close() }
        runCatching { socket.close() }
    }

    private fun pump(from: InputStream, to: OutputStream, closeAfter: Socket) {
        try {
            val buf = ByteArray(16384)
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
            }
        } catch (_: Exception) {
        } finally {
            runCatching { closeAfter.shutdownOutput() }
        }
    }

    /** Reads up to and including the blank line that ends the request head; null when the peer closes first. */
    private fun readHead(input: InputStream): ByteArray? {
        val out = ByteArrayOutputStream()
        var last4 = 0
        while (true) {
            val b = input.read()
            if (b < 0) return null
            out.write(b)
            last4 = (last4 shl 8) or b
            if (last4 == 0x0D0A0D0A) return out.toByteArray()
            if (out.size() > 65536) return null
        }
    }

    private fun daemon(name: String, body: () -> Unit) = Thread(body, name).apply { isDaemon = true }.start()
}

/** One open WebSocket: text frames out, and the peer's frames read until it closes. */
class WebSocketSession(private val socket: Socket) {
    @Volatile var isOpen = true
        private set
    private val out = socket.getOutputStream()

    fun send(text: String): Boolean = frame(0x1, text.toByteArray(Charsets.UTF_8))

    fun close() {
        // The socket is closed right after this close frame is sent, without waiting for the
        // peer's own close frame as RFC 6455 describes.
        frame(0x8, byteArrayOf(0x03, 0xE8.toByte()))
        isOpen = false
        runCatching { socket.close() }
    }

    private fun frame(opcode: Int, payload: ByteArray): Boolean = synchronized(out) {
        if (!isOpen) return false
        try {
            out.write(0x80 or opcode)
            when {
                payload.size < 126 -> out.write(payload.size)
                payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xff) }
                else -> { out.write(127); for (i in 7 downTo 0) out.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt()) }
            }
            out.write(payload)
            out.flush()
            true
        } catch (_: Exception) {
            isOpen = false
            false
        }
    }

    internal fun readLoop() {
        val input = socket.getInputStream()
        try {
            while (isOpen) {
                val b0 = input.read()
                val b1 = input.read()
                if (b0 < 0 || b1 < 0) break
                var len = (b1 and 0x7f).toLong()
                if (len == 126L) len = ((input.read() shl 8) or input.read()).toLong()
                else if (len == 127L) { len = 0; repeat(8) { len = (len shl 8) or input.read().toLong() } }
                // Unmasked frames from the peer are accepted too, whereas RFC 6455 has a server
                // fail the connection when a client frame is not masked.
                val mask = if (b1 and 0x80 != 0) ByteArray(4).also { readFully(input, it) } else null
                val payload = ByteArray(len.toInt()).also { readFully(input, it) }
                mask?.let { m -> for (i in payload.indices) payload[i] = (payload[i].toInt() xor m[i % 4].toInt()).toByte() }
                // Text, binary and continuation frames from the peer are read and dropped, and
                // only close and ping get an answer.
                when (b0 and 0x0f) {
                    0x8 -> { close(); break }
                    0x9 -> frame(0xA, payload)
                }
            }
        } catch (_: Exception) {
        }
        isOpen = false
        runCatching { socket.close() }
    }

    private fun readFully(input: InputStream, b: ByteArray) {
        var n = 0
        while (n < b.size) {
            val r = input.read(b, n, b.size - n)
            if (r < 0) throw java.io.EOFException()
            n += r
        }
    }
}
