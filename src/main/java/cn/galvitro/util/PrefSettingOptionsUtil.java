/*
 * Stores camera settings in SharedPreferences as Gson JSON and rebuilds them for one camera, whose
 * CameraFirmVersion decides which fields may stay set. Movie and still settings each follow a
 * load-then-merge cycle. The load method reads the stored JSON, or builds defaults, then nulls or
 * replaces values the camera does not support. The update method runs that load first, copies the
 * non-null fields of the caller's Options over it and commits the merged object under the same
 * key. Bracket settings go under one of two dedicated keys or, on other cameras, inside the stored
 * still settings; the rest stores a Bluetooth name and a CameraConnected record and logs Options.
 */
package cn.galvitro.util;

import android.content.SharedPreferences;

import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppBitrate;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppMaxRecordableTime;
import cn.galvitro.camera.settingvalue.AppMicGain;
import cn.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppVideoFileFormat;
import cn.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import cn.galvitro.camera.settingvalue.AppVideoSize;
import cn.galvitro.camera.settingvalue.AppVideoStitching;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.entity.CameraConnected;
import cn.galvitro.entity.CameraFirmVersion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
 * Every member is static and the only shared object is the GSON instance, so all state lives in
 * the SharedPreferences passed in. Callers must pass the same prefs file to the load and update
 * calls for the merge cycle to see earlier writes.
 */
public class PrefSettingOptionsUtil {
    /**
     * Holds the movie Options JSON written by updateMovieOptions and read by loadMovieOptions;
     * changing the string leaves earlier saved movie settings unreachable.
     */
    private static final String SHARED_PREFERENCE_KEY_MOVIE_OPTIONS = "SHARED_PREFERENCE_KEY_MOVIE_OPTIONS";
    /**
     * Holds the still Options JSON; updateShootingOptions writes it, and updateAutoBracket also
     * rewrites it for cameras that have neither dedicated bracket key.
     */
    private static final String SHARED_PREFERENCE_KEY_SHOOT_OPTIONS =
            "SHARED_PREFERENCE_KEY_SHOOT_OPTIONS";
    private static final String SHARED_PREFERENCE_KEY_CAMERA_OPTIONS =
            "SHARED_PREFERENCE_KEY_CAMERA_OPTIONS";
    /**
     * Used for bracket settings only when canSetFullParamBracket is true; load and update test
     * that capability first, before the V3 key.
     */
    private static final String SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS =
            "SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS";
    /**
     * Used for bracket settings when the full-parameter capability is false but
     * canSetV3ParamBracket is true.
     */
    private static final String SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS =
            "SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS";
    /**
     * Holds the CameraConnected JSON; while it is absent, loadCameraConnected returns a record
     * with all four flags set.
     */
    private static final String SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL =
            "SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL";

    /**
     * One Gson instance serves every read and write here, so Date and GpsInfo fields inside
     * Options round-trip through the same registered adapters. Gson instances can be shared across
     * threads.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTimeZoneAdapter())
            .registerTypeAdapter(GpsInfo.class, new GpsDateTimeZoneSerializer())
            .create();

    /**
     * Returns movie Options fitted to the given camera: stored JSON, or a fresh default set, is
     * checked field by field against the camera's capabilities. Unsupported values are nulled or
     * reset to defaults, and the result is not written back. updateMovieOptions uses this as its
     * starting point.
     */
    public static Options loadMovieOptions(SharedPreferences prefs, CameraFirmVersion cameraFirmVersion) {
        // Holds the model name, which the enum getDefault and isEnabled checks below take instead
        // of the whole CameraFirmVersion.
        String firmwareVer = cameraFirmVersion.getModelName();

        Options options;
        // A null result means nothing has been saved yet, which selects the default branch.
        String optionMovieJsonStr = prefs.getString(SHARED_PREFERENCE_KEY_MOVIE_OPTIONS, null);
        if (optionMovieJsonStr == null) {
            options = new Options();
            // These defaults still pass through the capability checks below, so fields such as
            // bitrate or exposure delay may be nulled or added again for this camera.
            options.setFileFormat(AppVideoFileFormat.getDefault(firmwareVer).getFileFormat())
                    .setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                            .getExposureProgram())
                    .setIsoAutoHighLimit(AppIsoAutoHighLimit.MOVIE_DEFAULT.getIsoSpeed())
                    .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue())
                    .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue())
                    .setColorTemperature(
                            AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue())
                    .setMaxRecordableTime(AppMaxRecordableTime.DEFAULT.getSeconds())
                    .setGain(AppMicGain.DEFAULT.getValue())
                    .setVideoStitching(AppVideoStitching.DEFAULT.getValue())
                    .setExposureDelay(AppExposureDelay.DEFAULT_OFF.getExposureDelay());
        } else {
            // Gson throws a JsonSyntaxException if the stored string is not valid JSON for
            // Options; nothing here catches it.
            options = GSON.fromJson(optionMovieJsonStr, Options.class);
        }
        // Every branch below is inside this isOsc2 test; when it is false, the else at the bottom
        // clears all exposure, audio, stitching and white-balance fields.
        if (cameraFirmVersion.isOsc2()) {
            // If the camera cannot change the movie exposure program, the else branch clears the
            // program and all three manual values together.
            if (cameraFirmVersion.canChangeExposureProgramMovie()) {
                AppExposureProgram exposureProgram = AppExposureProgram
                        .getFromValue(options.getExposureProgram());
                // A stored program that this camera does not allow is replaced by
                // DEFAULT_EXPOSURE_PROGRAM rather than kept.
                if (exposureProgram.isEnabled(cameraFirmVersion)) {
                    options.setExposureProgram(exposureProgram.getExposureProgram());
                } else {
                    options.setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                            .getExposureProgram());
                }

                // Each case keeps only the manual values its mode fixes and nulls the rest. For
                // PRIORITY_SHUTTER, a stored ISO and aperture are dropped and only a validated
                // shutter speed remains.
                switch (exposureProgram) {
                    case AUTO:
                        options.setShutterSpeed(null);
                        options.setIso(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_ISO:
                        // The stored ISO is mapped through the video ISO table; a value this model
                        // does not enable becomes DEFAULT_ISO_SPEED, and shutter and aperture are
                        // cleared.
                        AppVideoIsoSpeed isoSpeedPriority = AppVideoIsoSpeed
                                .getFromValue(options.getIso());
                        if (isoSpeedPriority.isEnabled(firmwareVer)) {
                            options.setIso(isoSpeedPriority.getIsoSpeed());
                        } else {
                            options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                        options.setShutterSpeed(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_SHUTTER:
                        // The shutter check takes the program and VIDEO capture mode as well as
                        // the model, so the same speed can pass for one mode and fail for another.
                        AppShutterSpeed shutterSpeedPriority = AppShutterSpeed
                                .getFromValue(options.getShutterSpeed());
                        if (shutterSpeedPriority.isEnabled(exposureProgram,
                                AppCaptureMode.VIDEO, firmwareVer)) {
                            options.setShutterSpeed(shutterSpeedPriority.getValue());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                    .getValue());
                        }
                        options.setIso(null);
                        options.setApertureValue(null);
                        break;
                    case PRIORITY_APERTURE:
                        // Aperture validity depends on the program and model; a rejected value
                        // becomes AppApertureValue.DEFAULT.
                        AppApertureValue appApertureValue =
                                AppApertureValue.getFromValue(options.getApertureValue());
                        if (appApertureValue.isEnabled(exposureProgram, firmwareVer)) {
                            options.setApertureValue(appApertureValue.getValue());
                        } else {
                            options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                        }
                        options.setShutterSpeed(null);
                        options.setIso(null);
                        break;
                    case FULL_MANUAL:
                        // Full manual validates shutter and ISO separately, each falling back to
                        // its own default on its own.
                        AppShutterSpeed shutterSpeed = AppShutterSpeed
                                .getFromValue(options.getShutterSpeed());
                        if (shutterSpeed.isEnabled(exposureProgram, AppCaptureMode.VIDEO,
                                firmwareVer)) {
                            options.setShutterSpeed(shutterSpeed.getValue());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                    .getValue());
                        }
                        AppVideoIsoSpeed isoSpeedFull = AppVideoIsoSpeed
                                .getFromValue(options.getIso());
                        if (isoSpeedFull.isEnabled(firmwareVer)) {
                            options.setIso(isoSpeedFull.getIsoSpeed());
                        } else {
                            options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                        // The aperture is kept only on cameras that report canUseAperture;
                        // elsewhere it is nulled even in full manual.
                        if (cameraFirmVersion.canUseAperture()) {
                            AppApertureValue apertureValueFull =
                                    AppApertureValue.getFromValue(options.getApertureValue());
                            if (apertureValueFull.isEnabled(exposureProgram, firmwareVer)) {
                                options.setApertureValue(apertureValueFull.getValue());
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
                // With no movie program control, none of the manual values may remain, whatever
                // the stored JSON held.
                options.setExposureProgram(null);
                options.setIso(null);
                options.setShutterSpeed(null);
                options.setApertureValue(null);
            }

            // The ISO auto high limit is filled with the movie default only when missing, so a
            // stored limit survives unchanged; cameras without the feature lose it.
            if (cameraFirmVersion.canUseIsoAutoLimit()) {
                if (options.getIsoAutoHighLimit() == null) {
                    options.setIsoAutoHighLimit(AppIsoAutoHighLimit.MOVIE_DEFAULT.getIsoSpeed());
                }
            } else {
                options.setIsoAutoHighLimit(null);
            }
            // These three fields are filled only when null, which covers stored JSON that lacks
            // them; existing values are not range-checked here.
            if (options.getExposureCompensation() == null) {
                options.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
            }
            if (options.getMaxRecordableTime() == null) {
                options.setMaxRecordableTime(AppMaxRecordableTime.DEFAULT.getSeconds());
            }
            if (options.getGain() == null) {
                options.setGain(AppMicGain.DEFAULT.getValue());
            }
            // Bitrate, stitching and the movie self-timer share one pattern: fill a default when
            // the camera supports the field and it is null, otherwise force it to null.
            if (cameraFirmVersion.canUseBitrate()) {
                if (options.getBitrate() == null) {
                    options.setBitrate(AppBitrate.DEFAULT.getValue());
                }
            } else {
                options.setBitrate(null);
            }
            if (cameraFirmVersion.canSetVideoStitching()) {
                if (options.getVideoStitching() == null) {
                    options.setVideoStitching(AppVideoStitching.DEFAULT.getValue());
                }
            } else {
                options.setVideoStitching(null);
            }
            // White balance and colour temperature go together. Without movie colour-temperature
            // support, white balance is forced to the default and the temperature cleared, even if
            // the user had chosen another mode.
            if (cameraFirmVersion.canSetColorTemperatureMovie()) {
                if (options.getWhiteBalance() == null) {
                    options.setWhiteBalance(
                            AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                }
                if (options.getColorTemperature() == null) {
                    options.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE
                            .getValue());
                }
            } else {
                options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                // The cast picks the Integer overload of setColorTemperature, which would
                // otherwise be ambiguous with a bare null.
                options.setColorTemperature((Integer) null);
            }
            if (cameraFirmVersion.canDoMovieSelfTimer()) {
                if (options.getExposureDelay() == null) {
                    options.setExposureDelay(AppExposureDelay.DEFAULT_OFF.getExposureDelay());
                }
            } else {
                options.setExposureDelay(null);
            }
        } else {
            // On non-OSC2 cameras every optional movie field is cleared, leaving only the file
            // format and capture mode, both set just below.
            options.setExposureProgram(null);
            options.setApertureValue(null);
            options.setShutterSpeed(null);
            options.setIso(null);
            options.setIsoAutoHighLimit(null);
            options.setExposureCompensation(null);
            options.setMaxRecordableTime(null);
            options.setGain(null);
            options.setVideoStitching(null);
            options.setColorTemperature((Integer) null);
            // The String cast picks the String overload of setWhiteBalance for the same reason the
            // colour temperature needs its Integer cast.
            options.setWhiteBalance((String) null);
            options.setBitrate(null);
            options.setExposureDelay(null);
        }
        // Runs on every path, so a stored format is always mapped through AppVideoFileFormat for
        // this camera before it is returned.
        options.setFileFormat(AppVideoFileFormat.getFromFileFormat(options.getFileFormat(),
                cameraFirmVersion).getFileFormat());
        // Capture mode is never taken from storage; it is always recomputed as the camera's own
        // VIDEO value.
        options.setCaptureMode(AppCaptureMode.VIDEO.getValue(cameraFirmVersion));
        return options;
    }

    /**
     * Merges the non-null fields of newOptions into the normalised stored movie settings, saves
     * the result and returns it. Values the camera cannot use are replaced by defaults rather than
     * rejected. A field left null in newOptions keeps its stored value, so callers send only what
     * changed.
     */
    public static Options updateMovieOptions(SharedPreferences prefs, Options newOptions,
                                             CameraFirmVersion cameraFirmVersion) {
        // Starting from loadMovieOptions means the merge begins from values already fitted to this
        // camera, and an empty preference gets the default set.
        Options options = loadMovieOptions(prefs, cameraFirmVersion);

        if (cameraFirmVersion.canChangeExposureProgramMovie()) {
            String firmwareVer = cameraFirmVersion.getModelName();
            // A null program means the caller is not switching modes; only the white-balance pair
            // is then read from the exposure fields, in the else branch.
            Integer exposureProgramInteger = newOptions.getExposureProgram();
            if (exposureProgramInteger != null) {
                // The new program is stored before the switch, and it is stored as given without
                // an isEnabled check.
                options.setExposureProgram(exposureProgramInteger);
                AppExposureProgram exposureProgram = AppExposureProgram
                        .getFromValue(exposureProgramInteger);
                switch (exposureProgram) {
                    case AUTO:
                        // In AUTO only exposure compensation is copied. A non-null filter in the
                        // request clears the stored filter to null rather than copying it.
                        if (newOptions.getExposureCompensation() != null) {
                            options.setExposureCompensation(
                                    newOptions.getExposureCompensation());
                        }
                        if (newOptions.getFilter() != null) {
                            options.setFilter(null);
                        }
                        break;
                    case PRIORITY_ISO:
                        // An ISO the model does not enable is stored as DEFAULT_ISO_SPEED, not
                        // ignored, so the previous value is lost in that case.
                        if (newOptions.getIso() != null) {
                            AppVideoIsoSpeed isoSpeed = AppVideoIsoSpeed
                                    .getFromValue(newOptions.getIso());
                            if (isoSpeed.isEnabled(firmwareVer)) {
                                options.setIso(newOptions.getIso());
                            } else {
                                options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                            }
                        }
                        if (newOptions.getExposureCompensation() != null) {
                            options.setExposureCompensation(
                                    newOptions.getExposureCompensation());
                        }
                        // This white-balance block checks canSetColorTemperatureImage; when it is
                        // false, the default white balance is stored and the temperature cleared,
                        // whatever the caller sent.
                        if (newOptions.getWhiteBalance() != null) {
                            if (cameraFirmVersion.canSetColorTemperatureImage()) {
                                options.setWhiteBalance(newOptions.getWhiteBalance());
                                options.setColorTemperature(newOptions.getColorTemperature());
                            } else {
                                options.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                options.setColorTemperature((Integer) null);
                            }
                        }
                        break;
                    case PRIORITY_SHUTTER:
                        // Same shutter rule as in the load step: the speed is checked with the new
                        // program and VIDEO, and a rejected speed becomes DEFAULT_SHUTTER_SPEED.
                        if (newOptions.getShutterSpeed() != null) {
                            AppShutterSpeed shutterSpeed = AppShutterSpeed
                                    .getFromValue(newOptions.getShutterSpeed());
                            if (shutterSpeed.isEnabled(exposureProgram, AppCaptureMode.VIDEO,
                                    firmwareVer)) {
                                options.setShutterSpeed(newOptions.getShutterSpeed());
                            } else {
                                options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                        .getValue());
                            }
                        }
                        if (newOptions.getExposureCompensation() != null) {
                            options.setExposureCompensation(
                                    newOptions.getExposureCompensation());
                        }
                        if (newOptions.getWhiteBalance() != null) {
                            if (cameraFirmVersion.canSetColorTemperatureImage()) {
                                options.setWhiteBalance(newOptions.getWhiteBalance());
                                options.setColorTemperature(newOptions.getColorTemperature());
                            } else {
                                options.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                options.setColorTemperature((Integer) null);
                            }
                        }
                        break;
                    case PRIORITY_APERTURE:
                        // Unlike ISO and shutter speed, a priority aperture is copied without an
                        // isEnabled check.
                        Double appertureDouble = newOptions.getApertureValue();
                        if (appertureDouble != null) {
                            options.setApertureValue(appertureDouble);
                        }
                        if (newOptions.getExposureCompensation() != null) {
                            options.setExposureCompensation(
                                    newOptions.getExposureCompensation());
                        }
                        if (newOptions.getWhiteBalance() != null) {
                            if (cameraFirmVersion.canSetColorTemperatureImage()) {
                                options.setWhiteBalance(newOptions.getWhiteBalance());
                                options.setColorTemperature(newOptions.getColorTemperature());
                            } else {
                                options.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                options.setColorTemperature((Integer) null);
                            }
                        }
                        break;
                    case FULL_MANUAL:
                        // Full manual updates ISO, shutter and aperture each only when that field
                        // is non-null, so a request can change just one of them.
                        if (newOptions.getIso() != null) {
                            AppVideoIsoSpeed isoSpeed = AppVideoIsoSpeed
                                    .getFromValue(newOptions.getIso());
                            if (isoSpeed.isEnabled(firmwareVer)) {
                                options.setIso(newOptions.getIso());
                            } else {
                                options.setIso(AppVideoIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                            }
                        }
                        if (newOptions.getShutterSpeed() != null) {
                            AppShutterSpeed shutterSpeed = AppShutterSpeed
                                    .getFromValue(newOptions.getShutterSpeed());
                            if (shutterSpeed.isEnabled(exposureProgram, AppCaptureMode.VIDEO,
                                    firmwareVer)) {
                                options.setShutterSpeed(newOptions.getShutterSpeed());
                            } else {
                                options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                        .getValue());
                            }
                        }
                        // Without canUseAperture, a requested aperture is ignored and the loaded
                        // value, already nulled on such cameras, stays.
                        if (newOptions.getApertureValue() != null && cameraFirmVersion.canUseAperture()) {
                            AppApertureValue appApertureValue =
                                    AppApertureValue.getFromValue(newOptions.getApertureValue());
                            if (appApertureValue.isEnabled(exposureProgram, firmwareVer)) {
                                options.setApertureValue(newOptions.getApertureValue());
                            } else {
                                options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                            }
                        }
                        if (newOptions.getWhiteBalance() != null) {
                            // Only an alias of the parameter; the check is the same
                            // canSetColorTemperatureImage test as the other cases.
                            CameraFirmVersion cameraFirmVersion1 = cameraFirmVersion;
                            if (cameraFirmVersion1.canSetColorTemperatureImage()) {
                                options.setWhiteBalance(newOptions.getWhiteBalance());
                                options.setColorTemperature(newOptions.getColorTemperature());
                            } else {
                                options.setWhiteBalance(
                                        AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                                options.setColorTemperature((Integer) null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Without a new program, only the white-balance pair is taken from the exposure
                // part of the request; ISO, shutter and aperture in newOptions are ignored.
                if (newOptions.getWhiteBalance() != null) {
                    if (cameraFirmVersion.canSetColorTemperatureImage()) {
                        options.setWhiteBalance(newOptions.getWhiteBalance());
                        options.setColorTemperature(newOptions.getColorTemperature());
                    } else {
                        options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                        options.setColorTemperature((Integer) null);
                    }
                }
            }
        } else {
            // Cameras without movie program control reach here. Only when a white balance is sent
            // and both colour-temperature capabilities hold is exposure compensation copied too,
            // including a null one.
            if (newOptions.getWhiteBalance() != null) {
                if (cameraFirmVersion.canSetColorTemperatureImage()) {
                    if (cameraFirmVersion.canSetColorTemperatureMovie()) {
                        options.setExposureCompensation(newOptions.getExposureCompensation());
                    }
                    options.setWhiteBalance(newOptions.getWhiteBalance());
                    options.setColorTemperature(newOptions.getColorTemperature());
                } else {
                    options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    options.setColorTemperature((Integer) null);
                }
            }
        }
        // These fields are overlaid whatever the mode, each only when non-null; none of them is
        // checked against capabilities here.
        if (newOptions.getFileFormat() != null) {
            options.setFileFormat(newOptions.getFileFormat());
        }
        // Runs after the branches above, so a non-null temperature in the request overrides a null
        // that a branch set when colour temperature was unsupported.
        if (newOptions.getColorTemperature() != null) {
            options.setColorTemperature(newOptions.getColorTemperature());
        }
        if (newOptions.getMaxRecordableTime() != null) {
            options.setMaxRecordableTime(newOptions.getMaxRecordableTime());
        }
        if (newOptions.getGain() != null) {
            options.setGain(newOptions.getGain());
        }
        if (newOptions.getBitrate() != null) {
            options.setBitrate(newOptions.getBitrate());
        }
        if (newOptions.getVideoStitching() != null) {
            options.setVideoStitching(newOptions.getVideoStitching());
        }
        if (newOptions.getIsoAutoHighLimit() != null) {
            options.setIsoAutoHighLimit(newOptions.getIsoAutoHighLimit());
        }
        if (newOptions.getExposureDelay() != null) {
            options.setExposureDelay(newOptions.getExposureDelay());
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHARED_PREFERENCE_KEY_MOVIE_OPTIONS, GSON.toJson(options));
        // Beside the JSON, a video size id derived from the merged file format is written under
        // its own key in the same commit.
        editor.putInt("SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE", AppVideoSize
                .getByFileFormat(options.getFileFormat(), cameraFirmVersion.getModelName())
                .getId());
        // commit() writes synchronously before returning, so a load that follows sees the merged
        // JSON.
        editor.commit();

        // Logs the incoming request, not the merged object that was saved.
        Timber.d("setOptionsMovieToPref: %s", GSON.toJson(newOptions));
        return options;
    }

    /**
     * Returns still Options fitted to the given camera: stored JSON or a default set is validated
     * and filled field by field, with no write back. Unlike the movie loader, shutter, ISO and
     * aperture are kept whatever the program; createImageOptions narrows them later.
     */
    public static Options loadShootingOptions(SharedPreferences prefs, CameraFirmVersion cameraFirmVersion) {
        Options options;
        String optionShootJsonStr = prefs.getString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, null);
        if (optionShootJsonStr == null) {
            // The default capture interval, capture number and composite shooting time (10, 0 and
            // 600) are repeated in the null fill-ins below; both places must change together.
            options = new Options().setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE
                    .getValue())
                    .setExposureProgram(AppExposureProgram.AUTO.getExposureProgram())
                    .setFilter(AppFilterOption.FILTER_OFF.getValue()).setCaptureInterval(
                            10).setCaptureNumber
                            (0).setCompositeShootingTime
                            (600)
                    .setCompositeShootingOutputInterval(cameraFirmVersion
                            .getCompositeOutputIntervalDefault())
                    .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue()).setColorTemperature(
                            AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue())
                    .setShootingMethod(AppShootingMethod.NORMAL.getValue())
                    .setExposureDelay(0);
        } else {
            options = GSON.fromJson(optionShootJsonStr, Options.class);
        }

        // A program this camera does not enable becomes DEFAULT_EXPOSURE_PROGRAM; the local
        // variable still holds the stored program for the shutter check below.
        AppExposureProgram exposureProgram = AppExposureProgram
                .getFromValue(options.getExposureProgram());
        if (exposureProgram.isEnabled(cameraFirmVersion)) {
            options.setExposureProgram(exposureProgram.getExposureProgram());
        } else {
            options.setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                    .getExposureProgram());
        }

        // The shutter speed is validated for IMAGE capture in every mode, so even in AUTO a usable
        // speed is kept, and a rejected one becomes DEFAULT_SHUTTER_SPEED.
        AppShutterSpeed shutterSpeedFull = AppShutterSpeed
                .getFromValue(options.getShutterSpeed());
        if (shutterSpeedFull.isEnabled(exposureProgram, AppCaptureMode.IMAGE,
                cameraFirmVersion.getModelName())) {
            options.setShutterSpeed(shutterSpeedFull.getValue());
        } else {
            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        // The still ISO table is separate from the video one; a stored value the model does not
        // enable becomes the still default.
        AppShootingIsoSpeed isoSpeedFull = AppShootingIsoSpeed
                .getFromValue(options.getIso());
        if (isoSpeedFull.isEnabled(cameraFirmVersion.getModelName())) {
            options.setIso(isoSpeedFull.getIsoSpeed());
        } else {
            options.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
        }

        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            // The limit is mapped through AppIsoAutoHighLimit and back, so whatever getFromValue
            // picks for a stored value, including null, is what gets kept.
            options.setIsoAutoHighLimit(AppIsoAutoHighLimit.getFromValue(options
                    .getIsoAutoHighLimit()).getIsoSpeed());
        } else {
            options.setIsoAutoHighLimit(null);
        }

        // An aperture is filled with the default only when missing and is otherwise kept as
        // stored; without aperture support it is nulled.
        if (cameraFirmVersion.canUseAperture()) {
            if (options.getApertureValue() == null) {
                options.setApertureValue(AppApertureValue.DEFAULT.getValue());
            }
        } else {
            options.setApertureValue(null);
        }

        // The stored white balance is captured before the default fill, so the colour-temperature
        // check further down compares against what was stored, not the default.
        String whiteBalance = options.getWhiteBalance();
        if (whiteBalance == null) {
            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
        }
        FileFormat fileFormat = options.getFileFormat();
        // A missing format or one of type mp4 gets the model's default JPEG format; any other type
        // is mapped through AppJPEGFileFormat for the model.
        if (fileFormat == null || fileFormat.getType().equals("mp4")) {
            options.setFileFormat(AppJPEGFileFormat.getDefault(cameraFirmVersion.getModelName()));
        } else {
            options.setFileFormat(AppJPEGFileFormat.getByFileFormat(fileFormat, cameraFirmVersion
                    .getModelName()).getFileFormat());
        }
        // These null fill-ins cover stored JSON without the interval and composite fields and must
        // match the defaults set when nothing is stored.
        if (options.getCaptureInterval() == null) {
            options.setCaptureInterval(10);
        }
        if (options.getCaptureNumber() == null) {
            options.setCaptureNumber(0);
        }
        if (options.getCompositeShootingTime() == null) {
            options.setCompositeShootingTime(600);
        }
        if (options.getCompositeShootingOutputInterval() == null) {
            options.setCompositeShootingOutputInterval(cameraFirmVersion
                    .getCompositeOutputIntervalDefault());
        }
        // With colour-temperature support, a missing temperature gets the default. Without it, a
        // stored COLOR_TEMPERATURE white balance reverts to the default, and the temperature is
        // always cleared.
        if (cameraFirmVersion.canSetColorTemperatureImage()) {
            if (options.getColorTemperature() == null) {
                options.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE
                        .getValue());
            }
        } else {
            if (AppWhiteBalance.COLOR_TEMPERATURE.getValue().equals(whiteBalance)) {
                options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
            }
            options.setColorTemperature((Integer) null);
        }
        if (cameraFirmVersion.canDoStillSelfTimer()) {
            // The self-timer value is mapped through AppExposureDelay and back, so whatever
            // getFromValue picks for the stored value is kept.
            options.setExposureDelay(AppExposureDelay.getFromValue(options.getExposureDelay())
                    .getExposureDelay());
        } else {
            options.setExposureDelay(null);
        }

        // Fall back to the separately stored still capture mode
        if (AppShootingMethod.getFromValue(options.getShootingMethod()) == null) {
            // The int read here is the one updateShootingOptions writes beside the JSON; when it
            // is absent, the still capture mode of NORMAL is used.
            options.setShootingMethod(AppShootingMethod.getFromStillCaptureMode(
                    prefs.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                            AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
        }
        // As in the movie loader, capture mode is always recomputed, now as the camera's IMAGE
        // value, and a stored one is discarded.
        options.setCaptureMode(AppCaptureMode.IMAGE.getValue(cameraFirmVersion));
        return options;
    }

    /**
     * The exposureProgram argument replaces the stored one before narrowing, without an isEnabled
     * check, and is not saved, so stored settings are unchanged.
     */
    public static Options loadShootingSetOptions(SharedPreferences prefs, int exposureProgram, CameraFirmVersion cameraFirmVersion) {
        Options shootingOptions;
        shootingOptions = loadShootingOptions(prefs, cameraFirmVersion);
        shootingOptions.setExposureProgram(exposureProgram);
        return createImageOptions(shootingOptions, cameraFirmVersion);
    }

    /**
     * Narrows the stored still settings using the program already saved in them.
     */
    public static Options loadShootingSetOptions(SharedPreferences prefs, CameraFirmVersion cameraFirmVersion) {
        Options shootingOptions;
        shootingOptions = loadShootingOptions(prefs, cameraFirmVersion);
        return createImageOptions(shootingOptions, cameraFirmVersion);
    }

    /**
     * Builds a separate Options holding only what a still capture needs: SettingOptionsUtil picks
     * the exposure fields for the program, then fields for the shooting method, ISO limit and
     * self-timer are copied from the input.
     */
    private static Options createImageOptions(Options options, CameraFirmVersion firmwareVersion) {
        Options shootingOptions = null;
        AppExposureProgram exposureProgram = AppExposureProgram
                .getFromValue(options.getExposureProgram());
        // Each program has its own SettingOptionsUtil builder; all except AUTO also take the model
        // name.
        switch (exposureProgram) {
            case AUTO:
                shootingOptions = SettingOptionsUtil.createOptionsWithAuto(options);
                break;
            case PRIORITY_ISO:
                shootingOptions = SettingOptionsUtil.createOptionsWithIso(
                        options, firmwareVersion.getModelName());
                break;
            case PRIORITY_SHUTTER:
                shootingOptions = SettingOptionsUtil.createOptionsWithShutterSpeed(
                        options, firmwareVersion.getModelName());
                break;
            case PRIORITY_APERTURE:
                shootingOptions = SettingOptionsUtil.createOptionsWithAperture(
                        options, firmwareVersion.getModelName());
                break;
            case FULL_MANUAL:
                shootingOptions = SettingOptionsUtil.createOptionsWithManual(
                        options, firmwareVersion.getModelName());
                break;
            default:
                break;
        }

        shootingOptions.setCaptureMode(
                AppCaptureMode.IMAGE.getValue(firmwareVersion));

        // Only the fields of the chosen method are copied. INTERVAL brings the capture number and
        // interval, COMPOSITE the shooting time and output interval, BRACKET the auto bracket;
        // NORMAL copies none of them.
        AppShootingMethod shootingMethod = AppShootingMethod.getFromValue(
                options.getShootingMethod());
        shootingOptions.setShootingMethod(shootingMethod.getValue());
        switch (shootingMethod) {
            case INTERVAL:
                shootingOptions.setCaptureNumber(options.getCaptureNumber());
                shootingOptions.setCaptureInterval(options.getCaptureInterval());
                break;
            case COMPOSITE:
                shootingOptions.setCompositeShootingTime(options.getCompositeShootingTime());
                shootingOptions.setCompositeShootingOutputInterval(options
                        .getCompositeShootingOutputInterval());
                break;
            case BRACKET:
                shootingOptions.setAutoBracket(options.getAutoBracket());
                break;
            default:
                break;
        }

        // The ISO auto limit is copied only for cameras with that feature; elsewhere the builder's
        // value stands.
        if (firmwareVersion.canUseIsoAutoLimit()) {
            shootingOptions.setIsoAutoHighLimit(options.getIsoAutoHighLimit());
        }
        // The self-timer is copied when either capability holds, so a camera that only reports
        // canUseFunction still gets the stored delay.
        if (firmwareVersion.canDoStillSelfTimer() ||
                firmwareVersion.canUseFunction()) {
            shootingOptions.setExposureDelay(options.getExposureDelay());
        }

        return shootingOptions;
    }

    /**
     * Merges the non-null fields of newOptions into the normalised stored still settings and
     * commits them. Unlike the movie update, nothing is returned, and the shooting method is also
     * stored as an int in the same commit.
     */
    public static void updateShootingOptions(SharedPreferences prefs, Options newOptions, CameraFirmVersion cameraFirmVersion) {
        // The editor is created first because the shooting-method int and the JSON are both put on
        // it and saved by the single commit at the end.
        SharedPreferences.Editor editor = prefs.edit();

        Options options;
        options = loadShootingOptions(prefs, cameraFirmVersion);
        Integer exposureProgramInt = newOptions.getExposureProgram();
        String firmwareVer = cameraFirmVersion.getModelName();

        if (exposureProgramInt != null) {
            // As in the movie update, the requested program is stored without an isEnabled check;
            // the load on the next read replaces it if the camera does not allow it.
            options.setExposureProgram(exposureProgramInt);
            AppExposureProgram exposureProgram = AppExposureProgram
                    .getFromValue(exposureProgramInt);
            switch (exposureProgram) {
                case AUTO:
                    if (newOptions.getExposureCompensation() != null) {
                        options.setExposureCompensation(
                                newOptions.getExposureCompensation());
                    }
                    if (newOptions.getFilter() != null) {
                        // Still AUTO copies the requested filter, whereas the movie update clears
                        // it.
                        options.setFilter(newOptions.getFilter());
                    }
                    if (newOptions.getWhiteBalance() != null) {
                        if (cameraFirmVersion.canSetColorTemperatureImage()) {
                            options.setWhiteBalance(newOptions.getWhiteBalance());
                            options.setColorTemperature(newOptions.getColorTemperature());
                        } else {
                            options.setWhiteBalance(
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            options.setColorTemperature((Integer) null);
                        }
                    }
                    break;
                case PRIORITY_ISO:
                    if (newOptions.getIso() != null) {
                        // Same rule as the movie path but with the still ISO table; a rejected ISO
                        // becomes the still default, overwriting the stored value.
                        AppShootingIsoSpeed isoSpeed = AppShootingIsoSpeed.getFromValue(
                                newOptions.getIso());
                        if (isoSpeed.isEnabled(firmwareVer)) {
                            options.setIso(newOptions.getIso());
                        } else {
                            options.setIso(
                                    AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                    }
                    if (newOptions.getExposureCompensation() != null) {
                        options.setExposureCompensation(
                                newOptions.getExposureCompensation());
                    }
                    if (newOptions.getWhiteBalance() != null) {
                        // Only an alias; the test is the same as in the other cases.
                        CameraFirmVersion version = cameraFirmVersion;
                        if (version.canSetColorTemperatureImage()) {
                            options.setWhiteBalance(newOptions.getWhiteBalance());
                            options.setColorTemperature(newOptions.getColorTemperature());
                        } else {
                            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            options.setColorTemperature((Integer) null);
                        }
                    }
                    break;
                case PRIORITY_SHUTTER:
                    if (newOptions.getShutterSpeed() != null) {
                        AppShutterSpeed shutterSpeed = AppShutterSpeed
                                .getFromValue(newOptions.getShutterSpeed());
                        // Shutter speed is checked for IMAGE capture with the new program; a
                        // rejected speed becomes DEFAULT_SHUTTER_SPEED.
                        if (shutterSpeed.isEnabled(exposureProgram,
                                AppCaptureMode.IMAGE, firmwareVer)) {
                            options.setShutterSpeed(newOptions.getShutterSpeed());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    if (newOptions.getExposureCompensation() != null) {
                        options.setExposureCompensation(
                                newOptions.getExposureCompensation());
                    }
                    if (newOptions.getWhiteBalance() != null) {
                        CameraFirmVersion version = cameraFirmVersion;
                        if (version.canSetColorTemperatureImage()) {
                            options.setWhiteBalance(newOptions.getWhiteBalance());
                            options.setColorTemperature(newOptions.getColorTemperature());
                        } else {
                            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            options.setColorTemperature((Integer) null);
                        }
                    }
                    break;
                case PRIORITY_APERTURE:
                    // In aperture priority the requested aperture is copied without validation;
                    // full manual below does check it.
                    Double app = newOptions.getApertureValue();
                    if (app != null) {
                        options.setApertureValue(app);
                    }
                    if (newOptions.getExposureCompensation() != null) {
                        options.setExposureCompensation(
                                newOptions.getExposureCompensation());
                    }
                    if (newOptions.getWhiteBalance() != null) {
                        if (cameraFirmVersion.canSetColorTemperatureImage()) {
                            options.setWhiteBalance(newOptions.getWhiteBalance());
                            options.setColorTemperature(newOptions.getColorTemperature());
                        } else {
                            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            options.setColorTemperature((Integer) null);
                        }
                    }
                    break;
                case FULL_MANUAL:
                    if (newOptions.getIso() != null) {
                        AppShootingIsoSpeed isoSpeed = AppShootingIsoSpeed.getFromValue(
                                newOptions.getIso());
                        if (isoSpeed.isEnabled(firmwareVer)) {
                            options.setIso(newOptions.getIso());
                        } else {
                            options.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                        }
                    }
                    if (newOptions.getShutterSpeed() != null) {
                        AppShutterSpeed shutterSpeed = AppShutterSpeed
                                .getFromValue(newOptions.getShutterSpeed());
                        if (shutterSpeed.isEnabled(exposureProgram, AppCaptureMode.IMAGE,
                                firmwareVer)) {
                            options.setShutterSpeed(newOptions.getShutterSpeed());
                        } else {
                            options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                        }
                    }
                    // A requested aperture is ignored on cameras without aperture support, keeping
                    // the loaded value, which the load step has already nulled there.
                    if (newOptions.getApertureValue() != null && cameraFirmVersion.canUseAperture()) {
                        AppApertureValue appApertureValue =
                                AppApertureValue.getFromValue(newOptions.getApertureValue());
                        if (appApertureValue.isEnabled(exposureProgram, firmwareVer)) {
                            options.setApertureValue(newOptions.getApertureValue());
                        } else {
                            options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                        }
                    }
                    if (newOptions.getWhiteBalance() != null) {
                        if (cameraFirmVersion.canSetColorTemperatureImage()) {
                            options.setWhiteBalance(newOptions.getWhiteBalance());
                            options.setColorTemperature(newOptions.getColorTemperature());
                        } else {
                            options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                            options.setColorTemperature((Integer) null);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no program change, only the white-balance pair is taken from the exposure part
            // of the request.
            if (newOptions.getWhiteBalance() != null) {
                if (cameraFirmVersion.canSetColorTemperatureImage()) {
                    options.setWhiteBalance(newOptions.getWhiteBalance());
                    options.setColorTemperature(newOptions.getColorTemperature());
                } else {
                    options.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    options.setColorTemperature((Integer) null);
                }
            }
        }

        if (newOptions.getCaptureMode() != null) {
            // The stored capture mode is replaced on every load, so saving it here has no effect
            // on what loadShootingOptions returns.
            options.setCaptureMode(newOptions.getCaptureMode());
        }

        if (newOptions.getExposureDelay() != null) {
            options.setExposureDelay(newOptions.getExposureDelay());
        }
        // As in the movie update, this runs after the branches, so a non-null temperature in the
        // request overrides a null set for cameras without colour-temperature support.
        if (newOptions.getColorTemperature() != null) {
            options.setColorTemperature(newOptions.getColorTemperature());
        }
        if (newOptions.getCaptureInterval() != null) {
            options.setCaptureInterval(newOptions.getCaptureInterval());
        }
        if (newOptions.getCaptureNumber() != null) {
            options.setCaptureNumber(newOptions.getCaptureNumber());
        }
        if (newOptions.getFileFormat() != null) {
            options.setFileFormat(newOptions.getFileFormat());
        }
        if (newOptions.getCompositeShootingTime() != null) {
            options.setCompositeShootingTime(newOptions.getCompositeShootingTime());
        }
        if (newOptions.getCompositeShootingOutputInterval() != null) {
            options.setCompositeShootingOutputInterval(newOptions
                    .getCompositeShootingOutputInterval());
        }
        if (newOptions.getIsoAutoHighLimit() != null) {
            options.setIsoAutoHighLimit(newOptions.getIsoAutoHighLimit());
        }
        // The load step neither fills nor checks visibility reduction, so this field round-trips
        // only through this copy.
        if (newOptions.getVisibilityReduction() != null) {
            options.setVisibilityReduction(newOptions.getVisibilityReduction());
        }
        if (newOptions.getShootingMethod() != null) {
            options.setShootingMethod(newOptions.getShootingMethod());
            // The int mirrors the shooting method as a still capture mode; loadShootingOptions
            // falls back to it when the JSON method is not recognised.
            editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                    AppShootingMethod.getFromValue(newOptions.getShootingMethod())
                            .getStillCaptureMode());
        }

        // The JSON and the still-capture-mode int are committed together, so they do not get out
        // of step through a partial write.
        editor.putString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, GSON.toJson(options));
        editor.commit();

        // Logs the request rather than the merged settings.
        Timber.d("setOptionsShootingToPref: %s", GSON.toJson(newOptions));
    }

    /**
     * Picks where bracket settings live by capability: the full-parameter key first, then the V3
     * key, then the autoBracket field of the stored still Options. The two dedicated keys give
     * null when nothing has been saved, and the last path returns whatever that field holds.
     */
    public static AutoBracket loadAutoBracket(SharedPreferences prefs,
                                              CameraFirmVersion cameraFirmVersion) {
        if (cameraFirmVersion.canSetFullParamBracket()) {
            String str = prefs.getString(SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS,
                    null);
            if (str != null) {
                return GSON.fromJson(str, AutoBracket.class);
            } else {
                return null;
            }
        } else if (cameraFirmVersion.canSetV3ParamBracket()) {
            String str = prefs.getString(SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS,
                    null);
            if (str != null) {
                return GSON.fromJson(str, AutoBracket.class);
            } else {
                return null;
            }
        } else {
            // The still loader runs in full here, validation included, just to read one field.
            Options options = loadShootingOptions(prefs, cameraFirmVersion);
            return options.getAutoBracket();
        }
    }

    /**
     * Must test capabilities in the same order as loadAutoBracket, or a value would be written
     * under a key the loader never reads for that camera.
     */
    public static void updateAutoBracket(SharedPreferences prefs, AutoBracket autoBracket, CameraFirmVersion cameraFirmVersion) {
        if (cameraFirmVersion.canSetFullParamBracket()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREFERENCE_KEY_BRACKET_FULL_OPTIONS,
                    GSON.toJson(autoBracket));
            editor.commit();
        } else if (cameraFirmVersion.canSetV3ParamBracket()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREFERENCE_KEY_BRACKET_V3_OPTIONS,
                    GSON.toJson(autoBracket));
            editor.commit();
        } else {
            Options options;
            // Reloading first keeps the other still fields; only autoBracket is replaced before
            // the whole object is saved again. Because the loaded object is already normalised,
            // its normalised values are saved too.
            options = loadShootingOptions(prefs, cameraFirmVersion);
            options.setAutoBracket(autoBracket);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREFERENCE_KEY_SHOOT_OPTIONS, GSON.toJson(options));
            editor.commit();
        }

        // Logs the bracket for every branch, whichever key it went to.
        Timber.d("setOptionsBracketToPref: %s", GSON.toJson(autoBracket));
    }

    /**
     * Stores the name as given; a null name is passed straight to putString, which removes the
     * value.
     */
    public static void setBluetoothDevicePref(SharedPreferences prefs, String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE",
                name);
        editor.commit();
    }

    /**
     * Returns null until a name has been stored.
     */
    public static String getBluetoothDevicePref(SharedPreferences prefs) {
        return prefs.getString("SHARED_PREFERENCE_KEY_SET_BLUETOOTH_DEVICE", null);
    }

    /**
     * With no stored record, the returned CameraConnected has all four flags set to true and is
     * not saved; only updateCameraConnected writes one.
     */
    public static CameraConnected loadCameraConnected(SharedPreferences prefs, CameraFirmVersion cameraFirmVersion) {
        String str = prefs.getString(
                SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL, null);
        if (str == null) {
            CameraConnected cameraConnected = new CameraConnected();
            cameraConnected.setZ1Connected(true);
            cameraConnected.setvConnected(true);
            cameraConnected.setScConnected(true);
            cameraConnected.setsConnected(true);
            return cameraConnected;
        } else {
            // Gson fills only the fields present in the JSON, so a flag missing from an older
            // stored record keeps whatever the class gives it by default.
            return GSON.fromJson(str, CameraConnected.class);
        }
    }

    /**
     * Replaces the whole stored record; callers that change one flag should load, change and save
     * it.
     */
    public static void updateCameraConnected(SharedPreferences prefs, CameraConnected cameraConnected) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHARED_PREFERENCE_KEY_FIRST_TIME_OF_CAMERA_MODEL,
                GSON.toJson(cameraConnected));
        editor.commit();
    }


    /**
     * Writes one debug entry with the model name and the sso argument on the first line, then
     * capture, exposure, white-balance, format and timing fields on further lines. Null Integer or
     * Double values print as "null", since Formatter renders a null argument that way for %d and
     * %f.
     */
    public static void loggingOptions(Options options, String modelName, String sso) {
        AppExposureProgram exposureProgram = AppExposureProgram
                .getFromValue(options.getExposureProgram());
        FileFormat fileFormat = options.getFileFormat();
        // An empty FileFormat stands in for a missing one so the type, size and codec getters
        // below can still be called.
        if (fileFormat == null) {
            fileFormat = new FileFormat();
        }
        // The numeric fields use the default locale, so decimal separators in the log follow the
        // device setting.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s@%s", modelName, sso)).append("\n")
                .append(String.format("CaptureMode:%s,", options.getCaptureMode()))
                .append(String.format("Function:%s,", options.getFunction()))
                .append(String.format("ShootingMethod:%s,", options.getShootingMethod()))
                .append(String.format(Locale.getDefault(), "SelfTimer:%d,", options.getExposureDelay())).append("\n")
                .append(String.format("ExposureProgram:%s,", exposureProgram.toString()))
                .append(String.format("Filter:%s,", options.getFilter()))
                .append(String.format(Locale.getDefault(), "SS:%f,", options.getShutterSpeed()))
                .append(String.format(Locale.getDefault(), "Iso:%d,", options.getIso()))
                .append(String.format(Locale.getDefault(), "IsoLimit:%d,", options.getIsoAutoHighLimit()))
                .append(String.format(Locale.getDefault(), "Av:%f,", options.getApertureValue()))
                .append(String.format(Locale.getDefault(), "EV:%f,", options.getExposureCompensation()))
                .append(String.format("WB:%s,", options.getWhiteBalance()))
                .append(String.format(Locale.getDefault(), "Color:%d,", options.getColorTemperature())).append("\n")
                .append(String.format("Format:%s,", fileFormat.getType()))
                .append(String.format(Locale.getDefault(), "Size:%d*%d,", fileFormat.getWidth(), fileFormat.getHeight()))
                .append(String.format("Codec:%s,", fileFormat.getCodec())).append("\n")
                .append(String.format(Locale.getDefault(), "CaptureInterval:%d,", options.getCaptureInterval()))
                .append(String.format(Locale.getDefault(), "CaptureNumber:%d,", options.getCaptureNumber())).append("\n")
                .append(String.format(Locale.getDefault(), "CaptureInterval:%d,", options.getCompositeShootingTime()))
                .append(String.format(Locale.getDefault(), "CaptureNumber:%d", options.getCompositeShootingOutputInterval()));
        // The text built above is the only argument passed to Timber.d.
        Timber.d(sb.toString());
    }
}
