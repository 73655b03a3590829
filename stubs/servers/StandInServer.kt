// Stand-in support (not part of the app): the small HTTP server base that every server stand-in in
// stubs/servers runs on. It listens on 127.0.0.1 only, on a port given or chosen at start, and holds the
// helpers they share (bodies, JSON, query strings, multipart forms, digest authentication).
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class StandInServer(private val requestedPort: Int) : AutoCloseable {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port of the HTTP server (valid after start). */
    protected val serverPort: Int get() = server!!.address.port

    /** The port the stand-in is reached on (valid after start). */
    open val port: Int get() = serverPort

    /** host:port of this stand-in, e.g. "127.0.0.1:40123". */
    val address: String get() = "127.0.0.1:$port"

    /** http://host:port of this stand-in. */
    val baseUrl: String get() = "http://$address"

    protected fun startServer() {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, javaClass.simpleName).apply { isDaemon = true } }
        s.executor = executor
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { ex.send(500, (e.toString()).toByteArray(), "text/plain") }
            } finally {
                ex.close()
            }
        }
        s.start()
        server = s
    }

    protected abstract fun handle(ex: HttpExchange)

    override fun close() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }
}

fun HttpExchange.body(): ByteArray = requestBody.readBytes()

fun HttpExchange.send(code: Int, bytes: ByteArray?, contentType: String?, headers: Map<String, String> = emptyMap()) {
    // one request a connection: a later request (e.g. a WebSocket upgrade) starts on a new one
    responseHeaders.set("Connection", "close")
    contentType?.let { responseHeaders.set("Content-Type", it) }
    headers.forEach { (k, v) -> responseHeaders.set(k, v) }
    if (bytes == null || bytes.isEmpty() || requestMethod == "HEAD") {
        // a HEAD answer carries the length of the body that GET would send
        if (bytes != null && requestMethod == "HEAD") responseHeaders.set("Content-Length", bytes.size.toString())
        sendResponseHeaders(code, -1)
    } else {
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}

fun HttpExchange.sendJson(code: Int, json: JsonElement) =
    send(code, json.toString().toByteArray(), "application/json; charset=utf-8")

fun HttpExchange.sendText(code: Int, text: String, contentType: String = "text/plain; charset=utf-8") =
    send(code, text.toByteArray(), contentType)

fun HttpExchange.query(): Map<String, String> = parseForm(requestURI.rawQuery)

/** Parses a=1&b=2 (URL-encoded) into a map; null or blank gives an empty map. */
fun parseForm(raw: String?): Map<String, String> =
    if (raw.isNullOrBlank()) emptyMap() else raw.split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

/** The body as a JSON object, or null when it is empty or not an object. */
fun parseJsonObject(bytes: ByteArray): JsonObject? =
    runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject

fun jsonObject(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) -> if (v != null) add(k, toJson(v)) }
}

fun toJson(v: Any?): JsonElement = when (v) {
    null -> com.google.gson.JsonNull.INSTANCE
    is JsonElement -> v
    is String -> com.google.gson.JsonPrimitive(v)
    is Number -> com.google.gson.JsonPrimitive(v)
    is Boolean -> com.google.gson.JsonPrimitive(v)
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), toJson(x)) } }
    is Iterable<*> -> com.google.gson.JsonArray().apply { v.forEach { add(toJson(it)) } }
    else -> com.google.gson.JsonPrimitive(v.toString())
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

/** One part of a multipart/form-data body. */
class FormPart(val headers: Map<String, String>, val data: ByteArray) {
    private val disposition = headers["content-disposition"] ?: ""
    fun param(name: String): String? =
        Regex("""(?:^|;)\s*$name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
    val name: String? get() = param("name")
    val filename: String? get() = param("filename")
    val text: String get() = String(data, Charsets.UTF_8)
}

/** Splits a multipart/form-data body into its parts, using the boundary named in the content type. */
fun parseMultipart(contentType: String?, body: ByteArray): List<FormPart> {
    val boundary = contentType?.substringAfter("boundary=", "")?.trim('"', ' ')?.takeIf { it.isNotEmpty() }
        ?: return emptyList()
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<FormPart>()
    var pos = indexOf(body, delimiter, 0)
    while (pos >= 0) {
        var start = pos + delimiter.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        if (start + 1 < body.size && body[start] == '\r'.code.toByte()) start += 2
        val next = indexOf(body, delimiter, start)
        if (next < 0) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headerEnd in start until next) {
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
                .filter { it.contains(':') }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            parts += FormPart(headers, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, end)))
        }
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

fun md5Hex(s: String): String = md5Hex(s.toByteArray(Charsets.UTF_8))

fun md5Hex(b: ByteArray): String = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

/**
 * HTTP digest authentication (RFC 2617, MD5, qop=auth) for one user: a request without a valid
 * Authorization header gets 401 and a challenge.
 */
class DigestGuard(private val realm: String, private val username: String, private val password: String) {
    private val nonces = java.util.Collections.synchronizedSet(mutableSetOf<String>())

    /** True when the request carries a valid answer; otherwise the 401 challenge has been sent. */
    fun admit(ex: HttpExchange): Boolean {
        if (check(ex.requestMethod, ex.requestHeaders.getFirst("Authorization"))) return true
        ex.requestBody.readBytes()
        ex.send(401, null, null, mapOf("WWW-Authenticate" to challenge()))
        return false
    }

    /** True when [header] (an Authorization value) answers a challenge of this guard. */
    fun check(method: String, header: String?): Boolean =
        header != null && header.startsWith("Digest ", ignoreCase = true) && valid(method, header.substring(7))

    /** A new WWW-Authenticate challenge. */
    fun challenge(): String {
        val nonce = UUID.randomUUID().toString().replace("-", "")
        nonces += nonce
        return "Digest realm=\"$realm\", nonce=\"$nonce\", qop=\"auth\", algorithm=MD5"
    }

    private fun valid(method: String, value: String): Boolean {
        val p = Regex("""(\w+)\s*=\s*(?:"([^"]*)"|([^\s,]+))""").findAll(value)
            .associate { it.groupValues[1].lowercase() to it.groupValues[2].ifEmpty { it.groupValues[3] } }
        // The uri and nc fields are used as sent and are not compared with the request's own URI
        // or with earlier counts, checks that RFC 2617 has a server make.
        if (p["username"] != username || p["realm"] != realm || p["nonce"] !in nonces) return false
        val ha1 = md5Hex("$username:$realm:$password")
        val ha2 = md5Hex("$method:${p["uri"]}")
        val expected = if (p["qop"] != null) {
            md5Hex("$ha1:${p["nonce"]}:${p["nc"]}:${p["cnonce"]}:${p["qop"]}:$ha2")
        } else {
            md5Hex("$ha1:${p["nonce"]}:$ha2")
        }
        return expected == p["response"]
    }
}

internal fun ByteArrayOutputStream.writeAscii(s: String) = write(s.toByteArray(Charsets.ISO_8859_1))
