/*
 * Wraps the app's HTTP traffic with the camera and with outside servers. Most methods switch to
 * the IO dispatcher and turn failures into null, an error result or an error emission instead of
 * throwing. A camera command follows one path: a public method builds a CommandsRequest whose name
 * and parameters depend on whether ThetaObject reports OSC1 or OSC2, and getCommandsRequest posts
 * it to /osc/commands/execute, rebuilding OSC1 replies as the OSC2-shaped CommandsResponse. Camera
 * clients and raw connections come from createThetaHttpClient and createHttpURLConnection, which
 * bind to WifiRepository's network except on some older devices. Live preview and most file
 * uploads retry once with a Digest header built from the camera's 401 challenge, and transfers are
 * Flows that emit progress, then success or an error.
 */
package com.galvitro.di.repository

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import com.galvitro.FlipperInitializer
import com.galvitro.R
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.LivePreviewResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.utils.FirmwareUtil
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.PostRequest
import com.galvitro.thetalibrary.http.request.PostUserRequest
import com.galvitro.thetalibrary.http.request.StatusRequest
import com.galvitro.thetalibrary.http.request.commands.CameraConvertVideoFormats
import com.galvitro.thetalibrary.http.request.commands.CameraDelete
import com.galvitro.thetalibrary.http.request.commands.CameraDeleteMySetting
import com.galvitro.thetalibrary.http.request.commands.CameraDeleteOSC1
import com.galvitro.thetalibrary.http.request.commands.CameraGetImage
import com.galvitro.thetalibrary.http.request.commands.CameraGetMySetting
import com.galvitro.thetalibrary.http.request.commands.CameraGetOptions
import com.galvitro.thetalibrary.http.request.commands.CameraGetPluginLicense
import com.galvitro.thetalibrary.http.request.commands.CameraGetVideo
import com.galvitro.thetalibrary.http.request.commands.CameraListAll
import com.galvitro.thetalibrary.http.request.commands.CameraListFiles
import com.galvitro.thetalibrary.http.request.commands.CameraMetadata
import com.galvitro.thetalibrary.http.request.commands.CameraPluginControl
import com.galvitro.thetalibrary.http.request.commands.CameraSetAccessPoints
import com.galvitro.thetalibrary.http.request.commands.CameraStartCaptureMode
import com.galvitro.thetalibrary.http.request.commands.CameraStartCaptureModeOSC1
import com.galvitro.thetalibrary.http.request.commands.CameraStartSession
import com.galvitro.thetalibrary.http.request.commands.CameraUninstallPlugin
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.http.response.CommandsResponseOSC1
import com.galvitro.thetalibrary.http.response.CompleteSphericalPhotoResponse
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.PostUserResponse
import com.galvitro.thetalibrary.http.response.SignInResponse
import com.galvitro.thetalibrary.http.response.SphericalPhotoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.AccessPointsObject
import com.galvitro.thetalibrary.objects.EntriesObject
import com.galvitro.thetalibrary.objects.MetadataObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.PluginsObject
import com.galvitro.thetalibrary.objects.ResultsObject
import com.galvitro.thetalibrary.objects.StateObject
import com.galvitro.thetalibrary.objects.Theta360ComApiResult
import com.galvitro.thetalibrary.objects.UserInfo
import com.galvitro.thetalibrary.objects.WeiboAccessToken
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.utils.DeviceUtil
import com.galvitro.thetalibrary.utils.ImageUtility
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.FileTypeOSC1
import com.galvitro.thetalibrary.values.Mode
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.Size
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.squareup.moshi.JsonDataException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST
import timber.log.Timber

/**
 * Talks to the camera's HTTP API (OSC commands, state, files, live preview, uploads) and to the
 * servers the app uses (news, cloud sign-in and posts, Weibo, firmware).
 */
@Singleton
class NetworkRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshiRepository: MoshiRepository,
    private val sharedRepository: SharedRepository,
    private val urlRepository: UrlRepository,
    private val wifiRepository: WifiRepository,
) {
    /**
     * Taken only in getLivePreviewAsync, around reading the response code and error body. It
     * orders overlapping live preview calls against each other but does not serialise any other
     * camera request.
     */
    private val mutex = Mutex()

    /**
     * Fetches the news feed body as text. A non-2xx status, a missing body and any exception all
     * give the empty string, so callers cannot tell an empty feed from a failure.
     */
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
            // Only logged; control then falls through to the empty-string return below.
            Timber.e(e)
        }

        return@withContext ""
    }

    /**
     * GET osc/info
     */
    suspend fun getInfoAsync(): InfoResponse? = withContext(Dispatchers.IO) {
        // When createThetaHttpClient cannot build a client, the method returns null without
        // sending anything.
        val client: OkHttpClient = createThetaHttpClient() ?: return@withContext null
        try {
            val request = Request.Builder()
                .url(getUrl(INFO))
                .build()

            client.newCall(request).execute().use { response ->
                // Error responses carry the same JSON structure as successful ones
                val json = response.body?.string() ?: return@withContext null
                // fromJson returns null for a JSON null body. A malformed body throws, and the
                // catch below handles it.
                val responseObj = moshiRepository.getInfoResponseAdapter().fromJson(json)
                return@withContext responseObj
            }
        } catch (e: Exception) {
            Timber.e(e)
            // On any failure FlipperInitializer.close() runs before null is returned. No other
            // method here makes this call.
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
                .post(EMPTY_REQUEST)
                .build()
            // The body is read with a different adapter for OSC1 and OSC2, but both parsers return
            // the common StateResponse, so callers never see the protocol difference.
            client.newCall(request).execute().use { response ->
                if (ThetaObject.isOSC1()) {
                    return@withContext parseStateOSC1(response)
                } else {
                    return@withContext parseStateOSC2(response)
                }
            }
        } catch (e: Exception) {
            // Network and parse exceptions, including the JsonDataException the parsers declare,
            // are logged and end in the null return below.
            Timber.e(e)
        }
        return@withContext null
    }

    /**
     * Copies an OSC2 state body into StateObject by position. Slots 10, 17 and 18 stay null here,
     * while the OSC1 parser fills them with latestFileUri, sessionId and storageChanged. Because
     * the arguments are positional, reordering StateObject's constructor would silently shift
     * every value in both parsers.
     */
    @Throws(IOException::class, JsonDataException::class)
    private fun parseStateOSC2(response: Response): StateResponse? {
        if (response.isSuccessful) {
            val json = response.body?.string() ?: return null
            val responseObj =
                moshiRepository.getStateResponseOSC2Adapter().fromJson(json) ?: return null
            val state = responseObj.state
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
            // A 404 returns null without reading the body. Any other error status is logged and
            // parsed with the generic StateResponse adapter, so the camera's error object reaches
            // the caller.
            if (response.code == 404) {
                return null
            } else {
                val json = response.body?.string() ?: return null
                Timber.d(json)
                return moshiRepository.getStateResponseAdapter().fromJson(json)
            }
        }
    }

    /**
     * Maps an OSC1 state body onto the same positional StateObject, leaving the OSC2-only slots
     * null. The capture status is rewritten to BRACKET_SHOOTING only when all three hold: it
     * equals SHOOTING, sharedRepository.loadShootingMethod() is BRACKET, and an OSC1 camera is
     * connected. Example: a status of SHOOTING with a stored BRACKET method gives
     * BRACKET_SHOOTING. With any other stored method the status passes through unchanged.
     */
    @Throws(IOException::class, JsonDataException::class)
    private fun parseStateOSC1(response: Response): StateResponse? {
        if (response.isSuccessful) {
            val json = response.body?.string() ?: return null
            val responseObj =
                moshiRepository.getStateResponseOSC1Adapter().fromJson(json) ?: return null
            val state = responseObj.state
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
            // Unlike the OSC2 parser, this one does not single out 404: every error body is parsed
            // with the generic adapter.
            val json = response.body?.string() ?: return null
            return moshiRepository.getStateResponseAdapter().fromJson(json)
        }
    }

    ////////////////////////////////////////////////////////////
    //   Public Method  public method
    ////////////////////////////////////////////////////////////

    suspend fun getStatusAsync(id: String): CommandsResponse? = withContext(Dispatchers.IO) {
        // Polls the progress of an earlier command by its id. Without a camera client nothing is
        // sent, and the method reaches the null return at the end.
        createThetaHttpClient()?.let { client ->
            try {
                val statusRequest = if (ThetaObject.isOSC2()) {
                    StatusRequest(id)
                } else {
                    // OSC1 status requests also carry the session id. The !! throws when no
                    // session is held, and the catch turns that into null.
                    StatusRequest(id, ThetaObject.getSessionId()!!.sessionId)
                }
                val request = Request.Builder()
                    .url(getUrl("/osc/commands/status"))
                    .post(moshiRepository.getStatusRequestAdapter().toJson(statusRequest).toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // After the OSC1 copy below, callers can read results.fileUrl for both
                        // protocols. A successful response with no body falls through to null.
                        response.body?.let { body ->
                            val commandsResponse = moshiRepository.getCommandsResponseAdapter().fromJson(body.string())
                            // OSC1 cameras report the file location as fileUri only
                            if (ThetaObject.isConnectedOSC1()) {
                                commandsResponse?.results?.fileUrl = commandsResponse?.results?.fileUri
                            }
                            return@withContext commandsResponse
                        }
                    } else {
                        // Error bodies use the same adapter, so the caller gets a CommandsResponse
                        // with its state and error set instead of null.
                        response.body?.let { body ->
                            return@withContext moshiRepository.getCommandsResponseAdapter().fromJson(body.string())
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return@withContext null
    }

    /**
     * OSC1 commands carry the session object as their parameters and OSC2 commands carry none.
     * stopCaptureAsync and getLivePreviewAsync use the same split. Here an exception from the
     * request becomes null.
     */
    suspend fun takePictureAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(CommandsNameOSC1.CAMERA_TAKE_PICTURE.value, ThetaObject.getSessionId())
        } else {
            CommandsRequest(CommandsNameOSC2.CAMERA_TAKE_PICTURE.value, null)
        }

        try {
            return@withContext getCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }

    /**
     * With a mode, OSC1 needs the session id and the mode together, and the two !! throw when no
     * session is held. This method has no catch, so those exceptions, and any that
     * getCommandsRequest does not catch itself, reach the caller. Without a mode, OSC1 sends the
     * session object alone and OSC2 sends null parameters.
     */
    suspend fun startCaptureAsync(mode: Mode?): CommandsResponse? = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_START_CAPTURE.value,
                if (mode == null) ThetaObject.getSessionId() else CameraStartCaptureModeOSC1(
                    ThetaObject.getSessionId()!!.sessionId!!,
                    mode.value
                )
            )
        } else {
            CommandsRequest(
                CommandsNameOSC2.CAMERA_START_CAPTURE.value,
                if (mode == null) null else CameraStartCaptureMode(
                    mode.value
                )
            )
        }
        return@withContext getCommandsRequest(commandsRequest)
    }

    /**
     * Same protocol split as takePictureAsync, but with no catch, so an exception not handled
     * inside getCommandsRequest propagates.
     */
    suspend fun stopCaptureAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(CommandsNameOSC1.CAMERA_STOP_CAPTURE.value, ThetaObject.getSessionId())
        } else {
            CommandsRequest(CommandsNameOSC2.CAMERA_STOP_CAPTURE.value, null)
        }
        return@withContext getCommandsRequest(commandsRequest)
    }

    /**
     * The access point commands here use their OSC2 names without checking the connected protocol.
     */
    suspend fun listAccessPointsAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_LIST_ACCESS_POINTS.value, null)
        return@withContext getCommandsRequest(commandsRequest)
    }

    suspend fun setAccessPointAsync(accessPoints: AccessPointsObject) = withContext(Dispatchers.IO) {
        // The second CameraSetAccessPoints argument is fixed to true for every access point set
        // through this method. Security, password and priority are passed as the object holds
        // them.
        val commandsRequest = CommandsRequest(
            CommandsNameOSC2.CAMERA_SET_ACCESS_POINTS.value,
            CameraSetAccessPoints(
                accessPoints.ssid,
                true,
                accessPoints.security,
                accessPoints.password,
                accessPoints.connectionPriority
            )
        )

        return@withContext getCommandsRequest(commandsRequest)
    }

    suspend fun deleteAccessPointAsync(accessPoints: AccessPointsObject) = withContext(Dispatchers.IO) {
        // The access point is identified by SSID alone. The other CameraSetAccessPoints parameters
        // keep their declared defaults.
        val command = CommandsRequest(
            name = CommandsNameOSC2.CAMERA_DELETE_ACCESS_POINTS.value,
            parameters = CameraSetAccessPoints(
                ssid = accessPoints.ssid
            )
        )
        return@withContext getCommandsRequest(command)
    }

    suspend fun stopSelfTimerAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_STOP_SELF_TIMER.value, null)
        return@withContext getCommandsRequest(commandsRequest)
    }

    /**
     * Builds a SetOptionsAsyncCommand with this repository and runs it at once through its invoke
     * operator. The NetworkResult comes from that command.
     */
    suspend fun setOptionsAsync(options: Options): NetworkResult = withContext(Dispatchers.IO) {
        return@withContext SetOptionsAsyncCommand(options, this@NetworkRepository)()
    }

    suspend fun getOptionsAsync(objectList: List<OptionsName>): NetworkResult = withContext(Dispatchers.IO) {
        Timber.d("getOptionsAsync($objectList)")

        var commandResponse: CommandsResponse? = null
        try {
            // Map options to proper values
            val optionsList =  objectList.map {
                if (ThetaObject.isConnectedOSC1()) it.valueOSC1 else it.valueOSC2
            }
            // An empty list is rejected before any request is built, and the result is
            // Error(null).
            if (optionsList.isEmpty()) {
                Timber.e("Cannot send getOptions when list of optionNames is empty")
                return@withContext NetworkResult.Error(null)
            }

            // OSC1 also needs the session id. A missing session throws on !!, and the catch below
            // turns that into Error(null).
            val commandsRequest = if (ThetaObject.isConnectedOSC1()) {
                CommandsRequest(
                    CommandsNameOSC1.CAMERA_GET_OPTIONS.value,
                    CameraGetOptions(optionsList, ThetaObject.getSessionId()!!.sessionId)
                )
            } else {
                CommandsRequest(
                    CommandsNameOSC2.CAMERA_GET_OPTIONS.value,
                    CameraGetOptions(optionsList)
                )
            }
            commandResponse = getCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext NetworkResult.Error(null)
        }

        // DONE gives Success with the whole response. An error object gives Error, with its code
        // mapped through Errors.getFromValue. Anything else, including a null response, gives
        // Error(null). A missing error code throws on !!, and this catch also maps that to
        // Error(null).
        return@withContext try {
            if (commandResponse?.state == State.DONE.value) {
                NetworkResult.Success(commandResponse)
            } else if (commandResponse?.error != null) {
                NetworkResult.Error(
                    Errors.getFromValue(
                        commandResponse.error?.code!!
                    )
                )
            } else {
                NetworkResult.Error(null)
            }
        } catch (e: Exception) {
            Timber.e(e)
            NetworkResult.Error(null)
        }
    }

    /**
     * Asks for the single captureMode option. OSC1 needs the session id, and the !! throws before
     * the try when it is missing.
     */
    suspend fun getCaptureModeAsync(): CaptureMode? = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            val cameraGetOptions = CameraGetOptions(
                listOf(OptionsName.CAPTURE_MODE.valueOSC1),
                ThetaObject.getSessionId()!!.sessionId
            )
            CommandsRequest(CommandsNameOSC1.CAMERA_GET_OPTIONS.value, cameraGetOptions)
        } else {
            val cameraGetOptions = CameraGetOptions(listOf(OptionsName.CAPTURE_MODE.valueOSC2), null)
            CommandsRequest(CommandsNameOSC2.CAMERA_GET_OPTIONS.value, cameraGetOptions)
        }

        try {
            val response = getCommandsRequest(commandsRequest)
            // Only a DONE reply is read. The option string is converted by
            // CaptureMode.getFromValue. A missing option, any other state and any exception all
            // give null.
            if (response?.state == State.DONE.value) {
                return@withContext response.results?.options?.captureMode?.let {
                    return@let CaptureMode.getFromValue(it)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return@withContext null
    }

    /**
     * Only the mode key differs by protocol, and no OSC1 session id is sent. A reply in any state
     * other than DONE, or an exception, gives null.
     */
    suspend fun getMySettingAsync(captureMode: CaptureMode): CommandsResponse? = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_GET_MY_SETTING.value,
                CameraGetMySetting(
                    captureMode.valueOSC1
                )
            )
        } else {
            CommandsRequest(
                CommandsNameOSC2.CAMERA_GET_MY_SETTING.value,
                CameraGetMySetting(
                    captureMode.valueOSC2
                )
            )
        }

        return@withContext try {
            val commandResponse = getCommandsRequest(commandsRequest)
            if (commandResponse?.state == State.DONE.value) {
                commandResponse
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Delegates to SetMySettingAsyncCommand, built with this repository and invoked at once. The
     * result type is whatever that command returns.
     */
    suspend fun setMySettingAsync(captureMode: CaptureMode, options: Options) = withContext(Dispatchers.IO) {
        return@withContext SetMySettingAsyncCommand(captureMode, options, this@NetworkRepository)()
    }

    /**
     * Uses the OSC2 command name and key whatever the connected protocol. Only a DONE reply is
     * returned.
     */
    suspend fun deleteMySettingAsync(captureMode: CaptureMode): CommandsResponse? = withContext(Dispatchers.IO) {
        val command = CommandsRequest(
            name = CommandsNameOSC2.CAMERA_DELETE_MY_SETTING.value,
            parameters = CameraDeleteMySetting(
                mode = captureMode.valueOSC2
            )
        )
        return@withContext try {
            val commandsResponse =
                getCommandsRequest(command)
            if (commandsResponse?.state == State.DONE.value) commandsResponse else null
        } catch (ex: Exception) {
            Timber.e(ex)
            null
        }
    }

    /**
     * Sends the OSC2 cancel command and returns its reply in any state. Only an exception gives
     * null.
     */
    suspend fun cancelVideoConversion(): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            val request = CommandsRequest(CommandsNameOSC2.CAMERA_CANCEL_VIDEO_FORMATS.value, null)
            try {
                getCommandsRequest(request)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Returns the reply in any state, so callers must check state and error themselves.
     */
    suspend fun convertVideoFormatsAsync(
        fileUrl: String,
        size: Size,
        topBottomCorrection: TopBottomCorrection?
    ): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            // Without topBottomCorrection, only the file URL and target size are sent, and codec,
            // projectionType and topBottomCorrection go as null. With it, the request also fixes
            // H264 and equirectangular output. Example: a size with a null correction sends just
            // fileUrl and size.
            val parameters =
                if (topBottomCorrection == null) {
                    CameraConvertVideoFormats(
                        codec = null,
                        fileUrl = fileUrl,
                        projectionType = null,
                        size = size.value,
                        topBottomCorrection = null
                    )
                } else {
                    CameraConvertVideoFormats(
                        codec = Codec.H264.value,
                        fileUrl = fileUrl,
                        projectionType = ProjectionType.EQUIRECTANGULAR.value,
                        size = size.value,
                        topBottomCorrection = topBottomCorrection.value
                    )
                }

            val command = CommandsRequest(
                name = CommandsNameOSC2.CAMERA_CONVERT_VIDEO_FORMATS.value,
                parameters = parameters
            )
            try {
                getCommandsRequest(command)
            } catch (ex: Exception) {
                Timber.e(ex)
                null
            }
        }
    }

    /**
     * Returns the response only when its state is DONE; any other state, a null response or a thrown
     * exception yields null, so callers cannot tell failure kinds apart. Without includeThumb or a
     * maxThumbSize, the camera is asked for no thumbnails (a size of 0).
     */
    suspend fun getListFilesAsync(
        fileType: FileType,
        startPosition: Int?,
        _startFileUrl: String? = null,
        maxFileCount: Int,
        continuationToken: String? = null,
        maxThumbSize: Int?,
        detail: Boolean?,
        _sort: String? = null,
        includeThumb: Boolean? = null,
    ): CommandsResponse? {
        // OSC1 uses listAll, which takes maxFileCount, continuationToken, detail, sort and
        // startPosition but no file type, start URL or thumbnail size. OSC2 uses listFiles, which
        // ignores continuationToken.
        return withContext(Dispatchers.IO) {
            val commandsRequest = if (ThetaObject.isConnectedOSC1()) {
                val cameraListAll = CameraListAll(
                    maxFileCount,
                    continuationToken,
                    detail,
                    _sort,
                    startPosition
                )
                CommandsRequest(CommandsNameOSC1.CAMERA_LIST_ALL.value, cameraListAll)
            } else {
                // Example: includeThumb false sends 0 even when maxThumbSize is 640. includeThumb
                // null or true with maxThumbSize 640 sends 640. A null maxThumbSize sends 0.
                val cameraListFiles = CameraListFiles(
                    fileType.value,
                    startPosition,
                    _startFileUrl,
                    maxFileCount,
                    if (includeThumb == false) 0 else maxThumbSize ?: 0,
                    detail,
                    _sort
                )
                CommandsRequest(CommandsNameOSC2.CAMERA_LIST_FILES.value, cameraListFiles)
            }

            try {
                val commandResponse = getCommandsRequest(commandsRequest)
                if (commandResponse?.state == State.DONE.value) {
                    commandResponse
                } else {
                    null
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getImageEntry(
        fileType: FileType,
        startPosition: Int?,
        _startFileUrl: String?,
        entryCount: Int,
        maxThumbSize: Int,
        _detail: Boolean?,
        _sort: String?
    ) : MetadataObject? {
        // OSC1 cameras are asked for the file's metadata directly; newer ones return it in the file list entry
        return if (ThetaObject.isConnectedOSC1()) {
            // OSC1 reads the file's EXIF and XMP through getCommandsRequestOSC1 directly, because
            // the getCommandsRequest mapping would drop those results. The !! on _startFileUrl
            // runs before the try, so a null reaches the caller as an exception.
            val request = CommandsRequest(CommandsNameOSC1.CAMERA_GET_METADATA.value, CameraMetadata(_startFileUrl!!))
            try {
                getCommandsRequestOSC1(request).let {
                    // Any state other than DONE, a missing EXIF width or a missing XMP projection
                    // type returns null from the whole method. A missing EXIF date falls back to
                    // DateTimeUtil.getDateTime(). fileSize is null on this path, and the
                    // description is empty.
                    if (it?.state != State.DONE.value)  return null
                    MetadataObject(
                        dateTime = it?.results?.exif?.dateTime?.let { date -> DateTimeUtil.changeDateTime(date) } ?: DateTimeUtil.getDateTime(),
                        width = it?.results?.exif?.imageWidth?.toInt() ?: return null,
                        fileName = FirmwareUtil.getFileNameForPath(_startFileUrl),
                        fileSize = null,
                        projectionType = it?.results?.xmp?.projectionType ?: return null,
                        imageDescription = ""
                    )
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        } else {
            // Passes entryCount as maxFileCount and null as continuationToken, so the first entry
            // of a listing that starts at _startFileUrl describes the file. An empty listing or a
            // failed listing gives null.
            getListFilesAsync(fileType, startPosition, _startFileUrl, entryCount, null, maxThumbSize, _detail, _sort)?.let { response ->
                response.results?.entries?.firstOrNull()?.let {
                    // Width and projection type are required through !!, except that SC2 and SC2B
                    // models always report equirectangular. A missing value throws to the caller,
                    // since this branch has no catch.
                    MetadataObject(
                        dateTime = it.dateTime ?: DateTimeUtil.getDateTime(),
                        width = it.width!!,
                        fileName = it.name,
                        fileSize = it.size,
                        projectionType = if (ThetaObject.isSC2() || ThetaObject.isSC2B()) ProjectionType.EQUIRECTANGULAR.value else it.projectionType!!,
                        imageDescription = it.imageDescription ?: ""
                    )
                }
            }
        }
    }

    suspend fun setBluetoothDevice(uuid: UUID?) : CommandsResponse? =
        withContext(Dispatchers.IO) {
            // A null uuid skips the camera entirely and returns null. Otherwise
            // SetBluetoothDeviceCommand, built with this repository, supplies the result.
            uuid?.let { SetBluetoothDeviceCommand(it, this@NetworkRepository)() }
        }

    suspend fun deleteAsync(thetaEntityList: List<ThetaEntity>) : CommandsResponse? {
        return withContext(Dispatchers.IO) {
            val fileEntryList = thetaEntityList
            // An empty list sends nothing and returns null.
            if (fileEntryList.isEmpty()) return@withContext null
            if (ThetaObject.isConnectedOSC1()) {
                // OSC1 deletes one file per request. A failed delete is logged and the loop moves
                // on. A response is returned only when the entry equal (by ==) to the list's last
                // one reports DONE. Example: with three files, where the second fails and the
                // third is DONE, the third response is returned. If the last delete fails, the
                // method ends in null.
                for (fileEntry in fileEntryList) {
                    val command = CommandsRequest(
                        name = CommandsNameOSC1.CAMERA_DELETE.value,
                        parameters = CameraDeleteOSC1(
                            fileUri = fileEntry.fileUrl!!
                        )
                    )
                    try {
                        val commandsResponse = getCommandsRequest(command)
                        if (commandsResponse?.state == State.DONE.value &&
                            fileEntry == fileEntryList.last()
                        ) {
                            return@withContext commandsResponse
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex)
                    }
                }
            } else {
                // OSC2 deletes every file in one request after rewriting each URL's host. On a CL
                // connection the AP host text is replaced by the current host. Otherwise the URL's
                // own host is replaced by the AP host. String.replace swaps every occurrence of
                // that text, not only the host part. A null fileUrl throws on !! here, outside any
                // catch.
                val command = CommandsRequest(
                    name = CommandsNameOSC2.CAMERA_DELETE.value,
                    parameters = CameraDelete(
                        fileUrls = fileEntryList.map {
                            if (ThetaObject.isConnectedCL()) {
                                it.fileUrl!!
                                    .replace(ThetaObject.getApHostAddress(), ThetaObject.getHostAddress())
                            } else {
                                it.fileUrl!!
                                    .replace(it.fileUrl!!.toHttpUrl().host, ThetaObject.getApHostAddress())
                            }
                        }
                    )
                )
                return@withContext try {
                    val commandsResponse =
                        getCommandsRequest(command)
                    // DONE replies are returned, and so are ERROR replies that carry an error
                    // object, so callers can report the camera's error. An ERROR without one, any
                    // other state, and an exception all give null.
                    if (commandsResponse?.state == State.DONE.value ||
                        (commandsResponse?.state == State.ERROR.value && commandsResponse?.error != null)
                    ) {
                        return@withContext commandsResponse
                    }
                    null
                } catch (ex: Exception) {
                    Timber.e(ex)
                    null
                }
            }
            return@withContext null
        }
    }

    /**
     * On HTTP 200 the open HttpURLConnection itself is returned, so the caller reads the preview
     * stream from it and owns it from then on. At most two attempts are made. A 401 builds a
     * Digest header for the second attempt. A 503 may record a more specific error. Other codes
     * and exceptions just move on to the next attempt.
     */
    suspend fun getLivePreviewAsync(): LivePreviewResult = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1())
            CommandsRequest(
                name = CommandsNameOSC1.CAMERA_GET_LIVE_PREVIEW.value,
                parameters = ThetaObject.getSessionId()
            )
        else
            CommandsRequest(
                name = CommandsNameOSC2.CAMERA_GET_LIVE_PREVIEW.value,
                parameters = null
            )
        // message holds the Digest header between attempts and is null on the first, so no
        // Authorization header goes out then. error starts as UNKNOWN_COMMAND and is the value the
        // final Error result reports, unless a 503 body replaces it.
        var message: String? = null
        var error = Errors.UNKNOWN_COMMAND

        for (i in 1..2) {
            try {
                val httpPath = "/osc/commands/execute"
                val url = getUrl(httpPath)
                // Connect and read timeouts are 2 seconds here, against the 15-second default
                // elsewhere.
                val connection =
                    createHttpURLConnection(url, TimeUnit.SECONDS.toMillis( 2).toInt())

                // When no connection can be created, the attempt is skipped without a log, so two
                // misses give Error(UNKNOWN_COMMAND).
                connection?.let {
                    connection.doOutput = true
                    connection.useCaches = false
                    connection.setRequestProperty("Content-type", "application/json; charset=utf-8")
                    message?.let {
                        connection.setRequestProperty("Authorization", message)
                    }
                    val jsonInString = moshiRepository.getCommandsRequestAdapter()
                        .toJson(commandsRequest)

                    val jsonInBytes = jsonInString.toByteArray(charset("UTF-8"))
                    // Content-Length is the UTF-8 byte count, which is larger than the character
                    // count when the JSON holds non-ASCII text.
                    val contentLength = jsonInBytes.size
                    connection.setRequestProperty("Content-Length", contentLength.toString())
                    PrintStream(connection.outputStream).use { printStream ->
                        printStream.print(jsonInString)
                    }

                    mutex.withLock {
                        // Reading responseCode waits for the camera's reply to the body written
                        // above.
                        when (connection.responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                return@withContext LivePreviewResult.Success(connection)
                            }
                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                // makeDigest returns null when the challenge lacks realm, nonce or
                                // qop. The second attempt then goes out without Authorization.
                                message = makeDigest(
                                    connection.getHeaderField("WWW-Authenticate"),
                                    "POST",
                                    "/osc/commands/execute"
                                )
                            }
                            HttpURLConnection.HTTP_UNAVAILABLE -> {
                                // Fetch response data
                                InputStreamReader(connection.errorStream, Charsets.UTF_8).use { isr ->
                                    val response = moshiRepository.getCommandsResponseAdapter().fromJson(isr.readText())
                                    // Only DISABLE_COMMAND and SERVICE_UNAVAILABLE replace the
                                    // reported error. Any other code in a 503 body leaves the
                                    // previous value.
                                    response?.error?.let { cmdError ->
                                        Errors.getFromValue(cmdError.code)?.let {
                                            if (it == Errors.DISABLE_COMMAND ||
                                                it == Errors.SERVICE_UNAVAILABLE
                                            ) error = it
                                        }
                                    }
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        // Reached after both attempts end without a 200.
        return@withContext LivePreviewResult.Error(error)
    }

    /**
     * The single entry point for camera commands. OSC2 replies pass through unchanged, and OSC1
     * replies are rebuilt as CommandsResponse. A DONE reply keeps results only when they hold
     * options or entries. Other DONE replies and all non-DONE replies keep name, state, id,
     * progress and error but lose results. Callers that need other OSC1 results, such as
     * getImageEntry and startSession, call getCommandsRequestOSC1 directly.
     */
    internal suspend fun getCommandsRequest(
        commandsRequest: CommandsRequest
    ): CommandsResponse? {
        return if (ThetaObject.isConnectedOSC1()) {
            getCommandsRequestOSC1(commandsRequest)?.let {
                if (it.state == State.DONE.value) {
                    if (it.results?.options != null) {
                        // Options are copied field by field, and any option not named here is
                        // dropped. Three OSC1 names with a leading underscore feed OSC2 names:
                        // _captureInterval becomes captureInterval, _captureNumber becomes
                        // captureNumber, and _remainingVideos becomes remainingVideoSeconds.
                        CommandsResponse(
                            name = it.name,
                            state = it.state, id = it.id,
                            progress = it.progress,
                            results = ResultsObject(
                                options = Options(

                                    captureMode = it.results?.options?.captureMode,
                                    exposureProgram = it.results?.options?.exposureProgram,
                                    iso = it.results?.options?.iso,
                                    shutterSpeed = it.results?.options?.shutterSpeed,
                                    aperture = it.results?.options?.aperture,
                                    whiteBalance = it.results?.options?.whiteBalance,
                                    _colorTemperature = it.results?.options?._colorTemperature,
                                    exposureCompensation = it.results?.options
                                        ?.exposureCompensation,
                                    fileFormat = it.results?.options?.fileFormat,
                                    exposureDelay = it.results?.options?.exposureDelay,
                                    _latestEnabledExposureDelayTime = it.results?.options?._latestEnabledExposureDelayTime,
                                    captureInterval = it.results?.options?._captureInterval,
                                    captureNumber = it.results?.options?._captureNumber,
                                    sleepDelay = it.results?.options?.sleepDelay,
                                    offDelay = it.results?.options?.offDelay,
                                    totalSpace = it.results?.options?.totalSpace,
                                    remainingSpace = it.results?.options?.remainingSpace,
                                    remainingPictures = it.results?.options?.remainingPictures,
                                    remainingVideoSeconds = it.results?.options?._remainingVideos,
                                    gpsInfo = it.results?.options?.gpsInfo,
                                    dateTimeZone = it.results?.options?.dateTimeZone,
                                    hdr = it.results?.options?.hdr,
                                    exposureBracket = it.results?.options?.exposureBracket,
                                    gyro = it.results?.options?.gyro,
                                    gps = it.results?.options?.gps,
                                    imageStabilization = it.results?.options?.imageStabilization,
                                    _shutterVolume = it.results?.options?._shutterVolume,
                                    _ssid = it.results?.options?._ssid,
                                    wifiPassword = it.results?.options?.wifiPassword,
                                    clientVersion = it.results?.options?.clientVersion,
                                    _filter = it.results?.options?._filter,
                                    _compositeShootingTime = it.results?.options?._compositeShootingTime,
                                    _compositeShootingOutputInterval = it.results?.options?._compositeShootingOutputInterval,
                                    _autoBracket = it.results?.options?._autoBracket,

                                    )
                            ), error = it.error
                        )

                    } else if (it.results?.entries != null) {
                        // Each entry's uri becomes fileUrl, and its date goes through
                        // DateTimeUtil.changeDateTime. projectionType is set to DUAL_FISHEYE for
                        // every OSC1 entry. totalEntries and continuationToken are carried over so
                        // paging still works.
                        CommandsResponse(
                            name = it.name,
                            state = it.state,
                            id = it.id,
                            progress = it.progress,
                            results = ResultsObject(
                                entries = it.results?.entries?.map { entry ->
                                    EntriesObject(
                                        name = entry.name,
                                        fileUrl = entry.uri,
                                        size = entry.size,
                                        dateTimeZone = entry.dateTimeZone,
                                        dateTime = entry.dateTime?.let {
                                            DateTimeUtil.changeDateTime(
                                                it
                                            )
                                        },
                                        lat = entry.lat,
                                        lng = entry.lng,
                                        projectionType = ProjectionType.DUAL_FISHEYE.value,
                                        width = entry.width,
                                        height = entry.height,
                                        intervalCaptureGroupId = entry.intervalCaptureGroupId,
                                        compositeShootingGroupId = entry.compositeShootingGroupId,
                                        autoBracketGroupId = entry.autoBracketGroupId,
                                        recordTime = entry.recordTime,
                                    )
                                },
                                totalEntries = it.results?.totalEntries,
                                continuationToken = it.results?.continuationToken
                            ), error = it.error
                        )
                    } else {
                        CommandsResponse(
                            name = it.name,
                            state = it.state,
                            id = it.id,
                            progress = it.progress,
                            results = null, error = it.error
                        )
                    }
                } else if (it.error != null) {
                    // Non-DONE replies are rebuilt the same way whether or not they carry an error
                    // object, always without results.
                    CommandsResponse(
                        name = it.name,
                        state = it.state,
                        id = it.id,
                        progress = it.progress,
                        results = null, error = it.error
                    )
                } else {
                    CommandsResponse(
                        name = it.name,
                        state = it.state,
                        id = it.id,
                        progress = it.progress,
                        results = null, error = it.error
                    )
                }
            }
        } else {
            getCommandsRequestOSC2(commandsRequest)
        }
    }
    
    /**
     * Parses success and error bodies with the same adapter, so camera errors come back as a
     * CommandsResponse. With null parameters the adapter serialises nulls, so the body contains an
     * explicit null parameters field. Otherwise null fields are left out. Only IOException is
     * caught here, so a JsonDataException from an unexpected body propagates to the caller.
     */
    private suspend fun getCommandsRequestOSC2(commandsRequest: CommandsRequest): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json =
                    if (commandsRequest.parameters == null) {
                        moshiRepository.getCommandsRequestAdapter().serializeNulls().toJson(commandsRequest)
                    } else {
                        moshiRepository.getCommandsRequestAdapter().toJson(commandsRequest)
                    }
                val request: Request = Request.Builder()
                    .url(getUrl(url = "/osc/commands/execute"))
                    .post(json.toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        response.body?.let {
                            return@withContext moshiRepository
                                .getCommandsResponseAdapter().fromJson(it.string())
                        }
                    } else {
                        // エラー時もレスポンスボディをJSONとして解析する
                        response.body?.let {
                            return@withContext moshiRepository
                                .getCommandsResponseAdapter().fromJson(it.string())
                        }
                    }
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
            null
        }
    }

    
    /**
     * Sends the same request as getCommandsRequestOSC2 but returns the raw body text of a
     * successful reply without parsing. An error status, a missing body or an IOException gives
     * null.
     */
    internal suspend fun getPluginLicenseCommandsRequest(
        commandsRequest: CommandsRequest
    ): String? {
        return withContext(Dispatchers.IO) {
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json =
                    if (commandsRequest.parameters == null) {
                        moshiRepository.getCommandsRequestAdapter().serializeNulls().toJson(commandsRequest)
                    } else {
                        moshiRepository.getCommandsRequestAdapter().toJson(commandsRequest)
                    }
                val request: Request = Request.Builder()
                    .url(getUrl(url = "/osc/commands/execute"))
                    .post(json.toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        response.body?.let {
                            return@withContext it.string()
                        }
                    }
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
            null
        }
    }

    /**
     * Works like the OSC2 path, parsing success and error bodies alike, with three differences: it
     * uses the OSC1 adapter, it does not serialise nulls, and it catches every exception inside
     * the request, which turns network and parse failures into null.
     */
    private suspend fun getCommandsRequestOSC1(commandsRequest: CommandsRequest): CommandsResponseOSC1? =
        withContext(Dispatchers.IO) {
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json = moshiRepository.getCommandsRequestAdapter().toJson(commandsRequest)
                val request = Request.Builder()
                    .url(getUrl("/osc/commands/execute"))
                    .post(json.toRequestBody(MEDIA_TYPE_JSON))
                    .build()

                client.newCall(request).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> {
                            response.body?.let {
                                moshiRepository.getCommandsResponseOSC1Adapter().fromJson(it.string())
                            }
                        }
                        false -> {
                            // The camera also reports errors as a command response body
                            response.body?.let {
                                moshiRepository.getCommandsResponseOSC1Adapter().fromJson(it.string())
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    suspend fun getTheta360ApiResult(fileUri: Uri): Theta360ComApiResult? =
        withContext(Dispatchers.IO) {
            // Uses the general client with its default 15-second timeout, not the camera client. A
            // non-2xx reply gives null without reading the body.
            val client = createOkHttpClient()
            try {
                // Only the path of the given Uri is kept and put after the API host, so its
                // scheme, host and query are dropped; a Uri without a path throws here and the
                // catch turns that into null.
                val request = Request.Builder().url(urlRepository.getApiUrl(fileUri.path!!)).build()
                client.newCall(request).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> response.body?.let {
                            moshiRepository.getTheta360ComApiResultAdapter().fromJson(it.string())
                        }
                        false -> null
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    suspend fun getTheta360AccessToken(
        authorizationValue: String,
        sns: Sns,
    ): SignInResponse? =
        withContext(Dispatchers.IO) {
            // Uses a 30-second client and an empty POST body. Sns.FACEBOOK sends an OAuthToken
            // Authorization header. Sns.TWITTER sends the provider and verify-credentials headers,
            // with authorizationValue passed unchanged. Every other Sns value is sent as a weibo
            // OAuthToken. Example: Sns.FACEBOOK with token abc gives "OAuthToken facebook:abc".
            val client = createOkHttpClient(timeout = 30)
            try {
                val headers = mutableMapOf<String, String>()
                when (sns) {
                    Sns.FACEBOOK -> {
                        headers["Authorization"] = "OAuthToken facebook:${authorizationValue}"
                    }

                    Sns.TWITTER -> {
                        headers["X-Auth-Service-Provider"] = "http://twitter.com/"
                        headers["X-Verify-Credentials-Authorization"] = authorizationValue
                    }

                    else -> {
                        headers["Authorization"] = "OAuthToken weibo:${authorizationValue}"
                    }
                }

                val requestBuilder = Request.Builder()
                    .url(urlRepository.getAccessTokenUrl())
                    .post(EMPTY_REQUEST)
                headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }

                client.newCall(requestBuilder.build()).execute().use { response ->
                    when (response.isSuccessful) {
                        true -> response.body?.let {
                            moshiRepository.getSignInResponseAdapter().fromJson(it.string())
                        }
                        false -> null
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                return@withContext null
            }
        }

    suspend fun initialSphericalPhotoUpload(
        url: String,
        authorizationValue: String
    ): SphericalPhotoResponse? = withContext(Dispatchers.IO) {
        // Starts an upload with an empty POST to the caller's URL, with the caller's Authorization
        // value and a JSON Accept header. The reply is parsed only on a 2xx status. Failures give
        // null.
        val client = createOkHttpClient(timeout = 30)
        try {
            val request = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .addHeader("Accept", "application/json")
                .url(url)
                .post(EMPTY_REQUEST)
                .build()
            client.newCall(request).execute().use { response ->
                when (response.isSuccessful) {
                    true -> response.body?.let {
                        moshiRepository.getSphericalPhotoResponseAdapter().fromJson(it.string())
                    }
                    false -> null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }

    suspend fun completeSphericalPhotoUpload(
        url: String,
        authorizationValue: String
    ): CompleteSphericalPhotoResponse? = withContext(Dispatchers.IO) {
        // Ends an upload with an empty PUT to the caller's URL. Unlike the initial call, it sends
        // no Accept header. Only a 2xx reply is parsed.
        val client = createOkHttpClient(timeout = 30)
        try {
            val request = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .url(url)
                .put(EMPTY_REQUEST)
                .build()
            client.newCall(request).execute().use { response ->
                when (response.isSuccessful) {
                    true -> response.body?.let {
                        moshiRepository.getCompleteSphericalPhotoResponseAdapter().fromJson(it.string())
                    }
                    false -> null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }

    /**
     * Serialises the post as JSON and sends it with the caller's Authorization value on a
     * 30-second client. A non-2xx reply, a missing body or an exception gives null.
     */
    @Suppress("IfNullToElvis")
    suspend fun createPost(
        url: String,
        authorizationValue: String,
        postRequest: PostRequest,
    ): CreatePostResponse? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(30)

        try {
            val requestBuilder = Request.Builder()
                .addHeader("Authorization", authorizationValue)
                .url(url)

            val jsonBody: String? = moshiRepository.getPostRequestAdapter().toJson(postRequest)

            client
            .newCall(
                requestBuilder.post(jsonBody!!.toRequestBody(MEDIA_TYPE_JSON)).build()
            )
            .execute().use { response ->
                if (response.isSuccessful) {
                    return@withContext response.body?.let {
                        moshiRepository.getCreatePostResponseAdapter().fromJson(it.string())
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return@withContext null
    }

    @Suppress("IfNullToElvis")
    suspend fun uploadStatus(
        accessToken: String,
        status: String,
        shareFile: File,
    ) = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(30)
        try {
            // The form has three parts: the token, the status text, and the file under the name
            // pic, sent as image/jpeg whatever its contents.
            val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("access_token", accessToken)
                .addFormDataPart("status", status)
                .addFormDataPart("pic", shareFile.name, shareFile.asRequestBody(MEDIA_TYPE_JPEG))
                .build()

            client
            .newCall(
                Request.Builder()
                    .url(urlRepository.getWeiboShareUrl())
                    .post(requestBody)
                    .build()
            )
            .execute()
            .use { response ->
                if (response.isSuccessful) {
                    response.body?.let {
                        return@withContext moshiRepository.getCreatePostResponseAdapter().fromJson(it.string())
                    }
                }
            }
            // Without a parsed response the client itself is the result
            client
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Builds a PostUserRequest from the name, the device's current default locale as
     * Locale.toString (e.g. en_US) and the default time zone id, then posts it to the sign-up URL
     * with a facebook OAuthToken header. A non-2xx reply, a missing body or an exception gives
     * null.
     */
    @Suppress("IfNullToElvis")
    suspend fun signUpFacebook(
        accessToken: String,
        name: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.getPostUserRequestAdapter().toJson(postUserRequest)

                val requestBuilder = Request.Builder()
                    .addHeader("Authorization", "OAuthToken facebook:$accessToken")
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.getPostUserResponseAdapter().fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return@withContext null
        }

    /**
     * Sends the same body as signUpFacebook, with the two verify-credentials headers carrying
     * authorizationValue unchanged. Here name is the first parameter, unlike the other two sign-up
     * methods, so positional calls must follow this order.
     */
    @Suppress("IfNullToElvis")
    suspend fun signUpTwitter(
        name: String,
        authorizationValue: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.getPostUserRequestAdapter().toJson(postUserRequest)

                val requestBuilder = Request.Builder()
                    .addHeader(
                        "X-Auth-Service-Provider",
                        "http://twitter.com/"
                    )
                    .addHeader(
                        "X-Verify-Credentials-Authorization",
                        authorizationValue
                    )
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.getPostUserResponseAdapter().fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return@withContext null
        }

    /**
     * Same as signUpFacebook except that the OAuthToken header is marked weibo.
     */
    @Suppress("IfNullToElvis")
    suspend fun signUpWeibo(
        accessToken: String,
        name: String,
    ): PostUserResponse? =
        withContext(Dispatchers.IO) {
            val client = createOkHttpClient(30)
            try {
                val locale = Locale.getDefault().toString()
                val id = TimeZone.getDefault().id
                val postUserRequest = PostUserRequest(
                    name,
                    locale,
                    id
                )
                val json = moshiRepository.getPostUserRequestAdapter().toJson(postUserRequest)

                val requestBuilder = Request.Builder()
                    .addHeader("Authorization", "OAuthToken weibo:$accessToken")
                    .url(urlRepository.getSignUpUrl())

                client.newCall(
                    requestBuilder.post(json.toRequestBody(MEDIA_TYPE_JSON)).build()
                )
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            return@withContext response.body?.let {
                                moshiRepository.getPostUserResponseAdapter().fromJson(it.string())
                            }
                        }
                    }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return@withContext null
        }

    suspend fun getAccessTokenByCode(code: String): WeiboAccessToken? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(10)
        try {
            // Every form key, and every value except the code, comes from string resources, so
            // editing those resources changes the request. The client times out after 10 seconds.
            val body = FormBody.Builder()
                .add(context.getString(R.string.weibo_client_key), context.getString(R.string.weibo_client_value))
                .add(context.getString(R.string.weibo_client_secret_key), context.getString(R.string.weibo_client_secret_value))
                .add(context.getString(R.string.weibo_code_key), code)
                .add(context.getString(R.string.weibo_grant_type_key), context.getString(R.string.weibo_grant_type_value))
                .add(context.getString(R.string.weibo_redirect_uri_key), context.getString(R.string.weibo_redirect_uri_value))
                .build()
            val request = Request.Builder()
                .url(urlRepository.weiboAccessTokenUrl)
                .post(body)
                .build()
            client.newCall(request).execute().use {
                if (it.isSuccessful) {
                    val json = it.body?.string()
                    json?.let { str ->
                        moshiRepository.getWeiboAccessTokenAdapter().fromJson(str)
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * The token and uid are placed in the URL by UrlRepository, so this is a plain GET with a
     * 10-second timeout. Failures give null.
     */
    suspend fun getUserInfo(accessToken: String, uid: String): UserInfo? = withContext(Dispatchers.IO) {
        val client = createOkHttpClient(10)
        try {
            val request = Request.Builder()
                .url(urlRepository.getWeiboUserUrl(accessToken, uid))
                .build()
            client.newCall(request).execute().use {
                if (it.isSuccessful) {
                    val json = it.body?.string()
                    json?.let { str ->
                        moshiRepository.getUserInfoAdapter().fromJson(str)
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun listPlugin(): CommandsResponse? = withContext(Dispatchers.IO) {
        // canUseChangePlugin decides between listing plugins and listing applications. The reply
        // is returned in any state. There is no catch, so exceptions that getCommandsRequest does
        // not handle reach the caller.
        val commandsRequest = if (ThetaObject.canUseChangePlugin()) {
            CommandsRequest(CommandsNameOSC2.CAMERA_LIST_PLUGINS.value, null)
        } else {
            CommandsRequest(CommandsNameOSC2.CAMERA_LIST_APPLICATIONS.value, null)
        }
        getCommandsRequest(commandsRequest)
    }

    suspend fun setPlugin(plugins: PluginsObject): CommandsResponse? = withContext(Dispatchers.IO) {
        // Delegates to SetPluginCommand, built with this repository and invoked at once.
        SetPluginCommand(plugins, this@NetworkRepository)()
    }

    suspend fun bootPlugin(packageName: String): CommandsResponse? = withContext(Dispatchers.IO) {
        // Starts the named plugin through pluginControl with the boot action. The reply is
        // returned in any state, and only an exception gives null.
        val command = CommandsRequest(
            name = CommandsNameOSC2.CAMERA_PLUGIN_CONTROL.value,
            parameters = CameraPluginControl(
                action = "boot",
                plugin = packageName
            )
        )
        try {
            getCommandsRequest(command)
        } catch (ex: Exception) {
            Timber.e(ex)
            null
        }
    }

    suspend fun getPluginOrders(): CommandsResponse? = withContext(Dispatchers.IO) {
        // Returns the reply in any state. There is no catch here.
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_GET_PLUGIN_ORDERS.value, null)
        getCommandsRequest(commandsRequest)
    }

    suspend fun setPluginOrders(pluginOrders: List<String>): CommandsResponse? = withContext(Dispatchers.IO) {
        // Delegates to SetPluginOrdersCommand, built with the given package list and this
        // repository.
        SetPluginOrdersCommand(pluginOrders, this@NetworkRepository)()
    }

    suspend fun getPluginLicense(packageName: String): String? = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(
            CommandsNameOSC2.CAMERA_GET_PLUGIN_LICENSE.value,
            CameraGetPluginLicense(packageName)
        )

        try {
            // Returns the raw JSON text of the reply, not a parsed response.
            getPluginLicenseCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun uninstallPlugin(packageName: String): CommandsResponse? = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(
            CommandsNameOSC2.CAMERA_UNINSTALL_PLUGIN.value,
            CameraUninstallPlugin(packageName)
        )
        try {
            getCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun getReleaseCounts(): CommandsResponse? = withContext(Dispatchers.IO) {
        // Sent only when ThetaObject reports both a Wi-Fi connection and an OSC2 camera. Otherwise
        // null is returned without a request.
        if (!ThetaObject.isConnectedWifi() || !ThetaObject.isConnectedOSC2()) {
            return@withContext null
        }
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_GET_RELEASE_COUNTS.value, null)
        return@withContext try {
            getCommandsRequest(commandsRequest)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    suspend fun downloadFileThumb(url: String, projectionType: String): Bitmap? = withContext(Dispatchers.IO) {
        val client = createThetaHttpClient() ?: return@withContext null
        try {
            // OSC1 asks for the thumbnail through a getImage or getVideo command chosen by MIME
            // type. OSC2 appends ?type=thumb to the file URL and issues a GET.
            val request = if (ThetaObject.isConnectedOSC1()) {
                val requestBody = moshiRepository.getCommandsRequestAdapter()
                    .toJson(getOSC1Request(url, FileTypeOSC1.THUMB))
                Request.Builder()
                    .url(getUrl("/osc/commands/execute"))
                    .post(requestBody.toRequestBody(MEDIA_TYPE_JSON))
                    .build()
            } else {
                Request.Builder().url("$url?type=thumb").build()
            }
            client.newCall(request).execute().use { response ->
                val bytes = if (response.isSuccessful) response.body?.bytes() else null
                if (bytes == null) {
                    null
                } else if (PhotoUtil.getMimeType(url) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO &&
                    projectionType == ProjectionType.DUAL_FISHEYE.value
                ) {
                    ImageUtility.createCircleThumbForDualfish(bytes)
                } else {
                    ImageUtility.createCircleThumb(bytes)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    // Fetches a file over HTTP and streams it to local storage while reporting progress.
    // An unsuccessful response is mapped to a busy or disconnected error, a failure while
    // requesting or saving to a full-storage or save error.
    suspend fun downloadFile(url: String): Flow<DownloadResult> = flow {

        // When no camera client can be built, the flow completes without emitting anything.
        createThetaHttpClient()?.let { client ->
            try {
                val request = if (ThetaObject.isConnectedOSC1()) {
                    val requestBody =
                        moshiRepository.getCommandsRequestAdapter().toJson(
                            getOSC1Request(url, FileTypeOSC1.FULL),
                        )

                    Request.Builder()
                        .url(getUrl("/osc/commands/execute"))
                        .post(requestBody.toRequestBody(MEDIA_TYPE_JSON))
                        .build()
                } else {
                    Request.Builder()
                        .url(url)
                        .build()
                }

                client.newCall(request)
                    .execute()
                    .use { response ->
                        if (response.isSuccessful) {
                            response.body?.apply {
                                byteStream().use { inputStream ->
                                    val total = contentLength()
                                    var downloaded = 0L
                                    // The body is written to the app-private file temp, and
                                    // MODE_PRIVATE truncates that file on each download.
                                    context.openFileOutput("temp", Context.MODE_PRIVATE).use { output ->
                                        val data = ByteArray(8192)
                                        var count = 0
                                        while (inputStream.read(data).also { count = it } >= 0) {
                                            output.write(data, 0, count)
                                            downloaded += count
                                            // Progress is a percentage of the reported content
                                            // length, emitted once per read chunk. Example: 4096
                                            // of 16384 bytes gives 25.0.
                                            val progress = downloaded * 100F / total
                                            emit(DownloadResult.Progress(progress))
                                        }
                                    }
                                    // Success carries the reported total length.
                                    emit(DownloadResult.Success(total))
                                }
                            }
                        } else {
                            // An error status emits an error only when the body parses to an error
                            // object. A missing body or error field ends the flow with no
                            // emission. A parse exception goes to the catch and emits FAIL_SAVE.
                            response.body?.apply {
                                val error = if (ThetaObject.isConnectedOSC1()) {
                                    moshiRepository.getCommandsResponseOSC1Adapter().fromJson(string())?.error
                                } else {
                                    moshiRepository.getCommandsResponseAdapter().fromJson(string())?.error
                                }
                                error?.apply {
                                    val err = Errors.getFromValue(code)
                                    // Example: SERVICE_UNAVAILABLE maps to DEVICE_BUSY. Any other
                                    // code, including one Errors.getFromValue does not recognise,
                                    // maps to DISCONNECTED.
                                    val dErr = when (err) {
                                        Errors.DISABLE_COMMAND,
                                        Errors.SERVICE_UNAVAILABLE,
                                        -> DownloadErrors.DEVICE_BUSY
                                        else -> DownloadErrors.DISCONNECTED
                                    }
                                    emit(DownloadResult.Error(dErr))
                                }
                            }
                        }
                    }
            } catch (ex: Exception) {
                Timber.e(ex)
                // Full storage is detected only from the exception message. Every other failure
                // becomes FAIL_SAVE.
                val dErr = if (ex.message?.contains("No space left on device") == true) {
                    DownloadErrors.STORE_FULL
                } else {
                    DownloadErrors.FAIL_SAVE
                }
                emit(DownloadResult.Error(dErr))
            }
        }
    }

    /**
     * Starting session
     */
    suspend fun startSession(): CommandsResponseOSC1? {
        // Returns the raw OSC1 reply without the getCommandsRequest mapping, so all its results
        // stay available to the caller. Exceptions give null.
        return withContext(Dispatchers.IO) {
            try {
                getCommandsRequestOSC1(
                    CommandsRequest(
                        CommandsNameOSC1.CAMERA_START_SESSION.value,
                        CameraStartSession()
                    )
                )
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Download file for Firmware
     * return
     *     Flow<DownloadResult>
     */
    suspend fun downloadFile(
        url: String,
        fileName: String,
    ): Flow<DownloadResult> =
        flow {
            // Writes to the given app-private file name using the firmware client. A non-2xx reply
            // emits DEVICE_BUSY and ends the flow. Any exception emits a plain Error().
            val client: OkHttpClient = createFirmwareOkHttpClient()
            try {
                val request: Request =
                    Request
                        .Builder()
                        .url(url)
                        .build()
                client.newCall(request).execute().use { response: Response ->
                    if (!response.isSuccessful) {
                        emit(DownloadResult.Error(DownloadErrors.DEVICE_BUSY))
                        return@flow
                    }
                    response.body?.let { responseBody ->
                        responseBody.byteStream().use { input ->
                            val total = responseBody.contentLength().toInt()
                            var downloaded = 0L
                            context
                                .openFileOutput(fileName, Context.MODE_PRIVATE)
                                .use { output ->
                                    val byteArray = ByteArray(8192)
                                    var readSize = input.read(byteArray)
                                    while (readSize >= 0) {
                                        output.write(byteArray, 0, readSize)
                                        downloaded += readSize
                                        val progress =
                                            downloaded.toFloat() * 100f / total.toFloat()
                                        emit(DownloadResult.Progress(progress))
                                        readSize = input.read(byteArray)
                                    }
                                }
                            // A null body emits neither progress nor Success.
                            emit(DownloadResult.Success())
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                emit(DownloadResult.Error())
            }
        }

    // Uploads a firmware or GPS assist file to the camera, emitting progress and the result.
    suspend fun writeFile(fileName: String, isAgps: Boolean): Flow<DownloadResult> = flow {
        // openFileOutput writes into context.filesDir, so this reads the same file that
        // downloadFile(url, fileName) stored. A successful upload deletes it.
        val file = File(context.filesDir, fileName)
        val length = file.length()
        val timeWrite = TimeUnit.SECONDS.toMillis(15)
        // For a GPS assist upload, the part header also carries
        // sharedRepository.loadDateTimeAgps() with a literal 0 after it. Otherwise the part is
        // named firmware.
        val firstType = if (isAgps) {
            "Content-Disposition: form-data; name=\"gpsAssistNowOffline\"; dateTimeZone=\"" +
                "${sharedRepository.loadDateTimeAgps()}0\"; filename=\"$fileName\"\r\n"
        } else {
            "Content-Disposition: form-data; name=\"firmware\"; filename=\"$fileName\"\r\n"
        }
        val secondType = "Content-Type: application/octet-stream\r\n"
        val thirdType = "Content-Transfer-Encoding: binary\r\n\r\n"
        val header: String
        val contentType: String

        // SC2 and SC2B models upload in a single attempt, with a UUID boundary and no Digest
        // authentication. Other models get up to two attempts, where a 401 adds a Digest header.
        if (ThetaObject.isSC2() || ThetaObject.isSC2B()) {
            val boundary = UUID.randomUUID().toString()
            contentType = "multipart/form-data; boundary=$boundary"
            header = "--$boundary\r\n$firstType$secondType$thirdType"
            val footer = "\r\n--$boundary--\r\n"

            val headerByte = header.toByteArray(Charsets.UTF_8)
            val footerByte = footer.toByteArray(Charsets.UTF_8)

            try {
                val httpUrlConnection = createHttpURLConnection(getUrl("/_writeFile"))
                if (httpUrlConnection != null) {
                    httpUrlConnection.instanceFollowRedirects = false
                    httpUrlConnection.doOutput = true
                    httpUrlConnection.useCaches = false
                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive")
                    httpUrlConnection.setRequestProperty("Content-type", contentType)
                    // Fixed-length streaming needs the exact byte count up front: header bytes
                    // plus file length plus footer bytes. Example: 150 + 1000000 + 44 = 1000194.
                    // HttpURLConnection fails the request when a different number of bytes is
                    // written.
                    httpUrlConnection.setFixedLengthStreamingMode(headerByte.size + length + footerByte.size)

                    DataOutputStream(httpUrlConnection.outputStream).use { request ->
                        request.writeBytes(header)

                        var writeTotal = 0
                        FileInputStream(file).use { fis ->
                            var bufferSize = fis.available().coerceAtMost(BUFFER_SIZE)
                            val buffer = ByteArray(bufferSize)
                            var bytesRead = fis.read(buffer, 0, bufferSize)
                            while (bytesRead > 0) {
                                request.write(buffer, 0, bufferSize)
                                bufferSize = fis.available().coerceAtMost(BUFFER_SIZE)
                                writeTotal += bytesRead
                                // Example: 3072 bytes written of a 30720-byte file gives 10.0.
                                val percent = writeTotal * 100.0F / length
                                emit(DownloadResult.Progress(percent))
                                bytesRead = fis.read(buffer, 0, bufferSize)
                            }

                            request.writeBytes(footer)
                        }
                    }

                    Timber.d(httpUrlConnection.responseCode.toString())
                    // Only HTTP 200 counts as success, and the local file is deleted before
                    // Success is emitted.
                    if (httpUrlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        file.delete()
                        emit(DownloadResult.Success())
                        return@flow
                    }

                    // Any other status reads the error body. NO_FREE_SPACE becomes STORE_FULL, and
                    // everything else becomes a plain Error().
                    val stream = httpUrlConnection.errorStream
                    InputStreamReader(stream, Charsets.UTF_8).use { inputStream ->
                        val errorResponse = moshiRepository.getCommandsResponseAdapter()
                            .fromJson(inputStream.readText())
                        if (errorResponse?.error != null &&
                            Errors.getFromValue(errorResponse.error!!.code) == Errors.NO_FREE_SPACE
                        ) {
                            emit(DownloadResult.Error(DownloadErrors.STORE_FULL))
                        } else {
                            emit(DownloadResult.Error())
                        }
                    }
                    return@flow
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // Reached when no connection could be created or an exception was thrown.
            emit(DownloadResult.Error())
        } else {
            getInfoAsync()

            // The boundary here comes from generateBoundary rather than a UUID, and the footer
            // ends with an extra blank line.
            val boundary = generateBoundary()
            contentType = "multipart/form-data; boundary=$boundary"
            header = "--$boundary\r\n" +
                    "$firstType$secondType$thirdType"
            val footer = "\r\n--$boundary--\r\n\r\n"

            val headerByte = header.toByteArray(Charsets.UTF_8)
            val footerByte = footer.toByteArray(Charsets.UTF_8)

            // Null on the first attempt. After a 401 it holds the Digest header for the retry.
            var authorization: String? = null
            var i = 1
            while (i < 3) {
                try {
                    val url = getUrl("/_writeFile")
                    // A missing connection uses up an attempt and moves on to the next.
                    val httpUrlConnection = createHttpURLConnection(url).also { it ?: i++ } ?: continue
                    httpUrlConnection.instanceFollowRedirects = false
                    httpUrlConnection.doOutput = true
                    httpUrlConnection.useCaches = false
                    if (authorization != null) {
                        httpUrlConnection.setRequestProperty("Authorization", authorization)
                    }
                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive")
                    httpUrlConnection.setRequestProperty("Content-type", contentType)
                    httpUrlConnection.setFixedLengthStreamingMode(headerByte.size + length + footerByte.size)

                    DataOutputStream(httpUrlConnection.outputStream).use { request ->
                        request.writeBytes(header)

                        FileInputStream(file).use { fis ->
                            val bufferSize = 1024 * 8
                            val buffer = ByteArray(bufferSize)
                            var writeTotal = 0
                            var bytesRead = -1
                            // Writes exactly the bytes read each time, so the total written equals
                            // the file length declared in the fixed-length count.
                            while (fis.read(buffer).also { bytesRead = it } >= 0) {
                                request.write(buffer, 0, bytesRead)
                                writeTotal += bytesRead
                                val percent = writeTotal * 100.0F / length
                                emit(DownloadResult.Progress(percent))
                            }
                        }

                        request.writeBytes(footer)
                    }

                    val responseCode: Int = httpUrlConnection.responseCode
                    when (responseCode) {
                        HttpURLConnection.HTTP_OK -> {
                            httpUrlConnection.errorStream
                            file.delete()
                            emit(DownloadResult.Success())
                            return@flow
                        }

                        // Builds the Digest header for POST /_writeFile from the challenge and
                        // uses up an attempt. A second 401 ends the loop, and the method emits
                        // Error().
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            val authenticate: String =
                                httpUrlConnection.getHeaderField("WWW-Authenticate")
                            authorization = makeDigest(authenticate, "POST", "/_writeFile")
                            i++
                        }

                        else -> {
                            // Any status other than 200 or 401 ends the upload at once, after
                            // mapping NO_FREE_SPACE to STORE_FULL and anything else to a plain
                            // Error().
                            val stream = httpUrlConnection.errorStream
                            InputStreamReader(stream, Charsets.UTF_8).use { inputStream ->
                                val errorResponse = moshiRepository.getCommandsResponseAdapter()
                                    .fromJson(inputStream.readText())
                                if (errorResponse?.error != null &&
                                    Errors.getFromValue(errorResponse.error!!.code) == Errors.NO_FREE_SPACE
                                ) {
                                    emit(DownloadResult.Error(DownloadErrors.STORE_FULL))
                                } else {
                                    emit(DownloadResult.Error())
                                }
                            }
                            return@flow
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    // An exception also uses up an attempt, so two exceptions lead to the final
                    // Error().
                    i++
                }
            }
            emit(DownloadResult.Error())
        }
    }

    /**
     * Chooses getImage when PhotoUtil classifies the path as an image and getVideo for everything
     * else, passing the requested FULL or THUMB type.
     */
    private fun getOSC1Request(filePath: String, fileType: FileTypeOSC1): CommandsRequest {
        return if (PhotoUtil.getMimeType(filePath) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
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

    /**
     * Builds camera URLs as the protocol string resource, then the camera address for the current
     * host, then the path. The host is read on every call, so each request follows ThetaObject's
     * current host.
     */
    private fun getUrl(url: String): URL =
        URL("${context.getString(R.string.text_server_protocol)}${UrlRepository.cameraAddress(ThetaObject.getHostAddress())}$url")

    /**
     * The general client for outside servers. timeout is passed straight to FlipperInitializer,
     * with 15 as the default.
     */
    private fun createOkHttpClient(timeout: Long = 15L): OkHttpClient {
        return FlipperInitializer.getOkHttpClient(timeout)
    }

    private fun createFirmwareOkHttpClient(): OkHttpClient {
        return FlipperInitializer.getFirmwareOkHttpClient()
    }

    /**
     * Devices matching DeviceUtil.isGalaxyDevice() at Android P or below get a client with no
     * socket factory. Other devices need WifiRepository's socket factory and get null without one.
     * Callers then return null, or emit nothing in downloadFile. Both paths pass the stored CL
     * username and password.
     */
    private fun createThetaHttpClient(readTimeout: Long = 15L): OkHttpClient? {
        return if (DeviceUtil.isGalaxyDevice() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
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

    /**
     * Uses the same device split as createThetaHttpClient. Matching devices open through
     * url.openConnection(). Others open through WifiRepository's network and get null without one.
     * The timeout is in milliseconds and applies to both connect and read.
     */
    private fun createHttpURLConnection(url: URL, timeout: Int = TIMEOUT_15_SEC): HttpURLConnection? {
        return if (DeviceUtil.isGalaxyDevice() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = timeout
                readTimeout = timeout
            }
        } else {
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

        // Splits the challenge on commas, then each part on its first =, and strips the quotes.
        // Keys keep surrounding text, e.g. "Digest realm" or " nonce", which is why the loop below
        // matches keys by substring. A quoted value that contains a comma is cut at that comma.
        val params = linkedMapOf<String, String>()
        auth.split(",").forEach {
            val pair = it.split("=", limit = 2).toTypedArray()
            if (pair.size == 2) params[pair[0]] = pair[1].removeSurrounding("\"")
        }

        var realm: String? = null
        var nonce: String? = null
        var qop: String? = null
        for ((key, value) in params) {
            when {
                key.indexOf("realm") != -1 -> realm = value
                key.indexOf("nonce") != -1 -> nonce = value
                key.indexOf("qop") != -1 -> qop = value
            }
        }
        // If realm, nonce or qop is missing, no header is built and null is returned.
        if (realm.isNullOrEmpty() || nonce.isNullOrEmpty() || qop.isNullOrEmpty()) return null

        val id = sharedRepository.loadCLUsername()
        val pw = sharedRepository.loadCLPassword()
        val cnonce = makeCnonce()
        // HA1 is MD5(user:realm:password) and HA2 is MD5(method:uri). The response is
        // MD5(HA1:nonce:00000001:cnonce:qop:HA2), and the nonce count is fixed at 00000001 in both
        // the hash and the header.
        val ha1 = md5("$id:$realm:$pw")
        val ha2 = md5("$method:$url")

        val response = md5("$ha1:$nonce:00000001:$cnonce:$qop:$ha2")

        return "Digest username=\"$id\", realm=\"$realm\", uri=\"$url\", nonce=\"$nonce\", nc=00000001, qop=\"$qop\", cnonce=\"$cnonce\", response=\"$response\""
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte, e.g. byte 0x0a becomes 0a, giving 32
     * characters.
     */
    private fun md5(data: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Packs the 128 bits of a random UUID into 16 bytes and Base64-encodes them without line
     * breaks, giving a 24-character value that includes padding.
     */
    private fun makeCnonce(): String {

        val id = UUID.randomUUID()
        val buffer = ByteBuffer.allocate(BYTE_SIZE_128)

        buffer.asLongBuffer().put(longArrayOf(id.mostSignificantBits, id.leastSignificantBits))
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    /**
     * Joins 32 random Ints written in hex, each 1 to 9 characters with a minus sign for negatives,
     * and keeps the first 70 characters.
     */
    private fun generateBoundary(): String {
        return buildString {
            repeat(32) {
                append(Random.nextInt().toString(16))
            }
        }.take(70)
    }

    companion object {
        private const val OPEN_SOURCE_LICENSES =
            "/legal-information/open-source-licenses"

        private const val OPEN_PLUGIN_PAGE = "/plugin"

        /**
         * Paths used by getInfoAsync and getStateAsync.
         */
        private const val INFO = "/osc/info"
        private const val STATE = "/osc/state"

        private val MEDIA_TYPE_JSON =
            "application/json; charset=utf-8".toMediaType()

        private val MEDIA_TYPE_JPEG =
            "image/jpeg".toMediaType()

        /**
         * Upper bound on the chunk size in the SC2 and SC2B upload loop.
         */
        private const val BUFFER_SIZE = 3072

        private const val ACCEPT = "Accept"
        private const val AUTHORIZATION = "Authorization"
        private const val COMMANDS = "/osc/commands/execute"
        private const val CONTENT_JSON = "application/json"
        private const val CONTENT_JSON_UTF8 = "application/json; charset=utf-8"
        private const val CONTENT_LENGTH = "Content-Length"
        private const val CONTENT_TYPE = "Content-type"
        private const val DOWNLOAD_FILE = "/files/(.*)/(.*)/(.*)"
        private const val FINISH_PLUGIN = "/finishPlugin"
        private const val INSTALL_PLUGIN = "/installPlugin"
        private const val POST = "POST"
        private const val STATUS = "/osc/commands/status"
        private const val SUPPORTED_APIS = "/supportedApis"
        private const val WRITE_FILE = "/_writeFile"
        private const val WWW_AUTHENTICATE = "WWW-Authenticate"

        /**
         * In milliseconds. This is createHttpURLConnection's default connect and read timeout.
         */
        private const val TIMEOUT_15_SEC = 15000

        /**
         * 16 bytes hold the two 64-bit halves of a UUID in makeCnonce.
         */
        private const val BYTE_SIZE_128 = 16
    }
}
