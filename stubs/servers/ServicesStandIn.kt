// Stand-in for the servers the app reaches on the internet (not part of the app), all on one address on
// 127.0.0.1, as the app's server-address setting points every server URL at one host:
//  - cloud API: POST /access_tokens (sign-in), POST /users (sign-up), POST /spherical_photos (upload start),
//    PUT /<bucket>/<key> (the S3 object upload), PUT /spherical_photos/<id> (upload end), POST /posts,
//    GET /s/<post id> (a post), GET /spheres/<id>.jpg; requests after sign-in are checked against the
//    "APE <key>:<HMAC-SHA256>" signature the app computes;
//  - news: GET /news (Atom feed of the items it holds), GET /news/<id>;
//  - firmware: GET <list path> (JSON list of the releases added for that path; 404 when none were), GET .../<file path>;
//  - A-GPS: GET /agps/offline (data file for the current day);
//  - Twitter (for twitter4j's twitter4j.oauth.*URL and twitter4j.restBaseURL settings): /twitter/oauth/request_token,
//    /twitter/oauth/authorize, /twitter/oauth/access_token, /twitter/1.1/account/verify_credentials.json,
//    /twitter/1.1/statuses/update.json, all checked against the OAuth 1.0a HMAC-SHA1 signature;
//  - Weibo: GET /weibo/oauth2/authorize, POST /weibo/oauth2/access_token, GET /weibo/users/show,
//    POST /weibo/statuses/share;
//  - app update: GET /app/version.xml (the release published, as XML: versionNumber, files, textMessage; 404
//    when none was), GET /app/<package name> (its package);
//  - web pages: any other GET gives a small HTML page for the path asked.
// It also answers as the phone's HTTP proxy (proxyForServers()) for the servers' hosts named in the app's
// resources, so addresses the app reads straight from a resource reach it too.
package stubs

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URLEncoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class ServicesStandIn @JvmOverloads constructor(port: Int = 0) : StandInServer(port) {

    class User(val id: Long, val name: String, val language: String, val timezone: String)
    private class Key(val secret: String, val user: User)
    private class Upload(val id: String, val user: User, val keyId: String, val token: String, val objects: Map<String, String>) {
        val stored = HashMap<String, ByteArray>()
        var completed = false
    }
    class Post(val id: Long, val sphereId: String, val note: String, val privacy: String, val created: OffsetDateTime)
    class NewsItem(val id: Long, val title: String, val published: OffsetDateTime, val important: Boolean)
    private class AppRelease(val version: String, val apk: ByteArray)
    private class Firmware(val version: String, val revision: Int, val filePath: String, val data: ByteArray, val date: LocalDate)

    private val lock = Any()
    private val ids = AtomicLong(0)
    private val users = HashMap<String, User>()
    private val keys = HashMap<String, Key>()
    private val uploads = LinkedHashMap<String, Upload>()
    private val posts = LinkedHashMap<Long, Post>()
    private val news = mutableListOf<NewsItem>()
    private val firmware = HashMap<String, MutableList<Firmware>>()
    private var appRelease: AppRelease? = null
    private val weiboCodes = HashMap<String, Long>()
    private val weiboTokens = HashMap<String, Long>()
    private val twitterApps = HashMap<String, String>()
    private class TwitterToken(val secret: String, val consumer: String, var callback: String?, var verifier: String?, var userId: Long?)
    private val twitterTokens = HashMap<String, TwitterToken>()
    private val twitterAccess = HashMap<String, TwitterToken>()

    /** Tweets posted, as (user id, text). */
    val tweets: MutableList<Pair<Long, String>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Statuses shared to Weibo: text and picture, in order. */
    val weiboStatuses: MutableList<Pair<String, ByteArray>> = java.util.Collections.synchronizedList(mutableListOf())

    fun start(): ServicesStandIn = apply { startServer() }

    /** Adds a news item, published now (whole seconds, as feeds give it); the feed lists the items newest first. */
    fun addNews(title: String, important: Boolean = false): NewsItem = synchronized(lock) {
        NewsItem(ids.incrementAndGet(), title, OffsetDateTime.now(ZoneOffset.UTC).withNano(0), important).also { news += it }
    }

    /** Publishes a firmware release in the list served at [listPath] (the path the app asks for). */
    fun addFirmware(listPath: String, version: String, revision: Int, data: ByteArray) = synchronized(lock) {
        val name = listPath.substringAfterLast('/').substringBefore('.')
        firmware.getOrPut(listPath) { mutableListOf() } += Firmware(version, revision, "/$name/$version/${name}_$version.bin", data, LocalDate.now())
    }

    /** Publishes the app's release [version] with its package [apk] in the update file the app reads. */
    fun publishApp(version: String, apk: ByteArray) = synchronized(lock) { appRelease = AppRelease(version, apk) }

    /**
     * Sets the phone's HTTP proxy to this stand-in, as Android applies a network's proxy setting: plain HTTP
     * to any host but 127.0.0.1 (where the stand-ins listen) goes through it, so the servers' hosts named in
     * the app's resources are answered here. (The JVM's own proxy properties would always bypass localhost.)
     * Closing the result puts the previous proxy back.
     */
    fun proxyForServers(): AutoCloseable {
        val previous = ProxySelector.getDefault()
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.scheme == "http" && uri.host != "127.0.0.1") listOf(proxy) else previous.select(uri)

            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) = previous.connectFailed(uri, address, e)
        })
        return AutoCloseable { ProxySelector.setDefault(previous) }
    }

    /** Registers the Twitter app (consumer key and secret) that may sign requests. */
    fun addTwitterApp(consumerKey: String, consumerSecret: String) = synchronized(lock) { twitterApps[consumerKey] = consumerSecret }

    /** The twitter4j settings (system properties) that point twitter4j at this stand-in. */
    fun twitter4jProperties(): Map<String, String> = mapOf(
        "twitter4j.oauth.requestTokenURL" to "$baseUrl/twitter/oauth/request_token",
        "twitter4j.oauth.authorizationURL" to "$baseUrl/twitter/oauth/authorize",
        "twitter4j.oauth.authenticationURL" to "$baseUrl/twitter/oauth/authorize",
        "twitter4j.oauth.accessTokenURL" to "$baseUrl/twitter/oauth/access_token",
        "twitter4j.restBaseURL" to "$baseUrl/twitter/1.1/",
    )

    fun posts(): List<Post> = synchronized(lock) { posts.values.toList() }
    fun users(): List<User> = synchronized(lock) { users.values.toList() }

    override fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod
        when {
            method == "POST" && path == "/access_tokens" -> signIn(ex)
            method == "POST" && path == "/users" -> signUp(ex)
            method == "POST" && path == "/spherical_photos" -> startUpload(ex)
            method == "PUT" && path.startsWith("/spherical_photos/") -> completeUpload(ex, path.substringAfterLast('/'))
            method == "PUT" -> putObject(ex, path)
            method == "POST" && path == "/posts" -> createPost(ex)
            method == "GET" && path.startsWith("/s/") -> getPost(ex, path.removePrefix("/s/"))
            method == "GET" && path.startsWith("/spheres/") -> getSphere(ex, path.removePrefix("/spheres/"))
            method == "GET" && (path == "/news" || path == "/news/") -> ex.send(200, feed().toByteArray(), "application/atom+xml; charset=utf-8")
            method == "GET" && path.startsWith("/news/") -> newsPage(ex, path.removePrefix("/news/"))
            method == "GET" && path == "/agps/offline" -> ex.send(200, agps(LocalDate.now(ZoneOffset.UTC)), "application/octet-stream")
            path.startsWith("/twitter/") -> twitter(ex, path.removePrefix("/twitter"))
            method == "GET" && path.startsWith("/weibo/oauth2/authorize") -> weiboAuthorize(ex)
            method == "POST" && path == "/weibo/oauth2/access_token" -> weiboToken(ex)
            method == "GET" && path == "/weibo/users/show" -> weiboUser(ex)
            method == "POST" && path == "/weibo/statuses/share" -> weiboShare(ex)
            method == "GET" && path == "/app/version.xml" -> appVersion(ex)
            method == "GET" && path.startsWith("/app/") && path.endsWith(".apk") -> appPackage(ex, path)
            method == "GET" && firmwareList(path) != null -> ex.sendJson(200, firmwareList(path)!!)
            (method == "GET" || method == "HEAD") && firmwareFile(path) != null -> ex.send(200, firmwareFile(path), "application/octet-stream")
            method == "GET" && path.endsWith("json") -> ex.sendText(404, "no releases at $path")
            method == "GET" -> page(ex, path)
            else -> ex.sendText(405, "$method $path is not served")
        }
    }

    // ---------------------------------------------------------------- cloud API

    /** The identity the sign-in services vouch for: provider and token (Twitter: its oauth_token). */
    private fun identity(ex: HttpExchange): String? {
        val auth = ex.requestHeaders.getFirst("Authorization")
        if (auth != null && auth.startsWith("OAuthToken ")) return auth.removePrefix("OAuthToken ").takeIf { ':' in it }
        val provider = ex.requestHeaders.getFirst("X-Auth-Service-Provider") ?: return null
        val verify = ex.requestHeaders.getFirst("X-Verify-Credentials-Authorization") ?: return null
        val token = Regex("""oauth_token="([^"]+)"""").find(verify)?.groupValues?.get(1) ?: verify
        // an access token this stand-in issued stands for its Twitter user
        return synchronized(lock) { twitterAccess[token]?.userId }?.let { "twitter:$it" } ?: "$provider:$token"
    }

    private fun signIn(ex: HttpExchange) {
        val who = identity(ex) ?: return ex.sendJson(400, jsonObject("error" to "no credentials"))
        val reply = synchronized(lock) {
            users[who]?.let { user ->
                val id = "AK" + UUID.randomUUID().toString().replace("-", "").take(18).uppercase()
                val secret = UUID.randomUUID().toString()
                keys[id] = Key(secret, user)
                jsonObject(
                    "credential" to jsonObject("access_key_id" to id, "secret_access_key" to secret, "expires_date" to (System.currentTimeMillis() / 1000 + 86400).toInt()),
                    "user" to jsonObject("id" to user.id, "name" to user.name),
                )
            }
        }
        if (reply == null) ex.sendJson(401, jsonObject("error" to "no user signed up with these credentials")) else ex.sendJson(200, reply)
    }

    private fun signUp(ex: HttpExchange) {
        val who = identity(ex) ?: return ex.sendJson(400, jsonObject("error" to "no credentials"))
        val body = parseJsonObject(ex.body())
        val name = body?.str("name")?.trim()
        if (name.isNullOrEmpty()) return ex.sendJson(400, jsonObject("error" to "name is required"))
        val user = synchronized(lock) {
            if (users.containsKey(who)) null
            else User(ids.incrementAndGet(), name, body!!.str("language") ?: "", body.str("timezone") ?: "").also { users[who] = it }
        }
        if (user == null) ex.sendJson(409, jsonObject("error" to "already signed up")) else ex.sendJson(201, jsonObject("id" to user.id, "name" to user.name))
    }

    /** The signed-in user when the request carries a valid "APE key:signature" header, else null (reply sent). */
    private fun signedUser(ex: HttpExchange): User? {
        val auth = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("APE ") }
        val keyId = auth?.removePrefix("APE ")?.substringBefore(':')
        val key = synchronized(lock) { keyId?.let { keys[it] } }
        if (auth == null || key == null) {
            ex.sendJson(401, jsonObject("error" to "not signed in"))
            return null
        }
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val query = TreeMap(parseForm(ex.requestURI.rawQuery))
        val content = "${ex.requestMethod}\n$host\n${enc(ex.requestURI.rawPath)}\n" +
            query.entries.joinToString("&") { enc(it.key) + "=" + enc(it.value) }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.secret.toByteArray(), "HmacSHA256")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(content.toByteArray()))
        if (expected != auth.substringAfter(':').trim()) {
            ex.sendJson(403, jsonObject("error" to "signature does not match"))
            return null
        }
        return key.user
    }

    private fun startUpload(ex: HttpExchange) {
        val user = signedUser(ex) ?: return
        val upload = synchronized(lock) {
            val id = UUID.randomUUID().toString().replace("-", "").take(16)
            val bucket = "standin-spheres-1"
            Upload(
                id, user, "ASIA" + id.uppercase(), UUID.randomUUID().toString(),
                mapOf("equirectangular" to "/$bucket/$id/equirectangular.jpg", "metadata" to "/$bucket/$id/metadata.json"),
            ).also { uploads[id] = it }
        }
        val expires = OffsetDateTime.now(ZoneOffset.UTC).plusHours(1)
        ex.sendJson(
            201,
            jsonObject(
                "credentials" to jsonObject(
                    "access_key_id" to upload.keyId, "secret_access_key" to UUID.randomUUID().toString(),
                    "session_token" to upload.token, "expiration" to expires.toString(), "expires_date" to expires.toEpochSecond(),
                ),
                "edit-media" to JsonObject().apply {
                    upload.objects.forEach { (k, p) -> add(k, jsonObject("uri" to "https://s3.amazonaws.com$p", "required" to true)) }
                },
                "edit" to "$baseUrl/spherical_photos/${upload.id}",
            ),
        )
    }

    /** An S3 PutObject: stored when it names an object of an open upload and carries that upload's key and token. */
    private fun putObject(ex: HttpExchange, path: String) {
        val body = ex.body()
        val data = if (ex.requestHeaders.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true ||
            ex.requestHeaders.getFirst("Content-Encoding")?.contains("aws-chunked") == true
        ) decodeAwsChunked(body) else body
        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        val token = ex.requestHeaders.getFirst("x-amz-security-token")
        // Only the key id in "Credential=" and the security token are compared. The SigV4
        // signature, the request time and the one-hour expiry of the issued credentials are never
        // checked. Amazon S3 rejects a PutObject whose signature does not match or whose temporary
        // credentials have expired.
        val ok = synchronized(lock) {
            val upload = uploads.values.firstOrNull { u -> u.objects.values.contains(path) }
            when {
                upload == null -> 404
                !auth.contains("Credential=${upload.keyId}/") || token != upload.token -> 403
                else -> {
                    upload.stored[path] = data
                    200
                }
            }
        }
        if (ok == 200) ex.send(200, null, null, mapOf("ETag" to "\"${md5Hex(data)}\"")) else ex.sendText(ok, "<Error><Code>${if (ok == 404) "NoSuchBucket" else "AccessDenied"}</Code></Error>", "application/xml")
    }

    private fun completeUpload(ex: HttpExchange, id: String) {
        val user = signedUser(ex) ?: return
        val code = synchronized(lock) {
            val upload = uploads[id]
            when {
                upload == null || upload.user != user -> 404
                upload.objects.values.any { it !in upload.stored } -> 409
                else -> {
                    upload.completed = true
                    200
                }
            }
        }
        if (code == 200) ex.sendJson(200, jsonObject("sphere_id" to id))
        else ex.sendJson(code, jsonObject("error" to if (code == 404) "no such upload" else "files are missing"))
    }

    private fun createPost(ex: HttpExchange) {
        val user = signedUser(ex) ?: return
        val body = parseJsonObject(ex.body())
        val sphereId = body?.str("sphere_id")
        val privacy = body?.str("privacy") ?: "public"
        val post = synchronized(lock) {
            val upload = sphereId?.let { uploads[it] }
            if (upload == null || !upload.completed || upload.user != user || privacy !in listOf("public", "unlisted", "private")) null
            else Post(ids.incrementAndGet(), sphereId, body?.str("note") ?: "", privacy, OffsetDateTime.now(ZoneOffset.UTC)).also { posts[it.id] = it }
        }
        if (post == null) ex.sendJson(400, jsonObject("error" to "no completed upload $sphereId"))
        else ex.sendJson(201, jsonObject(
            "id" to post.id, "note" to post.note, "privacy" to post.privacy,
            "sphere_uri" to "$baseUrl/s/${post.id}", "thumbnail_uri" to "$baseUrl/spheres/${post.sphereId}/thumbnail.jpg",
        ))
    }

    private fun getPost(ex: HttpExchange, id: String) {
        val post = synchronized(lock) { id.toLongOrNull()?.let { posts[it] } } ?: return ex.sendJson(404, jsonObject("error" to "no post $id"))
        ex.sendJson(200, jsonObject(
            "id" to post.id.toString(), "source" to "$baseUrl/spheres/${post.sphereId}.jpg", "note" to post.note,
            "privacy" to post.privacy, "created_at" to post.created.toString(),
        ))
    }

    private fun getSphere(ex: HttpExchange, name: String) {
        val id = name.substringBefore('/').substringBefore('.')
        val image = synchronized(lock) { uploads[id]?.takeIf { it.completed }?.let { u -> u.stored[u.objects.getValue("equirectangular")] } }
            ?: return ex.sendText(404, "no sphere $id")
        val bytes = if (name.endsWith("/thumbnail.jpg")) thumbnail(image) else image
        ex.send(200, bytes, "image/jpeg")
    }

    private fun thumbnail(jpeg: ByteArray): ByteArray {
        val img = runCatching { ImageIO.read(ByteArrayInputStream(jpeg)) }.getOrNull() ?: return jpeg
        val w = 256
        val h = maxOf(1, img.height * w / maxOf(1, img.width))
        val small = java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB)
        small.createGraphics().apply { drawImage(img, 0, 0, w, h, null); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(small, "jpg", it) }.toByteArray()
    }

    // ---------------------------------------------------------------- news, firmware, A-GPS, pages

    private fun feed(): String = synchronized(lock) {
        val entries = news.sortedByDescending { it.published }.joinToString("") { n ->
            "<entry${if (n.important) " style=\"important\"" else ""}><id>$baseUrl/news/?p=${n.id}</id>" +
                "<title>${xml(n.title)}</title><published>${n.published.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)}</published>" +
                "<link href=\"$baseUrl/news/${n.id}\"/></entry>"
        }
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title>" +
            "<id>$baseUrl/news</id><updated>${OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)}</updated>$entries</feed>"
    }

    private fun newsPage(ex: HttpExchange, id: String) {
        val item = synchronized(lock) { news.firstOrNull { it.id.toString() == id } } ?: return ex.sendText(404, "no news $id")
        ex.sendText(200, "<html><head><title>${xml(item.title)}</title></head><body><h1>${xml(item.title)}</h1><p>${item.published}</p></body></html>", "text/html; charset=utf-8")
    }

    private fun firmwareList(path: String): JsonObject? = synchronized(lock) {
        firmware[path]?.let { list ->
            jsonObject("firmwares" to list.sortedByDescending { it.revision }.map {
                jsonObject(
                    "filePath" to it.filePath, "fileSize" to it.data.size, "date" to it.date.toString(),
                    "revision" to it.revision, "version" to it.version,
                )
            })
        }
    }

    private fun firmwareFile(path: String): ByteArray? = synchronized(lock) {
        firmware.values.flatten().firstOrNull { path.endsWith(it.filePath) }?.data
    }

    /** The A-GPS data for [day]: a header naming the day, then 28 days of orbit blocks derived from it. */
    private fun agps(day: LocalDate): ByteArray = ByteArrayOutputStream().apply {
        writeAscii("AGPS-OFFLINE ${day}\n")
        val random = java.util.Random(day.toEpochDay())
        repeat(28) { d ->
            writeAscii("${day.plusDays(d.toLong())}\n")
            write(ByteArray(64).also { random.nextBytes(it) })
        }
    }.toByteArray()

    private fun appVersion(ex: HttpExchange) {
        val release = synchronized(lock) { appRelease } ?: return ex.sendText(404, "no release published")
        val host = ex.requestHeaders.getFirst("Host") ?: address
        ex.sendText(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><versionNumber>${xml(release.version)}</versionNumber>" +
            "<files>http://$host/app/galvitro-${xml(release.version)}.apk</files><textMessage>Version ${xml(release.version)}</textMessage></update>",
            "text/xml; charset=utf-8")
    }

    private fun appPackage(ex: HttpExchange, path: String) {
        val release = synchronized(lock) { appRelease }?.takeIf { path == "/app/galvitro-${it.version}.apk" }
            ?: return ex.sendText(404, "no package at $path")
        ex.send(200, release.apk, "application/vnd.android.package-archive")
    }

    private fun page(ex: HttpExchange, path: String) {
        val title = path.trim('/').replace('/', ' ').replace('_', ' ').ifEmpty { "Home" }
        val q = ex.query().entries.joinToString("") { "<li>${xml(it.key)}: ${xml(it.value)}</li>" }
        ex.sendText(200, "<html><head><title>${xml(title)}</title></head><body><h1>${xml(title)}</h1><ul>$q</ul></body></html>", "text/html; charset=utf-8")
    }

    // ---------------------------------------------------------------- Twitter

    private fun twitter(ex: HttpExchange, path: String) {
        val body = String(ex.body(), Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parseForm(body) else emptyMap()
        val oauth = Regex("""(oauth_\w+)="([^"]*)"""").findAll(ex.requestHeaders.getFirst("Authorization") ?: "")
            .associate { it.groupValues[1] to java.net.URLDecoder.decode(it.groupValues[2], "UTF-8") }
        if (path == "/oauth/authorize") return twitterAuthorize(ex)
        val reply: Pair<Int, String> = synchronized(lock) {
            val consumerSecret = oauth["oauth_consumer_key"]?.let { twitterApps[it] }
            val token = oauth["oauth_token"]
            val tokenEntry = when (path) {
                "/oauth/access_token" -> token?.let { twitterTokens[it] }
                "/oauth/request_token" -> null
                else -> token?.let { twitterAccess[it] }
            }
            // Only the HMAC-SHA1 signature is compared. oauth_timestamp and oauth_nonce are never
            // checked, so a stale or replayed request passes here, while Twitter rejects a request
            // whose timestamp is too far from its own clock.
            val signed = consumerSecret != null && (path == "/oauth/request_token" || tokenEntry != null) &&
                oauthSignature(ex, oauth + form + parseForm(ex.requestURI.rawQuery), consumerSecret, tokenEntry?.secret ?: "") == oauth["oauth_signature"]
            when {
                !signed -> 401 to """{"errors":[{"code":32,"message":"Could not authenticate you."}]}"""
                path == "/oauth/request_token" -> {
                    val t = TwitterToken(UUID.randomUUID().toString(), oauth.getValue("oauth_consumer_key"), oauth["oauth_callback"] ?: form["oauth_callback"], null, null)
                    val key = UUID.randomUUID().toString().replace("-", "")
                    twitterTokens[key] = t
                    200 to "oauth_token=$key&oauth_token_secret=${t.secret}&oauth_callback_confirmed=true"
                }
                path == "/oauth/access_token" -> {
                    val verifier = oauth["oauth_verifier"] ?: form["oauth_verifier"]
                    if (tokenEntry!!.userId == null || verifier != tokenEntry.verifier) 401 to "Invalid oauth_verifier"
                    else {
                        twitterTokens.remove(token)
                        val key = "${tokenEntry.userId}-" + UUID.randomUUID().toString().replace("-", "")
                        twitterAccess[key] = TwitterToken(UUID.randomUUID().toString(), tokenEntry.consumer, null, null, tokenEntry.userId)
                        200 to "oauth_token=$key&oauth_token_secret=${twitterAccess.getValue(key).secret}&user_id=${tokenEntry.userId}&screen_name=twitter-user-${tokenEntry.userId}"
                    }
                }
                path == "/1.1/account/verify_credentials.json" -> 200 to twitterUser(tokenEntry!!.userId!!).toString()
                path == "/1.1/statuses/update.json" -> {
                    val text = form["status"] ?: parseForm(ex.requestURI.rawQuery)["status"]
                    // Any non-empty text is accepted, including a repeat of an earlier tweet or
                    // one over the length limit. Twitter refuses a duplicate status with error 187
                    // and an over-long one with error 186.
                    if (text.isNullOrEmpty()) 400 to """{"errors":[{"code":170,"message":"Missing required parameter: status."}]}"""
                    else {
                        tweets += tokenEntry!!.userId!! to text
                        val id = ids.incrementAndGet()
                        200 to jsonObject("id" to id, "id_str" to id.toString(), "text" to text, "created_at" to twitterDate(), "user" to twitterUser(tokenEntry.userId!!)).toString()
                    }
                }
                else -> 404 to """{"errors":[{"code":34,"message":"Sorry, that page does not exist."}]}"""
            }
        }
        val type = if (reply.second.startsWith("{")) "application/json; charset=utf-8" else "application/x-www-form-urlencoded"
        ex.sendText(reply.first, reply.second, type)
    }

    /** The user approves at once: a new Twitter user is made and the app's callback gets the verifier. */
    private fun twitterAuthorize(ex: HttpExchange) {
        val token = ex.query()["oauth_token"]
        val (callback, verifier) = synchronized(lock) {
            val t = token?.let { twitterTokens[it] } ?: return ex.sendText(400, "unknown oauth_token")
            // Twitter shows a sign-in and consent page, and the user id is that of the account
            // that signs in, so it stays the same across authorizations. Here a second
            // authorization yields a different id. Its "twitter:<id>" identity then has no user at
            // the cloud API, and sign-in answers 401 until it signs up again.
            t.userId = ids.incrementAndGet()
            t.verifier = UUID.randomUUID().toString().take(8)
            t.callback to t.verifier
        }
        if (callback == null || callback == "oob") ex.sendText(200, "<html><body><code>$verifier</code></body></html>", "text/html")
        else ex.send(302, null, null, mapOf("Location" to callback + (if ('?' in callback) "&" else "?") + "oauth_token=$token&oauth_verifier=$verifier"))
    }

    private fun twitterUser(id: Long) = jsonObject(
        "id" to id, "id_str" to id.toString(), "name" to "Twitter user $id", "screen_name" to "twitter-user-$id",
        "created_at" to twitterDate(),
    )

    private fun twitterDate() = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US))

    /** OAuth 1.0a HMAC-SHA1 signature of this request over [params] (oauth_signature left out). */
    private fun oauthSignature(ex: HttpExchange, params: Map<String, String>, consumerSecret: String, tokenSecret: String): String {
        val normalized = params.filterKeys { it != "oauth_signature" }.map { oenc(it.key) to oenc(it.value) }
            .sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" }
        val url = "http://" + (ex.requestHeaders.getFirst("Host") ?: "").lowercase().removeSuffix(":80") + ex.requestURI.rawPath
        val base = "${ex.requestMethod}&${oenc(url)}&${oenc(normalized)}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("${oenc(consumerSecret)}&${oenc(tokenSecret)}".toByteArray(), "HmacSHA1")) }
        return Base64.getEncoder().encodeToString(mac.doFinal(base.toByteArray()))
    }

    private fun oenc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    // ---------------------------------------------------------------- Weibo

    private fun weiboAuthorize(ex: HttpExchange) {
        val redirect = ex.query()["redirect_uri"] ?: return ex.sendText(400, "redirect_uri is required")
        // The redirect happens at once, and client_id, response_type and the rest of the query are
        // ignored. Weibo first shows a sign-in and consent page and checks redirect_uri against
        // the app's registered callback. Here every call also makes a new uid.
        val code = UUID.randomUUID().toString().replace("-", "")
        synchronized(lock) { weiboCodes[code] = ids.incrementAndGet() }
        ex.send(302, null, null, mapOf("Location" to redirect + (if ('?' in redirect) "&" else "?") + "code=$code"))
    }

    private fun weiboToken(ex: HttpExchange) {
        val form = parseForm(String(ex.body(), Charsets.UTF_8))
        val reply = synchronized(lock) {
            // Any form value equal to an issued code is taken as the code. client_id,
            // client_secret, grant_type and redirect_uri are neither required nor checked,
            // although Weibo's access_token endpoint requires them.
            form.values.firstOrNull { it in weiboCodes }?.let { code ->
                val uid = weiboCodes.remove(code)!!
                val token = UUID.randomUUID().toString().replace("-", "")
                weiboTokens[token] = uid
                jsonObject("access_token" to token, "expires_in" to "157679999", "uid" to uid.toString())
            }
        }
        if (reply == null) ex.sendJson(400, jsonObject("error" to "invalid_grant")) else ex.sendJson(200, reply)
    }

    private fun weiboUser(ex: HttpExchange) {
        val q = ex.query()
        val uid = synchronized(lock) { q["access_token"]?.let { weiboTokens[it] } }
        // The uid asked for must be the token's own, else 403. Weibo's users/show looks up any
        // user by uid or screen_name and returns a far larger user object.
        if (uid == null || uid.toString() != q["uid"]) return ex.sendJson(403, jsonObject("error" to "invalid token"))
        ex.sendJson(200, jsonObject("id" to uid, "screen_name" to "weibo-user-$uid"))
    }

    private fun weiboShare(ex: HttpExchange) {
        val parts = parseMultipart(ex.requestHeaders.getFirst("Content-Type"), ex.body()).associateBy { it.name }
        val uid = synchronized(lock) { parts["access_token"]?.text?.let { weiboTokens[it] } }
            ?: return ex.sendJson(403, jsonObject("error" to "invalid token"))
        val status = parts["status"]?.text ?: return ex.sendJson(400, jsonObject("error" to "status is required"))
        val pic = parts["pic"]?.data ?: return ex.sendJson(400, jsonObject("error" to "pic is required"))
        weiboStatuses += status to pic
        val id = ids.incrementAndGet()
        // The reply has the shape of the cloud API's post reply (id, note, privacy, sphere_uri,
        // thumbnail_uri). Weibo's share reply is a status object carrying fields such as text,
        // created_at and user.
        ex.sendJson(200, jsonObject(
            "id" to id, "note" to status, "privacy" to "public",
            "sphere_uri" to "$baseUrl/weibo/$uid/statuses/$id", "thumbnail_uri" to "$baseUrl/weibo/$uid/statuses/$id/pic.jpg",
        ))
    }

    companion object {
        private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

        private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        /** Strips the aws-chunked framing ("<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0). */
        fun decodeAwsChunked(body: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            var pos = 0
            while (pos < body.size) {
                var lineEnd = pos
                while (lineEnd + 1 < body.size && !(body[lineEnd] == '\r'.code.toByte() && body[lineEnd + 1] == '\n'.code.toByte())) lineEnd++
                val size = String(body, pos, lineEnd - pos, Charsets.ISO_8859_1).substringBefore(';').trim().toIntOrNull(16) ?: break
                if (size == 0) break
                out.write(body, lineEnd + 2, size)
                pos = lineEnd + 2 + size + 2
            }
            return out.toByteArray()
        }
    }
}
