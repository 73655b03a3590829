/*
 * Gson fills this from the reply, and callers read getResults().getOptions(); either step is null
 * when the reply lacks that object.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of camera.getOptions and camera._getMySetting.
 */
public class GetOptionsResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private Options options;

        public Options getOptions() {
            return options;
        }
    }
}
