/*
 * Gson fills results from the reply, and getResults().getAccessPoints() returns the parsed list
 * object itself, which is null when the reply has no such field.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.List;

/**
 * Response of camera._listAccessPoints.
 */
public class ListAccessPointResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private List<AccessPoint> accessPoints;

        public List<AccessPoint> getAccessPoints() {
            return accessPoints;
        }
    }
}
