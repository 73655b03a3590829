/*
 * Gson turns these fields into the command's arguments; fileUri is fixed by the constructor, and
 * _type stays null, so it is not sent, until setType is called.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera.getImage (OSC1): the file and, for the thumbnail, the type "thumb".
 */
public class GetImageParameters extends Parameters {
    private String fileUri;
    private String _type;

    public GetImageParameters(String fileUri) {
        this.fileUri = fileUri;
    }

    public void setType(String type) {
        this._type = type;
    }
}
