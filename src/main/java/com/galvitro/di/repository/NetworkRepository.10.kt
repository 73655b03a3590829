package com.galvitro.di.repository

import android.content.Context
import com.galvitro.common.results.DownloadResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.FileTypeOSC1
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

@Singleton
class NetworkRepository
@Inject
constructor(
    @ApplicationContext private val context: Context,
    private val moshiRepository: MoshiRepository
) {

    companion object {
        private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    }

    // Fetches a file over HTTP and streams it to local storage while reporting progress.
    // An unsuccessful response is mapped to a busy or disconnected error, a failure while
    // requesting or saving to a full-storage or save error.
    suspend fun downloadFile(url: String): Flow<DownloadResult> = flow {

        // When no client can be created, the flow completes without emitting anything.
        createThetaHttpClient()?.let { client ->
            try {
                // OSC1 devices are asked for the file through a POST to the commands endpoint with
                // a JSON body. Other devices get a plain GET on the given URL.
                val request = if (ThetaObject.isConnectedOSC1) {
                    val requestBody =
                        moshiRepository.commandsRequestAdapter.toJson(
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
                                    // Every download is written to the same private file "temp".
                                    // MODE_PRIVATE replaces the previous contents.
                                    context.openFileOutput("temp", Context.MODE_PRIVATE).use { output ->
                                        val data = ByteArray(8192)
                                        var count = 0
                                        // read returns -1 at end of stream, which ends the loop. A
                                        // read of 0 bytes loops again without adding to the count.
                                        while (inputStream.read(data).also { count = it } >= 0) {
                                            output.write(data, 0, count)
                                            downloaded += count
                                            // Progress is a percentage of the reported length. For
                                            // example, 4096 of 16384 bytes gives 25.0.
                                            val progress = downloaded * 100F / total
                                            emit(DownloadResult.Progress(progress))
                                        }
                                    }
                                    // Success carries the reported content length, not the counted
                                    // bytes.
                                    emit(DownloadResult.Success(total))
                                }
                            }
                        } else {
                            response.body?.apply {
                                val error = if (ThetaObject.isConnectedOSC1) {
                                    // string() consumes the body, so only one branch reads it. The
                                    // adapter must match the protocol the device speaks.
                                    moshiRepository.commandsResponseOSC1Adapter.fromJson(string())?.error
                                } else {
                                    moshiRepository.commandsResponseAdapter.fromJson(string())?.error
                                }
                                // When the body has no error object, nothing is emitted.
                                error?.apply {
                                    val err = Errors.getFromValue(code)
                                    // Only DISABLE_COMMAND and SERVICE_UNAVAILABLE count as busy.
                                    // Every other code, including unknown ones, is reported as
                                    // disconnected.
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
                // The storage-full case is recognised only by the exception message text, so any
                // other I/O or parse failure becomes FAIL_SAVE.
                val dErr = if (ex.message?.contains("No space left on device") == true) {
                    DownloadErrors.STORE_FULL
                } else {
                    DownloadErrors.FAIL_SAVE
                }
                emit(DownloadResult.Error(dErr))
            }
        }
    }

}
