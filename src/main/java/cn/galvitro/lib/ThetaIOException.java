package cn.galvitro.lib;

/**
 * Theta IOException
 */
public class ThetaIOException extends Exception {

    /**
     *
     * @param message Error Message
     */
    public ThetaIOException(String message) {
        super(message);
    }

    /**
     *
     * @param message Error Message
     * @param cause Cause
     */
    public ThetaIOException(String message, Throwable cause) {
        super(message, cause);
    }

}
