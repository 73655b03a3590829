/*
 * Adds to the common command response a nested results object whose only field is the converted
 * file's URL. Both stay null until set, so the state should be checked first.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of camera._convertVideoFormats; when done, the results hold the converted file's URL.
 */
public class ConvertVideoFormatsResult extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
