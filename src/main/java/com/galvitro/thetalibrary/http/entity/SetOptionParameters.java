/*
 * Wraps one Options object under the options key, and it is null and left out until setOptions is
 * called.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera.setOptions and camera._setMySetting.
 */
public class SetOptionParameters extends Parameters {
    private Options options;

    public void setOptions(Options options) {
        this.options = options;
    }
}
