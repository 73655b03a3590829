/*
 * Names the mode under which settings are stored and maps a capture mode to it.
 */
package com.galvitro.camera.settingvalue;

public enum  AppMySettingMode {
    IMAGE("image"),
    VIDEO("video"),
    PRESET("_preset");

    private String mode;

    AppMySettingMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public boolean isImage() {
        return this == IMAGE;
    }

    /**
     * Preset capture mode is stored under IMAGE, so this never returns PRESET; any other
     * AppCaptureMode constant throws the checked InvalidCaptureModeException.
     */
    public static AppMySettingMode getFormCaptureMode (AppCaptureMode captureMode)
            throws InvalidCaptureModeException {

        switch (captureMode) {
            case IMAGE:
                return IMAGE;
            case VIDEO:
                return VIDEO;
            case PRESET:
                return IMAGE;
            default:
                throw new InvalidCaptureModeException();
        }
    }

    public static class InvalidCaptureModeException extends Exception {};
}
