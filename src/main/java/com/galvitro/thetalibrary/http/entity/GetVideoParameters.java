/*
 * Gson turns these fields into the command's arguments; fileUri is fixed by the constructor, and
 * type stays null, so it is not sent, until setType is called.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera.getVideo (OSC1): the file and, for the thumbnail, the type "thumb".
 */
public class GetVideoParameters extends Parameters {
    private String fileUri;
    private String type;

    public GetVideoParameters(String fileUri) {
        this.fileUri = fileUri;
    }

    public void setType(String type) {
        this.type = type;
    }
}
