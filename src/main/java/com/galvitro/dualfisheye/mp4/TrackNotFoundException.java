package com.galvitro.dualfisheye.mp4;

/**
 * Exception for failing at finding specified track.
 */
public class TrackNotFoundException extends Exception {
    /**
     * Thrown when the file has no track of the requested MIME type.
     */
    public TrackNotFoundException(String msg) {
        super(msg);
    }
}
