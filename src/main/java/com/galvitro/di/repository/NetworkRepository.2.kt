package com.galvitro.di.repository

import android.content.Context
import com.squareup.moshi.JsonDataException
import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.StateObject
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ShootingMethod
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util
import timber.log.Timber

@Singleton
class NetworkRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshiRepository: MoshiRepository,
    private val sharedRepository: SharedRepository,
    private val urlRepository: UrlRepository,
    private val wifiRepository: WifiRepository,
) {
    /**
     * Serialises access to shared connection state across coroutines.
     */
    private val mutex = Mutex()

    suspend fun getRssAsync(): String = withContext(Dispatchers.IO) {
        try {
            createOkHttpClient().newCall(
                Request.Builder()
                    .url(urlRepository.getNewsUrl())
                    .build(),
            ).execute().use { response ->
                if (!response.isSuccessful) return@withContext ""
                return@withContext response.body?.string() ?: ""
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        return@withContext ""
    }

    /**
     * GET osc/info
     */
    suspend fun getInfoAsync(): InfoResponse? = withContext(Dispatchers.IO) {
        // A null client means no camera client can be built, so the call returns null without a
        // request.
        val client: OkHttpClient = createThetaHttpClient() ?: return@withContext null
        try {
            val request = Request.Builder()
                .url(getUrl(INFO))
                .build()

            client.newCall(request).execute().use { response ->
                // Error responses carry the same JSON structure as successful ones
                val json = response.body?.string() ?: return@withContext null
                // Moshi may return null for a JSON null body; that null is passed on to the
                // caller.
                val responseObj = moshiRepository.getInfoResponseAdapter().fromJson(json)
                return@withContext responseObj
            }
        } catch (e: Exception) {
            Timber.e(e)
            // Any failure of the info request, including a JSON mismatch, also closes the Flipper
            // connection before null is returned.
            FlipperInitializer.close()
            return@withContext null
        }
    }

    /**
     * POST osc/state
     */
    suspend fun getStateAsync(): StateResponse? = withContext(Dispatchers.IO) {
        val client = createThetaHttpClient() ?: return@withContext null
        try {
            val request = Request.Builder()
                .url(getUrl(STATE))
                .post(Util.EMPTY_REQUEST)
                .build()
            // The response is read in full inside use, so the body is closed before the parsed
            // object is returned; the parser is chosen by the protocol version in ThetaObject.
            client.newCall(request).execute().use { response ->
                if (ThetaObject.isOSC1()) {
                    return@withContext parseStateOSC1(response)
                } else {
                    return@withContext parseStateOSC2(response)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return@withContext null
    }

    /**
     * Both parsers throw on a malformed body; getStateAsync catches these and returns null.
     */
    @Throws(IOException::class, JsonDataException::class)
    private fun parseStateOSC2(response: Response): StateResponse? {
        if (response.isSuccessful) {
            val json = response.body?.string() ?: return null
            val responseObj =
                moshiRepository.getStateResponseOSC2Adapter().fromJson(json) ?: return null
            val state = responseObj.state
            // Maps the OSC2 state onto the shared StateObject; the null slots hold fields that
            // only OSC1 reports.
            return StateResponse(
                responseObj.fingerprint,
                StateObject(
                    state.apiVersion,
                    state.batteryLevel,
                    state.batteryState,
                    state.cameraError,
                    state.captureStatus,
                    state.capturedPictures,
                    state.compositeShootingElapsedTime,
                    state.currentStorage,
                    state.function,
                    null,
                    state.latestFileUrl,
                    state.mySettingChanged,
                    state.pluginRunning,
                    state.pluginWebServer,
                    state.recordableTime,
                    state.recordedTime,
                    null,
                    null,
                    state.storageUri,
                    state.currentMicrophone,
                    state.batteryInsert,
                ),
            )
        } else {
            // A 404 means the camera has no state endpoint; it yields null rather than an attempt
            // to parse an error body.
            if (response.code == 404) {
                return null
            } else {
                val json = response.body?.string() ?: return null
                Timber.d(json)
                // Error bodies use the shared error schema, not the OSC2 state schema, so they are
                // decoded with the generic state adapter and their fields stay whatever that
                // schema carries.
                return moshiRepository.getStateResponseAdapter().fromJson(json)
            }
        }
    }

    @Throws(IOException::class, JsonDataException::class)
    private fun parseStateOSC1(response: Response): StateResponse? {
        if (response.isSuccessful) {
            val json = response.body?.string() ?: return null
            val responseObj =
                moshiRepository.getStateResponseOSC1Adapter().fromJson(json) ?: return null
            val state = responseObj.state
            // Maps the OSC1 state onto the shared StateObject; the null slots hold fields that
            // only OSC2 reports, such as storage and plugin data.
            return StateResponse(
                responseObj.fingerprint,
                StateObject(
                    state.apiVersion,
                    state.batteryLevel,
                    state.batteryState,
                    state.cameraError,
                    if (state.captureStatus == CaptureStatus.SHOOTING.value && sharedRepository.loadShootingMethod() == ShootingMethod.BRACKET && ThetaObject.isConnectedOSC1()) CaptureStatus.BRACKET_SHOOTING.value else state.captureStatus,
                    null,
                    state.compositeShootingElapsedTime,
                    null,
                    null,
                    state.latestFileUri,
                    null,
                    null,
                    null,
                    null,
                    state.recordableTime,
                    state.recordedTime,
                    state.sessionId,
                    state.storageChanged,
                    null,
                    null,
                    null,
                ),
            )
        } else {
            // Unlike OSC2, every non-success code, 404 included, is parsed as an error body; an
            // empty or non-JSON body surfaces as an exception caught by getStateAsync.
            val json = response.body?.string() ?: return null
            return moshiRepository.getStateResponseAdapter().fromJson(json)
        }
    }

    companion object {
        private const val OPEN_SOURCE_LICENSES =
            "/legal-information/open-source-licenses"

        private const val OPEN_PLUGIN_PAGE = "/plugin"

        private const val INFO = "/osc/info"
        private const val STATE = "/osc/state"

        private val MEDIA_TYPE_JSON =
            "application/json; charset=utf-8".toMediaType()

        private val MEDIA_TYPE_JPEG =
            "image/jpeg".toMediaType()

        /**
         * Size in bytes of the chunk used when copying streamed data.
         */
        private const val BUFFER_SIZE = 3072

        private const val ACCEPT = "Accept"
        private const val AUTHORIZATION = "Authorization"
        private const val COMMANDS = "/osc/commands/execute"
        private const val CONTENT_JSON = "application/json"
        private const val CONTENT_JSON_UTF8 = "application/json; charset=utf-8"
        private const val CONTENT_LENGTH = "Content-Length"
        private const val CONTENT_TYPE = "Content-type"
        /**
         * Three capture groups split a download path into its three path segments.
         */
        private const val DOWNLOAD_FILE = "/files/(.*)/(.*)/(.*)"
        private const val FINISH_PLUGIN = "/finishPlugin"
        private const val INSTALL_PLUGIN = "/installPlugin"
        private const val POST = "POST"
        private const val STATUS = "/osc/commands/status"
        private const val SUPPORTED_APIS = "/supportedApis"
        private const val WRITE_FILE = "/_writeFile"
        private const val WWW_AUTHENTICATE = "WWW-Authenticate"
    }
}
