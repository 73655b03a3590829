/*
 * Groups the image, video and stream count blocks for one leaf of the ReleaseCounts map. Each
 * block stays null when absent.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * releaseCount months date parameters
 */
public class ReleaseCountDateMonthsParamters {
    /**
     * The fields keep a leading underscore while the getters and setters drop it, so
     * field-name-based mapping sees the underscored names.
     */
    private ReleaseCountImageParameters _image;
    private ReleaseCountVideoParamters _video;
    private ReleaseCountStreamParamters _stream;

    public ReleaseCountImageParameters getImage() {
        return _image;
    }

    public void setImage(ReleaseCountImageParameters image) {
        this._image = image;
    }

    public ReleaseCountVideoParamters getVideo() {
        return _video;
    }

    public void setVideo(ReleaseCountVideoParamters video) {
        this._video = video;
    }

    public ReleaseCountStreamParamters getStream() {
        return _stream;
    }

    public void setStream(ReleaseCountStreamParamters stream) {
        this._stream = stream;
    }
}
