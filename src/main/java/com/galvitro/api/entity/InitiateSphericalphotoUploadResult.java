/*
 * Plain holder for the result of starting a spherical photo upload: credentials, an edit string,
 * and two EditMedia entries for the equirectangular image and its metadata. Each field is exposed
 * through a getter and a setter that do no checking, so any field may be null if the source
 * omitted it.
 */
package com.galvitro.api.entity;

public class InitiateSphericalphotoUploadResult {
    private Credentials credentials;
    private String edit;
    private EditMedia equirectangular;
    private EditMedia metadata;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public EditMedia getEquirectangular() {
        return equirectangular;
    }

    public void setEquirectangular(EditMedia equirectangular) {
        this.equirectangular = equirectangular;
    }

    public EditMedia getMetadata() {
        return metadata;
    }

    public void setMetadata(EditMedia metadata) {
        this.metadata = metadata;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

}
