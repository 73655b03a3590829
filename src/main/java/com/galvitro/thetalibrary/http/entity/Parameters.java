/*
 * Every command's argument class extends this one, so each serialized subclass also carries
 * sessionId once it has been set.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of a command. The session ID is sent only when it is set (OSC1); Gson leaves a null
 * field out of the JSON.
 */
public class Parameters {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
