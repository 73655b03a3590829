/*
 * Has setters only; both fields stay null until set, and nothing here reads them back.
 */
package com.galvitro.api.entity;

/**
 * A sign-in session of the web service: its id and nonce.
 */
public class UserSession {
    private String sessionId;
    private String nonce;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
