/*
 * Gson fills results from the reply, and getResults().getApplications() returns the parsed
 * ArrayList itself, which is null when the field is missing.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.ArrayList;

/**
 * Response of camera._listApplications.
 */
public class ListApplicationsRsponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private ArrayList<Applications> applications;

        public ArrayList<Applications> getApplications() {
            return applications;
        }
    }
}
