/*
 * Builds a request body that pairs a mode string with a copy of seven exposure and color settings
 * from the given Options. All other settings are left out.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * set mySetting parameters
 */
public class SetMySettingParameters extends Parameters {
    private String mode;
    private Options options;

    public SetMySettingParameters(String mode, Options options) {
        this.mode = mode;
        // The options argument must be non-null. The mode is stored but not used to choose which
        // fields are copied.
        this.options = new Options();
        this.options.setWhiteBalance(options.getWhiteBalance());
        this.options.setColorTemperature(options.getColorTemperature());
        this.options.setExposureCompensation(options.getExposureCompensation());
        this.options.setExposureProgram(options.getExposureProgram());
        this.options.setShutterSpeed(options.getShutterSpeed());
        this.options.setIso(options.getIso());
        this.options.setFilter(options.getFilter());
    }

    public String getMode() {
        return mode;
    }

    public Options getOptions() {
        return options;
    }
}
