/*
 * A plain mutable holder with a getter and a setter for each field, except privacy, which can be
 * set but not read here. Unset fields stay null.
 */
package com.galvitro.api.entity;

/**
 * The post made of an uploaded sphere: its id, note, privacy and the URIs of the sphere and its thumbnail.
 */
public class CreatePostResult {
    /**
     * Stays 0 until set, so 0 cannot be told apart from a missing id.
     */
    private long id;
    private String note;
    private String privacy;
    private String sphereUri;
    private String thumbnailUri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getSphereUri() {
        return sphereUri;
    }

    public void setSphereUri(String sphereUri) {
        this.sphereUri = sphereUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }
}
