package com.galvitro.dualfisheye.mp4;

/**
 * Exception when no suitable {@link android.media.MediaCodec} is found.
 */
public class MediaCodecNotFoundException extends Exception {
    /**
     * Thrown when no codec in the platform list fits.
     */
    public MediaCodecNotFoundException(String msg) {
        super(msg);
    }
}
