package com.galvitro.di.repository

import android.content.Context
import com.galvitro.common.results.DownloadResult
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraStartSession
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.response.CommandsResponseOSC1
import com.galvitro.thetalibrary.values.DownloadErrors
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

@Singleton
class NetworkRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * Starting session
     */
    suspend fun startSession(): CommandsResponseOSC1? {
        // The request blocks, so it runs on the IO dispatcher.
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
                // A null result means the session failed; the cause is only logged.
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
            val client: OkHttpClient = createFirmwareOkHttpClient()
            try {
                val request: Request =
                    Request
                        .Builder()
                        .url(url)
                        .build()
                // use closes the response on every path, including the early return below and any
                // thrown exception.
                client.newCall(request).execute().use { response: Response ->
                    if (!response.isSuccessful) {
                        // Every non-2xx status is reported as DEVICE_BUSY, whatever the real cause
                        // was.
                        emit(DownloadResult.Error(DownloadErrors.DEVICE_BUSY))
                        return@flow
                    }
                    // If the body is null, nothing is emitted and the flow completes without any
                    // Success or Error.
                    response.body?.let { responseBody ->
                        responseBody.byteStream().use { input ->
                            val total = responseBody.contentLength().toInt()
                            var downloaded = 0L
                            // MODE_PRIVATE truncates any existing file with this name, so a retry
                            // starts from scratch.
                            context
                                .openFileOutput(fileName, Context.MODE_PRIVATE)
                                .use { output ->
                                    val byteArray = ByteArray(8192)
                                    var readSize = input.read(byteArray)
                                    // read returns -1 only at end of stream, and a zero-length
                                    // read keeps looping.
                                    while (readSize >= 0) {
                                        output.write(byteArray, 0, readSize)
                                        downloaded += readSize
                                        val progress =
                                            downloaded.toFloat() * 100f / total.toFloat()
                                        emit(DownloadResult.Progress(progress))
                                        readSize = input.read(byteArray)
                                    }
                                }
                            // This is emitted only after the output file has been closed, so the
                            // file is complete by then.
                            emit(DownloadResult.Success())
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                // Any failure, even mid-write, ends with a generic Error, possibly after some
                // Progress values and with a partial file left behind.
                emit(DownloadResult.Error())
            }
        }
}
