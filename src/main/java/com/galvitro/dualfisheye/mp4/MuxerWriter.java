package com.galvitro.dualfisheye.mp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * MuxerWriter is a wrapper for {@link MediaMuxer} to write encoded video and audio.
 */
class MuxerWriter {

    /**
     * @param mediaMuxer {@link MediaMuxer} to make movie
     */
    public MuxerWriter(MediaMuxer mediaMuxer) {
        // The muxer is owned from here on; release() frees it.
        this.mediaMuxer = mediaMuxer;
    }

    private MediaMuxer mediaMuxer;
    /**
     * The track indexes are valid only after the matching set call; writes made earlier use index
     * 0.
     */
    private int videoTrackIndex;
    private int audioTrackIndex;

    /**
     * Add video track format
     *
     * @param videoFormat video track format
     */
    public void setVideoTrackFormat(MediaFormat videoFormat) {
        // Tracks must be added before start(); the muxer rejects addTrack after that.
        videoTrackIndex = mediaMuxer.addTrack(videoFormat);
    }

    /**
     * Add audio track format
     *
     * @param audioFormat audio track format
     */
    public void setAudioTrackFormat(MediaFormat audioFormat) {
        audioTrackIndex = mediaMuxer.addTrack(audioFormat);
    }

    /**
     * Calls {@link MediaMuxer#start()} only after setting all needed track
     */
    public void start() {
        mediaMuxer.start();
    }

    /**
     * Add video buffer data
     *
     * @param buffer video byte buffer to write
     * @param bufferInfo {@link MediaCodec.BufferInfo} for video byte buffer
     */
    public void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        mediaMuxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
    }

    /**
     * Add audio buffer data
     *
     * @param buffer audio byte buffer to write
     * @param bufferInfo {@link MediaCodec.BufferInfo} for audio byte buffer
     */
    public void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        mediaMuxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
    }

    public void stop() {
        mediaMuxer.stop();
    }

    public void release() {
        try {
            // An IllegalStateException from release is logged, not thrown, so it cannot hide an
            // exception already thrown in the caller's try block.
            mediaMuxer.release();
        } catch (IllegalStateException e) {
            Timber.e(e, "Failed to release.");
        }
    }
}
