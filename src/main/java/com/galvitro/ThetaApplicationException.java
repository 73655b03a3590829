/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package com.galvitro;

public class ThetaApplicationException extends Exception {

    public ThetaApplicationException(final String message) {
        super(message);
    }

    public ThetaApplicationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
