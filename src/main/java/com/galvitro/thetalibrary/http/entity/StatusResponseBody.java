/*
 * Both file fields are read from the same results object, so whichever key the reply lacks stays
 * null, and getResults() itself is null when there are no results.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of /osc/commands/status. The results name the file made: fileUri (OSC1) or fileUrl
 * (OSC2).
 */
public class StatusResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private String fileUri;
        private String fileUrl;

        public String getFileUri() {
            return fileUri;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
