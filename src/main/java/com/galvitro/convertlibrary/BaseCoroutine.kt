/*
 * Transcodes a video file's tracks using MediaExtractor, MediaCodec and MediaMuxer, and writes the
 * result as an MPEG-4 file in the app's files directory. execute opens two independent extractors
 * on the same input and reads the first video track's format to derive inputSize and inputCodec.
 * It then opens the muxer. Audio flows from decoder output into the pending queues, then through
 * tryEncodeAudio into the encoder, then through muxAudio into the muxer; muxAudio holds encoder
 * output back until isMuxing is set. The frame counters, done flags and queues are shared mutable
 * state, and lock guards the two encoder-done flags that awaitEncode waits on. release tears
 * everything down and rethrows the first failure.
 */
package com.galvitro.convertlibrary

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor

import androidx.core.net.toUri

import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.convertlibrary.view.BufferDrawer
import com.galvitro.convertlibrary.view.InputSurface
import com.galvitro.convertlibrary.view.OutputSurface
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.Size

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import java.util.LinkedList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin

import timber.log.Timber

/**
 * A CoroutineScope on the IO dispatcher whose parent is convertJob, so cancel() reaches every
 * coroutine launched from this scope; outFileName names a file directly under context.filesDir.
 */
open class BaseCoroutine(var context: Context, var fileUri: Uri, val outFileName: String) :
    CoroutineScope {
    companion object {
        const val OUTPUT_VIDEO_FRAME_RATE = 30
        const val OUTPUT_AUDIO_CHANNEL_COUNT = 1 // 1 for mono, 2 for stereo
        /**
         * 96 * 1000 = 96000 bits per second.
         */
        const val OUTPUT_AUDIO_BIT_RATE = 96 * 1000
        const val OUTPUT_AUDIO_AAC_PROFILE =
            MediaCodecInfo.CodecProfileLevel.AACObjectLC

        const val INTPUT_VIDEO_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities
            .COLOR_FormatYUV420SemiPlanar
        const val OUTPUT_VIDEO_COLOR_FORMAT = 0x7F000789
        const val OUTPUT_AUDIO_SAMPLE_RATE_HZ = 48000 // Hz
        const val NAME_DECODER_THREAD = "DecoderThread"
    }

    /**
     * Guards isVideoEncoderDone and isAudioEncoderDone for awaitEncode's wait/notifyAll;
     * CallbackHandler declares its own separate lock with the same name.
     */
    val lock = Object()

    var inputSurface: InputSurface? = null
    var outputSurface: OutputSurface? = null
    var bufferDrawer: BufferDrawer? = null

    /**
     * Muxer track indices; -1 means no track has been added, and logState prints them as they
     * stand.
     */
    var outputAudioTrack = -1
    var outputVideoTrack = -1

    var videoExtractor: MediaExtractor? = null
    var audioExtractor: MediaExtractor? = null
    var videoDecoder: MediaCodec? = null
    var audioDecoder: MediaCodec? = null
    var videoEncoder: MediaCodec? = null
    var audioEncoder: MediaCodec? = null
    var mediaMuxer: MediaMuxer? = null

    var videoDecoderHandlerThread: HandlerThread? = null

    var videoExtractedFrameCount = 0
    var videoDecodedFrameCount = 0
    var videoEncodedFrameCount = 0

    var audioExtractedFrameCount = 0
    var audioDecodedFrameCount = 0
    var audioEncodedFrameCount = 0

    var outputWidth = -1
    var outputHeight = -1

    /**
     * awaitEncode returns only after both encoder flags are true, so code setting them must hold
     * lock and call notifyAll, as muxAudio does.
     */
    var isAudioExtractorDone = false
    var isAudioDecoderDone = false
    var isAudioEncoderDone = false
    var isVideoExtractorDone = false
    var isVideoDecoderDone = false
    var isVideoEncoderDone = false
    /**
     * While false, muxAudio queues encoder output in the pendingAudioEncoderOutput queues instead
     * of writing it.
     */
    var isMuxing = false

    /**
     * Parallel queues: the n-th index and the n-th info describe the same decoder buffer, and
     * tryEncodeAudio polls both together, so every add must go to both.
     */
    val pendingAudioDecoderOutputBufferIndices = LinkedList<Int>()
    val pendingAudioDecoderOutputBufferInfos = LinkedList<MediaCodec.BufferInfo>()

    // save the encoder input buffer acquired when dealing with decoder's output buffer
    val pendingAudioEncoderInputBufferIndices = LinkedList<Int>()

    // save the encoder output for the muxer process possible lag between Video and audio
    val pendingVideoEncoderOutputBufferIndices = LinkedList<Int>()
    /**
     * Parallel queues like the decoder ones: each index entry pairs with the info at the same
     * position.
     */
    val pendingVideoEncoderOutputBufferInfos = LinkedList<MediaCodec.BufferInfo>()
    val pendingAudioEncoderOutputBufferIndices = LinkedList<Int>()
    val pendingAudioEncoderOutputBufferInfos = LinkedList<MediaCodec.BufferInfo>()

    var decoderVideoFormat: MediaFormat? = null
    var encoderVideoFormat: MediaFormat? = null
    var decoderAudioFormat: MediaFormat? = null
    var encoderAudioFormat: MediaFormat? = null

    var durationUs: Long = 0
    internal var outputUri: Uri
    lateinit var inputSize: Size
    lateinit var inputCodec: Codec
    lateinit var videoInputFormat: MediaFormat

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings or this job.
     */
    val convertJob: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + convertJob

    /**
     * Deletes any earlier output with the same name so the muxer starts from an empty file;
     * outputUri is a file Uri for that path.
     */
    init {
        val outputFile = File(context.filesDir, outFileName)
        if (outputFile.exists()) {
            outputFile.delete()
        }
        outputUri = outputFile.toUri()
    }

    /**
     * The order is required. videoTrackFormat reads videoExtractor, and size and codec read
     * videoInputFormat, so the extractors must exist first. Reading the video format also selects
     * the video track on videoExtractor; the audio track is selected only by getAudioTrackFormat.
     */
    open fun execute() {
        videoExtractor = createExtractor()
        audioExtractor = createExtractor()
        videoInputFormat = videoTrackFormat
        inputSize = size
        inputCodec = codec
        mediaMuxer = createMuxer()
    }

    /**
     * Cancels convertJob and suspends until its children finish; it does not call release.
     */
    open suspend fun cancel() {
        convertJob.cancelAndJoin()
    }

    /**
     * Opens outputUri read-write through the content resolver; use closes the ParcelFileDescriptor
     * when the block ends.
     */
    @Throws(IOException::class)
    fun createMuxer(): MediaMuxer {
        return getOutputFileDescriptor().use {
            MediaMuxer(
                it.fileDescriptor,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
        }
    }

    /**
     * Every call opens its own input descriptor, so the video and audio extractors read the file
     * independently, and each selects its own track.
     */
    @Throws(IOException::class)
    fun createExtractor(): MediaExtractor {
        val extractor = MediaExtractor()
        getInputFileDescriptor().use {
            extractor.setDataSource(it.fileDescriptor)
        }
        return extractor
    }

    /**
     * Selecting the first audio track on audioExtractor is a side effect; with no audio track, -1
     * is passed to getTrackFormat.
     */
    fun getAudioTrackFormat(): MediaFormat {
        return audioExtractor!!.getTrackFormat(getAndSelectAudioTrackIndex(audioExtractor!!))
    }

    /**
     * Throws NullPointerException if the format has no MIME entry.
     */
    fun getMimeTypeFor(mediaFormat: MediaFormat): String {
        return mediaFormat.getString(MediaFormat.KEY_MIME)!!
    }

    /**
     * Returns the first encoder, in MediaCodecList order, that lists mimeType in a
     * case-insensitive match; decoders are skipped, and null means no encoder supports it.
     */
    fun selectCodec(mimeType: String): MediaCodecInfo? {
        val numCodecs = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.size
        for (i in 0 until numCodecs) {
            val codecInfo = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos[i]
            if (!codecInfo.isEncoder) {
                continue
            }
            val types = codecInfo.supportedTypes
            for (j in types.indices) {
                if (types[j].equals(mimeType, ignoreCase = true)) {
                    return codecInfo
                }
            }
        }
        return null
    }

    // hands one pending decoder output buffer over to the encoder, if both sides have one
    @Throws(IOException::class)
    fun tryEncodeAudio() {
        if (pendingAudioEncoderInputBufferIndices.size == 0 ||
            pendingAudioDecoderOutputBufferIndices.size == 0
        ) {
            return
        }
        // The three polls must stay in step; the emptiness checks above guarantee the first two,
        // and the info queue is assumed to be as long as the decoder index queue.
        val decoderIndex = pendingAudioDecoderOutputBufferIndices.poll()!!
        val encoderIndex = pendingAudioEncoderInputBufferIndices.poll()!!
        val info = pendingAudioDecoderOutputBufferInfos.poll()!!
        val encoderInputBuffer = audioEncoder!!.getInputBuffer(encoderIndex)!!
        val size = info.size
        val presentationTimeUs = info.presentationTimeUs
        Timber.d("audio decoder: processing pending buffer: $decoderIndex")
        Timber.d("audio decoder: pending buffer of size $size")
        Timber.d("audio decoder: pending buffer for time $presentationTimeUs")
        // Copies bytes offset..offset+size of the decoder buffer to the start of the encoder
        // buffer. For example, offset 0 and size 4096 queue 4096 bytes with the same timestamp and
        // flags, so an end-of-stream flag passes on to the encoder.
        if (size >= 0) {
            val decoderOutputBuffer = audioDecoder!!.getOutputBuffer(decoderIndex)!!
                .duplicate()
            decoderOutputBuffer.position(info.offset)
            decoderOutputBuffer.limit(info.offset + size)
            encoderInputBuffer.position(0)
            encoderInputBuffer.put(decoderOutputBuffer)
            audioEncoder!!.queueInputBuffer(
                encoderIndex,
                0,
                size,
                presentationTimeUs,
                info.flags
            )
        }
        // The decoder buffer goes back to the codec in every case, and false means it is not
        // rendered.
        audioDecoder!!.releaseOutputBuffer(decoderIndex, false)
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            Timber.d("audio decoder: EOS")
            isAudioDecoderDone = true
        }
        logState()
    }

    /**
     * Before muxing starts, the buffer stays owned by the encoder and is only queued with its
     * info. Codec-config buffers are released without being written, and empty buffers, such as a
     * bare end-of-stream, are released and counted but not written.
     */
    @Throws(IOException::class)
    fun muxAudio(index: Int, info: MediaCodec.BufferInfo) {
        if (!isMuxing) {
            pendingAudioEncoderOutputBufferIndices.add(index)
            pendingAudioEncoderOutputBufferInfos.add(info)
            return
        }
        val encoderOutputBuffer = audioEncoder!!.getOutputBuffer(index)!!
        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            Timber.d("audio encoder: codec config buffer")
            audioEncoder!!.releaseOutputBuffer(index, false)
            return
        }
        Timber.d("audio encoder: returned buffer for time " + info.presentationTimeUs)
        if (info.size != 0) {
            mediaMuxer!!.writeSampleData(
                outputAudioTrack,
                encoderOutputBuffer,
                info
            )
        }
        audioEncoder!!.releaseOutputBuffer(index, false)
        audioEncodedFrameCount++

        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            Timber.d("audio encoder: EOS")
            // Set under lock with notifyAll so a thread blocked in awaitEncode rechecks both
            // flags.
            synchronized(lock) {
                isAudioEncoderDone = true
                lock.notifyAll()
            }
        }
        logState()
    }

    /**
     * Each resource is released in its own try block so one failure does not stop the others.
     * Codecs and the muxer are stopped before they are released. Only the first exception is kept,
     * and it is rethrown after every field has been set to null, so a second call finds nothing to
     * release.
     */
    fun release() {
        Timber.d("releasing extractor, decoder, encoder, and muxer")
        var exception: Exception? = null

        try {
            videoExtractor?.release()
        } catch (e: Exception) {
            Timber.e("error while releasing videoExtractor")
            exception = e
        }

        try {
            audioExtractor?.release()

        } catch (e: Exception) {
            Timber.e(e, "error while releasing audioExtractor")
            if (exception == null) {
                exception = e
            }
        }

        try {
            if (videoDecoder != null) {
                videoDecoder!!.stop()
                videoDecoder!!.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "error while releasing videoDecoder")
            if (exception == null) {
                exception = e
            }
        }

        try {
            bufferDrawer?.release()
        } catch (e: Exception) {
            Timber.e(e, "error while releasing bufferDrawer")
            if (exception == null) {
                exception = e
            }
        }

        try {
            outputSurface?.release()
        } catch (e: Exception) {
            Timber.e("error while releasing outputSurface $e")
            if (exception == null) {
                exception = e
            }
        }

        try {
            if (videoEncoder != null) {
                videoEncoder!!.stop()
                videoEncoder!!.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "error while releasing videoEncoder!!.")
            if (exception == null) {
                exception = e
            }
        }

        try {
            if (audioDecoder != null) {
                audioDecoder!!.stop()
                audioDecoder!!.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "error while releasing audioDecoder!!.")
            if (exception == null) {
                exception = e
            }
        }

        try {
            if (audioEncoder != null) {
                audioEncoder!!.stop()
                audioEncoder!!.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "error while releasing audioEncoder!!.")
            if (exception == null) {
                exception = e
            }
        }

        try {
            if (mediaMuxer != null) {
                mediaMuxer!!.stop()
                mediaMuxer!!.release()
            }
        } catch (e: Exception) {
            Timber.e(e, "error while releasing muxer")
            if (exception == null) {
                exception = e
            }
        }

        try {
            inputSurface?.release()
        } catch (e: Exception) {
            Timber.e(e, "error while releasing inputSurface")
            if (exception == null) {
                exception = e
            }
        }
        // quitSafely lets messages already due finish before the thread's looper ends.
        videoDecoderHandlerThread?.quitSafely()

        videoExtractor = null
        audioExtractor = null
        bufferDrawer = null
        outputSurface = null
        inputSurface = null
        videoDecoder = null
        audioDecoder = null
        videoEncoder = null
        audioEncoder = null
        mediaMuxer = null
        videoDecoderHandlerThread = null
        if (exception != null) {
            throw exception
        }
    }

    /**
     * Builds a one-line snapshot of the counters, done flags, muxing state and track indices; the
     * "true" after V and A is a constant.
     */
    fun logState() {
        val log = StringBuilder()
        log.append("loop: ")
        log.append("V(")
        log.append(true)
        log.append("){")
        log.append("extracted:")
        log.append(videoExtractedFrameCount)
        log.append("(done:")
        log.append(isVideoExtractorDone)
        log.append(") ")
        log.append("decoded:")
        log.append(videoDecodedFrameCount)
        log.append("(done:")
        log.append(isVideoDecoderDone)
        log.append(") ")
        log.append("encoded:")
        log.append(videoEncodedFrameCount)
        log.append("(done:")
        log.append(isVideoEncoderDone)
        log.append(")} ")
        log.append("A(")
        log.append(true)
        log.append("){")
        log.append("extracted:")
        log.append(audioExtractedFrameCount)
        log.append("(done:")
        log.append(isAudioExtractorDone)
        log.append(") ")
        log.append("decoded:")
        log.append(audioDecodedFrameCount)
        log.append("(done:")
        log.append(isAudioDecoderDone)
        log.append(") ")
        log.append("encoded:")
        log.append(audioEncodedFrameCount)
        log.append("(done:")
        log.append(isAudioEncoderDone)
        log.append(") ")
        log.append("muxing:")
        log.append(isMuxing)
        log.append("(V:")
        log.append(outputVideoTrack)
        log.append(",A:")
        log.append(outputAudioTrack)
        log.append(")")
        Timber.d(log.toString())
    }

    /**
     * Opens the input read-only; !! turns a null descriptor from the resolver into an exception.
     */
    @Throws(FileNotFoundException::class)
    fun getInputFileDescriptor(): ParcelFileDescriptor {
        return context.contentResolver.openFileDescriptor(fileUri, "r")!!
    }

    @Throws(FileNotFoundException::class)
    fun getOutputFileDescriptor(): ParcelFileDescriptor {
        return context.contentResolver.openFileDescriptor(outputUri, "rw")!!
    }

    /**
     * Matches the input width exactly against each Size constant's width, and any width matching
     * none of them falls back to FORMAT_2K.
     */
    private val size: Size
        get() {
            when (videoInputFormat.getInteger(MediaFormat.KEY_WIDTH)) {
                Size.FORMAT_7K.width -> return Size.FORMAT_7K

                Size.FORMAT_5K.width -> return Size.FORMAT_5K

                Size.FORMAT_4K.width -> return Size.FORMAT_4K

                Size.FORMAT_2K.width -> return Size.FORMAT_2K

                else -> return Size.FORMAT_2K
            }
        }

    /**
     * Only MIMETYPE_VIDEO_AVC maps to H264, so any other MIME type is reported as H265.
     */
    private val codec: Codec
        get() {
            val srcFormat = videoInputFormat.getString(MediaFormat.KEY_MIME)!!
            return if (srcFormat == MediaFormat.MIMETYPE_VIDEO_AVC) {
                Codec.H264
            } else {
                Codec.H265
            }
        }

    /**
     * Blocks the calling thread until both encoder-done flags are true; an interrupt is logged and
     * the wait resumes, so this returns only on the flags.
     */
    open fun awaitEncode() {
        synchronized(lock) {
            while (!isVideoEncoderDone || !isAudioEncoderDone) {
                try {
                    (lock as Object).wait()
                } catch (e: InterruptedException) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Each read selects the video track again and fails if getAndSelectVideoTrackIndex returns -1.
     */
    private val videoTrackFormat: MediaFormat
        get() = videoExtractor!!.getTrackFormat(getAndSelectVideoTrackIndex(videoExtractor!!))

    /**
     * Selects and returns the first track whose MIME starts with "video/", skips tracks without a
     * MIME, and returns -1 when none matches.
     */
    private fun getAndSelectVideoTrackIndex(mediaExtractor: MediaExtractor): Int {
        for (index in 0 until mediaExtractor.trackCount) {
            val mediaFormat = mediaExtractor.getTrackFormat(index)
            val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("video/")) {
                mediaExtractor.selectTrack(index)
                return index
            }
        }
        return -1
    }

    /**
     * Like the video search, but it logs every track's MIME, and getMimeTypeFor throws on a track
     * with no MIME instead of skipping it.
     */
    protected fun getAndSelectAudioTrackIndex(mediaExtractor: MediaExtractor): Int {
        for (index in 0 until mediaExtractor.trackCount) {
            Timber.d(
                "format for track %d is %s",
                index,
                getMimeTypeFor(mediaExtractor.getTrackFormat(index))
            )
            if (isAudioFormat(mediaExtractor.getTrackFormat(index))) {
                mediaExtractor.selectTrack(index)
                return index
            }
        }
        return -1
    }

    private fun isAudioFormat(format: MediaFormat): Boolean {
        return getMimeTypeFor(format).startsWith("audio/")
    }

    /**
     * Creates the codec and sets its callback on the thread owning the given Looper, while the
     * constructor blocks until that is done. The Looper must therefore belong to another running
     * thread, or the wait never ends.
     */
    inner class CallbackHandler(
        private val isEncoder: Boolean,
        private val mime: String,
        l: Looper,
        private val callback: MediaCodec.Callback
    ) :
        Handler(l) {
        private var isSetDone = false
        var codec: MediaCodec? = null
            private set
        private val lock = Object()
        /**
         * If creation throws IOException, codec stays null and no callback is set, but isSetDone
         * is still raised so the constructor returns and the caller sees a null codec.
         */
        override fun handleMessage(msg: Message) {
            try {
                if (isEncoder) {
                    codec = MediaCodec.createEncoderByType(mime)
                } else {
                    codec = MediaCodec.createDecoderByType(mime)
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
            codec?.setCallback(callback)
            synchronized(lock) {
                isSetDone = true
                (lock as Object).notifyAll()
            }
        }

        /**
         * Runs after isSetDone and lock are initialized because they are declared above this
         * block; moving it higher would leave lock null here.
         */
        init {
            sendEmptyMessage(0)
            synchronized(lock) {
                while (!isSetDone) {
                    try {
                        (lock as Object).wait()
                    } catch (e: InterruptedException) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * Callbacks for reporting conversion progress and the final ConvertResult.
     */
    interface OnConvertListener {
        fun onProgress(progress: Double)
        fun onComplete(convertResult: ConvertResult)
    }

}
