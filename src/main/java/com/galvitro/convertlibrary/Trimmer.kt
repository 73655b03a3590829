/*
 * Trims a video to a time range by re-encoding it, then saves a thumbnail of the result. Creating
 * the object launches execute, which runs trim. Trim builds four asynchronous MediaCodecs. Video
 * is decoded onto an OutputSurface (a projecting one when dualFishParameters is set) and redrawn
 * into the video encoder's input surface. Audio is decoded and re-encoded as AAC, and both
 * encoders feed one muxer. The muxer starts only after both encoders report their formats; earlier
 * encoder output is queued until then. Completion flags are set under lock with notifyAll, and
 * progress and the final result go to onListener.
 */
package com.galvitro.convertlibrary

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.HandlerThread
import android.view.Surface

import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.convertlibrary.view.InputSurface
import com.galvitro.convertlibrary.view.OutputSurface
import com.galvitro.exiflibrary.Box
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.thetalibrary.values.Codec

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The bounds are given in milliseconds. A non-null dualFishParameters makes the output half as
 * tall as it is wide and selects the projecting OutputSurface. onListener receives progress values
 * below 100 and exactly one onComplete per execute.
 */
class Trimmer(
        context: Context,
        fileUri: Uri,
        outFileName: String,
        private val beginningTimeMs: Long,
        private val endTimeMs: Long,
        private val dualFishParameters: DualFishParameters?,
        private val onListener: BaseCoroutine.OnConvertListener
) : BaseCoroutine(context, fileUri, outFileName) {
    /**
     * The requested start snapped to the audio sample at or before it. It is the seek target for
     * both extractors and the zero point for progress.
     */
    private var fixedBeginTimeUs: Long = 0
    /**
     * The audio sample time at or after the requested end, or the full duration when no such
     * sample exists. Both extractors stop feeding once a sample passes it.
     */
    private var fixedEndTimeUs: Long = 0

    /**
     * Work starts on construction; callers never invoke execute themselves. launch is used without
     * a receiver, so it runs in the coroutine scope this class inherits.
     */
    init {
        launch { execute() }
    }

    /**
     * execute
     */
    override fun execute() {
        super.execute()
        var result = trim()
        // Cancellation overrides whatever trim returned, even SUCCESS, and skips the thumbnail.
        if (convertJob.isCancelled) {
            result = ConvertResult.CANCELLED
        } else try {
            // The thumbnail is read back from the output file that trim just wrote, not from the
            // input.
            val retriever = MediaMetadataRetriever()
            getOutputFileDescriptor().use {
                retriever.setDataSource(it.fileDescriptor)
            }
            val bitmap = retriever.getFrameAtTime(0)
            retriever.release()
            // extractThumbnail scales and center-crops the frame to exactly 640 by 320, a 2:1
            // shape.
            val thumbnail = ThumbnailUtils.extractThumbnail(
                    bitmap,
                    640,
                    320
            )

            // The JPEG is compressed at quality 100 in memory, and the bytes go to Box together
            // with the same uri and output name. A failure inside Box is only logged.
            ByteArrayOutputStream().use { bos ->
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                try {
                    var byte = bos.toByteArray()
                    Box(context, fileUri, outFileName, byte, false)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        } catch (e: Exception) {
            // Thumbnail errors are logged only, so they never change the result reported below.
            Timber.e(e)
        }
        // Reached on every path, so the listener always hears SUCCESS, ERROR or CANCELLED once.
        onListener.onComplete(result)
    }

    /**
     * trim
     *
     * @return ConvertResult
     */
    private fun trim(): ConvertResult {
        // Any exception from the pipeline, including a missing codec, becomes ERROR. SUCCESS means
        // only that the pipeline method returned normally.
        try {
            extractDecodeEditEncodeMux()
        } catch (t: Exception) {
            Timber.e(t)
            return ConvertResult.ERROR
        }
        return ConvertResult.SUCCESS
    }

    /**
     * extractDecodeEditEncodeMux
     */
    @Throws(Exception::class)
    private fun extractDecodeEditEncodeMux() {
        // The encoder keeps the input's family: H265 input gives HEVC output, and every other
        // codec value gives AVC.
        val videoCodecMimeType: String =
                if (inputCodec == Codec.H265) {
                    MediaFormat.MIMETYPE_VIDEO_HEVC
                } else {
                    MediaFormat.MIMETYPE_VIDEO_AVC
                }
        // 2. Select an appropriate codec
        val videoCodecInfo = selectCodec(videoCodecMimeType)
        // With no matching encoder the method throws, so trim reports ERROR.
        if (videoCodecInfo == null) {
            Timber.e("Unable to find an appropriate codec for $videoCodecMimeType")
            throw IllegalStateException("Unable to find an appropriate codec for $videoCodecMimeType")
        }
        Timber.d("video found codec: %s", videoCodecInfo.name)
        // Audio is always re-encoded to AAC, whatever the source audio codec is.
        val audioCodecMimeType = OUTPUT_AUDIO_MIME_TYPE
        val audioCodecInfo = selectCodec(audioCodecMimeType)
        if (audioCodecInfo == null) {
            Timber.e("Unable to find an appropriate codec for $audioCodecMimeType")
            throw IllegalStateException("Unable to find an appropriate codec for $audioCodecMimeType")
        }
        try {
            // creating instances for MediaCodec (decoder and encoder for video and audio)
            // 3. Create needed MediaFormats, based on configuration
            setSize(dualFishParameters != null, videoInputFormat!!)
            // The video track's duration is kept as the fallback end time for
            // getFixedBeginTimeUsEndTimeUs.
            durationUs = videoInputFormat!!.getLong(MediaFormat.KEY_DURATION)

            val outputVideoFormat =
                    MediaFormat.createVideoFormat(videoCodecMimeType, outputWidth, outputHeight)
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            // The bit rate is chosen by width alone. For example, 1920 gives 8,388,608 bit/s, 3840
            // gives 41,943,040, and any other width gives 5,242,880. A 1920x960 dual-fish output
            // therefore also gets the higher rate.
            when (outputWidth) {
                FINE_MOVIE_WIDTH ->
                    outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, FINE_MOVIE_BITRATE.toInt())
                FINE_MOVIE_WIDTH_4K ->
                    outputVideoFormat.setInteger(
                            MediaFormat.KEY_BIT_RATE,
                            FINE_MOVIE_BITRATE_4K.toInt()
                    )
                else ->
                    outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, NORMAL_MOVIE_BITRATE.toInt())
            }
            // The output is tagged 30 fps regardless of the source, and KEY_I_FRAME_INTERVAL asks
            // for a key frame every 10 seconds.
            outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, OUTPUT_VIDEO_IFRAME_INTERVAL)

            // The reference carries the encoder's input surface back out of createVideoEncoder
            // alongside the returned codec.
            val encoderInputSurfaceReference = AtomicReference<Surface>()
            videoEncoder =
                    createVideoEncoder(videoCodecInfo, outputVideoFormat, encoderInputSurfaceReference)

            // The encoder surface's EGL context is made current before OutputSurface is built and
            // the decoder is configured against it.
            inputSurface = InputSurface(encoderInputSurfaceReference.get())
            inputSurface!!.makeCurrent()
            outputSurface =
                    if (dualFishParameters == null) {
                        OutputSurface()
                    } else {
                        OutputSurface(context, dualFishParameters, outputWidth)
                    }

            videoDecoder = createVideoDecoder(videoInputFormat!!, outputSurface!!.surface!!)

            // Released here because the decoder callback thread makes this same context current
            // for each frame. An EGL context can be current on only one thread at a time.
            inputSurface!!.releaseEGLContext()

            // The output keeps the source sample rate and channel count, falling back to 48000 Hz
            // and mono when a key is missing. It is encoded as 96 kbit/s AAC LC.
            val outputFormat =
                    MediaFormat.createAudioFormat(
                            MediaFormat.MIMETYPE_AUDIO_AAC,
                            if (getAudioTrackFormat().containsKey(MediaFormat.KEY_SAMPLE_RATE))
                                getAudioTrackFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE)
                            else
                                48000,
                            if (getAudioTrackFormat().containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                                getAudioTrackFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                            else
                                1
                    )
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000)
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            audioEncoder = createAudioEncoder(audioCodecInfo, outputFormat)
            audioDecoder = createAudioDecoder(getAudioTrackFormat())

            // Milliseconds are converted to microseconds; for example, 2500 ms becomes 2,500,000
            // µs.
            getFixedBeginTimeUsEndTimeUs(
                    (beginningTimeMs) * 1000,
                    (endTimeMs) * 1000,
                    durationUs
            )

            // Both extractors seek to the sync sample before the snapped start, so decoding begins
            // on a key frame. Video can therefore start slightly before the requested time.
            videoExtractor!!.seekTo(fixedBeginTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            audioExtractor!!.seekTo(fixedBeginTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

            videoEncoder!!.start()
            videoDecoder!!.start()
            audioEncoder!!.start()
            audioDecoder!!.start()
            // From here on the codec callbacks drive all work on their own threads. When this
            // returns, the finally block releases everything.
            awaitEncode()
        } catch (e: Exception) {
            Timber.e(e)
            throw e
        } finally {
            // Codecs, surfaces and the muxer are released on every path, including errors, which
            // are logged here and passed on to trim.
            release()
        }
    }

    /**
     * getFixedBeginTimeUsEndTimeUs
     *
     * @param beginningTimeUs
     * @param endTimeUs
     * @param duration
     */
    private fun getFixedBeginTimeUsEndTimeUs(beginningTimeUs: Long, endTimeUs: Long, duration: Long) {
        // A separate extractor on the audio track finds the snapped bounds, so the shared
        // extractors' positions are untouched. It is released before returning.
        val extractor = MediaExtractor()
        getInputFileDescriptor().use {
            extractor.setDataSource(it.fileDescriptor)
        }
        val audioTrack = getAndSelectAudioTrackIndex(extractor)
        extractor.selectTrack(audioTrack)
        extractor.seekTo(beginningTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        fixedBeginTimeUs = extractor.sampleTime
        extractor.seekTo(endTimeUs, MediaExtractor.SEEK_TO_NEXT_SYNC)
        fixedEndTimeUs = extractor.sampleTime
        extractor.unselectTrack(audioTrack)
        extractor.release()
        // When the requested end lies past the last sync sample, the NEXT_SYNC seek finds nothing
        // and sampleTime is -1. The end then falls back to the duration, for example 30,000,000 µs
        // for a 30 s clip.
        if (fixedEndTimeUs < 0) {
            fixedEndTimeUs = duration
        }
    }

    /**
     * Builds the video decoder, whose callbacks run on a dedicated DecoderThread. Input callbacks
     * feed extractor samples until the end bound. Output callbacks render each frame to
     * OutputSurface, draw it into the encoder's surface with the same timestamp, and forward end
     * of stream to the encoder.
     */
    private fun createVideoDecoder(inputFormat: MediaFormat, surface: Surface): MediaCodec {
        videoDecoderHandlerThread = HandlerThread("DecoderThread")
        videoDecoderHandlerThread!!.start()
        val decoderCallback = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                try {
                    val inputBuffer = codec.getInputBuffer(index) ?: return

                    // Once the extractor is done, later input buffers are left unqueued.
                    if (isVideoExtractorDone) {
                        return
                    }

                    // On cancel, both the extractor and encoder flags are set under lock and
                    // waiters are woken. An empty end-of-stream buffer is then queued so the
                    // decoder can finish.
                    if (convertJob.isCancelled) {
                        Timber.d("video extractor: Cancelled")
                        synchronized(lock) {
                            isVideoExtractorDone = true
                            isVideoEncoderDone = true
                            lock.notifyAll()
                        }
                        codec.queueInputBuffer(
                                index,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                        return
                    }

                    // readSampleData returns -1 when no sample is left; in that case nothing is
                    // queued below.
                    val size = videoExtractor!!.readSampleData(inputBuffer, 0)
                    val presentationTime = videoExtractor!!.sampleTime

                    Timber.d(
                            "video extractor: returned buffer of size "
                                    + size
                                    + " isCancel "
                                    + convertJob.isCancelled
                    )
                    Timber.d("video extractor: returned buffer for time $presentationTime")

                    // The sample that crosses the end is still queued, carrying the EOS flag. For
                    // example, with an end of 10,000,000 µs, a frame at 10,033,333 µs is the last
                    // one decoded.
                    val reachedEndByClick = presentationTime > fixedEndTimeUs
                    isVideoExtractorDone = !videoExtractor!!.advance() || reachedEndByClick
                    if (isVideoExtractorDone) {
                        Timber.d("video extractor: EOS")
                    }

                    // EOS is flagged when the extractor has moved past its last sample (track
                    // index -1), past the end bound, or the job is cancelled.
                    val endOfStream =
                            (videoExtractor!!.sampleTrackIndex == -1 || reachedEndByClick || convertJob.isCancelled)

                    if (size >= 0) {
                        videoDecoder!!.queueInputBuffer(
                                index,
                                0,
                                size,
                                presentationTime,
                                if (endOfStream) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                        )
                        videoExtractedFrameCount++
                    }
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
            }

            override fun onOutputBufferAvailable(
                    codec: MediaCodec,
                    index: Int,
                    info: MediaCodec.BufferInfo
            ) {
                // Codec-config buffers hold no picture, so they are released without rendering.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    Timber.d("video decoder: codec config buffer")
                    codec.releaseOutputBuffer(index, false)
                    return
                }

                Timber.d("video decoder: returned buffer for time " + info.presentationTimeUs)
                // Releasing with render set to true sends the frame to OutputSurface's surface.
                // Empty buffers, such as a bare EOS, are dropped.
                var render = info.size != 0
                try {
                    codec.releaseOutputBuffer(index, render)
                    if (render) {
                        // For each frame this thread takes the encoder's EGL context, waits for
                        // the decoded image, draws it, stamps it, swaps it into the encoder, and
                        // gives up the context again.
                        inputSurface!!.makeCurrent()
                        Timber.d("output surface: await new image")
                        outputSurface!!.awaitNewImage()
                        // Edit the frame and send it to the encoder.
                        Timber.d("output surface: draw image")
                        outputSurface!!.drawImage()
                        // Microseconds are scaled to nanoseconds; for example, 33,333 µs becomes
                        // 33,333,000.
                        inputSurface!!.setPresentationTime(info.presentationTimeUs * 1000)
                        Timber.d("input surface: swap buffers")
                        inputSurface!!.swapBuffers()
                        Timber.d("video encoder: notified of new frame")
                        inputSurface!!.releaseEGLContext()
                    }
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        Timber.d("video decoder: EOS")
                        isVideoDecoderDone = true
                        // The encoder's input is a surface, so end of stream must be signalled
                        // this way rather than with a flagged buffer.
                        videoEncoder!!.signalEndOfInputStream()
                    }
                    videoDecodedFrameCount++
                    logState()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {}

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                decoderVideoFormat = codec.outputFormat
                Timber.d("video decoder: output format changed: $decoderVideoFormat")
            }
        }
        // The decoder comes from CallbackHandler, which receives the decoder thread's looper and
        // the callback. It is configured to render into the given surface.
        val handler = CallbackHandler(
                false,
                getMimeTypeFor(videoInputFormat!!),
                videoDecoderHandlerThread!!.looper,
                decoderCallback
        )
        val codec = handler.codec!!
        codec.configure(inputFormat, surface, null, 0)
        return codec
    }

    /**
     * Builds the video encoder. Input arrives only through the surface created here, so its input
     * callback is empty. Output and format changes go to muxVideo and setupMuxer.
     */
    private fun createVideoEncoder(
            codecInfo: MediaCodecInfo,
            format: MediaFormat,
            surfaceReference: AtomicReference<Surface>
    ): MediaCodec {
        val callback = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {}

            override fun onOutputBufferAvailable(
                    codec: MediaCodec,
                    index: Int,
                    info: MediaCodec.BufferInfo
            ) {
                try {
                    muxVideo(index, info)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {}

            // The muxer cannot add tracks until both encoder formats are known. Each format change
            // therefore records its format and tries setupMuxer.
            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                Timber.d("video encoder: output format changed")
                if (outputVideoTrack >= 0) {
                    Timber.e("video encoder changed its output format again?")
                }
                encoderVideoFormat = codec.outputFormat
                setupMuxer()
            }
        }
        val codec = MediaCodec.createByCodecName(codecInfo.name)
        codec.setCallback(callback)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // createInputSurface must come after configure and before start.
        surfaceReference.set(codec.createInputSurface())
        return codec
    }

    /**
     * Runs its body only once, when both encoder formats are known. It adds the video track, then
     * the audio track, starts the muxer, and then replays encoder outputs queued before that
     * point, in arrival order.
     */
    private fun setupMuxer() {
        if (isMuxing || encoderAudioFormat == null || encoderVideoFormat == null) {
            return
        }

        Timber.d("muxer: adding video track.")
        outputVideoTrack = mediaMuxer!!.addTrack(encoderVideoFormat!!)
        Timber.d("muxer: adding audio track.")
        outputAudioTrack = mediaMuxer!!.addTrack(encoderAudioFormat!!)

        mediaMuxer!!.start()
        isMuxing = true

        while (true) {
            // Infos and indices are queued in pairs, so a non-null info means its matching index
            // is present.
            val bufferInfo = pendingVideoEncoderOutputBufferInfos.poll() ?: break
            val bufferIndex = pendingVideoEncoderOutputBufferIndices.poll()!!
            try {
                muxVideo(bufferIndex, bufferInfo)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        while (true) {
            val bufferInfo = pendingAudioEncoderOutputBufferInfos.poll() ?: break
            val bufferIndex = pendingAudioEncoderOutputBufferIndices.poll()!!
            try {
                muxAudio(bufferIndex, bufferInfo)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Writes one encoded video buffer and reports progress. Before the muxer starts, the buffer is
     * held unreleased and queued for setupMuxer to replay.
     */
    private fun muxVideo(index: Int, info: MediaCodec.BufferInfo) {
        if (!isMuxing) {
            pendingVideoEncoderOutputBufferIndices.add(index)
            pendingVideoEncoderOutputBufferInfos.add(info)
            return
        }

        val encoderOutputBuffer = videoEncoder!!.getOutputBuffer(index)

        // Config data is not written as a sample; the muxer gets it through the track format.
        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            Timber.d("video encoder: codec config buffer")
            videoEncoder!!.releaseOutputBuffer(index, false)
            return
        }
        val presentationTimeUs = info.presentationTimeUs
        Timber.d("video encoder: returned buffer for time $presentationTimeUs")

        // Empty buffers, such as an EOS-only buffer, are released without being written.
        if (info.size != 0) {
            mediaMuxer!!.writeSampleData(outputVideoTrack, encoderOutputBuffer!!, info)
        }
        videoEncoder!!.releaseOutputBuffer(index, false)
        // For example, with a start of 2,000,000 µs, an end of 12,000,000 µs and a timestamp of
        // 7,000,000 µs, progress is 100 × 5,000,000 / 10,000,000 = 50.0. Values of 100 or more are
        // capped at 99.
        if (presentationTimeUs > 0) {
            var progress: Double = 100 * (presentationTimeUs.toDouble() - fixedBeginTimeUs) / (fixedEndTimeUs - fixedBeginTimeUs)
            onListener.onProgress(if (progress >= 100) 99.0 else progress)
        }
        videoEncodedFrameCount++
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            Timber.d("video encoder: EOS")
            synchronized(lock) {
                isVideoEncoderDone = true
                lock.notifyAll()
            }
        }
        logState()
    }

    /**
     * Builds the audio decoder by the input's MIME type. Its input side mirrors the video decoder.
     * Decoded buffers are not released here; they are queued for tryEncodeAudio.
     */
    @Throws(IOException::class)
    private fun createAudioDecoder(inputFormat: MediaFormat): MediaCodec {
        val codec = MediaCodec.createDecoderByType(getMimeTypeFor(inputFormat))
        val callback = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                val inputBuffer = codec.getInputBuffer(index) ?: return

                if (isAudioExtractorDone) {
                    return
                }

                // On cancel, only the audio extractor flag is set before an empty EOS buffer is
                // queued.
                if (convertJob.isCancelled) {
                    synchronized(lock) {
                        isAudioExtractorDone = true
                        lock.notifyAll()
                    }
                    codec.queueInputBuffer(
                            index,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    return
                }
                val size = audioExtractor!!.readSampleData(inputBuffer, 0)
                val presentationTimeUs = audioExtractor!!.sampleTime

                Timber.d("audio extractor: returned buffer of size $size")
                Timber.d("audio extractor: returned buffer for time $presentationTimeUs")

                val reachedEndByClick = presentationTimeUs > fixedEndTimeUs
                isAudioExtractorDone = !audioExtractor!!.advance() || reachedEndByClick

                if (isAudioExtractorDone) {
                    Timber.d("audio extractor: EOS")
                }

                val endOfStream =
                        audioExtractor!!.sampleTrackIndex == -1 || reachedEndByClick || convertJob.isCancelled
                if (size >= 0) {
                    audioDecoder!!.queueInputBuffer(
                            index,
                            0,
                            size,
                            presentationTimeUs,
                            if (endOfStream) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    )
                }
                // This counter increments even when readSampleData returned -1 and nothing was
                // queued.
                audioExtractedFrameCount++
            }

            override fun onOutputBufferAvailable(
                    codec: MediaCodec,
                    index: Int,
                    info: MediaCodec.BufferInfo
            ) {
                Timber.d("audio decoder: returned output buffer: $index")
                Timber.d("audio decoder: returned buffer of size " + info.size)
                val outputBuffer = codec.getOutputBuffer(index) ?: return

                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    Timber.d("audio decoder: codec config buffer")
                    codec.releaseOutputBuffer(index, false)
                    return
                }

                Timber.d("audio decoder: returned buffer for time " + info.presentationTimeUs)

                // Index and info are queued as a pair and left unreleased; tryEncodeAudio is then
                // called.
                pendingAudioDecoderOutputBufferIndices.add(index)
                pendingAudioDecoderOutputBufferInfos.add(info)

                audioDecodedFrameCount++
                logState()
                tryEncodeAudio()
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {}

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                decoderAudioFormat = codec.outputFormat
            }
        }
        codec.setCallback(callback)
        codec.configure(inputFormat, null, null, 0)
        return codec
    }

    /**
     * Builds the AAC encoder. Each free input index is queued and tryEncodeAudio is called. Output
     * goes to muxAudio, and a format change goes to setupMuxer.
     */
    private fun createAudioEncoder(codecInfo: MediaCodecInfo, format: MediaFormat): MediaCodec {
        val callback = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                Timber.d("audio encoder: returned input buffer: $index")
                pendingAudioEncoderInputBufferIndices.add(index)
                tryEncodeAudio()
            }

            override fun onOutputBufferAvailable(
                    codec: MediaCodec,
                    index: Int,
                    info: MediaCodec.BufferInfo
            ) {
                Timber.d("audio encoder: returned output buffer: $index")
                Timber.d("audio encoder: returned buffer of size " + info.size)
                try {
                    muxAudio(index, info)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {}

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                Timber.d("audio encoder: output format changed")
                if (outputAudioTrack >= 0) {
                    Timber.e("audio encoder changed its output format again?")
                }
                encoderAudioFormat = codec.outputFormat
                setupMuxer()
            }
        }
        val codec = MediaCodec.createByCodecName(codecInfo.name)
        codec.setCallback(callback)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        return codec
    }

    /**
     * Set width and height size from video mime format.
     *
     * @param isDualFish
     * @param inputFormat
     */
    private fun setSize(isDualFish: Boolean, inputFormat: MediaFormat) {
        var outputWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH)
        var outputHeight =
                if (isDualFish) outputWidth / 2 else inputFormat.getInteger(MediaFormat.KEY_HEIGHT)
        if (outputWidth % 16 != 0 || outputHeight % 16 != 0) {
            Timber.w("WARNING: width or height not multiple of 16")
        }
        this.outputWidth = outputWidth
        this.outputHeight = outputHeight
    }

    companion object {
        private const val OUTPUT_AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC

        // Movie bit rate
        private const val FINE_MOVIE_WIDTH = 1920
        /**
         * KEY_BIT_RATE is in bits per second, so this is 8,388,608.
         */
        private const val FINE_MOVIE_BITRATE = 8L * 1024 * 1024
        private const val FINE_MOVIE_WIDTH_4K = 3840
        /**
         * 41,943,040 bits per second.
         */
        private const val FINE_MOVIE_BITRATE_4K = 40L * 1024 * 1024
        /**
         * 5,242,880 bits per second, used for every width other than 1920 and 3840.
         */
        private const val NORMAL_MOVIE_BITRATE = 5L * 1024 * 1024

        /**
         * KEY_I_FRAME_INTERVAL is measured in seconds.
         */
        private const val OUTPUT_VIDEO_IFRAME_INTERVAL = 10
    }
}
