/*
 * Gson fills the nested results, and the caller reads getResults().getSessionId(); results is null
 * when the reply carries no results object.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of camera.startSession: the session ID that the OSC1 commands carry.
 */
public class StartSessionResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private String sessionId;

        public String getSessionId() {
            return sessionId;
        }
    }
}
