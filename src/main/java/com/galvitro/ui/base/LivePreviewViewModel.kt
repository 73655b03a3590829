/*
 * Streams a camera's live preview as a multipart sequence of JPEG frames over HTTP and posts each
 * decoded frame as a Bitmap to observers. startLivePreview launches one IO coroutine that gets a
 * connection from networkRepository, parses header lines byte by byte, then reads each frame body
 * of Content-Length bytes and decodes it. The connection, its stream and the job are shared state:
 * stopLivePreview cancels the job and closeStream disconnects and clears them.
 * refreshPreview(previewType) chains a stop, an optional pause and updatePreview, so a mode change
 * stores the type and notifies observers. Connection attempts are bounded to three passes of up to
 * five attempts each.
 */
package com.galvitro.ui.base

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.results.LivePreviewResult
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.values.PreviewType
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The lateinit repositories are field-injected and must be set before startLivePreview or
 * updatePreview runs, or accessing them throws UninitializedPropertyAccessException.
 */
open class LivePreviewViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var networkRepository: NetworkRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * Filled with postValue from the IO coroutine, so when frames arrive faster than the main
     * thread dispatches them, observers may see only the latest one.
     */
    val previewLiveData = MutableLiveData<Bitmap>()
    /**
     * Posted by updatePreview for every requested type, including OFF and NONE.
     */
    val previewTypeLiveData = MutableLiveData<Event<PreviewType>>()

    /**
     * Set only when getLivePreviewAsync returns Success; closeStream resets it and
     * livePreviewStream together.
     */
    private var httpURLConnection: HttpURLConnection? = null
    private var livePreviewStream: InputStream? = null
    /**
     * Non-null while a preview coroutine exists; startLivePreview does nothing while it is set, so
     * two readers never share the stream.
     */
    private var livePreviewJob: Job? = null

    /**
     * Reads the multipart live preview stream: CRLF-terminated header lines,
     * each frame followed by a JPEG of Content-Length bytes.
     */
    fun startLivePreview() {
        Timber.d("startLivePreview")
        if (livePreviewJob == null) {
            livePreviewJob = viewModelScope.launch(Dispatchers.IO) {
                // Outer counter allows three passes, each followed by a 1 s pause.
                var repeatCount = 0
                while (repeatCount < 3 && isActive) {
                    var count = 0
                    // count grows when no stream is available and after each stream ends or fails.
                    // DISABLE_COMMAND and SERVICE_UNAVAILABLE errors wait 2 s and retry without
                    // using an attempt.
                    while (isActive && count != 5) {
                        if (ThetaObject.isZ1()) {
                            delay(500)
                        }
                        val result = networkRepository.getLivePreviewAsync()
                        // Any other error ends this pass after the 2 s wait, and the outer loop
                        // counts one repeat.
                        if (result is LivePreviewResult.Error) {
                            delay(WAIT_FOR_PREVIEW_2_SEC)
                            if (result.error == Errors.DISABLE_COMMAND || result.error == Errors.SERVICE_UNAVAILABLE) {
                                continue
                            }
                            break
                        }
                        if (result is LivePreviewResult.Success) {
                            httpURLConnection = result.httpURLConnection
                            livePreviewStream = result.httpURLConnection.inputStream
                        }
                        if (livePreviewStream == null) {
                            count++
                            continue
                        }

                        // Bytes are read one at a time so that header lines can be split on CR LF.
                        val dataInputStream = DataInputStream(livePreviewStream!!)
                        // Holds the current header line without its CR LF.
                        val byteBuffer = ArrayList<Byte>()
                        try {
                            loop@ while (isActive) {
                                val c = dataInputStream.read()
                                when (c) {
                                    -1 -> {
                                        break@loop
                                    }
                                    // A CR followed by LF ends a line. A CR followed by any other
                                    // byte consumes that byte as well.
                                    0x0D -> {
                                        if (dataInputStream.read() == 0x0A) {
                                            if (byteBuffer.isNotEmpty()) {
                                                var strHeader = String(byteBuffer.toByteArray())
                                                // Drops anything in front of the length label, so
                                                // bytes left at the start of the line do not stop it
                                                // from matching.
                                                val controlIndex = strHeader.indexOf(CONTENT_LENGTH)
                                                if (controlIndex != -1) {
                                                    strHeader = strHeader.substring(controlIndex, strHeader.length)
                                                }
                                                // The boundary line and the image content-type line
                                                // carry no length, so they are discarded.
                                                if (strHeader.indexOf(PART) != -1) {
                                                    byteBuffer.clear()
                                                    continue@loop
                                                }
                                                if (strHeader == CONTENT_TYPE) {
                                                    byteBuffer.clear()
                                                    continue@loop
                                                }
                                                if (!strHeader.startsWith(CONTENT_LENGTH)) continue@loop
                                                // Example: "Content-Length: 4096" splits into
                                                // "Content-Length" and " 4096", which is trimmed to
                                                // 4096. Non-numeric text makes toInt throw, and the
                                                // outer catch handles it.
                                                val split = strHeader.split(":")
                                                if (split.size != 2) {
                                                    byteBuffer.clear()
                                                    continue@loop
                                                }
                                                var lengthRemaining = split[1].trim().toInt()
                                                if (lengthRemaining < 0) {
                                                    byteBuffer.clear()
                                                    continue@loop
                                                }
                                                // Skips the two bytes after the length line,
                                                // expected to be the CR LF of the blank line before
                                                // the JPEG body.
                                                dataInputStream.read()
                                                dataInputStream.read()
                                                ByteArrayOutputStream().use { bos ->
                                                    var readLength = 0
                                                    while (isActive) {
                                                        // Chunks are at most 2048 bytes, and the last one is
                                                        // sized to the remainder so no bytes of the next
                                                        // part are consumed. Example: 5000 bytes are read as
                                                        // 2048, 2048 and 904 when each read fills its
                                                        // buffer.
                                                        val buffer =
                                                            if (lengthRemaining < 2048) ByteArray(
                                                                lengthRemaining
                                                            ) else ByteArray(2048)
                                                        try {
                                                            readLength = dataInputStream.read(buffer)
                                                            if (readLength > 0) {
                                                                bos.write(buffer, 0, readLength)
                                                            }
                                                        } catch (e: Exception) {
                                                            Timber.e(e)
                                                        }
                                                        // A result of -1 means the stream ended mid-frame;
                                                        // the partial bytes collected so far are still
                                                        // passed to the decoder.
                                                        if (readLength < 0) {
                                                            break
                                                        }
                                                        lengthRemaining -= readLength
                                                        // A zero length gives an empty buffer and a read of
                                                        // 0, which exits here with empty data.
                                                        if (lengthRemaining <= 0) {
                                                            break
                                                        }
                                                    }
                                                    val data: ByteArray = bos.toByteArray()
                                                    // Returns null for empty, truncated or non-image
                                                    // bytes, which is logged instead of posted.
                                                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                                                    if (bitmap != null) {
                                                        previewLiveData.postValue(bitmap)
                                                    } else {
                                                        Timber.d("bitmap null")
                                                    }
                                                }
                                                // Cleared after each frame so the next header line
                                                // starts empty.
                                                byteBuffer.clear()
                                            }
                                        }
                                    }
                                    else -> {
                                        // Any other byte is appended, including an LF that does
                                        // not follow a CR.
                                        byteBuffer.add(c.toByte())
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            // The stream is closed, but startLivePreview runs while livePreviewJob
                            // still refers to this coroutine, so it launches nothing. This loop
                            // then moves on to its next attempt.
                            if (isActive) {
                                refreshPreview()
                            }
                        }
                        // An ended or failed stream uses one attempt, then waits 1 s before a new
                        // connection is requested.
                        count++
                        delay(WAIT_FOR_PREVIEW_1_SEC)
                    }
                    repeatCount++
                    delay(WAIT_FOR_PREVIEW_1_SEC)
                }
            }
        }
    }

    /**
     * stopLivePreview launches its own coroutine, so its cancel and close may not have run yet
     * when updatePreview executes.
     */
    fun refreshPreview(previewType: PreviewType) {
        Timber.d("refreshPreview(previewType: $previewType)")
        viewModelScope.launch(Dispatchers.IO) {
            stopLivePreview()
            if (ThetaObject.isZ1()) {
                delay(500)
            }
            updatePreview(previewType)
        }
    }

    /**
     * OFF is never saved, so the stored type keeps the last non-OFF choice. NONE is saved and also
     * stops the preview. This method never starts a preview.
     */
    fun updatePreview(previewType : PreviewType) {
        if (previewType != PreviewType.OFF) {
            sharedRepository.savePreviewType(previewType)
        }
        if (previewType == PreviewType.NONE || previewType == PreviewType.OFF) {
            stopLivePreview()
        }
        Timber.d("updatePreview(previewType: $previewType)")
        previewTypeLiveData.postValue(Event(previewType))
    }

    /**
     * Cancellation is cooperative: the reader checks isActive between bytes and chunks, and
     * closeStream then drops the connection.
     */
    fun stopLivePreview() {
        Timber.d("stopLivePreview")
        viewModelScope.launch(Dispatchers.IO) {
            livePreviewJob?.cancel()
            livePreviewJob = null
            closeStream()
        }
    }

    /**
     * Called from inside the reader coroutine after a stream failure.
     */
    private fun refreshPreview() {
        Timber.d("refreshPreview")
        closeStream()
        startLivePreview()
    }

    /**
     * Both fields are cleared even when disconnect throws, so the next Success result installs a
     * fresh connection.
     */
    private fun closeStream() {
        try {
            httpURLConnection?.disconnect()
        } catch (e: Exception) {
            Timber.e(e)
        }
        livePreviewStream = null
        httpURLConnection = null
    }

    companion object {
        private const val PART = "---osclivepreview---"
        private const val CONTENT_TYPE = "Content-Type: image/jpeg"
        private const val CONTENT_LENGTH = "Content-Length:"
        /**
         * Converted to milliseconds for delay: 1000 and 2000.
         */
        private val WAIT_FOR_PREVIEW_1_SEC = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)
        private val WAIT_FOR_PREVIEW_2_SEC = TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS)
    }
}
