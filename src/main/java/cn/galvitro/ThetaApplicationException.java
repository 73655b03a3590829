/*
 * Checked exception that passes its message, and optionally a cause, straight to Exception.
 */
package cn.galvitro;

public class ThetaApplicationException extends Exception {

    public ThetaApplicationException(String message) {
        super(message);
    }

    public ThetaApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
