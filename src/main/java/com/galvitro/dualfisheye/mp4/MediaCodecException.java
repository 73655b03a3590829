package com.galvitro.dualfisheye.mp4;

/**
 * Exception on invalid properties to {@link android.media.MediaCodec}
 */
public class MediaCodecException extends Exception {
    /**
     * Thrown when a codec cannot be configured with the given format.
     */
    public MediaCodecException(String msg) {
        super(msg);
    }
}
