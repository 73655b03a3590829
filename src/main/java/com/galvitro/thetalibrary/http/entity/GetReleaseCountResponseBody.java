/*
 * Response body exposing a ReleaseCounts results object, which has no setter in this class.
 */
package com.galvitro.thetalibrary.http.entity;

public class GetReleaseCountResponseBody extends CommandsResponseBody {

    private ReleaseCounts results;

    public ReleaseCounts getResults() {
        return this.results;
    }

}
