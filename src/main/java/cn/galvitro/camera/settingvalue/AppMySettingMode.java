/*
 * Narrows a capture mode to the image or video mode used for stored personal settings.
 */
package cn.galvitro.camera.settingvalue;

public enum AppMySettingMode {
    IMAGE("image"),
    VIDEO("video");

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

    public static class InvalidCaptureModeException extends Exception {
    }

    /**
     * Only IMAGE and VIDEO map; any other AppCaptureMode constant raises the checked
     * InvalidCaptureModeException, which callers must catch or declare.
     */
    public static AppMySettingMode getFormCaptureMode(AppCaptureMode appCaptureMode) throws InvalidCaptureModeException {
        switch(appCaptureMode) {
            case IMAGE: return IMAGE;
            case VIDEO: return VIDEO;
            default: throw new InvalidCaptureModeException();
        }
    }


}
