// Stand-in for the 360° camera (a device, not part of the app): serves on 127.0.0.1 the camera HTTP API
// the app calls (GET /osc/info, POST /osc/state, /osc/commands/execute in both command dialects,
// /osc/commands/status, the file and thumbnail URLs it lists, /_writeFile and the live preview stream)
// and keeps what it is sent: options set are read back, pictures taken are listed and downloadable
// (small JPEGs it draws), deleted files are gone, unknown commands and bad parameters get an OSC error
// body. With a username and password it asks for digest authentication, as in client mode.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URI
import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Serves the camera's HTTP API from in-memory state guarded by one lock, behind a WebSocket front
 * that relays HTTP and pushes state changes. Unlike a real camera, nothing is photographed or
 * encoded. Pictures, thumbnails and preview frames are gradients drawn from a counter, and videos
 * hold a single JPEG frame. Timed work finishes only when tick runs and finds it due. tick runs on
 * every request, and every 100 ms while a WebSocket client is connected.
 */
class CameraStandIn @JvmOverloads constructor(
    /** Model name reported by /osc/info; the caller passes one the app knows. */
    val model: String,
    val serialNumber: String,
    port: Int = 0,
    username: String? = null,
    password: String? = null,
    /** 2 for a camera that speaks the newer command set only, 1 for the older one. */
    private val apiLevel: Int = 2,
) : StandInServer(0) {

    private class CommandError(val status: Int, val code: String, message: String) : Exception(message)

    private class CamFile(
        val name: String,
        val path: String,
        val bytes: ByteArray,
        val thumb: ByteArray,
        val width: Int,
        val height: Int,
        val taken: OffsetDateTime,
        val video: Boolean,
        val recordTime: Int?,
        val groupKey: String?,
        val groupId: String?,
    )

    /** A command answered "inProgress": it finishes when [due] has passed (checked on every request). */
    private class Pending(val name: String, var due: Long, val finish: () -> JsonObject?) {
        var progress = 0f
        var result: JsonObject? = null
        var error: CommandError? = null
        var done = false
    }

    private class Capture(val start: Long, val video: Boolean, val mode: String?, val groupId: String)
    private class Shot(val time: OffsetDateTime, val video: Boolean, val selfTimer: Boolean, val seconds: Int)

    private val lock = Any()
    private val guard = if (username != null && password != null) DigestGuard(model, username, password) else null
    private val startedAt = System.currentTimeMillis()
    private val storageId = "storage${serialNumber.takeLast(8)}"
    private val folder = "100_STANDIN"

    private val options = JsonObject()
    private val files = LinkedHashMap<String, CamFile>()
    private val pending = LinkedHashMap<String, Pending>()
    private val accessPoints = mutableListOf<JsonObject>()
    private val mySettings = HashMap<String, JsonObject>()
    private val plugins = mutableListOf<JsonObject>()
    private var pluginOrders = mutableListOf<String>()
    private val shots = mutableListOf<Shot>()
    private val fileFormats = mutableMapOf(
        "video" to jsonObject("type" to "mp4", "width" to 3840, "height" to 1920, "_codec" to "H.264/MPEG-4 AVC", "_frameRate" to 30),
    )
    private var clockOffset: Duration = Duration.ZERO
    private var zone: ZoneOffset = ZoneOffset.UTC
    private var capture: Capture? = null
    private var sessionId: String? = null
    private var latestFileUrl = ""
    private var fileCounter = 0
    private var commandCounter = 0
    private var fingerprint = 0
    private var runningPlugin: String? = null

    /** Files the app wrote with /_writeFile (firmware, A-GPS data), by file name. */
    val writtenFiles: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()

    /** The dateTimeZone the app sent with the A-GPS data it wrote last (the date the data was downloaded). */
    @Volatile var aGpsDateTimeZone: String? = null
        private set

    /** The firmware version /osc/info reports; a firmware file written whose name ends in _<version>.bin installs it. */
    @Volatile var firmwareVersion = "1.00.0"

    /** The Bluetooth device the app registered last (camera._setBluetoothDevice). */
    @Volatile var bluetoothDevice: String? = null
        private set

    @Volatile var batteryLevel = 0.9f
    @Volatile var batteryState = "charged"

    /** Storage size the camera reports (the app reads totalSpace as an Int); remaining space follows the files it holds. */
    @Volatile var totalSpace = 2_000_000_000L

    init {
        setDefault("captureMode", "image", listOf("image", "video", "_video", "interval"))
        setDefault("exposureDelay", 0, listOf(0, 1, 2, 3, 4, 5, 10))
        setDefault("exposureProgram", 2, listOf(1, 2, 4, 9))
        setDefault("iso", 0, listOf(0, 100, 200, 400, 800, 1600, 3200))
        setDefault("whiteBalance", "auto", listOf("auto", "daylight", "shade", "cloudy-daylight", "incandescent"))
        setDefault("exposureCompensation", 0.0, listOf(-2.0, -1.7, -1.3, -1.0, -0.7, -0.3, 0.0, 0.3, 0.7, 1.0, 1.3, 1.7, 2.0))
        setDefault("sleepDelay", 300, null)
        setDefault("offDelay", 600, null)
        setDefault("_shutterVolume", 50, null)
        setDefault("captureInterval", 5, null)
        setDefault("captureNumber", 0, null)
        setDefault("previewFormat", jsonObject("width" to 320, "height" to 160, "framerate" to 10), null)
        setDefault("fileFormat", jsonObject("type" to "jpeg", "width" to 5376, "height" to 2688), null)
        setDefault("_wlanFrequency", 2.4, listOf(2.4, 5.0))
        setDefault("_cameraControlSource", "app", listOf("app", "camera"))
        // The plug-in list starts with two fixed sample entries, and the first of them is the boot
        // plug-in. A real camera lists the plug-ins actually installed on it.
        listOf("one", "two").forEachIndexed { i, n ->
            plugins += jsonObject(
                "pluginName" to "Sample plug-in ${n.replaceFirstChar { it.uppercase() }}",
                "packageName" to "org.example.plugin.$n", "version" to "1.0.$i", "type" to "user",
                "running" to false, "foreground" to false, "boot" to (i == 0), "force" to false,
                "bootOptions" to "", "webServer" to (i == 0), "exitStatus" to "success", "message" to "",
            )
        }
        pluginOrders = mutableListOf("org.example.plugin.one", "", "")
    }

    private fun setDefault(name: String, value: Any, support: List<Any>?) {
        options.add(name, toJson(value))
        support?.let { options.add(name + "Support", toJson(it)) }
    }

    private val requestedPort = port
    private var front: WebSocketFront? = null

    /** The port the camera is reached on: its front, which serves the WebSocket and relays HTTP. */
    override val port: Int get() = front!!.port

    fun start(): CameraStandIn = apply {
        startServer()
        front = WebSocketFront(
            requestedPort, serverPort, "/osc/websocket",
            { method, authorization -> if (guard == null || guard.check(method, authorization)) null else guard.challenge() },
            { session -> Thread({ push(session) }, "CameraStandIn-websocket").apply { isDaemon = true }.start() },
        )
    }

    override fun close() {
        front?.close()
        super.close()
    }

    /** Pushes the state when it changes and the options that changed, as {"state": ..., "options": ...}. */
    private fun push(session: WebSocketSession) {
        var lastState: String? = null
        var lastOptions: JsonObject? = null
        while (session.isOpen) {
            val (state, current) = synchronized(lock) {
                tick()
                state().getAsJsonObject("state") to options.deepCopy()
            }
            val message = JsonObject()
            if (state.toString() != lastState) {
                message.add("state", state)
                lastState = state.toString()
            }
            val changed = JsonObject().apply {
                current.entrySet().filter { (k, v) -> lastOptions != null && lastOptions!!.get(k) != v }.forEach { (k, v) -> add(k, v) }
            }
            if (changed.size() > 0) message.add("options", changed)
            lastOptions = current
            if (message.size() > 0 && !session.send(message.toString())) break
            Thread.sleep(100)
        }
    }

    /** Takes a picture as the shutter button would (for the host's tests and start command). */
    fun pressShutter(): String = synchronized(lock) { fileUrl(takeShot(false, null, null).path) }

    /** URLs of the files the camera holds, oldest first. */
    fun fileUrls(): List<String> = synchronized(lock) { files.values.map { fileUrl(it.path) } }

    /** The camera's own controls are used: it takes control from the app (_cameraControlSource "camera"). */
    fun takeControl() = synchronized(lock) { options.addProperty("_cameraControlSource", "camera"); changed() }

    /** The option [name] the camera holds (for the host's tests). */
    fun option(name: String): JsonElement? = synchronized(lock) { options.get(name)?.deepCopy() }

    // ---------------------------------------------------------------- HTTP

    override fun handle(ex: HttpExchange) {
        if (guard != null && !guard.admit(ex)) return
        val path = ex.requestURI.path
        synchronized(lock) { tick() }
        when {
            path == "/osc/info" -> ex.sendJson(200, synchronized(lock) { info() })
            path == "/osc/state" && ex.requestMethod == "POST" -> ex.sendJson(200, synchronized(lock) { state() })
            path == "/osc/commands/execute" && ex.requestMethod == "POST" -> execute(ex)
            path == "/osc/commands/status" && ex.requestMethod == "POST" -> status(ex)
            path == "/_writeFile" && ex.requestMethod == "POST" -> writeFile(ex)
            path.startsWith("/files/") && ex.requestMethod == "GET" -> getFile(ex, path)
            path == "/plugin" && ex.requestMethod == "GET" -> pluginPage(ex)
            path == "/legal-information/open-source-licenses" -> ex.sendText(
                200, "<html><body><h1>Open source licenses</h1><p>$model, firmware $firmwareVersion</p></body></html>",
                "text/html; charset=utf-8",
            )
            else -> ex.sendText(404, "Not found: $path")
        }
    }

    private fun execute(ex: HttpExchange) {
        val request = parseJsonObject(ex.body())
        val name = request?.str("name") ?: ""
        val params = request?.get("parameters")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        if (name.endsWith("getLivePreview")) {
            livePreview(ex)
            return
        }
        if (name == "camera.getImage" || name == "camera._getVideo") {
            val (code, bytes, type) = synchronized(lock) {
                try {
                    val f = find(params.str("fileUri") ?: throw missing("fileUri"))
                    val thumb = (params.str("_type") ?: params.str("type")) == "thumb"
                    Triple(200, if (thumb) f.thumb else f.bytes, if (thumb || !f.video) "image/jpeg" else "video/mp4")
                } catch (e: CommandError) {
                    Triple(e.status, errorBody(name, e).toString().toByteArray(), "application/json; charset=utf-8")
                }
            }
            ex.send(code, bytes, type)
            return
        }
        if (name == "camera._getPluginLicense") {
            val html = synchronized(lock) {
                plugins.firstOrNull { it.str("packageName") == params.str("packageName") }?.let {
                    "<html><body><h1>${it.str("pluginName")} ${it.str("version")}</h1>" +
                        "<p>License of ${it.str("packageName")}.</p></body></html>"
                }
            }
            if (html != null) ex.sendText(200, html, "text/html; charset=utf-8")
            else ex.sendJson(400, errorBody(name, invalid("packageName")))
            return
        }
        val (code, body) = synchronized(lock) {
            try {
                200 to command(name, params)
            } catch (e: CommandError) {
                e.status to errorBody(name, e)
            }
        }
        ex.sendJson(code, body)
    }

    private fun status(ex: HttpExchange) {
        val id = parseJsonObject(ex.body())?.str("id")
        val (code, body) = synchronized(lock) {
            val p = id?.let { pending[it] }
            when {
                p == null -> 400 to errorBody("camera.status", invalid("id"))
                p.error != null -> p.error!!.status to errorBody(p.name, p.error!!).apply { addProperty("id", id) }
                p.done -> 200 to jsonObject("name" to p.name, "state" to "done", "id" to id, "results" to p.result)
                else -> 200 to inProgress(p.name, id, p.progress)
            }
        }
        ex.sendJson(code, body)
    }

    private fun getFile(ex: HttpExchange, path: String) {
        val f = synchronized(lock) { files[path] }
        if (f == null) {
            ex.sendText(404, "No such file: $path")
            return
        }
        val thumb = ex.query()["type"] == "thumb"
        ex.send(200, if (thumb) f.thumb else f.bytes, if (thumb || !f.video) "image/jpeg" else "video/mp4")
    }

    /** The web page of the running plug-in, when it has one. */
    private fun pluginPage(ex: HttpExchange) {
        val page = synchronized(lock) {
            runningPlugin?.let { plugin(it) }?.takeIf { it.get("webServer").asBoolean }?.let {
                "<html><body><h1>${it.str("pluginName")}</h1><p>${it.str("packageName")} ${it.str("version")}</p></body></html>"
            }
        }
        if (page == null) ex.sendText(503, "No plug-in with a web page is running") else ex.sendText(200, page, "text/html; charset=utf-8")
    }

    private fun writeFile(ex: HttpExchange) {
        val part = parseMultipart(ex.requestHeaders.getFirst("Content-Type"), ex.body()).firstOrNull { it.filename != null }
        val error = synchronized(lock) {
            when {
                part == null || part.filename.isNullOrEmpty() -> CommandError(400, "missingParameter", "no file in the form")
                part.data.size > remainingSpace() -> CommandError(400, "noFreeSpace", "not enough space for ${part.filename}")
                else -> {
                    // A firmware file takes effect at once: a name ending in _<digits.digits>.bin
                    // sets firmwareVersion, which /osc/info reports on the next call. A real
                    // camera runs an update and restarts first.
                    writtenFiles[part.filename!!] = part.data
                    if (part.name == "gpsAssistNowOffline") aGpsDateTimeZone = part.param("dateTimeZone")
                    if (part.name == "firmware") {
                        Regex("""_(\d+(?:\.\d+)+)\.bin$""").find(part.filename!!)?.let { firmwareVersion = it.groupValues[1] }
                    }
                    null
                }
            }
        }
        if (error == null) ex.send(200, null, null) else ex.sendJson(error.status, errorBody("camera._writeFile", error))
    }

    /**
     * Frames are drawn at the previewFormat size, clamped to 1920×960, and paced by its framerate,
     * clamped to 1..30. They stop only when a write fails. A real camera streams frames from its
     * lenses.
     */
    private fun livePreview(ex: HttpExchange) {
        val format = synchronized(lock) { options.getAsJsonObject("previewFormat") }
        val w = format.get("width").asInt.coerceIn(16, 1920)
        val h = format.get("height").asInt.coerceIn(8, 960)
        val delay = 1000L / format.get("framerate").asInt.coerceIn(1, 30)
        val boundary = "---osclivepreview---"
        ex.responseHeaders.set("Content-Type", "multipart/x-mixed-replace; boundary=\"$boundary\"")
        ex.responseHeaders.set("Connection", "close")
        ex.sendResponseHeaders(200, 0)
        try {
            ex.responseBody.use { out ->
                var frame = 0
                while (true) {
                    val jpeg = drawJpeg(w, h, frame++)
                    val part = ByteArrayOutputStream()
                    part.writeAscii("--$boundary\r\nContent-Type: image/jpeg\r\nContent-Length: ${jpeg.size}\r\n\r\n")
                    part.write(jpeg)
                    part.writeAscii("\r\n")
                    out.write(part.toByteArray())
                    out.flush()
                    Thread.sleep(delay)
                }
            }
        } catch (_: Exception) {
            // the app closed the stream, or the stand-in stopped
        }
    }

    // ---------------------------------------------------------------- commands

    private fun command(name: String, p: JsonObject): JsonObject {
        checkSession(name, p)
        return when (name) {
            "camera.startSession" -> {
                // The session never expires, although a timeout of 180 seconds is reported. An OSC
                // camera ends a session that is left idle past its timeout.
                sessionId = "SID_%04d".format(++commandCounter)
                changed()
                done(name, jsonObject("sessionId" to sessionId, "timeout" to 180))
            }
            "camera.closeSession" -> {
                sessionId = null
                changed()
                done(name, null)
            }
            "camera.takePicture" -> takePicture(name)
            "camera.startCapture", "camera._startCapture" -> startCapture(name, p)
            "camera.stopCapture", "camera._stopCapture" -> stopCapture(name)
            "camera._stopSelfTimer" -> {
                pending.values.filter { !it.done && it.error == null && it.name == "camera.takePicture" }.forEach {
                    it.error = CommandError(403, "canceledShooting", "self-timer stopped")
                }
                changed()
                done(name, null)
            }
            "camera.setOptions" -> {
                val o = p.get("options")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw missing("options")
                setOptions(o)
                done(name, null)
            }
            "camera.getOptions" -> {
                val names = p.get("optionNames")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw missing("optionNames")
                done(name, jsonObject("options" to getOptions(names.map { it.asString })))
            }
            "camera.listFiles" -> listFiles(name, p)
            "camera._listAll" -> listAll(name, p)
            "camera.delete" -> delete(name, p)
            "camera.getMetadata" -> metadata(name, find(p.str("fileUri") ?: throw missing("fileUri")))
            "camera._convertVideoFormats" -> convert(name, p)
            "camera._cancelVideoConvert" -> {
                val running = pending.values.filter { it.name == "camera._convertVideoFormats" && !it.done && it.error == null }
                if (running.isEmpty()) throw CommandError(403, "disabledCommand", "no conversion running")
                running.forEach { it.error = CommandError(403, "canceledConversion", "conversion canceled") }
                done(name, null)
            }
            "camera._listAccessPoints" -> done(name, jsonObject("accessPoints" to accessPoints.map { ap ->
                JsonObject().apply { ap.entrySet().filter { it.key != "password" }.forEach { add(it.key, it.value) } }
            }))
            "camera._setAccessPoint" -> {
                val ssid = p.str("ssid")?.takeIf { it.isNotEmpty() } ?: throw missing("ssid")
                val security = p.str("security") ?: "none"
                if (security !in listOf("none", "WEP", "WPA/WPA2 PSK", "WPA3-SAE")) throw invalid("security")
                if (security != "none" && p.str("password").isNullOrEmpty()) throw missing("password")
                accessPoints.removeAll { it.str("ssid") == ssid }
                accessPoints += p.deepCopy().apply {
                    if (!has("connectionPriority")) addProperty("connectionPriority", 1)
                    if (!has("ipAddressAllocation")) addProperty("ipAddressAllocation", "dynamic")
                    addProperty("security", security)
                }
                done(name, null)
            }
            "camera._deleteAccessPoint" -> {
                val ssid = p.str("ssid") ?: throw missing("ssid")
                if (!accessPoints.removeAll { it.str("ssid") == ssid }) throw invalid("ssid")
                done(name, null)
            }
            "camera._setMySetting" -> {
                val mode = p.str("mode") ?: "image"
                val o = p.get("options")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw missing("options")
                o.entrySet().forEach { (k, v) -> checkSupported(k, v) }
                mySettings.getOrPut(mode) { JsonObject() }.apply { o.entrySet().forEach { (k, v) -> add(k, v) } }
                changed()
                done(name, null)
            }
            "camera._getMySetting" -> {
                val mode = p.str("mode") ?: "image"
                val stored = mySettings[mode] ?: JsonObject()
                val wanted = p.get("optionNames")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                done(name, jsonObject("options" to JsonObject().apply {
                    stored.entrySet().filter { wanted == null || it.key in wanted }.forEach { add(it.key, it.value) }
                }))
            }
            "camera._deleteMySetting" -> {
                val mode = p.str("mode") ?: throw missing("mode")
                mySettings.remove(mode) ?: throw invalid("mode")
                changed()
                done(name, null)
            }
            "camera._listPlugins" -> done(name, jsonObject("plugins" to plugins.map { pluginView(it) }))
            "camera._listApplications" -> done(name, jsonObject("applications" to plugins.map { pluginView(it) }))
            "camera._setPlugin" -> {
                val plugin = plugin(p.str("packageName") ?: throw missing("packageName"))
                val boot = p.get("boot")?.asBoolean ?: throw missing("boot")
                if (boot) plugins.forEach { it.addProperty("boot", false) }
                plugin.addProperty("boot", boot)
                p.get("force")?.let { plugin.add("force", it) }
                p.get("bootOptions")?.let { plugin.add("bootOptions", it) }
                done(name, null)
            }
            "camera._pluginControl" -> {
                when (p.str("action") ?: throw missing("action")) {
                    "boot" -> {
                        val pkg = p.str("plugin") ?: plugins.firstOrNull { it.get("boot").asBoolean }?.str("packageName")
                            ?: throw missing("plugin")
                        plugin(pkg)
                        runningPlugin = pkg
                    }
                    "finish" -> runningPlugin = null
                    else -> throw invalid("action")
                }
                changed()
                done(name, null)
            }
            "camera._getPluginOrders" -> done(name, jsonObject("pluginOrders" to pluginOrders))
            "camera._setPluginOrders" -> {
                val orders = p.get("pluginOrders")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                    ?: throw missing("pluginOrders")
                if (orders.any { it.isNotEmpty() && plugins.none { pl -> pl.str("packageName") == it } }) throw invalid("pluginOrders")
                pluginOrders = orders.toMutableList()
                done(name, null)
            }
            "camera._uninstallPlugin" -> {
                val pkg = p.str("packageName") ?: throw missing("packageName")
                plugins.remove(plugin(pkg))
                pluginOrders = pluginOrders.map { if (it == pkg) "" else it }.toMutableList()
                if (runningPlugin == pkg) runningPlugin = null
                done(name, null)
            }
            "camera._setBluetoothDevice" -> {
                val uuid = p.str("uuid") ?: throw missing("uuid")
                runCatching { UUID.fromString(uuid) }.getOrElse { throw invalid("uuid") }
                bluetoothDevice = uuid
                done(name, jsonObject("deviceName" to serialNumber.takeLast(8)))
            }
            "camera._getReleaseCounts" -> done(name, jsonObject("_releaseCounts" to releaseCounts()))
            else -> throw CommandError(400, "unknownCommand", "Command $name does not exist")
        }
    }

    private fun checkSession(name: String, p: JsonObject) {
        val given = p.str("sessionId") ?: return
        if (name != "camera.startSession" && given != sessionId) throw CommandError(403, "invalidSessionId", "session $given is not open")
    }

    private fun takePicture(name: String): JsonObject {
        if (capture != null || pending.values.any { !it.done && it.error == null && it.name == name }) {
            throw CommandError(403, "disabledCommand", "camera is busy")
        }
        if (options.str("captureMode") != "image") throw CommandError(403, "disabledCommand", "captureMode is not image")
        val delay = options.get("exposureDelay")?.asInt ?: 0
        val id = (++commandCounter).toString()
        // The picture is made only when a tick finds the due time passed. With no WebSocket open,
        // the next request decides when it lands. A real camera shoots as soon as the self-timer
        // runs out.
        pending[id] = Pending(name, System.currentTimeMillis() + delay * 1000L) {
            jsonObject("fileUrl" to fileUrl(takeShot(false, null, null, delay > 0).path))
        }
        tick()
        changed()
        return inProgress(name, id, 0f)
    }

    private fun startCapture(name: String, p: JsonObject): JsonObject {
        if (capture != null) throw CommandError(403, "disabledCommand", "capture already running")
        val video = options.str("captureMode") in listOf("video", "_video")
        // in image mode, capture without a _mode is interval shooting
        val mode = p.str("_mode") ?: p.str("mode") ?: if (video) null else "interval"
        capture = Capture(System.currentTimeMillis(), video, mode, UUID.randomUUID().toString())
        changed()
        return done(name, null)
    }

    private fun stopCapture(name: String): JsonObject {
        val c = capture ?: throw CommandError(403, "disabledCommand", "no capture running")
        capture = null
        // An image-mode capture makes all its pictures at once, at stop, counted from the elapsed
        // whole seconds by pictureCount. A real camera saves each picture as it takes it. A
        // video's recordTime is the elapsed seconds, and at least 1.
        val seconds = ((System.currentTimeMillis() - c.start) / 1000).toInt()
        val made = if (c.video) {
            listOf(takeShot(true, null, null, seconds = maxOf(1, seconds)))
        } else {
            val count = pictureCount(c, seconds)
            val key = when (c.mode) {
                "interval" -> "_intervalCaptureGroupId"
                "composite" -> "_compositeShootingGroupId"
                "bracket" -> "_autoBracketGroupId"
                else -> null
            }
            (1..count).map { takeShot(false, key, c.groupId) }
        }
        changed()
        val urls = made.map { fileUrl(it.path) }
        return done(name, jsonObject("fileUrls" to urls, "fileUrl" to urls.last(), "fileUri" to uriOf(made.last())))
    }

    /** Pictures an image-mode capture has made after [seconds]. */
    private fun pictureCount(c: Capture, seconds: Int): Int = when (c.mode) {
        "interval" -> {
            val each = options.get("captureInterval")?.asInt?.coerceAtLeast(1) ?: 5
            val max = options.get("captureNumber")?.asInt ?: 0
            (1 + seconds / each).let { if (max > 0) minOf(it, max) else it }
        }
        "bracket" -> options.getAsJsonObject("_autoBracket")?.get("_bracketNumber")?.asInt ?: 3
        else -> 1
    }

    private fun setOptions(o: JsonObject) {
        o.entrySet().forEach { (k, v) -> checkSupported(k, v) }
        o.entrySet().forEach { (k, v) ->
            if (k == "dateTimeZone") {
                val t = runCatching { OffsetDateTime.parse(v.asString, ZONED) }.getOrElse { throw invalid(k) }
                clockOffset = Duration.between(LocalDateTime.now(), t.toLocalDateTime())
                zone = t.offset
            } else {
                if (k == "captureMode") switchFileFormat(options.str("captureMode"), v.asString)
                options.add(k, v)
            }
        }
        changed()
    }

    /** The camera keeps a file format per kind of capture: a change of capture mode brings back the other kind's. */
    private fun switchFileFormat(from: String?, to: String) {
        fun kind(mode: String?) = if (mode in listOf("video", "_video")) "video" else "image"
        if (kind(from) == kind(to)) return
        fileFormats[kind(from)] = options.getAsJsonObject("fileFormat")
        fileFormats[kind(to)]?.let { options.add("fileFormat", it) }
    }

    private fun checkSupported(name: String, value: JsonElement) {
        val support = options.get(name + "Support")?.takeIf { it.isJsonArray }?.asJsonArray ?: return
        val ok = support.any {
            if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber && value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
                it.asDouble == value.asDouble
            } else {
                it == value
            }
        }
        if (!ok) throw invalid(name)
    }

    private fun getOptions(names: List<String>): JsonObject = JsonObject().apply {
        names.forEach { n ->
            when (n) {
                "totalSpace" -> addProperty(n, totalSpace)
                "remainingSpace" -> addProperty(n, remainingSpace())
                "remainingPictures" -> addProperty(n, remainingSpace() / PICTURE_BYTES)
                "remainingVideoSeconds", "_remainingVideoSeconds" -> addProperty(n, remainingSpace() / VIDEO_BYTES_PER_SECOND)
                "dateTimeZone" -> addProperty(n, now().format(ZONED))
                "_latestEnabledExposureDelayTime" -> add(n, options.get("exposureDelay"))
                else -> options.get(n)?.let { add(n, it) }
            }
        }
    }

    private fun sortedFiles(type: String?, newest: Boolean): List<CamFile> {
        val all = files.values.filter {
            when (type) {
                null, "all" -> true
                "image" -> !it.video
                "video" -> it.video
                else -> throw invalid("fileType")
            }
        }.sortedBy { it.taken }
        return if (newest) all.reversed() else all
    }

    private fun listFiles(name: String, p: JsonObject): JsonObject {
        val fileType = p.str("fileType") ?: throw missing("fileType")
        val count = p.get("entryCount")?.asInt ?: throw missing("entryCount")
        val maxThumb = p.get("maxThumbSize")?.asInt ?: throw missing("maxThumbSize")
        if (count < 0) throw invalid("entryCount")
        val sort = p.str("_sort") ?: "newest"
        if (sort != "newest" && sort != "oldest") throw invalid("_sort")
        val list = sortedFiles(fileType, sort == "newest")
        val start = p.str("_startFileUrl")?.let { url ->
            list.indexOfFirst { it.path == pathOf(url) }.takeIf { it >= 0 } ?: throw invalid("_startFileUrl")
        } ?: (p.get("startPosition")?.asInt ?: 0)
        if (start < 0) throw invalid("startPosition")
        val entries = list.drop(start).take(count).map { f ->
            jsonObject(
                "name" to f.name, "fileUrl" to fileUrl(f.path), "size" to f.bytes.size,
                "dateTimeZone" to f.taken.format(ZONED), "dateTime" to f.taken.format(LOCAL),
                "width" to f.width, "height" to f.height, "_projectionType" to "Equirectangular",
                "isProcessed" to true, "previewUrl" to "", "_favorite" to false, "_imageDescription" to "",
                "_recordTime" to f.recordTime, "_codec" to (if (f.video) "H.264/MPEG-4 AVC" else null),
                "_frameRate" to (if (f.video) 30 else null),
            ).apply {
                f.groupKey?.let { addProperty(it, f.groupId) }
                if (maxThumb > 0) {
                    addProperty("thumbnail", Base64.getEncoder().encodeToString(f.thumb))
                    addProperty("_thumbSize", f.thumb.size)
                }
            }
        }
        return done(name, jsonObject("entries" to entries, "totalEntries" to list.size))
    }

    private fun listAll(name: String, p: JsonObject): JsonObject {
        val count = p.get("entryCount")?.asInt ?: throw missing("entryCount")
        if (count < 0) throw invalid("entryCount")
        val sort = p.str("sort") ?: "newest"
        if (sort != "newest" && sort != "oldest") throw invalid("sort")
        val list = sortedFiles("all", sort == "newest")
        val start = p.str("continuationToken")?.let { it.toIntOrNull() ?: throw invalid("continuationToken") }
            ?: (p.get("startPosition")?.asInt ?: 0)
        val page = list.drop(start).take(count)
        val entries = page.map { f ->
            jsonObject(
                "name" to f.name, "uri" to uriOf(f), "size" to f.bytes.size,
                "dateTimeZone" to f.taken.format(ZONED), "width" to f.width, "height" to f.height,
                "recordTime" to f.recordTime,
            ).apply { f.groupKey?.let { addProperty(it, f.groupId) } }
        }
        val next = if (start + page.size < list.size) (start + page.size).toString() else null
        return done(name, jsonObject("entries" to entries, "totalEntries" to list.size, "continuationToken" to next))
    }

    private fun delete(name: String, p: JsonObject): JsonObject {
        val targets = p.get("fileUrls")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
            ?: p.str("fileUri")?.let { listOf(it) } ?: throw missing("fileUrls")
        val doomed = targets.flatMap { t ->
            when (t) {
                "all", "image", "video" -> sortedFiles(t, false)
                else -> listOf(find(t))
            }
        }
        doomed.forEach { files.remove(it.path) }
        if (doomed.any { fileUrl(it.path) == latestFileUrl }) latestFileUrl = ""
        changed()
        return done(name, null)
    }

    /**
     * Apart from the date, size, exposure program, ISO and compensation, the Exif values are fixed
     * whatever was shot. ISO 0 (auto) is reported as 100.
     */
    private fun metadata(name: String, f: CamFile): JsonObject = done(
        name,
        jsonObject(
            "exif" to jsonObject(
                "ExifVersion" to "0230", "ImageDescription" to "", "DateTime" to f.taken.format(LOCAL),
                "ImageWidth" to f.width, "ImageLength" to f.height, "ColorSpace" to 1, "Compression" to 6,
                "Orientation" to 1, "Flash" to 0, "FocalLength" to 1.31, "WhiteBalance" to 0,
                "ExposureTime" to 0.01, "FNumber" to 2.0, "ExposureProgram" to (options.get("exposureProgram")?.asInt ?: 2),
                "ISOSpeedRatings" to (options.get("iso")?.asInt?.takeIf { it > 0 } ?: 100), "ApertureValue" to 2.0,
                "BrightnessValue" to 0.0, "ExposureBiasValue" to (options.get("exposureCompensation")?.asDouble ?: 0.0),
                "Make" to "Stand-in", "Model" to model, "Software" to "stand-in", "Copyright" to "", "MakerNote" to "",
            ),
            "xmp" to jsonObject(
                "ProjectionType" to "equirectangular", "UsePanoramaViewer" to "True",
                "CroppedAreaImageWidthPixels" to f.width, "CroppedAreaImageHeightPixels" to f.height,
                "FullPanoWidthPixels" to f.width, "FullPanoHeightPixels" to f.height,
                "CroppedAreaLeftPixels" to 0, "CroppedAreaTopPixels" to 0,
            ),
        ),
    )

    private fun convert(name: String, p: JsonObject): JsonObject {
        val source = find(p.str("fileUrl") ?: throw missing("fileUrl"))
        if (!source.video) throw invalid("fileUrl")
        val size = p.str("size") ?: throw missing("size")
        val (w, h) = Regex("""(\d+)x(\d+)""").matchEntire(size)?.destructured?.let { (a, b) -> a.toInt() to b.toInt() }
            ?: throw invalid("size")
        val id = (++commandCounter).toString()
        // The conversion has no deadline. It gains 0.25 on each tick and finishes on the fourth
        // tick after it starts. The output is a frame drawn at an eighth of the size asked for,
        // e.g. 480×240 for "3840x1920". A real camera converts over real time at full size.
        pending[id] = Pending(name, Long.MAX_VALUE) {
            val f = addFile(
                source.name.substringBeforeLast('.') + "_${w}x$h.MP4", videoBytes(drawJpeg(w / 8, h / 8, fileCounter), model, zenithCorrected()),
                source.thumb, w, h, true, source.recordTime, null, null,
            )
            jsonObject("fileUrl" to fileUrl(f.path))
        }
        return inProgress(name, id, 0f)
    }

    // ---------------------------------------------------------------- state

    /** Finishes the commands whose time has come; conversions advance a quarter on every request. */
    private fun tick() {
        val now = System.currentTimeMillis()
        pending.values.filter { !it.done && it.error == null }.forEach { p ->
            if (p.due == Long.MAX_VALUE) p.progress += 0.25f
            if (now >= p.due || p.progress >= 1f) {
                try {
                    p.result = p.finish()
                    p.progress = 1f
                    p.done = true
                } catch (e: CommandError) {
                    p.error = e
                }
                changed()
            }
        }
    }

    private fun info(): JsonObject = jsonObject(
        "manufacturer" to "Stand-in", "model" to model, "serialNumber" to serialNumber,
        "_wlanMacAddress" to macOf(1), "_bluetoothMacAddress" to macOf(2),
        "firmwareVersion" to firmwareVersion, "supportUrl" to "$baseUrl/support",
        "gps" to true, "gyro" to true, "uptime" to ((System.currentTimeMillis() - startedAt) / 1000).toInt(),
        "api" to listOf("/osc/info", "/osc/state", "/osc/commands/execute", "/osc/commands/status"),
        "endpoints" to jsonObject("httpPort" to port, "httpUpdatesPort" to port),
        "apiLevel" to if (apiLevel >= 2) listOf(1, 2) else listOf(1),
    )

    private fun state(): JsonObject {
        val c = capture
        val timer = pending.values.any { !it.done && it.error == null && it.name == "camera.takePicture" && it.due > System.currentTimeMillis() }
        val status = when {
            c != null -> "shooting"
            timer -> "self-timer countdown"
            pending.values.any { !it.done && it.error == null && it.name == "camera._convertVideoFormats" } -> "converting"
            else -> "idle"
        }
        val recorded = if (c?.video == true) ((System.currentTimeMillis() - c.start) / 1000).toInt() else 0
        // _function, _mySettingChanged, _currentMicrophone, _currentStorage, _cameraError,
        // _batteryInsert and storageChanged are fixed values here. They never follow events as a
        // real camera's would.
        return jsonObject(
            "fingerprint" to "FIG_%04d".format(fingerprint),
            "state" to jsonObject(
                "batteryLevel" to batteryLevel, "storageUri" to "$baseUrl/files/$storageId/",
                "_storageID" to storageId, "_captureStatus" to status, "_recordedTime" to recorded,
                "_recordableTime" to (if (c?.video == true) (remainingSpace() / VIDEO_BYTES_PER_SECOND).toInt() else 0),
                "_capturedPictures" to (if (c != null && !c.video) pictureCount(c, ((System.currentTimeMillis() - c.start) / 1000).toInt()) else null),
                "_latestFileUrl" to latestFileUrl, "_latestFileUri" to latestFileUrl.substringAfter("/files/", ""),
                "_batteryState" to batteryState,
                "_apiVersion" to (options.get("clientVersion")?.asInt ?: apiLevel),
                "_pluginRunning" to (runningPlugin != null),
                "_pluginWebServer" to (runningPlugin?.let { plugin(it).get("webServer").asBoolean } ?: false),
                "_function" to "normal", "_mySettingChanged" to false, "_currentMicrophone" to "Internal",
                "_currentStorage" to "IN", "_cameraError" to emptyList<String>(), "_batteryInsert" to true,
                "sessionId" to sessionId, "storageChanged" to false,
            ),
        )
    }

    /**
     * Only shots taken since construction are counted. The _stream counts and the mySetting and
     * preset counts are always 0.
     */
    private fun releaseCounts(): Map<String, Map<String, JsonObject>> =
        shots.groupBy { it.time.year.toString() }.mapValues { (_, byYear) ->
            byYear.groupBy { "%02d".format(it.time.monthValue) }.mapValues { (_, s) ->
                val images = s.filter { !it.video }
                val videos = s.filter { it.video }
                fun under(lo: Int, hi: Int) = videos.count { it.seconds in lo until hi }
                jsonObject(
                    "_image" to jsonObject("all" to images.size, "mySetting" to 0, "selfTimer" to images.count { it.selfTimer }, "preset" to 0),
                    "_video" to jsonObject(
                        "all" to videos.size, "mySetting" to 0, "selfTimer" to videos.count { it.selfTimer },
                        "under20sec" to under(0, 20), "under40sec" to under(20, 40), "under1min" to under(40, 60),
                        "under3min" to under(60, 180), "under5min" to under(180, 300), "under10min" to under(300, 600),
                        "under25min" to under(600, 1500), "over25min" to under(1500, Int.MAX_VALUE),
                    ),
                    "_stream" to jsonObject("all" to 0, "under1min" to 0, "under3min" to 0, "under10min" to 0, "over10min" to 0),
                )
            }
        }

    // ---------------------------------------------------------------- files

    private fun takeShot(video: Boolean, groupKey: String?, groupId: String?, selfTimer: Boolean = false, seconds: Int = 0): CamFile {
        // Pictures are gradients drawn at the fileFormat size clamped to 2048×1024, or 320×160
        // without a format, with a 160×80 thumbnail. So a 5376×2688 format yields a 2048×1024 JPEG
        // that is listed with that clamped size.
        val n = fileCounter + 1
        val format = options.getAsJsonObject("fileFormat")
        val w = format?.get("width")?.asInt?.coerceIn(16, 2048) ?: 320
        val h = format?.get("height")?.asInt?.coerceIn(8, 1024) ?: 160
        val jpeg = drawJpeg(w, h, n)
        val f = if (video) {
            addFile("VID_%04d.MP4".format(n), videoBytes(jpeg, model, zenithCorrected()), drawJpeg(160, 80, n), w, h, true, seconds, null, null)
        } else {
            addFile("IMG_%04d.JPG".format(n), jpeg, drawJpeg(160, 80, n), w, h, false, null, groupKey, groupId)
        }
        shots += Shot(f.taken, video, selfTimer, seconds)
        // The battery never charges. Each shot takes 0.01 off the level, down to 0.05, whatever
        // batteryState says.
        batteryLevel = (batteryLevel - 0.01f).coerceAtLeast(0.05f)
        return f
    }

    /** A recording is corrected unless the top/bottom correction option is set to "Disapply". */
    private fun zenithCorrected() = options.get("_topBottomCorrection")?.takeIf { it.isJsonPrimitive }?.asString != "Disapply"

    private fun addFile(
        name: String, bytes: ByteArray, thumb: ByteArray, w: Int, h: Int, video: Boolean,
        recordTime: Int?, groupKey: String?, groupId: String?,
    ): CamFile {
        // Remaining space also counts files written with /_writeFile, so firmware and A-GPS
        // uploads take storage away from pictures here.
        if (bytes.size > remainingSpace()) throw CommandError(403, "noFreeSpace", "storage is full")
        fileCounter++
        val path = "/files/$storageId/$folder/$name"
        val f = CamFile(name, path, bytes, thumb, w, h, now(), video, recordTime, groupKey, groupId)
        files[path] = f
        latestFileUrl = fileUrl(path)
        changed()
        return f
    }

    private fun find(ref: String): CamFile {
        val path = pathOf(ref)
        return files[path] ?: files.values.firstOrNull { it.path.endsWith("/$path") || uriOf(it) == ref } ?: throw invalid("file $ref")
    }

    private fun pathOf(ref: String): String =
        if (ref.startsWith("http")) runCatching { URI(ref).path }.getOrDefault(ref) else ref

    private fun uriOf(f: CamFile) = f.path.removePrefix("/files/")
    private fun fileUrl(path: String) = "$baseUrl$path"
    private fun remainingSpace() = totalSpace - files.values.sumOf { it.bytes.size.toLong() } - writtenFiles.values.sumOf { it.size.toLong() }
    private fun now(): OffsetDateTime = LocalDateTime.now().plus(clockOffset).atOffset(zone)
    private fun changed() { fingerprint++ }
    /**
     * The MAC addresses are made up from kind and the serial number's last six characters
     * (zero-padded). For example, serial 1234 gives 00:45:01:00:12:34 for WLAN.
     */
    private fun macOf(kind: Int) = "00:45:%02x:%s".format(kind, serialNumber.padStart(6, '0').takeLast(6).chunked(2).joinToString(":"))

    private fun plugin(pkg: String) = plugins.firstOrNull { it.str("packageName") == pkg } ?: throw invalid("packageName")
    private fun pluginView(pl: JsonObject) = pl.deepCopy().apply { addProperty("running", runningPlugin == pl.str("packageName")) }

    // ---------------------------------------------------------------- bodies

    private fun done(name: String, results: JsonObject?) = jsonObject("name" to name, "state" to "done", "results" to results)
    private fun inProgress(name: String, id: String, completion: Float) =
        jsonObject("name" to name, "state" to "inProgress", "id" to id, "progress" to jsonObject("completion" to completion))

    private fun errorBody(name: String, e: CommandError) =
        jsonObject("name" to name, "state" to "error", "error" to jsonObject("code" to e.code, "message" to e.message))

    private fun missing(param: String) = CommandError(400, "missingParameter", "$param is missing")
    private fun invalid(param: String) = CommandError(400, "invalidParameterValue", "$param is not valid")

    companion object {
        private const val PICTURE_BYTES = 4L * 1024 * 1024
        private const val VIDEO_BYTES_PER_SECOND = 7L * 1024 * 1024
        private val ZONED = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssxxx")
        private val LOCAL = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")

        /** Draws a small equirectangular-shaped JPEG whose colours follow [seed]. */
        fun drawJpeg(w: Int, h: Int, seed: Int): ByteArray {
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            val hue = (seed * 0.137f) % 1f
            g.paint = GradientPaint(0f, 0f, Color.getHSBColor(hue, 0.6f, 0.95f), w.toFloat(), h.toFloat(), Color.getHSBColor((hue + 0.3f) % 1f, 0.7f, 0.45f))
            g.fillRect(0, 0, w, h)
            g.color = Color.WHITE
            g.fillOval((seed * 7) % w, h / 3, maxOf(4, w / 10), maxOf(4, h / 5))
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
        }

        /**
         * An ISO media file as the camera records it: a file-type box, the recorded frame as media data, and
         * the movie box whose user data carries the camera's metadata box (RMKN, see [metadata]).
         */
        fun videoBytes(frame: ByteArray, model: String, zenithCorrected: Boolean = true): ByteArray {
            fun box(type: String, vararg body: ByteArray): ByteArray =
                int(8 + body.sumOf { it.size }) + type.toByteArray(Charsets.ISO_8859_1) + body.fold(ByteArray(0)) { a, b -> a + b }
            // The mdat box holds one JPEG frame rather than an encoded stream, so the file has no
            // playable track. Only the box layout and the RMKN metadata carry information.
            return box("ftyp", "isom\u0000\u0000\u0002\u0000isommp41".toByteArray(Charsets.ISO_8859_1)) +
                box("mdat", frame) + box("moov", box("udta", box("RMKN", metadata(model, zenithCorrected))))
        }

        /** One TIFF (IFD) entry: tag, type (2 ASCII, 3 SHORT, 4 LONG, 7 UNDEFINED), count and value. */
        private class Entry(val tag: Int, val type: Int, val count: Int, val value: ByteArray)

        private fun ascii(tag: Int, text: String) = Entry(tag, 2, text.length + 1, (text + "\u0000").toByteArray(Charsets.ISO_8859_1))
        private fun long(tag: Int, value: Int) = Entry(tag, 4, 1, int(value))
        private fun int(value: Int) = byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())

        private fun ifdSize(entries: List<Entry>) = 2 + 12 * entries.size + 4 + entries.sumOf { if (it.value.size > 4) it.value.size else 0 }

        /** An IFD placed at [at] of the TIFF: the entries, no next IFD, then the values longer than 4 bytes. */
        private fun ifd(at: Int, entries: List<Entry>): ByteArray {
            var next = at + 2 + 12 * entries.size + 4
            val head = entries.fold(byteArrayOf(0, entries.size.toByte())) { out, e ->
                val field = if (e.value.size > 4) int(next).also { next += e.value.size } else e.value.copyOf(4)
                out + byteArrayOf((e.tag ushr 8).toByte(), e.tag.toByte(), 0, e.type.toByte()) + int(e.count) + field
            }
            return head + int(0) + entries.filter { it.value.size > 4 }.fold(ByteArray(0)) { a, e -> a + e.value }
        }

        /**
         * The camera's metadata (the RMKN box): a big-endian TIFF whose first IFD names the make and model and
         * points to the Exif IFD; its maker note points to the receptor IFD, which holds the zenith (top/bottom)
         * correction flag, 1 when the recording is corrected.
         */
        private fun metadata(model: String, zenithCorrected: Boolean): ByteArray {
            val names = listOf(ascii(0x010F, "Stand-in"), ascii(0x0110, model))
            val exifAt = 8 + ifdSize(names + long(0x8769, 0))
            val makerNoteSize = 8 + ifdSize(listOf(long(0x4001, 0)))
            val receptorAt = exifAt + ifdSize(listOf(Entry(0x927C, 7, makerNoteSize, ByteArray(makerNoteSize))))
            val makerNote = "STANDIN\u0000".toByteArray(Charsets.ISO_8859_1) + ifd(0, listOf(long(0x4001, receptorAt)))
            return "MM".toByteArray(Charsets.ISO_8859_1) + byteArrayOf(0, 0x2A) + int(8) +
                ifd(8, names + long(0x8769, exifAt)) +
                ifd(exifAt, listOf(Entry(0x927C, 7, makerNote.size, makerNote))) +
                ifd(receptorAt, listOf(Entry(0x0007, 3, 1, byteArrayOf(0, if (zenithCorrected) 1 else 0))))
        }
    }
}
