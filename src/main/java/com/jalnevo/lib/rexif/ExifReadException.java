package com.jalnevo.lib.rexif;

/**
 * Exception which is thrown during reading exif data from the file
 */
public class ExifReadException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless the message-and-status constructor is used.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public ExifReadException(Exception ex) {
        super(ex);
    }

    public ExifReadException(String message) {
        super(message);
    }

    /**
     * Carries a numeric status alongside the message for callers that check getStatus.
     */
    public ExifReadException(String message, int status) {
        super(message);
        this.status = status;
    }
}
