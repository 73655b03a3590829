/*
 * Saves and restores camera option sets as JSON strings in SharedPreferences, and checks each
 * loaded set against what the connected firmware supports. There are four kinds of set: still
 * shooting, movie, preset and auto-bracket. Each load method reads its JSON, or builds defaults
 * when the key is absent, then fixes every field using CameraFirmVersion capability checks. Each
 * update method first loads the current checked set, copies in only the non-null fields of the
 * incoming Options and commits the result, so callers may pass partial Options. loadOptions and
 * updateOptions pick among these by AppCaptureMode; for isSc2 firmware they keep capture number
 * and interval in step between the shooting and preset sets.
 */
package com.galvitro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppBitrate;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppMaxRecordableTime;
import com.galvitro.camera.settingvalue.AppMicGain;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppVideoFileFormat;
import com.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import com.galvitro.camera.settingvalue.AppVideoSize;
import com.galvitro.camera.settingvalue.AppVideoStitching;
import com.galvitro.camera.settingvalue.AppVisibilityReduction;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.entity.CameraConnected;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.json.DateTimeZoneAdapter;
import com.galvitro.thetalibrary.http.json.GpsDateTimeZoneSerializer;

import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Has only static methods and no instance state. What is shared between calls is the GSON instance
 * and the preference key strings, so every update is a read-modify-write of a whole JSON string
 * under one key.
 */
public class PrefSettingOptionsUtil {

    /**
     * Adapters for Date and GpsInfo are registered so those fields are written and read back in
     * the same form. Every JSON read and write in this class goes through this instance except
     * getPresetModePrefOptions, which builds a plain Gson.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTimeZoneAdapter())
            .registerTypeAdapter(GpsInfo.class, new GpsDateTimeZoneSerializer())
            .create();

    private static final String SHARED_PREFERENCE_KEY_CAMERA_OPTIONS = "SHARED_PREFERENCE_KEY_CAMERA_OPTIONS";

    /**
     * Holds the movie set; loadMovieOptions reads it and updateMovieOptions writes it.
     */
    private static final String SHARED_PREFERENCE_KEY_MOVIE_OPTIONS = "SHARED_PREFERENCE_KEY_MOVIE_OPTIONS";

    /**
     * Holds the still shooting set. updateShootingOptions writes it, and updateAutoBracket also
     * writes it when the firmware supports neither separate bracket format.
     */
    private static final String SHARED_PREFERENCE_KEY_SHOOT_OPTIONS = "SHARED_PREFERENCE_KEY_SHOOT_OPTIONS";

    /**
     * Holds the preset set; loadPresetOptions and getPresetModePrefOptions read it and
     * updatePresetOptions writes it.
     */
    private static final String SHARED_PREFERENCE_KEY_PRESET_OPTIONS = "SHARED_PREFERENCE_KEY_PRESET_OPTIONS";

    /**
     * Holds the CameraConnected flags as JSON; loadCameraConnected reads it and
     * updateCameraConnected writes it.
     */
    private static final String SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL = "SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL";

    /**
     * Bracket settings live under this key when canSetFullParamBracket is true, and under the V3
     * key below when only canSetV3ParamBracket is true. The full-parameter check runs first, so it
     * wins when both are true.
     */
    private static final String SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS = "SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS";

    private static final String SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS = "SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS";

    /**
     * Builds the Options sent for a still shot from a set already checked by loadShootingOptions.
     * A SettingOptionsUtil factory picked by exposure program fills the exposure fields. Capture
     * mode and shooting method are then copied, plus only the fields that shooting method uses.
     * For example, a BRACKET set copies autoBracket but leaves capture number and interval unset
     * in the result.
     */
    private static Options createImageOptions(Options options, CameraFirmVersion firmVersion) {
        Options imageOptions = null;
        AppExposureProgram currentExposureProgram
                = AppExposureProgram.getFromValue(options.getExposureProgram());
        // AUTO needs only the options. The three priority modes also need the model name to pick
        // valid values, and FULL_MANUAL receives the whole firmVersion.
        switch (currentExposureProgram) {
            case AUTO:
                imageOptions = SettingOptionsUtil.createOptionsWithAuto(options);
                break;
            case PRIORITY_ISO:
                imageOptions = SettingOptionsUtil.createOptionsWithIso(options, firmVersion.getModelName());
                break;
            case PRIORITY_SHUTTER:
                imageOptions = SettingOptionsUtil.createOptionsWithShutterSpeed(options, firmVersion.getModelName());
                break;
            case PRIORITY_APERTURE:
                imageOptions = SettingOptionsUtil.createOptionsWithAperture(options, firmVersion.getModelName());
                break;
            case FULL_MANUAL:
                imageOptions = SettingOptionsUtil.createOptionsWithManual(options, firmVersion);
                break;
            default:
                break;
        }
        imageOptions.setCaptureMode(options.getCaptureMode());
        // The shooting method is read back through AppShootingMethod, so the result carries the
        // enum's own value and the switch below can branch on it.
        AppShootingMethod currentShootingMethod = AppShootingMethod.getFromValue(options.getShootingMethod());
        imageOptions.setShootingMethod(currentShootingMethod.getValue());
        // The three interval variants share capture number and capture interval. COMPOSITE uses
        // its own time and output-interval fields, and the other methods add nothing.
        switch (currentShootingMethod) {
            case INTERVAL:
            case FIXED_INTERVAL:
            case MOVE_INTERVAL:
                imageOptions.setCaptureNumber(options.getCaptureNumber());
                imageOptions.setCaptureInterval(options.getCaptureInterval());
                break;
            case COMPOSITE:
                imageOptions.setCompositeShootingTime(options.getCompositeShootingTime());
                imageOptions.setCompositeShootingOutputInterval(options.getCompositeShootingOutputInterval());
                break;
            case BRACKET:
                imageOptions.setAutoBracket(options.getAutoBracket());
                break;
            default:
                break;
        }
        // The ISO auto high limit is copied only when the firmware supports it, so unsupported
        // models never receive the field.
        if (firmVersion.canUseIsoAutoLimit()) {
            imageOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        // The exposure delay is copied when either capability is true. Otherwise the result has no
        // exposure delay, whatever the source set holds.
        if (firmVersion.canDoStillSelfTimer() || firmVersion.canUseFunction()) {
            imageOptions.setExposureDelay(options.getExposureDelay());
        }
        return imageOptions;
    }

    /**
     * Returns the movie set. The stored JSON is used if present, otherwise a default set. For
     * isOsc2 firmware each exposure, audio and stitching field is checked or filled with a
     * default. For any other firmware all of those fields are set to null. In both cases the
     * method ends by mapping the file format to one this firmware accepts and setting the VIDEO
     * capture mode.
     */
    public static Options loadMovieOptions(SharedPreferences sharedPreferences,
                                           CameraFirmVersion firmVersion) {
        String modelName = firmVersion.getModelName();
        Options options;
        // The null default marks the first run: an absent key builds the default set below. Note
        // that the default set leaves bitrate unset; the isOsc2 branch fills it later when
        // canUseBitrate is true.
        String jsonStr = sharedPreferences.getString(SHARED_PREFERENCE_KEY_MOVIE_OPTIONS, null);
        if (jsonStr == null) {
            options = new Options();
            options
                    .setFileFormat(AppVideoFileFormat.getDefault(modelName).getFileFormat())
                    .setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                            .getExposureProgram())
                    .setIsoAutoHighLimit(AppIsoAutoHighLimit.MOVIE_DEFAULT.getIsoSpeed())
                    .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue())
                    .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue())
                    .setColorTemperature(
                            AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue())
                    .setMaxRecordableTime(
                            AppMaxRecordableTime.getDefaultValue(firmVersion).getSeconds())
                    .setGain(AppMicGain.DEFAULT.getValue())
                    .setVideoStitching(AppVideoStitching.DEFAULT.getValue())
                    .setExposureDelay(AppExposureDelay.DEFAULT_OFF.getExposureDelay());
        } else {
            // Fields missing from older stored JSON come back as null. The null checks further
            // down give them defaults, so a set saved under different firmware still loads into a
            // complete shape.
            options = GSON.fromJson(jsonStr, Options.class);
        }
        if (firmVersion.isOsc2()) {
            // Only firmware that can change the movie exposure program keeps an exposure program
            // and its exposure values. Otherwise all four exposure fields are cleared in the else
            // branch.
            if (firmVersion.canChangeExposureProgramMovie()) {
                AppExposureProgram appExposureProgram =
                        AppExposureProgram.getFromValue(options.getExposureProgram());
                // A program this firmware does not allow is replaced by DEFAULT_EXPOSURE_PROGRAM.
                // The switch below still branches on the stored enum, appExposureProgram, not on
                // the replacement value.
                if (appExposureProgram.isEnabled(firmVersion)) {
                    options.setExposureProgram(appExposureProgram.getExposureProgram());
                } else {
                    options.setExposureProgram(
                            AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram());
                }
                // Each case keeps only the exposure fields its program controls and nulls the
                // rest. For example, PRIORITY_SHUTTER checks shutterSpeed and sets iso and
                // aperture to null, so the saved set never mixes values from several programs.
                switch (appExposureProgram) {
                    case AUTO:
                        options.setShutterSpeed(null);
                        options.setIso(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_ISO:
                        // The ISO is checked against the model's allowed video ISO values. An
                        // unknown or disallowed value falls back to DEFAULT_ISO_SPEED.
                        AppVideoIsoSpeed appIsoSpeed
                                = AppVideoIsoSpeed.getFromValue(options.getIso());
                        if (appIsoSpeed.isEnabled(modelName)) {
                            options.setIso(appIsoSpeed.getIsoSpeed());
                        } else {
                            options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                        options.setShutterSpeed(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_SHUTTER:
                        AppShutterSpeed appShutterSpeed
                                = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        // Whether a shutter speed is valid depends on three things together: the
                        // exposure program, VIDEO capture mode and the model.
                        if (appShutterSpeed
                                .isEnabled(appExposureProgram, AppCaptureMode.VIDEO, modelName)) {
                            options.setShutterSpeed(appShutterSpeed.getValue());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                    .getValue());
                        }
                        options.setIso(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_APERTURE:
                        AppApertureValue appApertureValue
                                = AppApertureValue.getFromValue(options.getApertureValue());
                        if (appApertureValue.isEnabled(appExposureProgram, modelName)) {
                            options.setApertureValue(appApertureValue.getValue());
                        } else {
                            options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                        }
                        options.setShutterSpeed(null);
                        options.setIso(null);
                        break;
                    case FULL_MANUAL:
                        // appShutterSpeed and appIsoSpeed were declared under earlier case labels.
                        // They are in scope for the whole switch block but are not initialised on
                        // this path, so they are assigned here rather than declared again.
                        appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        if (appShutterSpeed
                                .isEnabled(appExposureProgram, AppCaptureMode.VIDEO, modelName)) {
                            options.setShutterSpeed(appShutterSpeed.getValue());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                    .getValue());
                        }
                        appIsoSpeed = AppVideoIsoSpeed.getFromValue(options.getIso());
                        if (appIsoSpeed.isEnabled(modelName)) {
                            options.setIso(appIsoSpeed.getIsoSpeed());
                        } else {
                            options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                        // Aperture is kept in full manual only when the firmware can use aperture;
                        // otherwise it is nulled so the camera gets no aperture field.
                        if (firmVersion.canUseAperture()) {
                            appApertureValue
                                    = AppApertureValue.getFromValue(options.getApertureValue());
                            if (appApertureValue.isEnabled(appExposureProgram, modelName)) {
                                options.setApertureValue(appApertureValue.getValue());
                            } else {
                                options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                            }
                        } else {
                            options.setApertureValue(null);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                options.setExposureProgram(null);
                options.setIso(null);
                options.setShutterSpeed(null);
                options.setApertureValue(null);
            }
            // When supported, a stored limit is kept as is and only a null is replaced with
            // MOVIE_DEFAULT. When not supported, the field is cleared.
            if (firmVersion.canUseIsoAutoLimit()) {
                if (options.getIsoAutoHighLimit() == null) {
                    options.setIsoAutoHighLimit(AppIsoAutoHighLimit.MOVIE_DEFAULT.getIsoSpeed());
                }
            } else {
                options.setIsoAutoHighLimit(null);
            }
            if (options.getExposureCompensation() == null) {
                options.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
            }
            // A missing value takes the firmware default. A present value is passed through
            // getValidValue, so a value saved under other firmware is replaced by one this
            // firmware accepts.
            if (options.getMaxRecordableTime() == null) {
                options.setMaxRecordableTime(
                        AppMaxRecordableTime.getDefaultValue(firmVersion).getSeconds());
            } else {
                options.setMaxRecordableTime(
                        AppMaxRecordableTime.getValidValue(firmVersion, options
                                .getMaxRecordableTime()).getSeconds());
            }
            if (options.getGain() == null) {
                options.setGain(AppMicGain.DEFAULT.getValue());
            }
            // This is where a first-run set gets its bitrate, because the default constructor
            // branch above sets none.
            if (firmVersion.canUseBitrate()) {
                if (options.getBitrate() == null) {
                    options.setBitrate(AppBitrate.DEFAULT.getValue());
                }
            } else {
                options.setBitrate(null);
            }
            if (firmVersion.canSetVideoStitching()) {
                if (options.getVideoStitching() == null) {
                    options.setVideoStitching(AppVideoStitching.DEFAULT.getValue());
                }
            } else {
                options.setVideoStitching(null);
            }
            // Without movie colour-temperature support, white balance is forced back to the
            // default and the temperature is cleared. This stops a colour-temperature white
            // balance from being kept with no temperature value.
            if (firmVersion.canSetColorTemperatureMovie()) {
                if (options.getWhiteBalance() == null) {
                    options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                }
                if (options.getColorTemperature() == null) {
                    options.setColorTemperature(
                            AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
                }
            } else {
                options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                options.setColorTemperature(null);
            }
            // The movie self-timer delay is defaulted to off only when missing, and removed
            // entirely on firmware without a movie self-timer.
            if (firmVersion.canDoMovieSelfTimer()) {
                if (options.getExposureDelay() == null) {
                    options.setExposureDelay(AppExposureDelay.DEFAULT_OFF.getExposureDelay());
                }
            } else {
                options.setExposureDelay(null);
            }
        } else {
            // For non-isOsc2 firmware every listed field is nulled, so values saved for other
            // firmware are not carried into the returned set.
            options.setExposureProgram(null);
            options.setApertureValue(null);
            options.setShutterSpeed(null);
            options.setIso(null);
            options.setIsoAutoHighLimit(null);
            options.setExposureCompensation(null);
            options.setMaxRecordableTime(null);
            options.setGain(null);
            options.setVideoStitching(null);
            options.setColorTemperature(null);
            options.setWhiteBalance(null);
            options.setBitrate(null);
            options.setExposureDelay(null);
        }
        // The stored format is matched through AppVideoFileFormat for this firmware, and the
        // matched enum's format replaces it. A format from another model therefore ends up as one
        // this model supports.
        FileFormat fileFormat = AppVideoFileFormat.getFromFileFormat(
                options.getFileFormat(), firmVersion).getFileFormat();
        options.setFileFormat(fileFormat);
        // Set last, so the capture mode from any stored JSON is always replaced by VIDEO's
        // firmware-specific value.
        options.setCaptureMode(AppCaptureMode.VIDEO.getValue(firmVersion));
        return options;
    }

    /**
     * Merges a partial movie update into the stored set and returns the merged result. It starts
     * from loadMovieOptions, so any field the caller leaves null keeps its checked stored value.
     * It copies the caller's non-null fields, some after a validity check, then commits the JSON
     * together with a video size id derived from the file format.
     */
    public static Options updateMovieOptions(SharedPreferences sharedPreferences,
                                             Options options, CameraFirmVersion firmVersion) {
        Options updatedOptions = loadMovieOptions(sharedPreferences, firmVersion);
        if (firmVersion.canChangeExposureProgramMovie()) {
            AppExposureProgram appExposureProgram;
            String modelName = firmVersion.getModelName();
            Integer newExposureProgram = options.getExposureProgram();
            // The exposure program changes only when the caller supplies one. Without it, only
            // white balance (and, further down, the common fields) are merged.
            if (newExposureProgram != null) {
                updatedOptions.setExposureProgram(newExposureProgram);
                appExposureProgram = AppExposureProgram.getFromValue(newExposureProgram);

                // Unlike the load path, these cases do not null the fields of other programs.
                // Those fields stay as loaded here and are cleared by the next loadMovieOptions
                // call.
                switch (appExposureProgram) {
                    case AUTO:
                        if (options.getExposureCompensation() != null) {
                            updatedOptions
                                    .setExposureCompensation(options.getExposureCompensation());
                        }
                        if (options.getFilter() != null) {
                            updatedOptions.setFilter(null);
                        }
                        break;
                    case PRIORITY_ISO:
                        if (options.getIso() != null) {
                            AppVideoIsoSpeed appIsoSpeed
                                    = AppVideoIsoSpeed.getFromValue(options.getIso());
                            if (appIsoSpeed.isEnabled(modelName)) {
                                updatedOptions.setIso(options.getIso());
                            } else {
                                updatedOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED
                                        .getIsoSpeed());
                            }
                        }
                        if (options.getExposureCompensation() != null) {
                            updatedOptions
                                    .setExposureCompensation(options.getExposureCompensation());
                        }
                        if (options.getWhiteBalance() != null) {
                            if (firmVersion.canSetColorTemperatureImage()) {
                                updatedOptions.setWhiteBalance(options.getWhiteBalance());
                                updatedOptions.setColorTemperature(options.getColorTemperature());
                            } else {
                                updatedOptions.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                updatedOptions.setColorTemperature(null);
                            }
                        }
                        break;
                    case PRIORITY_SHUTTER:
                        if (options.getShutterSpeed() != null) {
                            AppShutterSpeed appShutterSpeed
                                    = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                            if (appShutterSpeed.isEnabled(appExposureProgram,
                                    AppCaptureMode.VIDEO, modelName)) {
                                updatedOptions.setShutterSpeed(options.getShutterSpeed());
                            } else {
                                updatedOptions.setShutterSpeed(AppShutterSpeed
                                        .DEFAULT_SHUTTER_SPEED.getValue());
                            }
                        }
                        if (options.getExposureCompensation() != null) {
                            updatedOptions
                                    .setExposureCompensation(options.getExposureCompensation());
                        }
                        if (options.getWhiteBalance() != null) {
                            if (firmVersion.canSetColorTemperatureImage()) {
                                updatedOptions.setWhiteBalance(options.getWhiteBalance());
                                updatedOptions.setColorTemperature(options.getColorTemperature());
                            } else {
                                updatedOptions.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                updatedOptions.setColorTemperature(null);
                            }
                        }
                        break;
                    case PRIORITY_APERTURE:
                        // In aperture priority the caller's aperture is copied without the
                        // isEnabled check that FULL_MANUAL applies below.
                        Double d = options.getApertureValue();
                        if (d != null) {
                            updatedOptions.setApertureValue(d);
                        }

                        if (options.getExposureCompensation() != null) {
                            updatedOptions
                                    .setExposureCompensation(options.getExposureCompensation());
                        }

                        if (options.getWhiteBalance() != null) {
                            if (firmVersion.canSetColorTemperatureImage()) {
                                updatedOptions.setWhiteBalance(options.getWhiteBalance());
                                updatedOptions.setColorTemperature(options.getColorTemperature());
                            } else {
                                updatedOptions.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                updatedOptions.setColorTemperature(null);
                            }
                        }

                        break;
                    case FULL_MANUAL:
                        if (options.getIso() != null) {
                            AppVideoIsoSpeed appIsoSpeed
                                    = AppVideoIsoSpeed.getFromValue(options.getIso());
                            if (appIsoSpeed.isEnabled(modelName)) {
                                updatedOptions.setIso(options.getIso());
                            } else {
                                updatedOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED
                                        .getIsoSpeed());
                            }
                        }
                        if (options.getShutterSpeed() != null) {
                            AppShutterSpeed appShutterSpeed
                                    = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                            if (appShutterSpeed.isEnabled(appExposureProgram,
                                    AppCaptureMode.VIDEO, modelName)) {
                                updatedOptions.setShutterSpeed(options.getShutterSpeed());
                            } else {
                                updatedOptions.setShutterSpeed(AppShutterSpeed
                                        .DEFAULT_SHUTTER_SPEED.getValue());
                            }
                        }
                        // An aperture is considered only when it is supplied and the firmware can
                        // use aperture; otherwise the stored value is left unchanged.
                        if (options.getApertureValue() != null && firmVersion
                                .canUseAperture()) {
                            AppApertureValue appApertureValue
                                    = AppApertureValue.getFromValue(options.getApertureValue());
                            if (appApertureValue.isEnabled(appExposureProgram, modelName)) {
                                updatedOptions.setApertureValue(options.getApertureValue());
                            } else {
                                updatedOptions.setApertureValue(AppApertureValue.DEFAULT
                                        .getValue());
                            }
                        }
                        if (options.getWhiteBalance() != null) {
                            if (firmVersion.canSetColorTemperatureImage()) {
                                updatedOptions.setWhiteBalance(options.getWhiteBalance());
                                updatedOptions.setColorTemperature(options.getColorTemperature());
                            } else {
                                updatedOptions.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                updatedOptions.setColorTemperature(null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (options.getWhiteBalance() != null) {
                if (firmVersion.canSetColorTemperatureImage()) {
                    updatedOptions.setWhiteBalance(options.getWhiteBalance());
                    updatedOptions.setColorTemperature(options.getColorTemperature());
                } else {
                    updatedOptions.setWhiteBalance(
                            AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    updatedOptions.setColorTemperature(null);
                }
            }
        } else {
            // Firmware that cannot change the movie exposure program merges only exposure
            // compensation and white balance. This branch checks the movie colour-temperature
            // capability.
            if (options.getExposureCompensation() != null) {
                updatedOptions.setExposureCompensation(options.getExposureCompensation());
            }
            if (options.getWhiteBalance() != null) {
                if (firmVersion.canSetColorTemperatureMovie()) {
                    updatedOptions.setWhiteBalance(options.getWhiteBalance());
                    updatedOptions.setColorTemperature(options.getColorTemperature());
                } else {
                    updatedOptions.setWhiteBalance(
                            AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    updatedOptions.setColorTemperature(null);
                }
            }
        }
        // These fields apply whatever the exposure program, and each one is copied only when
        // non-null.
        if (options.getFileFormat() != null) {
            updatedOptions.setFileFormat(options.getFileFormat());
        }
        // This runs after the white-balance branches above, so a non-null colour temperature from
        // the caller is stored here even where those branches had set it to null.
        if (options.getColorTemperature() != null) {
            updatedOptions.setColorTemperature(options.getColorTemperature());
        }
        // Copied without checking. The next loadMovieOptions passes it through
        // AppMaxRecordableTime.getValidValue.
        if (options.getMaxRecordableTime() != null) {
            updatedOptions
                    .setMaxRecordableTime(options.getMaxRecordableTime());
        }
        if (options.getGain() != null) {
            updatedOptions.setGain(options.getGain());
        }
        if (options.getBitrate() != null) {
            updatedOptions.setBitrate(options.getBitrate());
        }
        if (options.getVideoStitching() != null) {
            updatedOptions.setVideoStitching(options.getVideoStitching());
        }
        if (options.getIsoAutoHighLimit() != null) {
            updatedOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        if (options.getExposureDelay() != null) {
            updatedOptions.setExposureDelay(options.getExposureDelay());
        }

        // One editor holds both the JSON and the size id, so the single commit below writes them
        // together.
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(SHARED_PREFERENCE_KEY_MOVIE_OPTIONS,
                GSON.toJson(updatedOptions));

        // The size id comes from the merged file format. If no AppVideoSize matches it for this
        // model, the model's default size id is saved instead.
        AppVideoSize videoSize = AppVideoSize.getByFileFormat(
                updatedOptions.getFileFormat(), firmVersion.getModelName());
        prefsEditor.putInt("SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE",
                videoSize != null ? videoSize.getId()
                        : AppVideoSize.getDefault(firmVersion.getModelName()).getId());
        // commit writes synchronously; its boolean result is not checked, so a failed write goes
        // unnoticed here.
        prefsEditor.commit();
        // Logs the caller's partial input, not the merged set that was saved.
        Timber.d("setOptionsMovieToPref: %s", GSON.toJson(options));
        return updatedOptions;
    }

    /**
     * Updates new exposure program to current shooting options and returns result.
     */
    public static Options loadShootingSetOptions(SharedPreferences sharedPreferences,
                                                 int newExposureProgram, CameraFirmVersion firmVersion) {
        // The new program is applied after checking and is not tested with isEnabled. Nothing is
        // saved, so the stored set keeps its own program; createImageOptions then picks the
        // factory for the new one.
        Options options = loadShootingOptions(sharedPreferences, firmVersion);
        options.setExposureProgram(newExposureProgram);
        return createImageOptions(options, firmVersion);
    }

    /**
     * Loads current shooting options and returns result.
     */
    public static Options loadShootingSetOptions(SharedPreferences sharedPreferences,
                                                 CameraFirmVersion firmVersion) {
        return createImageOptions(loadShootingOptions(sharedPreferences, firmVersion), firmVersion);
    }

    /**
     * Returns the still shooting set, either from stored JSON or from defaults, with each field
     * checked against the firmware. The shooting method is not taken from the JSON. It is rebuilt
     * from the still capture mode int kept under its own key, so updates to that key show up here
     * even when the JSON was not rewritten.
     */
    public static Options loadShootingOptions(SharedPreferences sharedPreferences,
                                              CameraFirmVersion firmVersion) {
        Options options;
        String jsonStr = sharedPreferences.getString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, null);
        if (jsonStr == null) {
            // The first-run set uses AUTO, filter off, capture number 0 and exposure delay 0.
            // Composite fields (shooting time 600 and the firmware's default output interval) are
            // added only on firmware that can do composite shots.
            options = new Options()
                    .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue())
                    .setExposureProgram(AppExposureProgram.AUTO.getExposureProgram())
                    .setFilter(AppFilterOption.FILTER_OFF.getValue())
                    .setCaptureNumber(0)
                    .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue())
                    .setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue())
                    .setExposureDelay(0);

            if (firmVersion.canDoComposite()) {
                options.setCompositeShootingTime(600)
                        .setCompositeShootingOutputInterval(
                                firmVersion.getCompositeOutputIntervalDefault());
            }
        } else {
            options = GSON.fromJson(jsonStr, Options.class);
        }

        AppExposureProgram appExposureProgram =
                AppExposureProgram.getFromValue(options.getExposureProgram());
        if (appExposureProgram.isEnabled(firmVersion)) {
            options.setExposureProgram(appExposureProgram.getExposureProgram());
        } else {
            options.setExposureProgram(
                    AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram());
        }

        // Shutter speed and ISO are checked and kept whatever the program, even AUTO. It is
        // createImageOptions that hands the set to a per-program factory. The check uses the
        // stored program enum, not any replacement chosen above.
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        if (appShutterSpeed
                .isEnabled(appExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName())) {
            options.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed
                .getFromValue(options.getIso());
        if (appShootingIsoSpeed.isEnabled(firmVersion.getModelName())) {
            options.setIso(appShootingIsoSpeed.getIsoSpeed());
        } else {
            options.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        }

        // Unlike the movie path, a stored limit is always passed through
        // AppIsoAutoHighLimit.getFromValue, not just defaulted when null.
        if (firmVersion.canUseIsoAutoLimit()) {
            options.setIsoAutoHighLimit(AppIsoAutoHighLimit.getFromValue(options
                    .getIsoAutoHighLimit())
                    .getIsoSpeed());
        } else {
            options.setIsoAutoHighLimit(null);
        }

        if (firmVersion.canUseAperture()) {
            if (options.getApertureValue() == null) {
                options.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        } else {
            options.setApertureValue(null);
        }

        // optionWb keeps the value from before this reset. The colour-temperature block further
        // down compares against that original value.
        String optionWb = options.getWhiteBalance();
        if (optionWb == null || !AppWhiteBalance.getFromValue(optionWb).isEnable(firmVersion)) {
            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
        }

        FileFormat fileFormat = options.getFileFormat();
        // A missing format, or one whose type is mp4, is replaced by the model's default JPEG
        // format. Any other format is matched through AppJPEGFileFormat for this model.
        if (fileFormat == null || fileFormat.getType().equals("mp4")) {
            options.setFileFormat(AppJPEGFileFormat.getDefault(firmVersion.getModelName()));
        } else {
            AppJPEGFileFormat appJPEGFileFormat =
                    AppJPEGFileFormat.getByFileFormat(fileFormat, firmVersion.getModelName());
            options.setFileFormat(appJPEGFileFormat.getFileFormat());
        }

        if (options.getCaptureNumber() == null) {
            options.setCaptureNumber(0);
        }

        // The default interval is computed from the partly checked options, so the fields set
        // above are already in place when getMinIntervalTime reads them.
        if (options.getCaptureInterval() == null) {
            options.setCaptureInterval(
                    AppCaptureInterval.getMinIntervalTime(options, firmVersion));
        }

        if (firmVersion.canUseIntervalZenith()) {
            if (!ThetaController.isConnectedOnlyBle()) {
                if (options.getTopBottomCorrection() != null) {
                    options.setTopBottomCorrection(options.getTopBottomCorrection());
                }

                if (options.getImageStitching() != null) {
                    options.setImageStitching(options.getImageStitching());
                }
            }
        }

        // On firmware without composite support both composite fields are cleared, so they are
        // never saved or sent for that model.
        if (firmVersion.canDoComposite()) {
            if (options.getCompositeShootingTime() == null) {
                options.setCompositeShootingTime(600);
            }
            if (options.getCompositeShootingOutputInterval() == null) {
                options.setCompositeShootingOutputInterval(
                        firmVersion.getCompositeOutputIntervalDefault());
            }
        } else {
            options.setCompositeShootingTime(null);
            options.setCompositeShootingOutputInterval(null);
        }

        // Example: firmware without image colour-temperature support, with a stored white balance
        // equal to COLOR_TEMPERATURE's value. The white balance becomes the default and the colour
        // temperature becomes null.
        if (firmVersion.canSetColorTemperatureImage()) {
            if (options.getColorTemperature() == null) {
                options.setColorTemperature(
                        AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
            }
        } else {
            if (AppWhiteBalance.COLOR_TEMPERATURE.getValue().equals(optionWb)) {
                options.setWhiteBalance(
                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
            }
            options.setColorTemperature(null);
        }

        // The stored delay is mapped through AppExposureDelay, so an unknown value becomes one the
        // enum defines.
        if (firmVersion.canDoStillSelfTimer()) {
            AppExposureDelay appExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
            options.setExposureDelay(appExposureDelay.getExposureDelay());
        } else {
            options.setExposureDelay(null);
        }

        // A missing visibility reduction becomes OFF; a present one is mapped through the enum.
        if (firmVersion.canSetVisibilityReduction()) {
            AppVisibilityReduction visibilityReduction =
                    options.getVisibilityReduction() == null
                            ? AppVisibilityReduction.OFF
                            : AppVisibilityReduction.getFromValue(options.getVisibilityReduction());
            options.setVisibilityReduction(visibilityReduction.getValue());
        } else {
            options.setVisibilityReduction(null);
        }

        // The shooting method lives as a separate int that updateShootingOptions and
        // updatePresetOptions both write. When the key is missing, NORMAL's still capture mode is
        // used.
        int stillCaptureMode = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                AppShootingMethod.NORMAL.getStillCaptureMode());
        AppShootingMethod appShootingMethod =
                AppShootingMethod.getFromStillCaptureMode(stillCaptureMode);
        options.setShootingMethod(appShootingMethod.getValue());

        return options;
    }

    /**
     * Merges a partial still-shooting update into the stored set and commits it. The pattern
     * matches updateMovieOptions: start from the checked stored set, copy non-null caller fields
     * (some after a validity check), then write the JSON and, when given, the shooting method as
     * its own int. Nothing is returned.
     */
    public static void updateShootingOptions(SharedPreferences sharedPreferences,
                                             Options options, CameraFirmVersion firmVersion) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        Options updatedOptions = loadShootingOptions(sharedPreferences, firmVersion);
        Integer newExposureProgram = options.getExposureProgram();
        String modelName = firmVersion.getModelName();
        if (newExposureProgram != null) {

            updatedOptions.setExposureProgram(newExposureProgram);
            AppExposureProgram appExposureProgram
                    = AppExposureProgram.getFromValue(newExposureProgram);

            // The filter is merged only in the AUTO case. Other programs leave the stored filter
            // as it is.
            switch (appExposureProgram) {
                case AUTO:
                    if (options.getExposureCompensation() != null) {
                        updatedOptions.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getFilter() != null) {
                        updatedOptions.setFilter(options.getFilter());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            updatedOptions.setWhiteBalance(options.getWhiteBalance());
                            // Only in AUTO is the colour temperature copied on a non-null check.
                            // The other cases copy it as given, null included. A null stored there
                            // is refilled with the default on the next load when the firmware
                            // supports colour temperature.
                            if (options.getColorTemperature() != null) {
                                updatedOptions
                                        .setColorTemperature(options.getColorTemperature());
                            }
                        } else {
                            updatedOptions.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            updatedOptions.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_ISO:
                    if (options.getIso() != null) {
                        AppShootingIsoSpeed appIsoSpeed = AppShootingIsoSpeed
                                .getFromValue(options.getIso());
                        if (appIsoSpeed.isEnabled(modelName)) {
                            updatedOptions.setIso(options.getIso());
                        } else {
                            updatedOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED
                                    .getIsoSpeed());
                        }
                    }
                    if (options.getExposureCompensation() != null) {
                        updatedOptions.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            updatedOptions.setWhiteBalance(options.getWhiteBalance());
                            updatedOptions.setColorTemperature(options.getColorTemperature());
                        } else {
                            updatedOptions.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            updatedOptions.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_SHUTTER:
                    if (options.getShutterSpeed() != null) {
                        AppShutterSpeed appShutterSpeed
                                = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        if (appShutterSpeed.isEnabled(appExposureProgram,
                                AppCaptureMode.IMAGE, modelName)) {
                            updatedOptions.setShutterSpeed(options.getShutterSpeed());
                        } else {
                            updatedOptions.setShutterSpeed(AppShutterSpeed
                                    .DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    if (options.getExposureCompensation() != null) {
                        updatedOptions.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            updatedOptions.setWhiteBalance(options.getWhiteBalance());
                            updatedOptions.setColorTemperature(options.getColorTemperature());
                        } else {
                            updatedOptions.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            updatedOptions.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_APERTURE:
                    Double d = options.getApertureValue();
                    if (d != null) {
                        updatedOptions.setApertureValue(d);
                    }

                    if (options.getExposureCompensation() != null) {
                        updatedOptions.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            updatedOptions.setWhiteBalance(options.getWhiteBalance());
                            updatedOptions.setColorTemperature(options.getColorTemperature());
                        } else {
                            updatedOptions.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            updatedOptions.setColorTemperature(null);
                        }
                    }
                    break;
                case FULL_MANUAL:
                    if (options.getIso() != null) {
                        AppShootingIsoSpeed appIsoSpeed = AppShootingIsoSpeed
                                .getFromValue(options.getIso());
                        if (appIsoSpeed.isEnabled(modelName)) {
                            updatedOptions.setIso(options.getIso());
                        } else {
                            updatedOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED
                                    .getIsoSpeed());
                        }
                    }
                    if (options.getShutterSpeed() != null) {
                        AppShutterSpeed appShutterSpeed
                                = AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        if (appShutterSpeed.isEnabled(appExposureProgram,
                                AppCaptureMode.IMAGE, modelName)) {
                            updatedOptions.setShutterSpeed(options.getShutterSpeed());
                        } else {
                            updatedOptions.setShutterSpeed(AppShutterSpeed
                                    .DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    if (options.getApertureValue() != null && firmVersion
                            .canUseAperture()) {
                        AppApertureValue appApertureValue
                                = AppApertureValue.getFromValue(options.getApertureValue());
                        if (appApertureValue.isEnabled(appExposureProgram, modelName)) {
                            updatedOptions.setApertureValue(options.getApertureValue());
                        } else {
                            updatedOptions.setApertureValue(AppApertureValue.DEFAULT
                                    .getValue());
                        }
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            updatedOptions.setWhiteBalance(options.getWhiteBalance());
                            updatedOptions.setColorTemperature(options.getColorTemperature());
                        } else {
                            updatedOptions.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            updatedOptions.setColorTemperature(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (options.getWhiteBalance() != null) {
            if (firmVersion.canSetColorTemperatureImage()) {
                updatedOptions.setWhiteBalance(options.getWhiteBalance());
                updatedOptions.setColorTemperature(options.getColorTemperature());
            } else {
                updatedOptions.setWhiteBalance(
                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                updatedOptions.setColorTemperature(null);
            }
        }
        // These fields apply to every program, and each is copied only when non-null.
        if (options.getCaptureMode() != null) {
            updatedOptions.setCaptureMode(options.getCaptureMode());
        }
        if (options.getExposureDelay() != null) {
            updatedOptions.setExposureDelay(options.getExposureDelay());
        }
        if (options.getColorTemperature() != null) {
            updatedOptions.setColorTemperature(options.getColorTemperature());
        }
        if (options.getCaptureInterval() != null) {
            updatedOptions.setCaptureInterval(options.getCaptureInterval());
        }
        if (options.getCaptureNumber() != null) {
            updatedOptions.setCaptureNumber(options.getCaptureNumber());
        }
        // Top/bottom correction and image stitching are merged only on firmware with interval
        // zenith support and when isConnectedOnlyBle is false. Otherwise the stored values are
        // left alone.
        if (firmVersion.canUseIntervalZenith()) {
            if (!ThetaController.isConnectedOnlyBle()) {
                if (options.getTopBottomCorrection() != null) {
                    updatedOptions.setTopBottomCorrection(options.getTopBottomCorrection());
                }
                if (options.getImageStitching() != null) {
                    updatedOptions.setImageStitching(options.getImageStitching());
                }
            }
        }
        if (options.getFileFormat() != null) {
            updatedOptions.setFileFormat(options.getFileFormat());
        }
        if (options.getCompositeShootingTime() != null) {
            updatedOptions.setCompositeShootingTime(options.getCompositeShootingTime());
        }
        if (options.getCompositeShootingOutputInterval() != null) {
            updatedOptions.setCompositeShootingOutputInterval(
                    options.getCompositeShootingOutputInterval());
        }
        if (options.getIsoAutoHighLimit() != null) {
            updatedOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        if (options.getVisibilityReduction() != null) {
            updatedOptions.setVisibilityReduction(options.getVisibilityReduction());
        }
        // The shooting method goes into the separate still capture mode int rather than the JSON,
        // because loadShootingOptions rebuilds the method from that int.
        if (options.getShootingMethod() != null) {
            prefsEditor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                    AppShootingMethod.getFromValue(options.getShootingMethod()).getStillCaptureMode());
        }
        // The JSON and the optional capture mode int share this editor, so they are committed
        // together.
        prefsEditor.putString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, GSON.toJson(updatedOptions));
        prefsEditor.commit();
        Timber.d("setOptionsShootingToPref: %s", GSON.toJson(options));
    }

    /**
     * Loads preset options in preference.
     * If there are no corresponding settings in Preference, the initial value will become
     * the setting value.
     *
     * @param preferences Shared preferences.
     * @return {@link Options}
     */
    public static Options loadPresetOptions(SharedPreferences preferences, CameraFirmVersion firmVersion) {
        // Checks preset fields much like loadShootingOptions does, with these differences. White
        // balance is defaulted only when null, without the isEnable check. Preset and PRESET
        // capture mode are set only on firmware with preset mode. The capture interval is computed
        // last, after those fields are in place.
        Options options;
        String json = preferences.getString(
                SHARED_PREFERENCE_KEY_PRESET_OPTIONS,
                null);
        if (json == null) {
            options = new Options()
                    .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue())
                    .setExposureProgram(AppExposureProgram.AUTO.getExposureProgram())
                    .setFilter(AppFilterOption.FILTER_OFF.getValue())
                    .setCaptureNumber(0)
                    .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue())
                    .setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue())
                    .setExposureDelay(0);

            if (firmVersion.canDoComposite()) {
                options.setCompositeShootingTime(600)
                        .setCompositeShootingOutputInterval(firmVersion.getCompositeOutputIntervalDefault());
            }
        } else {
            options = GSON.fromJson(json, Options.class);
        }

        AppExposureProgram appExposureProgram =
                AppExposureProgram.getFromValue(options.getExposureProgram());
        if (appExposureProgram.isEnabled(firmVersion)) {
            options.setExposureProgram(appExposureProgram.getExposureProgram());
        } else {
            options.setExposureProgram(
                    AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram());
        }

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, firmVersion
                .getModelName())) {
            options.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options
                .getIso());
        if (appShootingIsoSpeed.isEnabled(firmVersion.getModelName())) {
            options.setIso(appShootingIsoSpeed.getIsoSpeed());
        } else {
            options.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        }

        if (firmVersion.canUseIsoAutoLimit()) {
            options.setIsoAutoHighLimit(AppIsoAutoHighLimit
                    .getFromValue(options.getIsoAutoHighLimit()).getIsoSpeed());
        } else {
            options.setIsoAutoHighLimit(null);
        }

        if (firmVersion.canUseAperture()) {
            if (options.getApertureValue() == null) {
                options.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        } else {
            options.setApertureValue(null);
        }

        // wb keeps the value from before the reset, for the colour-temperature check further down.
        String wb = options.getWhiteBalance();
        if (wb == null) {
            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
        }

        FileFormat fileFormat = options.getFileFormat();
        if (fileFormat == null || fileFormat.getType().equals("mp4")) {
            options.setFileFormat(AppJPEGFileFormat.getDefault(firmVersion.getModelName()));
        } else {
            AppJPEGFileFormat appJPEGFileFormat =
                    AppJPEGFileFormat.getByFileFormat(fileFormat, firmVersion.getModelName());
            options.setFileFormat(appJPEGFileFormat.getFileFormat());
        }

        if (options.getCaptureNumber() == null) {
            options.setCaptureNumber(0);
        }

        if (firmVersion.canDoComposite()) {
            if (options.getCompositeShootingTime() == null) {
                options.setCompositeShootingTime(600);
            }
            if (options.getCompositeShootingOutputInterval() == null) {
                options.setCompositeShootingOutputInterval(
                        firmVersion.getCompositeOutputIntervalDefault());
            }
        } else {
            options.setCompositeShootingTime(null);
            options.setCompositeShootingOutputInterval(null);
        }

        if (firmVersion.canSetColorTemperatureImage()) {
            if (options.getColorTemperature() == null) {
                options.setColorTemperature(
                        AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
            }
        } else {
            if (AppWhiteBalance.COLOR_TEMPERATURE.getValue().equals(wb)) {
                options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
            }
            options.setColorTemperature(null);
        }

        if (firmVersion.canDoStillSelfTimer()) {
            AppExposureDelay appExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
            options.setExposureDelay(appExposureDelay.getExposureDelay());
        } else {
            options.setExposureDelay(null);
        }

        // Reads the same key as loadShootingOptions, so the shooting and preset sets always report
        // the same shooting method.
        int stillCaptureMode = preferences.getInt(
                "SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                AppShootingMethod.NORMAL.getStillCaptureMode());
        AppShootingMethod appShootingMethod =
                AppShootingMethod.getFromStillCaptureMode(stillCaptureMode);
        options.setShootingMethod(appShootingMethod.getValue());

        // A preset value that AppPreset does not recognise (getFromValue returns null) becomes
        // DEFAULT. Capture mode is then forced to PRESET's firmware-specific value.
        if (firmVersion.canUsePresetMode()) {
            if (AppPreset.getFromValue(options.getPreset()) == null) {
                options.setPreset(AppPreset.DEFAULT.getValue());
            }
            options.setCaptureMode(AppCaptureMode.PRESET.getValue(firmVersion));
        }

        // Computed after the preset and capture mode are set, so getMinIntervalTime sees the
        // preset-mode values.
        if (options.getCaptureInterval() == null) {
            options.setCaptureInterval(AppCaptureInterval.getMinIntervalTime(options, firmVersion));
        }
        return options;
    }

    /**
     * Updates the options set on a preset mode.
     *
     * @param preferences Shared preferences.
     * @param options     {@link Options}
     */
    public static void updatePresetOptions(SharedPreferences preferences, Options options, CameraFirmVersion firmVersion) {
        // Merges a partial preset update into the stored preset set, following the same steps as
        // updateShootingOptions. The editor also writes the still capture mode int shared with the
        // shooting set, so a shooting method sent here changes the still shooting set too.
        SharedPreferences.Editor editor = preferences.edit();
        Options latestOpt = PrefSettingOptionsUtil.loadPresetOptions(preferences, firmVersion);
        String wb;
        final Integer exposureProgram = options.getExposureProgram();
        // version holds the model name, and that is what the isEnabled checks below receive.
        String version = firmVersion.getModelName();
        if (exposureProgram != null) {
            latestOpt.setExposureProgram(exposureProgram);
            AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(exposureProgram);
            switch (appExposureProgram) {
                case AUTO:
                    if (options.getExposureCompensation() != null) {
                        latestOpt.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getFilter() != null) {
                        latestOpt.setFilter(options.getFilter());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            latestOpt.setWhiteBalance(options.getWhiteBalance());
                            if (options.getColorTemperature() != null) {
                                latestOpt.setColorTemperature(options.getColorTemperature());
                            }
                        } else {
                            latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            latestOpt.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_ISO:
                    if (options.getIso() != null) {
                        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
                        if (appShootingIsoSpeed.isEnabled(version)) {
                            latestOpt.setIso(options.getIso());
                        } else {
                            latestOpt.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                    }
                    if (options.getExposureCompensation() != null) {
                        latestOpt.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            latestOpt.setWhiteBalance(options.getWhiteBalance());
                            latestOpt.setColorTemperature(options.getColorTemperature());
                        } else {
                            latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            latestOpt.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_SHUTTER:
                    if (options.getShutterSpeed() != null) {
                        AppShutterSpeed appShutterSpeed =
                                AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, version)) {
                            latestOpt.setShutterSpeed(options.getShutterSpeed());
                        } else {
                            latestOpt.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    if (options.getExposureCompensation() != null) {
                        latestOpt.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            latestOpt.setWhiteBalance(options.getWhiteBalance());
                            latestOpt.setColorTemperature(options.getColorTemperature());
                        } else {
                            latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            latestOpt.setColorTemperature(null);
                        }
                    }
                    break;
                case PRIORITY_APERTURE:
                    Double d = options.getApertureValue();
                    if (d != null) {
                        latestOpt.setApertureValue(d);
                    }
                    if (options.getExposureCompensation() != null) {
                        latestOpt.setExposureCompensation(options.getExposureCompensation());
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            latestOpt.setWhiteBalance(options.getWhiteBalance());
                            latestOpt.setColorTemperature(options.getColorTemperature());
                        } else {
                            latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            latestOpt.setColorTemperature(null);
                        }
                    }
                    break;
                case FULL_MANUAL:
                    if (options.getIso() != null) {
                        AppShootingIsoSpeed appShootingIsoSpeed =
                                AppShootingIsoSpeed.getFromValue(options.getIso());
                        if (appShootingIsoSpeed.isEnabled(version)) {
                            latestOpt.setIso(options.getIso());
                        } else {
                            latestOpt.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                    }
                    if (options.getShutterSpeed() != null) {
                        AppShutterSpeed appShutterSpeed =
                                AppShutterSpeed.getFromValue(options.getShutterSpeed());
                        if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, version)) {
                            latestOpt.setShutterSpeed(options.getShutterSpeed());
                        } else {
                            latestOpt.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    if (options.getApertureValue() != null && firmVersion.canUseAperture()) {
                        AppApertureValue appApertureValue =
                                AppApertureValue.getFromValue(options.getApertureValue());
                        if (appApertureValue.isEnabled(appExposureProgram, version)) {
                            latestOpt.setApertureValue(options.getApertureValue());
                        } else {
                            latestOpt.setApertureValue(AppApertureValue.DEFAULT.getValue());
                        }
                    }
                    if (options.getWhiteBalance() != null) {
                        if (firmVersion.canSetColorTemperatureImage()) {
                            latestOpt.setWhiteBalance(options.getWhiteBalance());
                            latestOpt.setColorTemperature(options.getColorTemperature());
                        } else {
                            latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            latestOpt.setColorTemperature(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Without a new program, only white balance and colour temperature are merged here;
            // the common fields follow after this block.
            wb = options.getWhiteBalance();
            if (wb != null) {
                if (firmVersion.canSetColorTemperatureImage()) {
                    latestOpt.setWhiteBalance(options.getWhiteBalance());
                    latestOpt.setColorTemperature(options.getColorTemperature());
                } else {
                    latestOpt.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    latestOpt.setColorTemperature(null);
                }
            }
        }
        // A preset value is saved only on firmware with preset mode. Otherwise any preset in the
        // input is dropped.
        if (firmVersion.canUsePresetMode() && options.getPreset() != null) {
            latestOpt.setPreset(options.getPreset());
        }
        if (options.getCaptureMode() != null) {
            latestOpt.setCaptureMode(options.getCaptureMode());
        }
        if (options.getExposureDelay() != null) {
            latestOpt.setExposureDelay(options.getExposureDelay());
        }
        if (options.getColorTemperature() != null) {
            latestOpt.setColorTemperature(options.getColorTemperature());
        }
        if (options.getCaptureInterval() != null) {
            latestOpt.setCaptureInterval(options.getCaptureInterval());
        }
        if (options.getCaptureNumber() != null) {
            latestOpt.setCaptureNumber(options.getCaptureNumber());
        }
        if (options.getFileFormat() != null) {
            latestOpt.setFileFormat(options.getFileFormat());
        }
        if (options.getCompositeShootingTime() != null) {
            latestOpt.setCompositeShootingTime(options.getCompositeShootingTime());
        }
        if (options.getCompositeShootingOutputInterval() != null) {
            latestOpt.setCompositeShootingOutputInterval(options.getCompositeShootingOutputInterval());
        }
        if (options.getIsoAutoHighLimit() != null) {
            latestOpt.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        if (options.getVisibilityReduction() != null) {
            latestOpt.setVisibilityReduction(options.getVisibilityReduction());
        }
        if (options.getShootingMethod() != null) {
            editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                    AppShootingMethod.getFromValue(options.getShootingMethod()).getStillCaptureMode());
        }
        editor.putString(SHARED_PREFERENCE_KEY_PRESET_OPTIONS, GSON.toJson(latestOpt));
        editor.commit();
        Timber.d("setOptionsShootingToPref: %s", GSON.toJson(options));
    }

    /**
     * Returns the bracket settings from wherever this firmware keeps them: the full-parameter key,
     * the V3 key, or the autoBracket field of the still shooting set. Returns null when the chosen
     * key holds no JSON yet.
     */
    public static AutoBracket loadAutoBracket(SharedPreferences sharedPreferences, CameraFirmVersion firmVersion) {
        if (firmVersion.canSetFullParamBracket()) {
            String jsonStr = sharedPreferences.getString(SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS,
                    null);
            if (jsonStr != null) {
                return GSON.fromJson(jsonStr, AutoBracket.class);
            }
        } else if (firmVersion.canSetV3ParamBracket()) {
            String jsonStr = sharedPreferences.getString(SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS,
                    null);
            if (jsonStr != null) {
                return GSON.fromJson(jsonStr, AutoBracket.class);
            }
        } else {
            Options options = PrefSettingOptionsUtil.loadShootingOptions(sharedPreferences, firmVersion);
            return options.getAutoBracket();
        }
        return null;
    }

    /**
     * Writes the bracket to the same location loadAutoBracket reads for this firmware, checking
     * the two flags in the same order.
     */
    public static void updateAutoBracket(SharedPreferences sharedPreferences,
                                         AutoBracket autoBracket, CameraFirmVersion firmVersion) {
        SharedPreferences.Editor prefsEditor;
        if (firmVersion.canSetFullParamBracket()) {
            prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS,
                    GSON.toJson(autoBracket));
            prefsEditor.commit();
        } else if (firmVersion.canSetV3ParamBracket()) {
            prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS,
                    GSON.toJson(autoBracket));
            prefsEditor.commit();
        } else {
            // Loads, changes and saves back the whole shooting set. This also saves any
            // corrections loadShootingOptions made to the other fields.
            Options options = loadShootingOptions(sharedPreferences, firmVersion);
            options.setAutoBracket(autoBracket);
            prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, GSON.toJson(options));
            prefsEditor.commit();

        }
        Timber.d("setOptionsBracketToPref: %s", GSON.toJson(autoBracket));
    }

    private static final String SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE = "SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE";

    /**
     * A null deviceName removes the key, because SharedPreferences treats putString with null as
     * remove.
     */
    public static void setBluetoothDevicePref(SharedPreferences preferences, String deviceName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE, deviceName);
        editor.commit();
    }

    /**
     * Returns null when no device name has been saved.
     */
    public static String getBluetoothDevicePref(SharedPreferences preferences) {
        return preferences.getString(SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE, null);
    }

    /**
     * Returns the raw stored preset set without any firmware checks, parsed with a plain Gson that
     * lacks the Date and GpsInfo adapters. Gson returns null for a null string, so this returns
     * null when no preset set is saved.
     */
    public static Options getPresetModePrefOptions(SharedPreferences sharedPreferences) {
        String json = sharedPreferences.getString(SHARED_PREFERENCE_KEY_PRESET_OPTIONS, null);
        Options options = new Gson().fromJson(json, Options.class);
        return options;
    }

    /**
     * With nothing saved, returns a CameraConnected with all four flags set to true. A saved
     * object is returned as parsed.
     */
    public static CameraConnected loadCameraConnected(SharedPreferences sharedPreferences, CameraFirmVersion firmVersion) {
        String jsonStr = sharedPreferences.getString(SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL,
                null);
        if (jsonStr == null) {
            CameraConnected cameraConnected = new CameraConnected();
            cameraConnected.setZ1Connected(true);
            cameraConnected.setvConnected(true);
            cameraConnected.setScConnected(true);
            cameraConnected.setsConnected(true);
            return cameraConnected;
        }
        return GSON.fromJson(jsonStr, CameraConnected.class);
    }

    public static void updateCameraConnected(SharedPreferences sharedPreferences,
                                             CameraConnected cameraConnected) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL,
                GSON.toJson(cameraConnected));
        prefsEditor.commit();
    }

    /**
     * Opens the app's private preferences file by name and loads the set for the given mode. Only
     * IMAGE, VIDEO and PRESET are handled; any other mode, such as LIVE_STREAMING, throws
     * UnsupportedOperationException.
     */
    public static Options loadOptions(Context context, CameraFirmVersion firmVersion, AppCaptureMode appCaptureMode) {
        Options options;
        SharedPreferences preferences = context.getSharedPreferences(
                "RICOH_THETA", Context.MODE_PRIVATE);
        switch (appCaptureMode) {
            case IMAGE:
                // The IMAGE path adds the bracket from its firmware-specific storage and sets
                // capture mode from IMAGE's firmware value. The shooting method is set again from
                // the same int loadShootingOptions already used.
                Options setting = loadShootingOptions(preferences, firmVersion);
                setting.setAutoBracket(loadAutoBracket(preferences, firmVersion));
                setting.setShootingMethod(AppShootingMethod.getFromStillCaptureMode(
                        preferences.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
                setting.setCaptureMode(appCaptureMode.getValue(firmVersion));
                options = setting;
                break;
            case VIDEO:
                options = loadMovieOptions(preferences, firmVersion);
                break;
            case PRESET:
                options = loadPresetOptions(preferences, firmVersion);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return options;
    }

    /**
     * Saves a partial update to the set chosen by its capture mode. A null capture mode throws
     * UnsupportedOperationException. IMAGE and LIVE_STREAMING both update the still shooting set.
     * On isSc2 firmware, after the main set is saved, capture number and interval are copied into
     * the other set.
     */
    public static void updateOptions(Context context, Options options, CameraFirmVersion firmVersion) {
        SharedPreferences preferences = context
                .getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);

        // The capture mode has to be present because it is the only way to tell which stored set
        // the partial update belongs to.
        if (options.getCaptureMode() == null) {
            throw new UnsupportedOperationException();
        }

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(options.getCaptureMode());

        // A fresh Options holding only capture number and interval is merged into the other set.
        // Every other field of that set keeps its stored value, and no shooting method is written
        // because this object carries none.
        Options newSettingOptions = new Options();
        switch (appCaptureMode) {
            case IMAGE:
            case LIVE_STREAMING:
                updateShootingOptions(preferences, options, firmVersion);
                if (firmVersion.isSc2()) {
                    if (options.getCaptureNumber() != null) {
                        newSettingOptions.setCaptureNumber(options.getCaptureNumber());
                    }
                    if (options.getCaptureInterval() != null) {
                        newSettingOptions.setCaptureInterval(options.getCaptureInterval());
                    }
                    updatePresetOptions(preferences, newSettingOptions, firmVersion);
                }
                break;
            case VIDEO:
                updateMovieOptions(preferences, options, firmVersion);
                break;
            case PRESET:
                updatePresetOptions(preferences, options, firmVersion);
                if (firmVersion.isSc2()) {
                    if (options.getCaptureNumber() != null) {
                        newSettingOptions.setCaptureNumber(options.getCaptureNumber());
                    }
                    if (options.getCaptureInterval() != null) {
                        newSettingOptions.setCaptureInterval(options.getCaptureInterval());
                    }
                    updateShootingOptions(preferences, newSettingOptions, firmVersion);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Writes one multi-line debug entry with the main option fields. A null file format is
     * replaced by an empty FileFormat so the format getters can be called. Null numeric fields
     * print as "null", because Formatter prints null arguments that way. Locale.getDefault()
     * decides the decimal separator in the %f fields.
     */
    public static void loggingOptions(Options options, String mode, String name) {
        AppExposureProgram exposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        FileFormat fileFormat = options.getFileFormat();
        if (fileFormat == null) {
            fileFormat = new FileFormat();
        }
        Timber.d(String.format("%s@%s", mode, name) + "\n"
                + String.format("CaptureMode:%s,", options.getCaptureMode())
                + String.format("Function:%s,", options.getFunction())
                + String.format("ShootingMethod:%s,", options.getShootingMethod())
                + String.format(Locale.getDefault(), "SelfTimer:%d,", options.getExposureDelay()) // Int
                + "\n"
                + String.format("ExposureProgram:%s,", exposureProgram)
                + String.format("Filter:%s,", options.getFilter())
                + String.format(Locale.getDefault(), "SS:%f,", options.getShutterSpeed()) // Double
                + String.format(Locale.getDefault(), "Iso:%d,", options.getIso())         // Int
                + String.format(Locale.getDefault(), "IsoLimit:%d,", options.getIsoAutoHighLimit()) // Int
                + String.format(Locale.getDefault(), "Av:%f,", options.getApertureValue()) // Double
                + String.format(Locale.getDefault(), "EV:%f,", options.getExposureCompensation()) // Double
                + String.format("WB:%s,", options.getWhiteBalance())                              // String
                + String.format(Locale.getDefault(), "Color:%d,", options.getColorTemperature()) // Int
                + "\n"
                + String.format("Format:%s,", fileFormat.getType())            // String
                + String.format(Locale.getDefault(), "Size:%d*%d,", fileFormat.getWidth(),
                fileFormat.getHeight()) // Int&Int
                + String.format("Codec:%s,", fileFormat.getCodec())
                + "\n"
                + String.format(Locale.getDefault(), "CaptureInterval:%d,", options.getCaptureInterval())                            // Int
                + String.format(Locale.getDefault(), "CaptureNumber:%d,", options.getCaptureNumber())                         // Int
                + "\n"
                + String.format(Locale.getDefault(), "CaptureInterval:%d,", options.getCompositeShootingTime())                       // Int
                + String.format(Locale.getDefault(), "CaptureNumber:%d", options.getCompositeShootingOutputInterval()));   // Int
    }

}
