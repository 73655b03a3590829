/*
 * Builds a request body from a mode string and a full Options object. It copies into a fresh
 * Options only the settings that fit the capture mode. The mode string picks the branch, and for
 * image mode the shooting method then picks which interval, bracket or composite settings are
 * added. Fields not copied keep whatever a new Options holds.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * set mySetting full parameters
 */
public class SetMySettingFullParameters extends Parameters {
    private String mode;
    private Options options;

    public SetMySettingFullParameters(String mode, Options options) {
        this.mode = mode;
        // A fresh Options is filled so that the caller's settings outside the chosen set are left
        // out of the request. The options argument must be non-null.
        this.options = new Options();
        // The branch depends on how getFromValue maps the string. A value mapping to neither IMAGE
        // nor VIDEO reaches default and leaves the new Options as constructed.
        OptionsTable.CaptureMode captureMode = OptionsTable.CaptureMode.getFromValue(mode);
        switch (captureMode) {
            case IMAGE:
                this.options.setFileFormat(options.getFileFormat());
                this.options.setShootingMethod(options.getShootingMethod());
                this.options.setExposureProgram(options.getExposureProgram());
                this.options.setIso(options.getIso());
                this.options.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
                this.options.setShutterSpeed(options.getShutterSpeed());
                this.options.setApertureValue(options.getApertureValue());
                this.options.setExposureCompensation(options.getExposureCompensation());
                this.options.setWhiteBalance(options.getWhiteBalance());
                this.options.setColorTemperature(options.getColorTemperature());
                this.options.setFilter(options.getFilter());
                this.options.setExposureDelay(options.getExposureDelay());

                OptionsTable.ShootingMethod shootingMethod =
                        OptionsTable.ShootingMethod.getFromValue(options.getShootingMethod());

                // Only multi-shot methods add fields. The three interval methods share capture
                // number and interval, BRACKET adds autoBracket, COMPOSITE adds its two timing
                // fields, and NORMAL adds nothing.
                switch (shootingMethod) {
                    case NORMAL:
                        break;
                    case INTERVAL:
                    case FIXED_INTERVAL:
                    case MOVE_INTERVAL:
                        this.options.setCaptureNumber(options.getCaptureNumber());
                        this.options.setCaptureInterval(options.getCaptureInterval());
                        break;
                    case BRACKET:
                        this.options.setAutoBracket(options.getAutoBracket());
                        break;
                    case COMPOSITE:
                        this.options.setCompositeShootingTime(options.getCompositeShootingTime());
                        this.options.setCompositeShootingOutputInterval(
                                options.getCompositeShootingOutputInterval());
                        break;
                    default:
                        break;
                }

                // image mode also takes the settings of the video case below
            case VIDEO:
                // In image mode these lines rewrite fields already set above with the same values,
                // so their net effect there is only adding maxRecordableTime. For example, image
                // mode with an interval method ends with the common image fields, filter,
                // captureNumber, captureInterval and maxRecordableTime. Video mode gets no
                // shootingMethod, filter or method-specific fields.
                this.options.setFileFormat(options.getFileFormat());
                this.options.setExposureProgram(options.getExposureProgram());
                this.options.setIso(options.getIso());
                this.options.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
                this.options.setShutterSpeed(options.getShutterSpeed());
                this.options.setApertureValue(options.getApertureValue());
                this.options.setExposureCompensation(options.getExposureCompensation());
                this.options.setWhiteBalance(options.getWhiteBalance());
                this.options.setColorTemperature(options.getColorTemperature());
                this.options.setExposureDelay(options.getExposureDelay());
                this.options.setMaxRecordableTime(options.getMaxRecordableTime());
                break;
            default:
                break;
        }
    }

    public String getMode() {
        return mode;
    }

    public Options getOptions() {
        return options;
    }
}
