package com.galvitro.di.repository

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.EntriesObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.ResultsObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.State
import java.io.IOException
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

    companion object {
        /**
         * One shared JSON media type with an explicit UTF-8 charset is used for every command body
         * sent by this repository.
         */
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    }

    internal suspend fun getCommandsRequest(
        commandsRequest: CommandsRequest
    ): CommandsResponse? {
        // An OSC1 camera's response is rebuilt into a fresh CommandsResponse, while an OSC2
        // response is returned as parsed. A null from the request stays null.
        return if (ThetaObject.isConnectedOSC1()) {
            getCommandsRequestOSC1(commandsRequest)?.let {
                if (it.state == State.DONE.value) {
                    // A DONE response is rebuilt by content: options take priority over entries,
                    // and if neither is present the results are dropped to null.
                    if (it.results?.options != null) {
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
                                    colorTemperature = it.results?.options?._colorTemperature,
                                    exposureCompensation = it.results?.options
                                        ?.exposureCompensation,
                                    fileFormat = it.results?.options?.fileFormat,
                                    exposureDelay = it.results?.options?.exposureDelay,
                                    latestEnabledExposureDelayTime = it.results?.options?._latestEnabledExposureDelayTime,
                                    captureInterval = it.results?.options?._captureInterval,
                                    captureNumber = it.results?.options?._captureNumber,
                                    sleepDelay = it.results?.options?.sleepDelay,
                                    offDelay = it.results?.options?.offDelay,
                                    totalSpace = it.results?.options?.totalSpace,
                                    remainingSpace = it.results?.options?.remainingSpace,
                                    remainingPictures = it.results?.options?.remainingPictures,
                                    remainingVideos = it.results?.options?._remainingVideos,
                                    gpsInfo = it.results?.options?.gpsInfo,
                                    dateTimeZone = it.results?.options?.dateTimeZone,
                                    hdr = it.results?.options?.hdr,
                                    exposureBracket = it.results?.options?.exposureBracket,
                                    gyro = it.results?.options?.gyro,
                                    gps = it.results?.options?.gps,
                                    imageStabilization = it.results?.options?.imageStabilization,
                                    shutterVolume = it.results?.options?._shutterVolume,
                                    _ssid = it.results?.options?._ssid,
                                    wifiPassword = it.results?.options?.wifiPassword,
                                    clientVersion = it.results?.options?.clientVersion,
                                    filter = it.results?.options?._filter,
                                    compositeShootingTime = it.results?.options?._compositeShootingTime,
                                    compositeShootingOutputInterval = it.results?.options?._compositeShootingOutputInterval,
                                    autoBracket = it.results?.options?._autoBracket,

                                    )
                            ), error = it.error
                        )

                    } else if (it.results?.entries != null) {
                        CommandsResponse(
                            name = it.name,
                            state = it.state,
                            id = it.id,
                            progress = it.progress,
                            results = ResultsObject(
                                entries = it.results?.entries?.map { entry ->
                                    EntriesObject(
                                        name = entry.name,
                                        uri = entry.uri,
                                        size = entry.size,
                                        dateTimeZone = entry.dateTimeZone,
                                        dateTime = entry.dateTime?.let {
                                            // The date string from the camera is converted here;
                                            // entries without a date keep a null dateTime.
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
    
    private suspend fun getCommandsRequestOSC2(commandsRequest: CommandsRequest): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            // A null client ends the call with null before any request is built.
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json =
                    if (commandsRequest.parameters == null) {
                        // With no parameters, the adapter is switched to serializeNulls so the
                        // null parameters field is still written into the body instead of being
                        // dropped.
                        moshiRepository.commandsRequestAdapter.serializeNulls().toJson(commandsRequest)
                    } else {
                        // When parameters are present, null fields are left out of the JSON as
                        // usual.
                        moshiRepository.commandsRequestAdapter.toJson(commandsRequest)
                    }
                val request: Request = Request.Builder()
                    .url(getUrl(url = "/osc/commands/execute"))
                    .post(json.toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                // use closes the response on every path, including the early returns from inside
                // the lambda.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // A successful response with no body falls through and the function
                        // returns null.
                        response.body?.let {
                            return@withContext moshiRepository
                                .commandsResponseAdapter.fromJson(it.string())
                        }
                    } else {
                        // エラー時もレスポンスボディをJSONとして解析する
                        response.body?.let {
                            return@withContext moshiRepository
                                .commandsResponseAdapter.fromJson(it.string())
                        }
                    }
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
            // Reached when the client call fails, the body is missing, or the body cannot be read.
            null
        }
    }

    
    /**
     * Returns the raw response body without parsing it. A failed HTTP status, a missing body, or
     * an I/O error all give null; unlike the OSC2 path, error bodies are not returned.
     */
    internal suspend fun getPluginLicenseCommandsRequest(
        commandsRequest: CommandsRequest
    ): String? {
        // Blocking OkHttp execute calls run on the IO dispatcher so callers on the main dispatcher
        // are not blocked.
        return withContext(Dispatchers.IO) {
            val client = createThetaHttpClient() ?: return@withContext null
            try {
                val json =
                    if (commandsRequest.parameters == null) {
                        // Same rule as the OSC2 path: a request without parameters is serialized
                        // with nulls kept so the parameters key is still sent.
                        moshiRepository.commandsRequestAdapter.serializeNulls().toJson(commandsRequest)
                    } else {
                        moshiRepository.commandsRequestAdapter.toJson(commandsRequest)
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
}
