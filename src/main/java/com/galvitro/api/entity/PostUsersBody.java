/*
 * Immutable and without getters: Gson reads the fields by reflection and, by default, omits any
 * that are null.
 */
package com.galvitro.api.entity;

/**
 * The body of the sign-up request, written with Gson.
 */
public class PostUsersBody {
    private final String name;
    private final String language;
    private final String timezone;

    public PostUsersBody(String name, String language, String timezone) {
        this.name = name;
        this.language = language;
        this.timezone = timezone;
    }
}
