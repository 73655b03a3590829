/*
 * Gson fills results with the reply's file entries, and getResults() is null when the reply
 * carries no results object.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.List;

/**
 * Response of camera._listAll and camera.listFiles.
 */
public class ListAllResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private List<Entry> entries;
        /**
         * As an int, totalEntries reads 0 when the reply leaves it out, while the object fields
         * read null.
         */
        private int totalEntries;
        /**
         * The token is null when the reply has none.
         */
        private String continuationToken;

        public List<Entry> getEntries() {
            return entries;
        }

        public int getTotalEntries() {
            return totalEntries;
        }

        public String getContinuationToken() {
            return continuationToken;
        }
    }
}
