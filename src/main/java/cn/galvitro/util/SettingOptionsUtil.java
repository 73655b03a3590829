/*
 * Turns requested camera settings into an Options object that holds only the fields that make
 * sense for the chosen capture mode, exposure program and camera firmware, then applies the
 * result. adjustSetOptions sends image requests to adjustImageOptions and all other requests to
 * adjustMovieOptions. Each of these fills a new Options and swaps any value the model does not
 * allow for a default. The create* factories build an option set for one exposure program: the
 * MySetting variants check firmware abilities, and the others take only a model name.
 * setAndSyncOptions must run last: it merges the result into the live operating options, saves it
 * to SharedPreferences and then sends it to the camera.
 */
package cn.galvitro.util;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppVideoFileFormat;
import cn.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Utility class for setting options.
 */
public class SettingOptionsUtil {
    /**
     * Dispatches on AppCaptureMode.isImage(), so any capture mode that is not an image mode,
     * including an unrecognised one, takes the movie path. newOptions is only read through
     * getters, and a new Options is returned.
     */
    public static Options adjustSetOptions(Options newOptions, CameraFirmVersion cameraFirmVersion) {
        if (AppCaptureMode.getFromValue(newOptions.getCaptureMode()).isImage()) {
            return adjustImageOptions(newOptions, cameraFirmVersion);
        } else {
            return adjustMovieOptions(newOptions, cameraFirmVersion);
        }
    }

    /**
     * Builds the still-image option set from scratch. Fields that don't belong to the resolved
     * exposure program are never set, so they keep whatever a fresh Options holds rather than
     * leftovers from newOptions.
     */
    private static Options adjustImageOptions(Options newOptions, CameraFirmVersion cameraFirmVersion) {
        // The aperture-priority downgrade happens before the switch, so on firmware without
        // aperture control the AUTO branch runs and its filter rules apply instead of the
        // aperture-priority ones.
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(newOptions.getExposureProgram());
        if (appExposureProgram == AppExposureProgram.PRIORITY_APERTURE) {
            if (!cameraFirmVersion.canUseAperture()) {
                appExposureProgram = AppExposureProgram.AUTO;
            }
        }
        // All three values are parsed up front even though each exposure program uses only some of
        // them, so getFromValue must accept values that are absent or not relevant.
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(newOptions.getShutterSpeed());
        AppShootingIsoSpeed appIso = AppShootingIsoSpeed.getFromValue(newOptions.getIso());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(newOptions.getApertureValue());

        Options setOptions = new Options();
        // Capture mode is always rewritten to the image value for this firmware, whatever form
        // newOptions used.
        setOptions.setCaptureMode(AppCaptureMode.IMAGE.getValue(cameraFirmVersion));
        setOptions.setExposureProgram(appExposureProgram.getExposureProgram());

        // The file format is resolved against the model before the filter switch, because the NR
        // and HDR checks below read setOptions.getFileFormat(), not the raw requested format.
        AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.getByFileFormat(newOptions.getFileFormat(), cameraFirmVersion.getModelName());
        setOptions.setFileFormat(appJPEGFileFormat.getFileFormat());

        // Only AUTO copies the requested filter. Every manual-style program forces the filter off,
        // and full manual does not copy exposure compensation at all.
        switch (appExposureProgram) {
            case AUTO: {
                // In AUTO, exposure compensation passes through unchanged, but shutter speed, ISO,
                // aperture, white balance and colour temperature are left unset.
                setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                AppFilterOption appFilterOption = AppFilterOption.getFromValue(newOptions.getFilter());
                switch (appFilterOption) {
                    // Filter off and DR need no capability check, so they are copied as they are.
                    case FILTER_OFF:
                    case FILTER_DR: {
                        setOptions.setFilter(appFilterOption.getValue());
                        break;
                    }
                    case FILTER_NR: {
                        if (appFilterOption.isEnabled(setOptions.getFileFormat())) {
                            setOptions.setFilter(appFilterOption.getValue());
                        } else {
                            setOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        }
                        break;
                    }
                    case FILTER_HDR:
                    case FILTER_HH_HDR: {
                        // Both HDR variants need two checks: the firmware must support HDR filters
                        // and the resolved file format must allow the filter. If either check
                        // fails, the result falls back to the default filter.
                        if (cameraFirmVersion.canSetFilterOptionHDR()) {
                            if (appFilterOption.isEnabled(setOptions.getFileFormat())) {
                                setOptions.setFilter(newOptions.getFilter());
                            } else {
                                setOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                            }
                        } else {
                            setOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        }
                        break;
                    }
                    // Any filter value that maps to none of the cases above is replaced by the
                    // default filter.
                    default: {
                        setOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                        break;
                    }
                }
                break;
            }
            case PRIORITY_SHUTTER: {
                // The shutter speed is checked for the image capture mode and this model. A speed
                // outside that range becomes DEFAULT_SHUTTER_SPEED.
                if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName())) {
                    setOptions.setShutterSpeed(appShutterSpeed.getValue());
                } else {
                    setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }

                // White balance, colour temperature and compensation are copied unchecked, so
                // their validity rests on the caller.
                setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                setOptions.setColorTemperature(newOptions.getColorTemperature());
                setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            }
            case PRIORITY_ISO: {
                // ISO uses the still-image ISO table, which is separate from the video table used
                // in adjustMovieOptions.
                if (appIso.isEnabled(cameraFirmVersion.getModelName())) {
                    setOptions.setIso(appIso.getIsoSpeed());
                } else {
                    setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                }
                setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                setOptions.setColorTemperature(newOptions.getColorTemperature());
                setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            }
            case PRIORITY_APERTURE: {
                // Both a disabled aperture and an explicit AUTO aperture lead to DEFAULT, so this
                // program never sends an AUTO aperture. The single | evaluates both operands, so
                // isEnabled is called even when the value is AUTO.
                if (!appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName()) | appApertureValue.equals(AppApertureValue.AUTO)) {
                    setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                } else {
                    setOptions.setApertureValue(appApertureValue.getValue());
                }
                setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                setOptions.setColorTemperature(newOptions.getColorTemperature());
                setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            }
            // Full manual checks shutter, ISO and aperture on their own, each falling back to its
            // default. Exposure compensation is left unset because all exposure values are fixed.
            case FULL_MANUAL: {
                if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName())) {
                    setOptions.setShutterSpeed(appShutterSpeed.getValue());
                } else {
                    setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }
                if (appIso.isEnabled(cameraFirmVersion.getModelName())) {
                    setOptions.setIso(appIso.getIsoSpeed());
                } else {
                    setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                }
                if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                    setOptions.setApertureValue(appApertureValue.getValue());
                } else {
                    setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                }
                setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                setOptions.setColorTemperature(newOptions.getColorTemperature());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            }
        }

        // This runs after the switch, so even an aperture set by FULL_MANUAL is cleared on
        // firmware without aperture control.
        if (!cameraFirmVersion.canUseAperture()) {
            setOptions.setApertureValue(null);
        }

        // Self-timer, ISO auto limit and visibility reduction are each copied only when the
        // firmware reports support. Otherwise the field stays unset and is not sent.
        if (cameraFirmVersion.canDoStillSelfTimer()) {
            setOptions.setExposureDelay(newOptions.getExposureDelay());
        }

        if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
            setOptions.setIsoAutoHighLimit(newOptions.getIsoAutoHighLimit());
        }

        if (cameraFirmVersion.canSetVisibilityReduction()) {
            setOptions.setVisibilityReduction(newOptions.getVisibilityReduction());
        }
        return setOptions;
    }

    /**
     * Builds the movie option set. The self-timer delay is applied before the capability branch,
     * so it is kept in both the full and the reduced movie paths.
     */
    private static Options adjustMovieOptions(Options newOptions, CameraFirmVersion cameraFirmVersion) {
        Options setOptions = new Options();
        if (cameraFirmVersion.canDoMovieSelfTimer()) {
            setOptions.setExposureDelay(newOptions.getExposureDelay());
        }
        // Firmware that can change the movie exposure program gets the same per-program handling
        // as images, with three differences: shutter checks use the VIDEO capture mode, ISO uses
        // the video table, and no filter logic is applied.
        if (cameraFirmVersion.canChangeExposureProgramMovie()) {
            AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(newOptions.getExposureProgram());
            if (appExposureProgram == AppExposureProgram.PRIORITY_APERTURE) {
                if (!cameraFirmVersion.canUseAperture()) {
                    // As on the image path, aperture priority becomes AUTO on firmware without
                    // aperture control, and this happens before the switch.
                    appExposureProgram = AppExposureProgram.AUTO;
                }
            }
            AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(newOptions.getShutterSpeed());
            AppVideoIsoSpeed appIso = AppVideoIsoSpeed.getFromValue(newOptions.getIso());
            AppApertureValue appApertureValue = AppApertureValue.getFromValue(newOptions.getApertureValue());

            // The capture mode is set only on this branch. The reduced path below leaves it unset.
            setOptions.setCaptureMode(AppCaptureMode.VIDEO.getValue(cameraFirmVersion));
            setOptions.setExposureProgram(appExposureProgram.getExposureProgram());
            // The video format is resolved against the full firmware object, not just the model
            // name as for JPEG.
            AppVideoFileFormat appVideoFileFormat = AppVideoFileFormat.getFromFileFormat(newOptions.getFileFormat(), cameraFirmVersion);

            setOptions.setFileFormat(appVideoFileFormat.getFileFormat());

            switch (appExposureProgram) {
                // Movie AUTO copies only white balance. Colour temperature and exposure
                // compensation are not carried over here, unlike image AUTO, which keeps
                // compensation.
                case AUTO: {
                    setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                    break;
                }
                case PRIORITY_SHUTTER: {
                    if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.VIDEO, cameraFirmVersion.getModelName())) {
                        setOptions.setShutterSpeed(appShutterSpeed.getValue());
                    } else {
                        setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    }
                    setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                    setOptions.setColorTemperature(newOptions.getColorTemperature());
                    setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                    break;
                }
                case PRIORITY_ISO: {
                    if (appIso.isEnabled(cameraFirmVersion.getModelName())) {
                        setOptions.setIso(appIso.getIsoSpeed());
                    } else {
                        setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                    }
                    setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                    setOptions.setColorTemperature(newOptions.getColorTemperature());
                    setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                    break;
                }
                case PRIORITY_APERTURE: {
                    // Unlike the image path, an AUTO aperture is not replaced here. It is kept if
                    // isEnabled accepts it for this program and model.
                    if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                        setOptions.setApertureValue(appApertureValue.getValue());
                    } else {
                        setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                    }
                    setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                    setOptions.setColorTemperature(newOptions.getColorTemperature());
                    setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                    break;
                }
                // Full manual leaves out exposure compensation, as on the image path.
                case FULL_MANUAL: {
                    if (appShutterSpeed.isEnabled(appExposureProgram, AppCaptureMode.VIDEO, cameraFirmVersion.getModelName())) {
                        setOptions.setShutterSpeed(appShutterSpeed.getValue());
                    } else {
                        setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    }
                    if (appIso.isEnabled(cameraFirmVersion.getModelName())) {
                        setOptions.setIso(appIso.getIsoSpeed());
                    } else {
                        setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                    }
                    if (appApertureValue.isEnabled(appExposureProgram, cameraFirmVersion.getModelName())) {
                        setOptions.setApertureValue(appApertureValue.getValue());
                    } else {
                        setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                    }
                    setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                    setOptions.setColorTemperature(newOptions.getColorTemperature());
                    break;
                }
            }

            // The ISO auto high limit uses canUseIsoAutoLimit here, while the image path checks
            // isIsoAutoLimitNonVolatile.
            if (cameraFirmVersion.canUseIsoAutoLimit()) {
                setOptions.setIsoAutoHighLimit(newOptions.getIsoAutoHighLimit());
            }
            // The filter is set to null explicitly for movies.
            setOptions.setFilter(null);
        } else {
            // Firmware without movie exposure-program control gets neither capture mode nor
            // exposure program. It receives either compensation, white balance and colour
            // temperature, or only the file format.
            if (cameraFirmVersion.canSetColorTemperatureMovie()) {
                setOptions.setExposureCompensation(newOptions.getExposureCompensation());
                setOptions.setWhiteBalance(newOptions.getWhiteBalance());
                setOptions.setColorTemperature(newOptions.getColorTemperature());
            } else {
                setOptions.setFileFormat(newOptions.getFileFormat());
            }
        }

        return setOptions;
    }

    /**
     * Gives the baseline auto settings: auto program, default compensation, default filter, auto
     * white balance and default colour temperature. Capture mode, file format and manual exposure
     * values are left unset.
     */
    public static Options createDefaultOptions() {
        Options defaultOptions = new Options();
        defaultOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        defaultOptions.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
        defaultOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
        defaultOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
        defaultOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return defaultOptions;
    }

    /**
     * Changes the passed object in place and returns that same instance, so the caller's operating
     * options are overwritten. The aperture is not touched and keeps its previous value.
     */
    public static Options createBracketDefaultOptions(Options operatingOptions) {
        operatingOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        operatingOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
        operatingOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        operatingOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        operatingOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return operatingOptions;
    }

    /**
     * Same as createBracketDefaultOptions, and it also resets the aperture to its default, again
     * changing the argument in place.
     */
    public static Options createFullParamBracketDefaultOptions(Options operatingOptions) {
        operatingOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        operatingOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
        operatingOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        operatingOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        operatingOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
        operatingOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        return operatingOptions;
    }

    /**
     * Only exposure compensation and, if the firmware supports functions, the file format come
     * from the operating options. The filter, white balance and colour temperature are reset to
     * defaults.
     */
    public static Options createMySettingOptionsWithAuto(Options operatingOptions, CameraFirmVersion cameraFirmVersion) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
        setOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
        setOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
        if (cameraFirmVersion.canUseFunction()) {
            setOptions.setFileFormat(operatingOptions.getFileFormat());
        }
        return setOptions;
    }

    /**
     * Shutter speed, ISO, aperture and white balance are nulled explicitly instead of left unset.
     * The filter is kept only if it is allowed for the current file format. For example, a filter
     * not allowed for that format becomes FILTER_OFF. The colour temperature and file format are
     * kept.
     */
    public static Options createOptionsWithAuto(Options operatingOptions) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setShutterSpeed(null);
        setOptions.setIso(null);
        setOptions.setApertureValue(null);
        AppFilterOption appFilterOption = AppFilterOption.getFromValue(operatingOptions.getFilter());
        if (appFilterOption.isEnabled(operatingOptions.getFileFormat())) {
            setOptions.setFilter(operatingOptions.getFilter());
        } else {
            setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        }
        setOptions.setWhiteBalance(null);
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setFileFormat(operatingOptions.getFileFormat());
        return setOptions;
    }

    /**
     * Shutter priority for the MySetting flow. The shutter range is checked against the operating
     * capture mode, so image and video ranges can differ for the same requested speed.
     */
    public static Options createMySettingOptionsWithShutterSpeed(Options operatingOptions, CameraFirmVersion cameraFirmVersion) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram());
        String modelNamr = cameraFirmVersion.getModelName();

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(operatingOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.PRIORITY_SHUTTER, AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()), modelNamr)) {
            setOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }
        // White balance goes through AppWhiteBalance.getFromValue and back to its value, so the
        // stored form is whatever that enum returns for the input.
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(operatingOptions.getWhiteBalance());
        setOptions.setWhiteBalance(appWhiteBalance.getValue());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        // File format and capture mode are copied only when the firmware supports functions.
        // Otherwise neither is sent.
        if (cameraFirmVersion.canUseFunction()) {
            setOptions.setFileFormat(operatingOptions.getFileFormat());
            setOptions.setCaptureMode(operatingOptions.getCaptureMode());
        }
        return setOptions;
    }

    /**
     * Shutter priority outside MySetting. ISO and aperture are nulled explicitly, and white
     * balance is copied without enum normalisation.
     */
    public static Options createOptionsWithShutterSpeed(Options operatingOptions, String modelName) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(operatingOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.PRIORITY_SHUTTER, AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()), modelName)) {
            setOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }
        setOptions.setIso(null);
        setOptions.setApertureValue(null);
        setOptions.setWhiteBalance(operatingOptions.getWhiteBalance());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        setOptions.setFileFormat(operatingOptions.getFileFormat());
        return setOptions;
    }

    /**
     * ISO priority for the MySetting flow. The ISO table depends on the operating capture mode,
     * and a mode that is neither IMAGE nor VIDEO leaves ISO unset.
     */
    public static Options createMySettingOptionsWithIso(Options operatingOptions, CameraFirmVersion cameraFirmVersion) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.PRIORITY_ISO.getExposureProgram());
        String modelName = cameraFirmVersion.getModelName();

        if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appIso = AppVideoIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appIso.isEnabled(modelName)) {
                setOptions.setIso(appIso.getIsoSpeed());
            } else {
                setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(operatingOptions.getWhiteBalance());
        setOptions.setWhiteBalance(appWhiteBalance.getValue());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        if (cameraFirmVersion.canUseFunction()) {
            setOptions.setFileFormat(operatingOptions.getFileFormat());
            setOptions.setCaptureMode(operatingOptions.getCaptureMode());
        }
        return setOptions;
    }

    /**
     * Same ISO selection as createMySettingOptionsWithIso, but shutter speed and aperture are
     * nulled, and the file format is always copied, with no firmware check.
     */
    public static Options createOptionsWithIso(Options operatingOptions, String modelName) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.PRIORITY_ISO.getExposureProgram());

        if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appIso = AppVideoIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appIso.isEnabled(modelName)) {
                setOptions.setIso(appIso.getIsoSpeed());
            } else {
                setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }
        setOptions.setShutterSpeed(null);
        setOptions.setApertureValue(null);
        setOptions.setWhiteBalance(operatingOptions.getWhiteBalance());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        setOptions.setFileFormat(operatingOptions.getFileFormat());
        return setOptions;
    }

    /**
     * Aperture priority. The requested aperture is checked only against the model name, with no
     * canUseAperture test, and falls back to DEFAULT. Shutter speed and ISO are nulled.
     */
    public static Options createOptionsWithAperture(Options operatingOptions, String modelName) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.PRIORITY_APERTURE.getExposureProgram());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(operatingOptions.getApertureValue());
        if (appApertureValue.isEnabled(AppExposureProgram.PRIORITY_APERTURE, modelName)) {
            setOptions.setApertureValue(appApertureValue.getValue());
        } else {
            setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
        }
        setOptions.setShutterSpeed(null);
        setOptions.setIso(null);
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(operatingOptions.getWhiteBalance());
        setOptions.setWhiteBalance(appWhiteBalance.getValue());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setExposureCompensation(operatingOptions.getExposureCompensation());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        setOptions.setFileFormat(operatingOptions.getFileFormat());
        return setOptions;
    }

    /**
     * Full manual for the MySetting flow. Shutter speed and ISO are checked the same way as above.
     * The aperture is set only when the firmware allows aperture control, so otherwise it stays
     * unset. Exposure compensation is never set.
     */
    public static Options createMySettingOptionsWithManual(Options operatingOptions, CameraFirmVersion cameraFirmVersion) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        String modelName = cameraFirmVersion.getModelName();

        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(operatingOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.FULL_MANUAL, AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()), modelName)) {
            setOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }
        if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }
        if (cameraFirmVersion.canUseAperture()) {
            AppApertureValue appApertureValue = AppApertureValue.getFromValue(operatingOptions.getApertureValue());
            if (appApertureValue.isEnabled(AppExposureProgram.FULL_MANUAL, modelName)) {
                setOptions.setApertureValue(appApertureValue.getValue());
            } else {
                setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        }
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(operatingOptions.getWhiteBalance());
        setOptions.setWhiteBalance(appWhiteBalance.getValue());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        if (cameraFirmVersion.canUseFunction()) {
            setOptions.setFileFormat(operatingOptions.getFileFormat());
            setOptions.setCaptureMode(operatingOptions.getCaptureMode());
        }
        return setOptions;
    }

    /**
     * Full manual outside MySetting. The aperture is always checked and set, with no firmware
     * test, and white balance is copied raw.
     */
    public static Options createOptionsWithManual(Options operatingOptions, String modelName) {
        Options setOptions = new Options();
        setOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(operatingOptions.getShutterSpeed());
        if (appShutterSpeed.isEnabled(AppExposureProgram.FULL_MANUAL, AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()), modelName)) {
            setOptions.setShutterSpeed(appShutterSpeed.getValue());
        } else {
            setOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }
        if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.IMAGE) {
            AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appShootingIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        } else if (AppCaptureMode.getFromValue(operatingOptions.getCaptureMode()) == AppCaptureMode.VIDEO) {
            AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(operatingOptions.getIso());
            if (appVideoIsoSpeed.isEnabled(modelName)) {
                setOptions.setIso(appVideoIsoSpeed.getIsoSpeed());
            } else {
                setOptions.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
        }
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(operatingOptions.getApertureValue());
        if (appApertureValue.isEnabled(AppExposureProgram.FULL_MANUAL, modelName)) {
            setOptions.setApertureValue(appApertureValue.getValue());
        } else {
            setOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
        }
        setOptions.setWhiteBalance(operatingOptions.getWhiteBalance());
        setOptions.setColorTemperature(operatingOptions.getColorTemperature());
        setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
        setOptions.setFileFormat(operatingOptions.getFileFormat());
        return setOptions;
    }

    /**
     * The order matters. The in-memory operating options are merged first, so updatePreference
     * reads the merged exposure program, function and capture mode. Only then is the camera
     * updated. fragmentManager may be null, which picks the SetOptionsAsyncTask constructor
     * without it.
     */
    public static void setAndSyncOptions(Context context, FragmentManager fragmentManager, Options operatingOptions, Options setOptions,
                                         CameraFirmVersion cameraFirmVersion, SetOptionsAsyncTask.CallBackTask callback) {
        operatingOptions.update(setOptions);
        updatePreference(context, operatingOptions, setOptions, cameraFirmVersion);
        updateCamera(context, fragmentManager, setOptions, callback);
    }

    /**
     * Convenience overload that passes a null FragmentManager.
     */
    public static void setAndSyncOptions(Context context, Options operatingOptions, Options setOptions,
                                         CameraFirmVersion cameraFirmVersion, SetOptionsAsyncTask.CallBackTask callback) {
        setAndSyncOptions(context, null, operatingOptions, setOptions, cameraFirmVersion, callback);
    }

    /**
     * Saves the applied settings per capture mode. The saved Options copies setOptions but takes
     * its exposure program from the already merged operating options, so a program missing from
     * setOptions is still saved.
     */
    private static void updatePreference(Context context, Options operatingOptions, Options setOptions,
                                         CameraFirmVersion cameraFirmVersion) {
        // In a my-setting function mode nothing is saved, so those changes do not overwrite the
        // normal image or movie preferences.
        if (AppFunction.getFromValue(operatingOptions.getFunction()).isMySettingMode()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(operatingOptions.getCaptureMode());
        Options preferenceOptions = new Options();
        preferenceOptions.update(setOptions);
        preferenceOptions.setExposureProgram(operatingOptions.getExposureProgram());
        // Only IMAGE and VIDEO are saved. Any other capture mode falls through the switch and
        // saves nothing.
        switch (appCaptureMode) {
            case IMAGE: {
                PrefSettingOptionsUtil.updateShootingOptions(preferences, preferenceOptions, cameraFirmVersion);
                break;
            }
            case VIDEO: {
                PrefSettingOptionsUtil.updateMovieOptions(preferences, preferenceOptions, cameraFirmVersion);
                break;
            }
        }
    }

    /**
     * A null callback skips the camera update entirely, even though the in-memory merge and the
     * preferences have already been updated. THREAD_POOL_EXECUTOR lets the task run in parallel
     * instead of queuing behind other AsyncTasks on the default serial executor.
     */
    private static void updateCamera(Context context, FragmentManager fragmentManager, Options options, SetOptionsAsyncTask.CallBackTask callback) {
        if (callback == null) {
            return;
        }
        if (fragmentManager == null) {
            new SetOptionsAsyncTask(context, options, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetOptionsAsyncTask(context, fragmentManager, options, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
