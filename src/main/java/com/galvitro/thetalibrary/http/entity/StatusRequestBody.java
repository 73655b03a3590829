/*
 * The id, set once in the constructor, is the only field this class adds to those of RequestBody.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Body of /osc/commands/status: the ID of the command to ask about.
 */
public class StatusRequestBody extends RequestBody {
    private String id;

    public StatusRequestBody(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
