package com.galvitro.dualfisheye.mp4;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Pair;

import java.nio.ByteBuffer;

/**
 * AudioClipper clips audio data of source recording by {@link MediaExtractor} to the specified range.
 */
class AudioClipper {

    /**
     * @param mediaExtractor {@link MediaExtractor} for the source data
     * @param trackIndex track index of the audio data in {@code mediaExtractor}
     */
    public AudioClipper(MediaExtractor mediaExtractor, int trackIndex) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;
    }

    private MediaExtractor mediaExtractor;
    private int trackIndex;

    /**
     * Retrieve the format of the clipped audio data.
     * The audio data is copied without re-encoding, so this is the format of the source track.
     * @return the format of the clipped audio data
     */
    public MediaFormat getClippedFormat() {
        return mediaExtractor.getTrackFormat(trackIndex);
    }

    /**
     * Determine the beginning time and end time of the audio clipping under the start and end times for video.
     */
    public Pair<Long, Long> getFixedBeginTimeUsEndTimeUs(long videoSourceStartTimeUs,
                                                         long videoSourceEndTimeUs,
                                                         long defaultAudioEndTimeUs) {
        // Selecting the track only for the two seeks means the extractor is left with no track
        // selected, so clip() can select it again cleanly.
        mediaExtractor.selectTrack(trackIndex);
        // Snapping back to the previous sync sample makes the audio begin at or before the video
        // start, so no leading audio is lost.
        mediaExtractor.seekTo(videoSourceStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long fixedBeginTimeUs = mediaExtractor.getSampleTime();
        // Snapping forward to the next sync sample makes the audio reach at least the video end
        // time.
        mediaExtractor.seekTo(videoSourceEndTimeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
        long fixedEndTimeUs = mediaExtractor.getSampleTime();
        mediaExtractor.unselectTrack(trackIndex);
        // getSampleTime() returns -1 when the seek lands past the last sample, so the caller's
        // default end time is used instead.
        if (fixedEndTimeUs < 0) {
            fixedEndTimeUs = defaultAudioEndTimeUs;
        }
        return Pair.create(fixedBeginTimeUs, fixedEndTimeUs);
    }

    /**
     * Clip the part between {@code beginTimeUs}(inclusive) and {@code endTimeUs}(inclusive).
     * @param beginTimeUs The beginning time of the clipping
     * @param endTimeUs The end time of the clipping (inclusive)
     * @param muxerWriter {@link MuxerWriter} to write clipped audio data
     */
    public void clip(long beginTimeUs,
                     long endTimeUs,
                     MuxerWriter muxerWriter) {
        mediaExtractor.selectTrack(trackIndex);
        MediaFormat audioFormat = mediaExtractor.getTrackFormat(trackIndex);
        losslesslyClip(mediaExtractor, audioFormat, beginTimeUs, endTimeUs, muxerWriter);
        mediaExtractor.unselectTrack(trackIndex);
    }

    private static void losslesslyClip(MediaExtractor mediaExtractor,
                                       MediaFormat audioFormat,
                                       long beginTimeUs,
                                       long endTimeUs,
                                       MuxerWriter muxerWriter) {
        // Seeking to the closest sync sample should land on the begin time that
        // getFixedBeginTimeUsEndTimeUs already snapped to a sync sample.
        mediaExtractor.seekTo(beginTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // The buffer is sized once from KEY_MAX_INPUT_SIZE, so every sample read must fit; a
        // format without that key throws here.
        ByteBuffer inputBuffer =
                ByteBuffer.allocate(audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
            // readSampleData returns -1 when no samples remain, which ends the copy.
            if (sampleSize <= 0) {
                break;
            }
            long sampleTimeUs = mediaExtractor.getSampleTime();
            // Timestamps are shifted so the clip starts near zero; for a sample at 5,020,000 us
            // with begin 5,000,000 us the written time is 20,000 us.
            bufferInfo.set(0, sampleSize, sampleTimeUs - beginTimeUs, mediaExtractor.getSampleFlags());
            muxerWriter.writeAudio(inputBuffer, bufferInfo);
            mediaExtractor.advance();
            // The check comes after the write, so the first sample at or past the end time is
            // still written, which makes the end inclusive.
            if (sampleTimeUs >= endTimeUs) {
                break;
            }
        }
    }
}
