/*
 * Turns a requested set of camera options into one the connected camera can accept, and syncs it
 * to the app and the camera. adjustSetOptions picks a video, preset or still adjuster by capture
 * mode. Each adjuster builds a fresh Options that keeps only the fields that fit the exposure
 * program and the firmware's capabilities, and puts defaults in place of values the model rejects.
 * The create* factories build option sets for switching to auto, shutter, ISO, aperture or manual
 * mode, or for defaults. setAndSyncOptions merges new values into the current options, saves them
 * to preferences unless a my-setting function is active, and then starts a SetOptionsAsyncTask to
 * send them to the camera.
 */
package com.galvitro.util;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppVideoFileFormat;
import com.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Util for setOptions
 */
public class SettingOptionsUtil {


    /**
     * Parses the capture mode once and hands the raw options and firmware to the matching
     * adjuster. Its result is whatever Options that adjuster builds.
     */
    public static Options adjustSetOptions(Options options, CameraFirmVersion cameraFirmVersion) {
        Options modifyOptions;

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(options.getCaptureMode());

        // Video is tested before preset, and any mode that is neither goes to the still-image
        // path. An unrecognised capture mode therefore gets still-image handling, whatever
        // AppCaptureMode.getFromValue maps it to.
        if (appCaptureMode.isVideo()) {
            modifyOptions = adjustMovieOptions(options, cameraFirmVersion);
        } else if (appCaptureMode.isPreset()) {
            modifyOptions = adjustPresetOptions(options, cameraFirmVersion);
        } else {
            modifyOptions = adjustImageOptions(options, cameraFirmVersion);
        }
        return modifyOptions;
    }

    /**
     * Preset shooting always runs under the AUTO exposure program, so only exposure compensation,
     * preset, file format and the capability-gated fields are carried over.
     */
    private static Options adjustPresetOptions(Options options, CameraFirmVersion cameraFirmVersion) {
        //Remove unnecessary parameters
        Options newOptions = new Options();

        // The capture mode is re-encoded through getValue(cameraFirmVersion), so the string sent
        // matches what this firmware expects rather than the raw input string.
        newOptions.setCaptureMode(AppCaptureMode.getFromValue(options.getCaptureMode()).getValue(cameraFirmVersion));
        newOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        newOptions.setExposureCompensation(options.getExposureCompensation());
        // Shutter speed and ISO are cleared explicitly because the preset runs under AUTO and must
        // not carry manual exposure values.
        newOptions.setShutterSpeed(null);
        newOptions.setIso(null);

        // A missing preset falls back to FACE, so the result always names a preset.
        if (null == options.getPreset()) {
            newOptions.setPreset(AppPreset.FACE.getValue());
        } else {
            newOptions.setPreset(options.getPreset());
        }

        // The JPEG format lookup is keyed by model name, so a format this model does not list
        // resolves to whatever AppJPEGFileFormat.getByFileFormat returns for it.
        newOptions.setFileFormat(AppJPEGFileFormat.getByFileFormat(
                options.getFileFormat(), cameraFirmVersion.getModelName()).getFileFormat());

        // Self-timer delay is copied only on firmware that supports a still self-timer; otherwise
        // the field stays unset.
        if (cameraFirmVersion.canDoStillSelfTimer()) {
            newOptions.setExposureDelay(options.getExposureDelay());
        }

        // The ISO auto high limit is forwarded only when the firmware reports it as non-volatile.
        if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
            newOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        // Visibility reduction is copied only where the firmware allows it to be set.
        if (cameraFirmVersion.canSetVisibilityReduction()) {
            newOptions.setVisibilityReduction(options.getVisibilityReduction());
        }

        // Only SC2B firmware carries white balance through in preset mode. The colour temperature
        // follows only when white balance is the colour-temperature mode, since it is meaningless
        // otherwise.
        if (cameraFirmVersion.isSC2B()) {
            newOptions.setWhiteBalance(options.getWhiteBalance());
            if (AppWhiteBalance.COLOR_TEMPERATURE.getValue().equals(options.getWhiteBalance())) {
                newOptions.setColorTemperature(options.getColorTemperature());
            }
        }

        if (null != newOptions.getFilter()) {
            if (newOptions.getFilter().equals(AppFilterOption.FILTER_HH_HDR.getValue())) {
                newOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
            }
        }

        return newOptions;
    }

    /**
     * Builds still-image options. It resolves the exposure program first, because the switch below
     * decides which exposure fields survive, and then applies capability checks that override
     * anything the switch set.
     */
    private static Options adjustImageOptions(Options options, CameraFirmVersion cameraFirmVersion) {
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());

        // Aperture priority on a camera without aperture control is downgraded to AUTO before the
        // switch, so such a request takes the AUTO branch and drops shutter and ISO.
        if (appExposureProgram == AppExposureProgram.PRIORITY_APERTURE) {
            if (!cameraFirmVersion.canUseAperture()) {
                appExposureProgram = AppExposureProgram.AUTO;
            }
        }

        // These three enums are parsed up front because several branches below share them.
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());

        //Remove unnecessary parameters
        Options modifyOptions = new Options();
        // Capture mode, exposure program and file format are set for every program, including the
        // default branch.
        modifyOptions.setCaptureMode(AppCaptureMode.getFromValue(options.getCaptureMode()).getValue(cameraFirmVersion));
        modifyOptions.setExposureProgram(appExposureProgram.getExposureProgram());
        modifyOptions.setFileFormat(AppJPEGFileFormat.getByFileFormat(
                options.getFileFormat(), cameraFirmVersion.getModelName()).getFileFormat());


        // White balance is checked against this firmware. Anything not enabled becomes
        // DEFAULT_WHITE_BALANCE, and that validated value also decides at the end whether colour
        // temperature is kept.
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());

        if (!appWhiteBalance.isEnable(cameraFirmVersion)) {
            appWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE;
        }

        switch (appExposureProgram) {
            case AUTO:
                modifyOptions.setExposureCompensation(options.getExposureCompensation());
                // The AUTO branch passes the raw white-balance string from the input; the other
                // branches use the validated appWhiteBalance.
                modifyOptions.setWhiteBalance(options.getWhiteBalance());
                // AUTO leaves shutter and ISO to the camera, so both are cleared.
                modifyOptions.setShutterSpeed(null);
                modifyOptions.setIso(null);

                // Chooses the filter for AUTO: OFF and DR pass through, NR needs a file format
                // that allows it, the two HDR kinds need HDR support and a file format that allows
                // them, and any other value becomes the default filter.
                AppFilterOption appFilterOption = AppFilterOption.getFromValue(options.getFilter());
                switch (appFilterOption) {
                    case FILTER_OFF:
                    case FILTER_DR:
                        modifyOptions.setFilter(appFilterOption.getValue());
                        break;
                    case FILTER_NR:
                        // NR is kept only when the already-chosen file format permits it, so file
                        // format must be set before this check.
                        if (appFilterOption.isEnabled(modifyOptions.getFileFormat())) {
                            modifyOptions.setFilter(appFilterOption.getValue());
                        } else {
                            modifyOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        }
                        break;
                    case FILTER_HH_HDR:
                        if (!cameraFirmVersion.canSetFilterOptionHhHDR()) {
                            options.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        }
                        // fall through
                    case FILTER_HDR:
                        // Shared by HDR and the HH_HDR fall-through. The requested filter is kept
                        // only if the firmware can set HDR filters and the file format accepts it;
                        // otherwise the default filter is used.
                        if (!cameraFirmVersion.canSetFilterOptionHDR() || !appFilterOption.isEnabled(modifyOptions.getFileFormat())) {
                            modifyOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        } else {
                            modifyOptions.setFilter(options.getFilter());
                        }
                        break;
                    default:
                        modifyOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                }

                // This check runs after the filter switch and overrides every case. On firmware
                // without HDR filter support, a request for FILTER_DR first sets DR and is then
                // replaced here by the default filter.
                if (!cameraFirmVersion.canSetFilterOptionHDR()) {
                    modifyOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                }

                break;
            // Shutter priority keeps a shutter speed only if it is valid for still capture under
            // this program on this model, or else uses the default speed. Filters are forced OFF
            // outside AUTO.
            case PRIORITY_SHUTTER:
                if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName())) {
                    modifyOptions.setShutterSpeed(appShutterSpeed.getValue());
                } else {
                    modifyOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }

                modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                modifyOptions.setColorTemperature(options.getColorTemperature());
                modifyOptions.setExposureCompensation(options.getExposureCompensation());
                modifyOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // ISO priority checks the value against the still-shooting ISO table for the model. An
            // unsupported ISO falls back to DEFAULT_ISO_SPEED.
            case PRIORITY_ISO:
                if (appShootingIsoSpeed.isEnabled(cameraFirmVersion.getModelName())) {
                    modifyOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
                } else {
                    modifyOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                }

                modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                modifyOptions.setColorTemperature(options.getColorTemperature());
                modifyOptions.setExposureCompensation(options.getExposureCompensation());
                modifyOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            case PRIORITY_APERTURE:
                // An aperture that is disabled for this model, or that is AUTO, is replaced with
                // DEFAULT. The non-short-circuit | evaluates both operands, but the result is the
                // same as with ||.
                if (!appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())
                        | appApertureValue.equals(AppApertureValue.AUTO)) {
                    modifyOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                } else {
                    modifyOptions.setApertureValue(appApertureValue.getValue());
                }

                modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                modifyOptions.setColorTemperature(options.getColorTemperature());
                modifyOptions.setExposureCompensation(options.getExposureCompensation());
                modifyOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // Full manual validates shutter, ISO and (when supported) aperture separately. No
            // exposure compensation is set, because manual exposure fixes it.
            case FULL_MANUAL:
                if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName())) {
                    modifyOptions.setShutterSpeed(appShutterSpeed.getValue());
                } else {
                    modifyOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }

                if (appShootingIsoSpeed.isEnabled(cameraFirmVersion.getModelName())) {
                    modifyOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
                } else {
                    modifyOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                }

                // The aperture is set only on cameras with aperture control. The later null-out
                // would remove it anyway.
                if (cameraFirmVersion.canUseAperture()) {
                    if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                        modifyOptions.setApertureValue(appApertureValue.getValue());
                    } else {
                        modifyOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                    }
                }

                modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                modifyOptions.setColorTemperature(options.getColorTemperature());
                modifyOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // Any other program keeps only capture mode, program and file format before the common
            // post-steps.
            default:
                break;
        }

        // Colour temperature is dropped unless the validated white balance is the
        // colour-temperature mode. For example, a colour-temperature request on firmware that does
        // not enable it becomes the default white balance here, so its temperature is cleared.
        if (!appWhiteBalance.equals(AppWhiteBalance.COLOR_TEMPERATURE)) {
            modifyOptions.setColorTemperature(null);
        }

        // Runs after the switch so that it overrides every branch. Cameras without aperture
        // control never receive an aperture value.
        if (!cameraFirmVersion.canUseAperture()) {
            modifyOptions.setApertureValue(null);
        }

        // The next three gated copies match the preset path, so still and preset options carry the
        // same optional fields for a given firmware.
        if (cameraFirmVersion.canDoStillSelfTimer()) {
            modifyOptions.setExposureDelay(options.getExposureDelay());
        }

        if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
            modifyOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }

        if (cameraFirmVersion.canSetVisibilityReduction()) {
            modifyOptions.setVisibilityReduction(options.getVisibilityReduction());
        }

        return modifyOptions;
    }

    /**
     * Builds video options in three tiers by firmware capability. Full exposure-program control
     * comes first, then white balance and colour temperature only, and otherwise just the file
     * format. The self-timer delay set first is kept in all three.
     */
    private static Options adjustMovieOptions(Options options, CameraFirmVersion cameraFirmVersion) {
        //Remove unnecessary parameters
        Options modifyOptions = new Options();

        // This uses the movie self-timer capability, which differs from the still self-timer check
        // used elsewhere.
        if (cameraFirmVersion.canDoMovieSelfTimer()) {
            modifyOptions.setExposureDelay(options.getExposureDelay());
        }

        // White balance is validated before the tiers, because both of the first two tiers use the
        // validated value.
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
        if (!appWhiteBalance.isEnable(cameraFirmVersion)) {
            appWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE;
        }

        // On firmware that can change the exposure program in movie mode, the same per-program
        // rules as the still path apply, but checked against the video tables.
        if (cameraFirmVersion.canChangeExposureProgramMovie()) {
            AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
            // As in the still path, aperture priority becomes AUTO on cameras without aperture
            // control.
            if (appExposureProgram == AppExposureProgram.PRIORITY_APERTURE) {
                if (!cameraFirmVersion.canUseAperture()) {
                    appExposureProgram = AppExposureProgram.AUTO;
                }
            }

            AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
            // Video uses its own ISO enum, so ISO limits for movies are checked separately from
            // still ISO.
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(options.getIso());
            AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());

            // Capture mode is forced to the firmware's encoding of VIDEO rather than copied from
            // the input.
            modifyOptions.setCaptureMode(AppCaptureMode.VIDEO.getValue(cameraFirmVersion));
            modifyOptions.setExposureProgram(appExposureProgram.getExposureProgram());
            // The video file format is looked up against the full firmware object, not only the
            // model name.
            modifyOptions.setFileFormat(
                    AppVideoFileFormat.getFromFileFormat(options.getFileFormat(), cameraFirmVersion).getFileFormat());

            switch (appExposureProgram) {
                case AUTO:
                    // AUTO video keeps the raw white balance and sets no exposure compensation,
                    // shutter, ISO or aperture.
                    modifyOptions.setWhiteBalance(options.getWhiteBalance());
                    break;
                case PRIORITY_SHUTTER:
                    // Shutter speed is validated for VIDEO capture, so a speed allowed for stills
                    // may be replaced by the default here.
                    if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.VIDEO, cameraFirmVersion.getModelName())) {
                        modifyOptions.setShutterSpeed(appShutterSpeed.getValue());
                    } else {
                        modifyOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    }

                    modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                    modifyOptions.setColorTemperature(options.getColorTemperature());
                    modifyOptions.setExposureCompensation(options.getExposureCompensation());
                    break;
                case PRIORITY_ISO:
                    if (appVideoIsoSpeed.isEnabled(cameraFirmVersion.getModelName())) {
                        modifyOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
                    } else {
                        modifyOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                    }

                    modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                    modifyOptions.setColorTemperature(options.getColorTemperature());
                    modifyOptions.setExposureCompensation(options.getExposureCompensation());
                    break;
                case PRIORITY_APERTURE:
                    // Unlike the still path, this check does not special-case AUTO aperture. The
                    // result depends only on isEnabled for this program and model.
                    if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                        modifyOptions.setApertureValue(appApertureValue.getValue());
                    } else {
                        modifyOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                    }

                    modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                    modifyOptions.setColorTemperature(options.getColorTemperature());
                    modifyOptions.setExposureCompensation(options.getExposureCompensation());
                    break;
                // Manual video sets no exposure compensation, matching the still manual branch.
                case FULL_MANUAL:
                    if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.VIDEO, cameraFirmVersion.getModelName())) {
                        modifyOptions.setShutterSpeed(appShutterSpeed.getValue());
                    } else {
                        modifyOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    }

                    if (appVideoIsoSpeed.isEnabled(cameraFirmVersion.getModelName())) {
                        modifyOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
                    } else {
                        modifyOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                    }

                    if (cameraFirmVersion.canUseAperture()) {
                        if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                            modifyOptions.setApertureValue(appApertureValue.getValue());
                        } else {
                            modifyOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                        }
                    }

                    modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
                    modifyOptions.setColorTemperature(options.getColorTemperature());
                    break;
                default:
                    break;
            }

            // In video, the ISO auto limit is gated by canUseIsoAutoLimit rather than by the
            // non-volatile check used for stills.
            if (cameraFirmVersion.canUseIsoAutoLimit()) {
                modifyOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
            }

            // Filters do not apply to video, so the field is always cleared in this tier.
            modifyOptions.setFilter(null);

            return modifyOptions;
        } else if (cameraFirmVersion.canSetColorTemperatureMovie()) {
            modifyOptions.setExposureCompensation(options.getExposureCompensation());
            modifyOptions.setWhiteBalance(appWhiteBalance.getValue());
            modifyOptions.setColorTemperature(options.getColorTemperature());

            return modifyOptions;
        }

        // Fallback tier: only the file format is copied, unvalidated, alongside any self-timer
        // delay.
        modifyOptions.setFileFormat(options.getFileFormat());
        return modifyOptions;
    }


    /**
     * Sets the default above value.
     *
     * @return default options
     */
    public static Options createDefaultOptions() {
        // A fresh baseline: AUTO program, default exposure compensation, default filter, AUTO
        // white balance and default colour temperature. Capture mode, shutter, ISO and aperture
        // stay unset.
        Options defaultOptions = new Options();
        defaultOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        defaultOptions.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
        defaultOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
        defaultOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
        defaultOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return defaultOptions;
    }

    /**
     * Video baseline. It has no filter field, and the exposure program is set only when the caller
     * says the camera supports it in video.
     */
    public static Options createDefaultOptionsForMySettingVideo(boolean supportExposureProgram) {
        Options defaultOptions = new Options();
        if (supportExposureProgram) {
            defaultOptions.setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram());
        }
        defaultOptions.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
        defaultOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
        defaultOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return defaultOptions;
    }


    /**
     * Mutates and returns the same object passed in, so callers share the instance. Fields not
     * named here keep their previous values.
     */
    public static Options createBracketDefaultOptions(Options defaultOptions) {
        defaultOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        defaultOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
        defaultOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        defaultOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        defaultOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return defaultOptions;
    }

    /**
     * Same as createBracketDefaultOptions, and additionally sets a default aperture value.
     */
    public static Options createFullParamBracketDefaultOptions(Options defaultOptions) {
        defaultOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        defaultOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
        defaultOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        defaultOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        defaultOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
        defaultOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return defaultOptions;
    }

    /**
     * Create the above settings in order to return to Auto .
     *
     * @param currentOptions Current options
     * @return Options
     */
    public static Options createMySettingOptionsWithAuto(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
        //Remove unnecessary parameters
        Options newOptions = new Options();

        // Returning to auto resets filter, white balance and colour temperature to defaults and
        // keeps only the user's exposure compensation.
        newOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
        newOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
        newOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());

        // The file format is carried over only on firmware that supports the function setting.
        if (cameraFirmVersion.canUseFunction()) {
            newOptions.setFileFormat(currentOptions.getFileFormat());
        }

        return newOptions;
    }

    /**
     * Creating a Settingoptions in the Auto .
     *
     * @param currentOptions Current options
     * @return Options
     */
    public static Options createOptionsWithAuto(Options currentOptions) {
        Options newOptions = new Options();
        // Unlike the my-setting version, this keeps the current colour temperature and file format
        // and clears shutter, ISO, aperture and white balance.
        newOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setShutterSpeed(null);
        newOptions.setIso(null);
        newOptions.setApertureValue(null);
        // The current filter survives only if the current file format allows it; otherwise it
        // becomes FILTER_OFF, not the default filter.
        AppFilterOption appFilterOption = AppFilterOption.getFromValue(currentOptions.getFilter());
        if (appFilterOption.isEnabled(currentOptions.getFileFormat())) {
            newOptions.setFilter(currentOptions.getFilter());
        } else {
            newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        }
        newOptions.setWhiteBalance(null);
        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setFileFormat(currentOptions.getFileFormat());
        return newOptions;
    }

    /**
     * Create the above settings to to SS mode.
     *
     * @param currentOptions Current options
     * @return Options
     */
    public static Options createMySettingOptionsWithShutterSpeed(Options currentOptions, CameraFirmVersion cameraFirmVersion) {

        //Remove unnecessary parameters
        Options newOptions = new Options();
        // Switching to shutter priority validates the current shutter speed against the current
        // capture mode and model, then forces filters OFF.
        newOptions.setExposureProgram(AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram());

        String cameraModel = cameraFirmVersion.getModelName();

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        // Validity depends on the capture mode in the current options, so the same speed may pass
        // for image and fail for video.
        if (appShutterSpeed.isEnabled(AppExposureProgram.PRIORITY_SHUTTER,
                AppCaptureMode.getFromValue(currentOptions.getCaptureMode()), cameraModel)) {
            newOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            newOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        // Round-tripping through AppWhiteBalance normalises the string to an enum value without
        // checking isEnable for this firmware.
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        newOptions.setWhiteBalance(appWhiteBalance.getValue());

        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());

        // Only firmware that supports the function setting receives file format and capture mode
        // in the my-setting options.
        if(cameraFirmVersion.canUseFunction()) {
            newOptions.setFileFormat(currentOptions.getFileFormat());
            newOptions.setCaptureMode(currentOptions.getCaptureMode());
        }

        return newOptions;
    }

    /**
     * Creating a Ss mode setting.
     *
     * @param currentOptions Current options
     * @param cameraModel    Camera model name
     * @return Options
     */
    public static Options createOptionsWithShutterSpeed(Options currentOptions, String cameraModel) {

        //Remove unnecessary parameters
        Options newOptions = new Options();
        // Takes the model name instead of firmware info, so no capability gates apply. ISO and
        // aperture are cleared, and white balance and file format are copied raw.
        newOptions.setExposureProgram(AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.PRIORITY_SHUTTER,
                AppCaptureMode.getFromValue(currentOptions.getCaptureMode()), cameraModel)) {
            newOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            newOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        newOptions.setIso(null);
        newOptions.setApertureValue(null);
        newOptions.setWhiteBalance(currentOptions.getWhiteBalance());
        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        newOptions.setFileFormat(currentOptions.getFileFormat());
        return newOptions;
    }

    /**
     * @param currentOptions Current options
     * @param cameraFirmVersion Camera info
     * @return Options
     */
    public static Options createMySettingOptionsWithIso(Options currentOptions, CameraFirmVersion cameraFirmVersion) {

        //Remove unnecessary parameters
        Options newOptions = new Options();
        // The ISO is validated against the table for the current capture mode: still ISO for
        // IMAGE, video ISO for VIDEO.
        newOptions.setExposureProgram(AppExposureProgram.PRIORITY_ISO.getExposureProgram());

        String cameraModel = cameraFirmVersion.getModelName();

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        // For any capture mode other than IMAGE or VIDEO, no ISO is set at all.
        if (appCaptureMode == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (appCaptureMode == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }

        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        newOptions.setWhiteBalance(appWhiteBalance.getValue());

        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());

        if(cameraFirmVersion.canUseFunction()) {
            newOptions.setFileFormat(currentOptions.getFileFormat());
            newOptions.setCaptureMode(currentOptions.getCaptureMode());
        }

        return newOptions;
    }

    /**
     * Creating a ISO setting.
     *
     * @param currentOptions Current options
     * @param cameraModel    Camera model name
     * @return Options
     */
    public static Options createOptionsWithIso(Options currentOptions, String cameraModel) {
        //Remove unnecessary parameters
        Options newOptions = new Options();
        // Same ISO selection as the my-setting variant, but shutter and aperture are cleared and
        // white balance and file format are copied raw.
        newOptions.setExposureProgram(AppExposureProgram.PRIORITY_ISO.getExposureProgram());

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (appCaptureMode == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (appCaptureMode == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }

        newOptions.setShutterSpeed(null);
        newOptions.setApertureValue(null);
        newOptions.setWhiteBalance(currentOptions.getWhiteBalance());
        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        newOptions.setFileFormat(currentOptions.getFileFormat());
        return newOptions;
    }

    /**
     * Creating a AV setting.
     *
     * @param currentOptions Current options
     * @param cameraModel    Camera model name
     * @return Options
     */
    public static Options createOptionsWithAperture(Options currentOptions, String cameraModel) {
        Options newOptions = new Options();
        // Aperture priority keeps the current aperture only if it is enabled for this model, or
        // else uses DEFAULT. Shutter and ISO are cleared.
        newOptions.setExposureProgram(AppExposureProgram.PRIORITY_APERTURE.getExposureProgram());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(currentOptions.getApertureValue());
        if (appApertureValue.isEnabled(AppExposureProgram.PRIORITY_APERTURE, cameraModel)) {
            newOptions.setApertureValue(appApertureValue.getValue());
        } else {
            newOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
        }
        newOptions.setShutterSpeed(null);
        newOptions.setIso(null);
        // White balance is normalised through the enum without a firmware check.
        newOptions.setWhiteBalance(AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance()).getValue());
        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setExposureCompensation(currentOptions.getExposureCompensation());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        newOptions.setFileFormat(currentOptions.getFileFormat());
        return newOptions;
    }

    /**
     * Create the above settings to to MANU mode.
     *
     * @param currentOptions       Current options
     * @param cameraFirmVersion Camera info
     * @return Options
     */
    public static Options createMySettingOptionsWithManual(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
        //Remove unnecessary parameters
        Options newOptions = new Options();
        // Manual my-setting options validate shutter, ISO and aperture individually. Exposure
        // compensation is not set.
        newOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());

        String cameraModel = cameraFirmVersion.getModelName();

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.FULL_MANUAL,
                AppCaptureMode.getFromValue(currentOptions.getCaptureMode()), cameraModel)) {
            newOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            newOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        // The capture mode is parsed again, and it chooses between the still and video ISO tables
        // as in the ISO builders.
        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (appCaptureMode == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootinIosSpeed = AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
            if (appShootinIosSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appShootinIosSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (appCaptureMode == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }

        // Aperture is offered only on cameras with aperture control. Elsewhere it stays unset.
        if (cameraFirmVersion.canUseAperture()) {
            AppApertureValue appApertureValue = AppApertureValue.getFromValue(currentOptions.getApertureValue());
            if (appApertureValue.isEnabled(AppExposureProgram.FULL_MANUAL, cameraModel)) {
                newOptions.setApertureValue(appApertureValue.getValue());
            } else {
                newOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        }

        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        newOptions.setWhiteBalance(appWhiteBalance.getValue());

        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());

        // File format and capture mode are gated on function support, as in the other my-setting
        // builders.
        if(cameraFirmVersion.canUseFunction()) {
            newOptions.setFileFormat(currentOptions.getFileFormat());
            newOptions.setCaptureMode(currentOptions.getCaptureMode());
        }

        return newOptions;
    }

    /**
     * Creating a Manual setting.
     *
     * @param currentOptions Current options
     * @param cameraFirmVersion Camera info
     * @return Options
     */
    public static Options createOptionsWithManual(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
        //Remove unnecessary parameters
        Options newOptions = new Options();
        // Same validation as the my-setting manual builder. Here white balance is copied raw, file
        // format is always copied, and capture mode is not set.
        newOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());

        String cameraModel = cameraFirmVersion.getModelName();

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.FULL_MANUAL,
                AppCaptureMode.getFromValue(currentOptions.getCaptureMode()), cameraModel)) {
            newOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            newOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (appCaptureMode == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootinIosSpeed = AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
            if (appShootinIosSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appShootinIosSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (appCaptureMode == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(cameraModel)) {
                newOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                newOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }

        if (cameraFirmVersion.canUseAperture()) {
            AppApertureValue appApertureValue = AppApertureValue.getFromValue(currentOptions.getApertureValue());
            if (appApertureValue.isEnabled(AppExposureProgram.FULL_MANUAL, cameraModel)) {
                newOptions.setApertureValue(appApertureValue.getValue());
            } else {
                newOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        }

        newOptions.setWhiteBalance(currentOptions.getWhiteBalance());
        newOptions.setColorTemperature(currentOptions.getColorTemperature());
        newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        newOptions.setFileFormat(currentOptions.getFileFormat());
        return newOptions;
    }

    /**
     * Set options for the camera and update the information that holds the local application.
     *
     * @param context        Context
     * @param fragmentManager FragmentManager
     * @param currentOptions Current options
     * @param newOptions     Unit to be updated
     * @param callBackTask   CallBackTask
     */
    public static void setAndSyncOptions(Context context, FragmentManager fragmentManager,
                                  Options currentOptions, Options newOptions, CameraFirmVersion cameraFirmVersion, SetOptionsAsyncTask.CallBackTask callBackTask) {
        // The order matters. The current options are merged first, so updatePreference reads the
        // merged function, program and capture mode. Then preferences are saved, and only then is
        // the camera request started.
        currentOptions.update(newOptions);
        updatePreference(context, currentOptions, newOptions, cameraFirmVersion);
        updateCamera(context, fragmentManager, newOptions, callBackTask);
    }

    /**
     * Set options for the camera and update the information that holds the local application.
     *
     * @param context        Context
     * @param currentOptions Current options
     * @param newOptions     Unit to be updated
     * @param callBackTask   CallBackTask
     */
    public static void setAndSyncOptions(Context context, Options currentOptions, Options newOptions,
                                         CameraFirmVersion cameraFirmVersion, SetOptionsAsyncTask.CallBackTask callBackTask) {
        // With a null FragmentManager, updateCamera uses the SetOptionsAsyncTask constructor that
        // takes no fragment manager.
        setAndSyncOptions(context, null, currentOptions, newOptions, cameraFirmVersion, callBackTask);
    }

    /**
     * Update option values.
     *
     * @param context        Context
     * @param currentOptions Current options
     * @param newOptions     Unit to be updated
     * @param cameraFirmVersion    Camera info
     */
    private static void updatePreference(Context context, Options currentOptions, Options newOptions, CameraFirmVersion cameraFirmVersion) {
        // The function comes from the already-merged current options. In a my-setting mode,
        // nothing is written to preferences.
        AppFunction appFunction = AppFunction.getFromValue(currentOptions.getFunction());
        if (appFunction.isMySettingMode()) {
            return;
        }

        // A separate copy is filled, so the overrides below do not change the newOptions object
        // that is sent to the camera.
        Options optionsForUpdate = new Options();
        optionsForUpdate.update(newOptions);

        // Exposure program and capture mode come from the merged current state, so the stored
        // record carries them even when newOptions lacked them.
        optionsForUpdate.setExposureProgram(currentOptions.getExposureProgram());
        optionsForUpdate.setCaptureMode(currentOptions.getCaptureMode());

        // An exact model-name match: for this model, the stored exposure delay is taken from the
        // merged current options.
        if ("RICOH THETA SC2".equals(cameraFirmVersion.getModelName())) {
            optionsForUpdate.setExposureDelay(currentOptions.getExposureDelay());
        }

        PrefSettingOptionsUtil.updateOptions(context, optionsForUpdate, cameraFirmVersion);
    }

    /**
     * Update options for cameras.
     *
     * @param context        Context
     * @param fragmentManager FragmentManager
     * @param newOptions     Unit to be updated
     * @param callBackTask   CallBackTask
     */
    private static void updateCamera(Context context, FragmentManager fragmentManager, Options newOptions, SetOptionsAsyncTask.CallBackTask callBackTask) {
        // Without a callback, no camera request is made at all. Only the in-memory options and the
        // preferences change.
        if (null == callBackTask) {
            return;
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        if (null == fragmentManager) {
            new SetOptionsAsyncTask(context, newOptions,
                    callBackTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetOptionsAsyncTask(context, fragmentManager, newOptions,
                    callBackTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
