/*
 * Carries either a cause or a status with an optional error code; only the status constructors
 * build their own message.
 */
package com.galvitro.api;

/**
 * An error of the cloud API: the HTTP status and the error code of the body, or the cause that kept
 * the request from an answer (status 0 then).
 */
public class ThetaApiException extends Exception {
    private int status;
    private String code;

    /**
     * status stays 0 and code stays null.
     */
    public ThetaApiException(Throwable cause) {
        super(cause);
    }

    public ThetaApiException(int status) {
        this(status, null);
    }

    public ThetaApiException(int status, String code) {
        // With no code the message is "status: 404"; with a code, ", code: " and the code are
        // appended.
        super("status: " + status + (code == null ? "" : ", code: " + code));
        this.status = status;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
