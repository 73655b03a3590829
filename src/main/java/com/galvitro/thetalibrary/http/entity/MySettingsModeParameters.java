/*
 * Parameters carrying one mode string, set only through the constructor and read through getMode.
 */
package com.galvitro.thetalibrary.http.entity;

public class MySettingsModeParameters extends Parameters {
    private String mode;

    public MySettingsModeParameters(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
