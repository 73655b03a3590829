package com.galvitro.di.repository

import android.content.Context
import com.galvitro.common.results.DownloadResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.Errors
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlin.io.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

@Singleton
class NetworkRepository(
    private val context: Context,
    private val moshiRepository: MoshiRepository,
    private val sharedRepository: SharedRepository
) {
    // Uploads a firmware or GPS assist file to the camera, emitting progress and the result.
    suspend fun writeFile(fileName: String, isAgps: Boolean): Flow<DownloadResult> = flow {
        val file = File(context.filesDir, fileName)
        val length = file.length()
        val timeWrite = TimeUnit.SECONDS.toMillis(15)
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

        // These models take a plain multipart upload without digest authentication or a preceding
        // info call.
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
                    // Fixed-length mode requires the exact byte count up front; header, file and
                    // footer must add up to this or the write fails. Example: 200-byte header,
                    // 10000-byte file, 44-byte footer gives 10244.
                    httpUrlConnection.setFixedLengthStreamingMode(headerByte.size + length + footerByte.size)

                    DataOutputStream(httpUrlConnection.outputStream).use { request ->
                        request.writeBytes(header)

                        var writeTotal = 0
                        FileInputStream(file).use { fis ->
                            var bufferSize = fis.available().coerceAtMost(3072)
                            val buffer = ByteArray(bufferSize)
                            var bytesRead = fis.read(buffer, 0, bufferSize)
                            while (bytesRead > 0) {
                                // Writes bufferSize bytes rather than bytesRead, so the count sent
                                // only matches the fixed length when each read fills the buffer.
                                request.write(buffer, 0, bufferSize)
                                // The next chunk is sized to what is still available, capped at
                                // 3072; once available() reaches zero the read below returns zero
                                // and the loop ends.
                                bufferSize = fis.available().coerceAtMost(3072)
                                writeTotal += bytesRead
                                // Percent is computed in float against the file length, e.g. 6144
                                // of 12288 bytes gives 50.0.
                                val percent = writeTotal * 100.0F / length
                                emit(DownloadResult.Progress(percent))
                                bytesRead = fis.read(buffer, 0, bufferSize)
                            }

                            request.writeBytes(footer)
                        }
                    }

                    Timber.d(httpUrlConnection.responseCode.toString())
                    if (httpUrlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        // The local copy is removed only after the camera answers 200; any failure
                        // leaves it in place for another attempt.
                        file.delete()
                        emit(DownloadResult.Success())
                        return@flow
                    }

                    val stream = httpUrlConnection.errorStream
                    InputStreamReader(stream, Charsets.UTF_8).use { inputStream ->
                        val errorResponse = moshiRepository.getCommandsResponseAdapter()
                            .fromJson(inputStream.readText())
                        // Only a NO_FREE_SPACE error code maps to STORE_FULL; an unparsable body
                        // or any other code yields a generic error.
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
            // Reached when no connection could be created or an exception was thrown, so the
            // collector always receives a final result.
            emit(DownloadResult.Error())
        } else {
            // Called before the upload on the other models; its result is not used here.
            getInfoAsync()

            val boundary = generateBoundary()
            contentType = "multipart/form-data; boundary=$boundary"
            header = "--$boundary\r\n" +
                    "$firstType$secondType$thirdType"
            // This footer carries an extra CRLF beyond the closing boundary and is counted in the
            // fixed length below.
            val footer = "\r\n--$boundary--\r\n\r\n"

            val headerByte = header.toByteArray(Charsets.UTF_8)
            val footerByte = footer.toByteArray(Charsets.UTF_8)

            var authorization: String? = null
            var i = 1
            // Allows at most two attempts: a first unauthenticated request and one retry carrying
            // the digest answer to a 401 challenge.
            while (i < 3) {
                try {
                    val url = getUrl("/_writeFile")
                    // A null connection still consumes one of the two attempts before continue, so
                    // the loop cannot spin forever when no connection can be created.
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
                            // Unlike the other branch, this writes exactly bytesRead each time, so
                            // the body length always matches the fixed-length total.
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

                        // The camera rejects the first POST with a digest challenge; the
                        // Authorization header built here is sent on the next pass of the loop.
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            val authenticate: String =
                                httpUrlConnection.getHeaderField("WWW-Authenticate")
                            // The digest is computed for the same method and path as the request,
                            // so both must change together if the endpoint does.
                            authorization = makeDigest(authenticate, "POST", "/_writeFile")
                            i++
                        }

                        else -> {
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
                    i++
                }
            }
            // Both attempts failed to produce a final answer, so a generic error is emitted as the
            // last value.
            emit(DownloadResult.Error())
        }
    }

    companion object
}
