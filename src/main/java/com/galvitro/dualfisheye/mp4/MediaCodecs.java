package com.galvitro.dualfisheye.mp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

public class MediaCodecs {

    /**
     * The timeout is in microseconds: one second per dequeue.
     */
    private static final int TIMEOUT = 1000000;

    /**
     * Pull output byte buffers from the codec and send them to the listener.
     *
     * @param codec the instance of {@link MediaCodec} to read from
     * @param render Determine if the codec should render this to the surface or just read from.
     * @param listener callback interface receiving the output buffers
     */
    public static void dequeue(
            MediaCodec codec,
            boolean render,
            OutputBufferListener listener
    ) throws InterruptedException {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        boolean notEOS = true;
        // The thread is checked for an interrupt on every pass, so a cancelled job stops within
        // about one timeout.
        do {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = codec.getOutputBuffers();
                    // These status codes carry no buffer, so the loop goes on without calling the
                    // listener.
                    continue;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // Called at most as often as the codec reports a format change; MP4Creator's
                    // listener adds muxer tracks here, so a second report would fail.
                    listener.onFormatChanged(codec.getOutputFormat());
                    continue;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // On API 29 and later a timeout ends dequeuing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return;
                    } else {
                        continue;
                    }
                default:
                    break;
            }

            // Size 0 keeps codec config data from being written as a sample; the muxer already has
            // it from the output format.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec config data is passed on without payload.
                bufferInfo.size = 0;
            }
            final ByteBuffer buffer = outputBuffers[outputBufferIndex];

            if (buffer != null) {
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
            }

            // When rendering, the buffer is released before the listener runs, so the listener
            // must use only bufferInfo and not the buffer's contents.
            if (render) {
                codec.releaseOutputBuffer(outputBufferIndex, true);
                notEOS = listener.onBuffered(buffer, bufferInfo);
            } else {
                notEOS = listener.onBuffered(buffer, bufferInfo);
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        } while (notEOS && ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0));
    }

    /**
     * Push encode-ready byte buffers to the codec and encode them.
     *
     * @param encoder the encoder instance of {@link MediaCodec}
     * @param listener derived by the encoder to request encode
     */
    public static void enqueue(
            MediaCodec encoder,
            InputBufferListener listener
    ) throws InterruptedException {
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean notEOS;
        do {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            int inputBufferId = encoder.dequeueInputBuffer(TIMEOUT);
            // Negative status codes, including INFO_TRY_AGAIN_LATER, retry without giving up; the
            // loop ends only at end of stream or on an interrupt.
            if (inputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER || inputBufferId < 0) {
                continue;
            }

            ByteBuffer encodeInputBuffer = inputBuffers[inputBufferId];
            notEOS = listener.onBuffering(encodeInputBuffer, bufferInfo);
            // End of stream is queued with no payload but keeps the listener's time and flags,
            // with the end-of-stream flag always set.
            if (!notEOS || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                encoder.queueInputBuffer(
                        inputBufferId, 0, 0, bufferInfo.presentationTimeUs,
                        bufferInfo.flags | MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            } else {
                encoder.queueInputBuffer(
                        inputBufferId, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            }
        } while (true);  // Ends with break when EOS.
    }

    public interface OutputBufferListener {
        // Return `false` to terminate.
        boolean onBuffered(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
        void onFormatChanged(MediaFormat format);
    }

    public interface InputBufferListener {
        // Return false on EOS.
        boolean onBuffering(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }
}
