/*
 * A mutable holder: required can be set but has no getter here, and uri stays null until set.
 */
package com.galvitro.api.entity;

/**
 * Where an upload puts one medium (the image or its metadata), and whether it is required.
 */
public class EditMedia {
    private String uri;
    private boolean required;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
