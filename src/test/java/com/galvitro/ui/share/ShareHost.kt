// Test helpers for the share screens: the album the app holds, the phone on mobile data, and host stand-ins
// (EGL snapshot, WeChat SDK factory, the cloud storage's HTTPS address) for what this JVM cannot run or reach.
package com.galvitro.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.room.Room
import com.galvitro.ThetaApplication
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.module.AppModule
import com.galvitro.di.module.RoomModule
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.spherelibrary.snapshot.GLSphereSnapShot
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.CameraStandIn
import stubs.ServicesStandIn
import twitter4j.conf.ConfigurationContext

/** The photos the app holds: saved as a download from the camera is saved, through PhotoRepository. */
class Album(private val context: Context) {
    /**
     * An in-memory database starts empty for each Album and is gone once closed; main-thread
     * queries are allowed because Robolectric tests call the DAO on the main thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, ThetaDatabase::class.java).allowMainThreadQueries().build()
    /**
     * The context must be the ThetaApplication or the cast fails; its sharedRepository is the one
     * the app itself uses.
     */
    private val app = context as ThetaApplication
    /**
     * Built by hand from the AppModule and RoomModule providers, so saves take the real storage
     * path into this Album's database.
     */
    val photoRepository = PhotoRepository(
        context, context.contentResolver, app.sharedRepository,
        StorageRepository(context, context.contentResolver, AppModule().provideStorageManager(context), app.sharedRepository),
        RoomModule().provideThetaDao(database),
    )

    /**
     * A 320×160 JPEG drawn by CameraStandIn, saved with no record time.
     */
    fun savePhoto(name: String = "R0010001.JPG"): ThetaEntity = save(name, 1, CameraStandIn.drawJpeg(320, 160, 1), null)

    /** A video as the camera stand-in records it. */
    fun saveVideo(name: String = "R0010002.MP4"): ThetaEntity =
        save(name, 3, CameraStandIn.videoBytes(CameraStandIn.drawJpeg(320, 160, 2), ThetaModel.THETA_X.value), 2)

    private fun save(name: String, mimeType: Int, bytes: ByteArray, recordTime: Int?): ThetaEntity {
        // Each save overwrites filesDir/temp, so only the latest bytes are there when saveFile
        // runs.
        File(context.filesDir, "temp").writeBytes(bytes)
        // The record has no camera URL; only the name, mimeType and recordTime change between
        // callers.
        val entity = ThetaEntity(
            null, "10100001", mimeType, 3f, "2024-01-02 03:04:05", name, null, null, null, null,
            null, 320, "Equirectangular", recordTime, false, false, null, "", false, null, null, null,
        )
        runBlocking { photoRepository.saveFile(entity) }
        // The same object given to saveFile is returned, with whatever saveFile set on it.
        return entity
    }

    /**
     * Closes only the database; files already saved stay.
     */
    fun close() = database.close()
}

/** Host stand-in for the EGL snapshot (Robolectric has no EGL): a plain picture of the size asked. */
@Implements(GLSphereSnapShot::class)
class ShadowGLSphereSnapShot {
    /**
     * Ignores the source bitmap and every angle and returns a blank ARGB_8888 bitmap of the
     * requested size, for example 640×320 when asked for that.
     */
    @Implementation
    fun capture(context: Context, bitmap: Bitmap, elevationAngle: Float, horizontalAngle: Float, yaw: Float, pitch: Float, angle: Float, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
}

/**
 * Host stand-in for the WeChat SDK's factory, whose class files the JVM's verifier refuses (Java 7 classes
 * without stack maps; a device runs them as dex): a phone without WeChat.
 */
@Implements(WXAPIFactory::class)
class ShadowWXAPIFactory {
    companion object {
        /**
         * Every method of the returned proxy answers by its return type, so each boolean check the
         * app makes through it comes back false.
         */
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String): IWXAPI =
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, _ ->
                when (method.returnType) {
                    // Boolean and int returns need primitive values, since null cannot be unboxed;
                    // every other type, void included, gets null.
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    else -> null
                }
            } as IWXAPI
    }
}

/** The phone is on mobile data, so the app finds the internet. */
fun onMobileData(context: Context) {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    val network = ShadowNetwork.newInstance(102)
    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
    // Clearing first leaves the mobile network as the only one, so no earlier Wi-Fi is found.
    shadowOf(connectivityManager).clearAllNetworks()
    shadowOf(connectivityManager).addNetwork(network, info)
    // The same info is both added and made active, so the network list and the active network both
    // show mobile data.
    shadowOf(connectivityManager).setActiveNetworkInfo(info)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    // The cellular transport is set on this network's capabilities for code that checks transports
    // instead of NetworkInfo.
    shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
}

/**
 * The cloud storage's address for the AWS client: an HTTPS front on this machine (self-signed, trusted by this
 * JVM while open) that passes the S3 requests to the services stand-in; the AWS regions file names it as S3's
 * endpoint, so the client's uploads stay on loopback.
 */
class S3Front(private val target: String) : AutoCloseable {
    /**
     * The temp file is deleted at once so keytool creates a new PKCS12 store at that path instead
     * of reading an empty file as one.
     */
    private val keyStore = File.createTempFile("s3front", ".p12").apply { delete() }
    private val ssl: SSLContext
    private val server: HttpsServer
    private val regions = File.createTempFile("regions", ".xml")
    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    init {
        // Runs the JDK's keytool and blocks until it ends, making an RSA key valid for two days
        // whose certificate names the loopback IP as subject alternative name, so HTTPS hostname
        // checks on that IP pass.
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", keyStore.path, "-storetype", "PKCS12",
            "-storepass", "standin", "-alias", "s3", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
        ).inheritIO().start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, "standin".toCharArray()) } }
        // The one store serves as key material, so the server presents this certificate, and as
        // trust material, so clients using this context accept it.
        ssl = SSLContext.getInstance("TLS").apply {
            init(
                KeyManagerFactory.getInstance("SunX509").apply { init(store, "standin".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null,
            )
        }
        // Port 0 lets the system pick a free port, read back below from server.address; every path
        // goes to pass, and use closes the exchange after each request.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { ex -> ex.use { pass(it) } }
            start()
        }
        // Changes the process-wide default; defaultFactory already holds the previous one, because
        // property initializers run in declaration order ahead of this init block.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // Both regions name this server's host and port as S3's HTTPS-only endpoint, whichever of
        // them the client is set to.
        val endpoints = listOf("us-east-1", "ap-northeast-1").joinToString("") {
            "<Region><Name>$it</Name><Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https>" +
                "<Hostname>127.0.0.1:${server.address.port}</Hostname></Endpoint></Region>"
        }
        regions.writeText("<XML><Regions>$endpoints</Regions></XML>")
        // The system property is how the file is named to the AWS SDK's RegionUtils; close clears
        // it again.
        System.setProperty(REGIONS_OVERRIDE, regions.path)
    }

    private fun pass(ex: HttpExchange) {
        // Only the raw path is appended to target, so the request goes to the same path on the
        // services server.
        val connection = URL(target + ex.requestURI.rawPath).openConnection() as HttpURLConnection
        connection.requestMethod = ex.requestMethod
        // Host, length, connection and expect headers are left for HttpURLConnection to set on the
        // onward request; every other header is copied value by value.
        ex.requestHeaders.filterKeys { it.lowercase() !in setOf("host", "content-length", "connection", "expect") }
            .forEach { (k, v) -> v.forEach { connection.addRequestProperty(k, it) } }
        val body = ex.requestBody.readBytes()
        // A body is attached only when there is one, so bodiless requests go on without an output
        // stream.
        if (body.isNotEmpty()) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        }
        // Error replies come from errorStream, which may be null; either way a missing reply
        // becomes an empty array.
        val reply = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
        // ETag is the only response header passed back.
        connection.getHeaderField("ETag")?.let { ex.responseHeaders.add("ETag", it) }
        // -1 tells HttpServer there is no body; otherwise the exact length is sent, such as 120
        // for a 120-byte reply.
        ex.sendResponseHeaders(connection.responseCode, if (reply.isEmpty()) -1 else reply.size.toLong())
        if (reply.isNotEmpty()) ex.responseBody.write(reply)
    }

    override fun close() {
        // Stopping at once, restoring the saved factory and clearing the property undo every
        // process-wide change init made before the temporary files are deleted.
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        System.clearProperty(REGIONS_OVERRIDE)
        keyStore.delete()
        regions.delete()
    }

    private companion object {
        const val REGIONS_OVERRIDE = "com.amazonaws.regions.RegionUtils.fileOverride"
    }
}

/**
 * twitter4j reads its settings (the system properties StandIns sets) once per class loader, and each test starts
 * the services stand-in on a new port: the settings it already holds are pointed at [services].
 */
fun twitter4jAt(services: ServicesStandIn) {
    // Builds the setter from the key: a key such as twitter4j.oauth.requestTokenURL loses its
    // prefix, each dot-separated part gets a capital first letter, giving OauthRequestTokenURL,
    // and the OAuth correction makes setOAuthRequestTokenURL.
    services.twitter4jProperties().forEach { (key, url) ->
        val name = key.removePrefix("twitter4j.").split('.').joinToString("") { it.replaceFirstChar(Char::uppercase) }.replace("Oauth", "OAuth")
        // The setter is looked up on ConfigurationBase and made accessible, then invoked on the
        // configuration ConfigurationContext already holds, so the new URL replaces the one read
        // at first load.
        Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod("set$name", String::class.java).apply { isAccessible = true }
            .invoke(ConfigurationContext.getInstance(), url)
    }
}
