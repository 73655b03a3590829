package com.galvitro.exiflibrary.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.galvitro.thetalibrary.values.Codec;
import com.galvitro.thetalibrary.values.Size;

import java.io.IOException;

import timber.log.Timber;

public class MediaUtil {

    /**
     * Check whether the file has a video track.
     *
     * @return If the file has a video track true else false.
     */
    public static boolean isVideoInputTrack(String originalFile) {
        boolean ret = false;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(originalFile);
            final int videoTrackIndex = getAndSelectVideoTrackIndex(mediaExtractor);
            //Check track index isn't minus 1.
            if (videoTrackIndex != -1) {
                ret = true;
            }
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            mediaExtractor.release();
        }
        return ret;
    }

    /**
     * Any width that is not 7K, 5K or 4K maps to FORMAT_2K; returns null when the file cannot
     * be opened or has no video track.
     */
    public static Size getSize(String originalFile) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(originalFile);
            final int videoTrackIndex = getAndSelectVideoTrackIndex(mediaExtractor);
            // With no video track the index is -1, so there is no format to read.
            if (videoTrackIndex == -1) {
                return null;
            }
            MediaFormat inputFormat = mediaExtractor.getTrackFormat(videoTrackIndex);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            if (width == Size.FORMAT_7K.getWidth()) {
                return Size.FORMAT_7K;
            } else if (width == Size.FORMAT_5K.getWidth()) {
                return Size.FORMAT_5K;
            } else if (width == Size.FORMAT_4K.getWidth()) {
                return Size.FORMAT_4K;
            } else {
                return Size.FORMAT_2K;
            }
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            mediaExtractor.release();
        }
        return null;
    }

    public static Codec getCodec(String originalFile) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(originalFile);
            final int videoTrackIndex = getAndSelectVideoTrackIndex(mediaExtractor);
            if (videoTrackIndex == -1) {
                return null;
            }
            MediaFormat inputFormat = mediaExtractor.getTrackFormat(videoTrackIndex);
            String type = inputFormat.getString(MediaFormat.KEY_MIME);
            // Any video type other than AVC, not just HEVC, is reported as H265.
            if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                return Codec.H264;
            } else {
                return Codec.H265;
            }
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            mediaExtractor.release();
        }
        return null;
    }

    /**
     * Despite the name, the result is whole seconds, truncated: 2,500,000 us gives 2. Returns 0 if
     * the file cannot be opened or has no video track.
     */
    public static int getDurationUs(String originalFile) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(originalFile);
            final int videoTrackIndex = getAndSelectVideoTrackIndex(mediaExtractor);
            if (videoTrackIndex == -1) {
                return 0;
            }
            MediaFormat format = mediaExtractor.getTrackFormat(videoTrackIndex);
            long long_durationUs = format.getLong(MediaFormat.KEY_DURATION);//micro seconds
            return (int) (long_durationUs / 1000000);
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            mediaExtractor.release();
        }
        return 0;
    }

    /**
     * Selects only the first track whose MIME type starts with "video/"; returns -1 if there is
     * none.
     */
    public static int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            Timber.d("format for track %d is %s", index, getMimeTypeFor(extractor.getTrackFormat(index)));
            if (isVideoFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return -1;
    }

    public static String getMimeTypeFor(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    private static boolean isVideoFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("video/");
    }

}
