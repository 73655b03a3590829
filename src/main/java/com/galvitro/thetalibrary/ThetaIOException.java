/*
 * Checked exception carrying only a message and, optionally, the underlying cause.
 */
package com.galvitro.thetalibrary;

public class ThetaIOException extends Exception {

    public ThetaIOException(String message) {
        super(message);
    }

    public ThetaIOException(String message, Throwable cause) {
        super(message, cause);
    }

}
