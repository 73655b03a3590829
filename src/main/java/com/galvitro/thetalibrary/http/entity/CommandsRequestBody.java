/*
 * Pairs a command name with a Parameters object, both set only in the constructor. Subclasses of
 * Parameters such as DeleteAccessPointParameter carry each command's own fields.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Body of /osc/commands/execute: the command name and its parameters.
 */
public class CommandsRequestBody extends RequestBody {
    private String name;
    private Parameters parameters;

    public CommandsRequestBody(String name, Parameters parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public Parameters getParameters() {
        return parameters;
    }
}
