package com.galvitro.di.repository

import android.content.Context
import android.os.Build
import android.util.Base64
import com.galvitro.FlipperInitializer
import com.galvitro.R
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraGetImage
import com.galvitro.thetalibrary.http.request.commands.CameraGetVideo
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.utils.DeviceUtil
import com.galvitro.thetalibrary.values.FileTypeOSC1
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import kotlin.random.Random

@Singleton
class NetworkRepository @Inject constructor(

    @ApplicationContext
    private val context: Context,

    private val sharedRepository: SharedRepository,

    private val wifiRepository: WifiRepository,

    ) {

    private fun getOSC1Request(filePath: String, fileType: FileTypeOSC1): CommandsRequest {
        // A mime type of 1 selects the image command; any other value is sent as a video request.
        return if (PhotoUtil.getMimeType(filePath) == 1) {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_GET_IMAGE.value,
                CameraGetImage(filePath, fileType.value)
            )
        } else {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_GET_VIDEO.value,
                CameraGetVideo(filePath, fileType.value)
            )
        }
    }

    private fun getUrl(command: String): URL =
        URL("${context.getString(R.string.text_server_protocol)}${ThetaObject.getHostAddress()}$command")

    private fun createOkHttpClient(readTimeout: Long = 15L): OkHttpClient {
        return FlipperInitializer.getOkHttpClient(readTimeout)
    }

    private fun createFirmwareOkHttpClient(): OkHttpClient {
        return FlipperInitializer.getFirmwareOkHttpClient()
    }

    private fun createThetaHttpClient(readTimeout: Long = 15L): OkHttpClient? {
        // On Galaxy devices up to Android 9 the client is built without the Wi-Fi socket factory;
        // elsewhere it is null when no socket factory is available.
        return if (DeviceUtil.isGalaxyDevice && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            FlipperInitializer.getThetaOkHttpClient(
                readTimeout, null, sharedRepository.loadCLUsername(), sharedRepository.loadCLPassword()
            )
        } else {
            wifiRepository.getSocketFactory()?.let {
                FlipperInitializer.getThetaOkHttpClient(
                    readTimeout, it, sharedRepository.loadCLUsername(), sharedRepository.loadCLPassword())
            }
        }
    }

    private fun createHttpURLConnection(url: URL, timeout: Int = TIMEOUT_15_SEC): HttpURLConnection? {
        return if (DeviceUtil.isGalaxyDevice && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = timeout
                readTimeout = timeout
            }
        } else {
            // Opening through the Wi-Fi network binds traffic to that network; null means no such
            // network is available.
            wifiRepository.getNetwork()?.let {
                (it.openConnection(url) as HttpURLConnection).apply {
                    connectTimeout = timeout
                    readTimeout = timeout
                }
            }
        }
    }

    // Builds a Digest Authorization header from the server's authenticate challenge.
    private fun makeDigest(auth: String, method: String, url: String): String? {

        val params = linkedMapOf<String, String>()
        auth.split(",").forEach {
            // The limit of 2 keeps any '=' inside a value, such as base64 padding in a nonce, as
            // part of the value.
            val pair = it.split("=", limit = 2).toTypedArray()
            if (pair.size == 2) params[pair[0]] = pair[1].removeSurrounding("\"")
        }

        var realm: String? = null
        var nonce: String? = null
        var qop: String? = null
        for ((key, value) in params) {
            when {
                // Keys are matched by substring because splitting on commas leaves leading spaces
                // and the "Digest " scheme prefix attached to keys.
                key.indexOf("realm") != -1 -> realm = value
                key.indexOf("nonce") != -1 -> nonce = value
                key.indexOf("qop") != -1 -> qop = value
            }
        }
        // Without realm, nonce and qop the response hash cannot be computed, so null is returned
        // instead of a partial header.
        if (realm.isNullOrEmpty() || nonce.isNullOrEmpty() || qop.isNullOrEmpty()) return null

        val id = sharedRepository.loadCLUsername()
        val pw = sharedRepository.loadCLPassword()
        val cnonce = makeCnonce()
        val ha1 = md5("$id:$realm:$pw")
        val ha2 = md5("$method:$url")

        // The nonce count is fixed at 00000001 and must match the nc value in the returned header,
        // or the server computes a different response.
        val response = md5("$ha1:$nonce:00000001:$cnonce:$qop:$ha2")

        return "Digest username=\"$id\", realm=\"$realm\", uri=\"$url\", nonce=\"$nonce\", nc=00000001, qop=\"$qop\", cnonce=\"$cnonce\", response=\"$response\""
    }

    private fun md5(data: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun makeCnonce(): String {

        val id = UUID.randomUUID()
        // Sixteen bytes hold the two 64-bit halves of the UUID, giving a 24-character cnonce after
        // Base64 with padding.
        val buffer = ByteBuffer.allocate(BYTE_SIZE_128)

        buffer.asLongBuffer().put(longArrayOf(id.mostSignificantBits, id.leastSignificantBits))
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    private fun generateBoundary(): String {
        return buildString {
            repeat(32) {
                append(Random.nextInt().toString(16))
            }
        }.take(70)
    }

    companion object {

        private const val TIMEOUT_15_SEC = 15000

        private const val BYTE_SIZE_128 = 16

    }

}
