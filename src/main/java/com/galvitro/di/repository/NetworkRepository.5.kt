package com.galvitro.di.repository

import com.galvitro.common.results.LivePreviewResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.values.Errors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.io.InputStreamReader
import java.io.PrintStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.io.readText

/**
 * Sends commands to the camera's local HTTP server (OSC API) and collects their responses.
 */
@Singleton
class NetworkRepository @Inject constructor(
    private val moshiRepository: MoshiRepository,
    private val mutex: Mutex
) {

    companion object

    suspend fun getLivePreviewAsync(): LivePreviewResult = withContext(Dispatchers.IO) {
        // OSC1 cameras need the current session id in the command. OSC2 cameras take the command
        // without one.
        val commandsRequest = if (ThetaObject.isOSC1())
            CommandsRequest(
                name = CommandsNameOSC1.CAMERA_GET_LIVE_PREVIEW.value,
                sessionId = ThetaObject.sessionId
            )
        else
            CommandsRequest(
                name = CommandsNameOSC2.CAMERA_GET_LIVE_PREVIEW.value,
                sessionId = null
            )
        var message: String? = null
        // This is reported when neither attempt returns 200 and no recognised 503 error was
        // parsed, including when every attempt threw.
        var error = Errors.UNKNOWN_COMMAND

        // Two attempts at most: the first may come back 401 and supply the digest challenge, and
        // the second resends with the Authorization header built from it. A second failure is not
        // retried.
        for (i in 1..2) {
            try {
                val httpPath = "/osc/commands/execute"
                val url = getUrl(httpPath)
                val connection =
                    createHttpURLConnection(url, TimeUnit.SECONDS.toMillis( 2).toInt())

                connection?.let {
                    connection.doOutput = true
                    connection.useCaches = false
                    connection.setRequestProperty("Content-type", "application/json; charset=utf-8")
                    message?.let {
                        connection.setRequestProperty("Authorization", message)
                    }
                    val jsonInString = moshiRepository.commandsRequestAdapter
                        .toJson(commandsRequest)

                    // The declared Content-Length is the UTF-8 byte count, not the character
                    // count, so it stays correct for non-ASCII JSON.
                    val jsonInBytes = jsonInString.toByteArray(charset("UTF-8"))
                    val contentLength = jsonInBytes.size
                    connection.setRequestProperty("Content-Length", contentLength.toString())
                    PrintStream(connection.outputStream).use { printStream ->
                        printStream.print(jsonInString)
                    }

                    mutex.withLock {
                        when (connection.responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                // The open connection is handed to the caller, which reads the
                                // live preview stream from it. It is not disconnected here.
                                return@withContext LivePreviewResult.Success(connection)
                            }
                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                // The digest is kept in message for the next loop pass. It is
                                // computed for the same POST path that the request uses.
                                message = makeDigest(
                                    connection.getHeaderField("WWW-Authenticate"),
                                    "POST",
                                    "/osc/commands/execute"
                                )
                            }
                            HttpURLConnection.HTTP_UNAVAILABLE -> {
                                // Fetch response data
                                InputStreamReader(connection.errorStream, Charsets.UTF_8).use { isr ->
                                    val response = moshiRepository.commandsResponseAdapter.fromJson(isr.readText())
                                    response?.error?.let { cmdError ->
                                        Errors.getFromValue(cmdError.code)?.let {
                                            // Only these two error codes replace the
                                            // UNKNOWN_COMMAND default. Any other code in a 503
                                            // body leaves the reported error unchanged.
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
                // Exceptions are only logged, so a failure on the first attempt still lets the
                // second attempt run.
                Timber.e(e)
            }
        }

        return@withContext LivePreviewResult.Error(error)
    }

}
