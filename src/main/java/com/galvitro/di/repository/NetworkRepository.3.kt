package com.galvitro.di.repository

import com.galvitro.common.results.NetworkResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.StatusRequest
import com.galvitro.thetalibrary.http.request.commands.CameraGetOptions
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.AccessPointsObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Mode
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.State
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

@Singleton
class NetworkRepository @Inject constructor(
    private val moshiRepository: MoshiRepository
) {
    ////////////////////////////////////////////////////////////
    //   Private Property  private Property
    ////////////////////////////////////////////////////////////

    companion object {
        /**
         * Every request body is sent as UTF-8 JSON.
         */
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    }

    ////////////////////////////////////////////////////////////
    //   Public Method  public method
    ////////////////////////////////////////////////////////////

    suspend fun getStatusAsync(id: String): CommandsResponse? = withContext(Dispatchers.IO) {
        // createThetaHttpClient may return null, and then the request is skipped and null is
        // returned.
        createThetaHttpClient()?.let { client ->
            try {
                // The request shape depends on the protocol: OSC2 sends only the command id, while
                // OSC1 also needs the session.
                val statusRequest = if (ThetaObject.isOSC2()) {
                    StatusRequest(id)
                } else {
                    // OSC1 status requests must carry the session id. The !! throws when no
                    // session is open, and the catch below turns that into a null result.
                    StatusRequest(id, ThetaObject.sessionId!!.sessionId)
                }
                val request = Request.Builder()
                    .url(getUrl("/osc/commands/status"))
                    .post(moshiRepository.getStatusRequestAdapter().toJson(statusRequest).toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                // use closes the response on every path, including the early returns inside it.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        response.body?.let { body ->
                            val commandsResponse = moshiRepository.getCommandsResponseAdapter().fromJson(body.string())
                            // OSC1 cameras report the file location as fileUri only
                            if (ThetaObject.isConnectedOSC1()) {
                                // The common response adapter is shared by both protocol versions,
                                // so for OSC1 fileUri is copied into fileUrl. Callers can then
                                // read fileUrl whichever version is connected.
                                commandsResponse?.results?.fileUrl = commandsResponse?.results?.fileUri
                            }
                            return@withContext commandsResponse
                        }
                    } else {
                        // An error response body is still parsed and returned, so callers can read
                        // the camera's error details instead of getting null.
                        response.body?.let { body ->
                            return@withContext moshiRepository.getCommandsResponseAdapter().fromJson(body.string())
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // Reached when no HTTP client could be created, when the body is empty, or after an
        // exception. Callers cannot tell these cases apart.
        return@withContext null
    }

    suspend fun takePictureAsync() = withContext(Dispatchers.IO) {
        // OSC1 commands carry the session object, and OSC2 commands carry no parameters.
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(CommandsNameOSC1.CAMERA_TAKE_PICTURE.value, ThetaObject.sessionId)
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

    suspend fun startCaptureAsync(mode: Mode) = withContext(Dispatchers.IO) {
        return@withContext startCaptureAsync2(mode, this@NetworkRepository)
    }

    /**
     * Unlike takePictureAsync, this has no catch, so exceptions from getCommandsRequest reach the
     * caller.
     */
    suspend fun stopCaptureAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(CommandsNameOSC1.CAMERA_STOP_CAPTURE.value, ThetaObject.sessionId)
        } else {
            CommandsRequest(CommandsNameOSC2.CAMERA_STOP_CAPTURE.value, null)
        }
        return@withContext getCommandsRequest(commandsRequest)
    }

    /**
     * Access point listing is sent only as an OSC2 command, whatever protocol is connected.
     */
    suspend fun listAccessPointsAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_LIST_ACCESS_POINTS.value, null)
        return@withContext getCommandsRequest(commandsRequest)
    }

    suspend fun setAccessPointAsync(accessPoints: AccessPointsObject) = withContext(Dispatchers.IO) {
        return@withContext setAccessPointAsync2(accessPoints, this@NetworkRepository)
    }

    suspend fun deleteAccessPointAsync(accessPoints: AccessPointsObject) = withContext(Dispatchers.IO) {
        return@withContext deleteAccessPointAsync2(accessPoints, this@NetworkRepository)
    }

    suspend fun stopSelfTimerAsync() = withContext(Dispatchers.IO) {
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_STOP_SELF_TIMER.value, null)
        return@withContext getCommandsRequest(commandsRequest)
    }

    suspend fun setOptionsAsync(options: Options): NetworkResult = withContext(Dispatchers.IO) {
        return@withContext setOptionsAsync2(options, this@NetworkRepository)
    }

    suspend fun getOptionsAsync(objectList: List<OptionsName>): NetworkResult = withContext(Dispatchers.IO) {
        return@withContext getOptionsAsync2(objectList, this@NetworkRepository)
    }

    suspend fun getCaptureModeAsync(): CaptureMode? = withContext(Dispatchers.IO) {
        val commandsRequest = if (ThetaObject.isOSC1()) {
            // Unlike the OSC2 branch, this !! sits outside the try, so a missing session throws to
            // the caller instead of returning null.
            val cameraGetOptions = CameraGetOptions(
                listOf(OptionsName.CAPTURE_MODE.getValueOSC1()),
                ThetaObject.sessionId!!.sessionId
            )
            CommandsRequest(CommandsNameOSC1.CAMERA_GET_OPTIONS.value, cameraGetOptions)
        } else {
            val cameraGetOptions = CameraGetOptions(listOf(OptionsName.CAPTURE_MODE.getValueOSC2()), null)
            CommandsRequest(CommandsNameOSC2.CAMERA_GET_OPTIONS.value, cameraGetOptions)
        }

        try {
            val response = getCommandsRequest(commandsRequest)
            // Results are read only when the state equals State.DONE; any other state yields null.
            if (response?.state == State.DONE.value) {
                return@withContext response.results?.options?.captureMode?.let {
                    // An unrecognised capture mode value maps to whatever CaptureMode.getFromValue
                    // returns for it.
                    return@let CaptureMode.getFromValue(it)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return@withContext null
    }

    suspend fun getMySettingAsync(captureMode: CaptureMode) = withContext(Dispatchers.IO) {
        return@withContext getMySettingAsync2(captureMode, this@NetworkRepository)
    }

    suspend fun setMySettingAsync(captureMode: CaptureMode, options: Options) = withContext(Dispatchers.IO) {
        return@withContext setMySettingAsync2(captureMode, options, this@NetworkRepository)
    }

    suspend fun deleteMySettingAsync(captureMode: CaptureMode) = withContext(Dispatchers.IO) {
        return@withContext deleteMySettingAsync2(captureMode, this@NetworkRepository)
    }

}
