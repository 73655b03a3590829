/*
 * Persists the camera's capture Options as one JSON string under a single SharedPreferences key
 * and rebuilds them with defaults on load. loadCurrentOptions parses the stored value or seeds a
 * new one. updateCurrentOptions takes either the stored set or a caller's current set, copies
 * every non-null field of an update set over it, and writes the JSON back synchronously.
 * generateOptionsFromExposureProgram derives the fields that fit a new exposure program; its null
 * fields leave stored values untouched when the result goes through updateCurrentOptions.
 * loggingOptions dumps the main fields to the debug log.
 */
package cn.galvitro.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppIsoSpeed;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.json.DateTimeZoneAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class PrefImageOptionsUtil {

    /**
     * One Gson instance is shared for reading and writing the stored JSON, so Date fields are
     * written and parsed by the same registered adapter.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeZoneAdapter())
            .create();

    /**
     * Returns the stored options, or a fresh default set when the key is absent. It then fixes up
     * the shutter speed in shutter priority and always fills in a file format.
     */
    public static Options loadCurrentOptions(SharedPreferences pref) {
        Options currentOptions;
        String prefOptions = pref.getString("SHARED_PREFERENCE_KEY_OPTIONS", null);
        // First run, with no stored JSON: seeds exposure compensation, the AUTO program, filter
        // off, capture interval 8 and capture number 0. Every other field stays null.
        if (prefOptions == null) {
            currentOptions = new Options()
                    .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE
                            .getValue()).setExposureProgram(AppExposureProgram.AUTO.getExposureProgram())
                    .setFilter(AppFilterOption.FILTER_OFF.getValue())
                    .setCaptureInterval(8).setCaptureNumber(0);
        } else {
            // A stored string that is not valid JSON for Options makes Gson throw
            // JsonSyntaxException, which reaches the caller.
            currentOptions = GSON.fromJson(prefOptions, Options.class);
        }

        // The defaulted program is used only for the check below and is not written back, so a
        // null program stays null in the returned options.
        Integer exposureProgramValue = currentOptions.getExposureProgram();
        if (exposureProgramValue == null) {
            exposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }
        Double shutterSpeedVal = currentOptions.getShutterSpeed();
        if (shutterSpeedVal == null) {
            shutterSpeedVal = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        // In shutter priority, a shutter speed whose value is greater than SPEED_1_8's is replaced
        // with DEFAULT_SHUTTER_SPEED. When the stored speed is null, the default stands in for the
        // comparison only.
        if (exposureProgramValue.intValue() == AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram()
                && shutterSpeedVal > AppShutterSpeed.SPEED_1_8.getValue()) {
            currentOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
        }

        // A missing file format falls back to the JPEG_5376_2688 entry, so callers always get one.
        FileFormat fileFormat = currentOptions.getFileFormat();
        if (fileFormat == null) {
            fileFormat = AppJPEGFileFormat.JPEG_5376_2688.getFileFormat();
        }
        currentOptions.setFileFormat(fileFormat);

        return currentOptions;
    }

    /**
     * Merges into the options currently stored, so each call reads and rewrites the whole
     * preference value.
     */
    public static void updateCurrentOptions(SharedPreferences pref, Options updateOptions) {
        Options currentOptions = loadCurrentOptions(pref);
        updateCurrentOptions(pref, currentOptions, updateOptions);
    }

    /**
     * Only non-null update fields are copied, so no field can be cleared to null this way.
     * updateOptions itself is changed by the exposure-program step below, and currentOptions is
     * changed in place before being stored.
     */
    public static void updateCurrentOptions(SharedPreferences pref, Options currentOptions, Options updateOptions) {
        // Ensures the stored set always carries a program, even when neither side sets one.
        if (currentOptions.getExposureProgram() == null) {
            currentOptions.setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram());
        }

        // When the update carries an exposure program, some of its fields are overwritten from the
        // current options before the merge, so those current values win over what the caller
        // passed.
        Integer exposureProgram = updateOptions.getExposureProgram();
        if (exposureProgram != null) {
            AppExposureProgram newExposureProgram = AppExposureProgram.getFromValue(exposureProgram);
            switch (newExposureProgram) {
                // AUTO keeps the current white balance, replacing any white balance in the update.
                case AUTO:
                    // keep the current WhiteBalance
                    if (currentOptions.getWhiteBalance() != null) {
                        updateOptions.setWhiteBalance(currentOptions.getWhiteBalance());
                    }
                    break;
                // Shutter priority resets an update shutter speed above SPEED_1_8's value to the
                // default and keeps the current filter.
                case PRIORITY_SHUTTER:
                    if (updateOptions.getShutterSpeed() != null
                            && updateOptions.getShutterSpeed() > AppShutterSpeed.SPEED_1_8.getValue()) {
                        updateOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    }
                    if (currentOptions.getFilter() != null) {
                        updateOptions.setFilter(currentOptions.getFilter());
                    }
                    break;
                // ISO priority and full manual likewise keep the current filter over the update's.
                case PRIORITY_ISO:
                    if (currentOptions.getFilter() != null) {
                        updateOptions.setFilter(currentOptions.getFilter());
                    }
                    break;
                case FULL_MANUAL:
                    if (currentOptions.getFilter() != null) {
                        updateOptions.setFilter(currentOptions.getFilter());
                    }
                    break;
            }
        }

        // From here each field is copied only when the update carries it. Each copy touches a
        // different field, so their order does not matter.
        if (updateOptions.getCaptureMode() != null) {
            currentOptions.setCaptureMode(updateOptions.getCaptureMode());
        }
        if (updateOptions.getExposureProgram() != null) {
            currentOptions.setExposureProgram(updateOptions.getExposureProgram());
        }
        if (updateOptions.getIso() != null) {
            currentOptions.setIso(updateOptions.getIso());
        }
        if (updateOptions.getShutterSpeed() != null) {
            currentOptions.setShutterSpeed(updateOptions.getShutterSpeed());
        }
        if (updateOptions.getExposureCompensation() != null) {
            currentOptions.setExposureCompensation(updateOptions.getExposureCompensation());
        }
        if (updateOptions.getWhiteBalance() != null) {
            currentOptions.setWhiteBalance(updateOptions.getWhiteBalance());
        }
        if (updateOptions.getFilter() != null) {
            currentOptions.setFilter(updateOptions.getFilter());
        }
        if (updateOptions.getDateTimeZone() != null) {
            currentOptions.setDateTimeZone(updateOptions.getDateTimeZone());
        }
        if (updateOptions.getCaptureInterval() != null) {
            currentOptions.setCaptureInterval(updateOptions.getCaptureInterval());
        }
        if (updateOptions.getCaptureNumber() != null) {
            currentOptions.setCaptureNumber(updateOptions.getCaptureNumber());
        }
        if (updateOptions.getFileFormat() != null) {
            currentOptions.setFileFormat(updateOptions.getFileFormat());
        }
        if (updateOptions.getRemainingPictures() != null) {
            currentOptions.setRemainingPictures(updateOptions.getRemainingPictures());
        }
        if (updateOptions.getRemainingVideos() != null) {
            currentOptions.setRemainingVideos(updateOptions.getRemainingVideos());
        }
        if (updateOptions.getSleepDelay() != null) {
            currentOptions.setSleepDelay(updateOptions.getSleepDelay());
        }
        if (updateOptions.getOffDelay() != null) {
            currentOptions.setOffDelay(updateOptions.getOffDelay());
        }
        if (updateOptions.getGpsInfo() != null) {
            currentOptions.setGpsInfo(updateOptions
                    .getGpsInfo());
        }
        if (updateOptions.getWifiPassword() != null) {
            currentOptions.setWifiPassword(updateOptions.getWifiPassword());
        }
        // commit() writes to storage synchronously on the calling thread before returning, unlike
        // apply().
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("SHARED_PREFERENCE_KEY_OPTIONS", GSON.toJson(currentOptions));
        edit.commit();
    }

    /**
     * Builds a new, mostly empty Options holding only the fields that fit newExposureProgram,
     * using currentOptions with defaults for missing values. currentOptions is not modified.
     */
    public static Options generateOptionsFromExposureProgram(Options currentOptions, AppExposureProgram newExposureProgram) {
        // Defaults are resolved up front so each branch below copies non-null values.
        Double currentExposureCompensation = currentOptions.getExposureCompensation();
        if (currentExposureCompensation == null) {
            currentExposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        String currentWhiteBalance = currentOptions.getWhiteBalance();
        if (currentWhiteBalance == null) {
            currentWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        Double currentShutterSpeed = currentOptions.getShutterSpeed();
        if (currentShutterSpeed == null) {
            currentShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        Integer currentIsoSpeed = currentOptions.getIso();
        if (currentIsoSpeed == null) {
            currentIsoSpeed = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
        }

        Options newOptions = new Options();
        newOptions.setExposureProgram(newExposureProgram.getExposureProgram());

        // CaptureInterval and CaptureNumber are always copied from the current options
        newOptions
                .setCaptureInterval(currentOptions.getCaptureInterval());
        // These two are copied as they are, including null, in which case a later merge keeps the
        // stored values.
        newOptions.setCaptureNumber(currentOptions.getCaptureNumber());

        switch (newExposureProgram) {
            // AUTO keeps exposure compensation and filter but forces AUTO white balance. Shutter
            // speed and ISO stay null.
            case AUTO:
                String currentFilter = currentOptions.getFilter();
                if (currentFilter == null) {
                    currentFilter = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
                }
                newOptions.setExposureCompensation(currentExposureCompensation);
                newOptions.setFilter(currentFilter);
                newOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
                break;
            // A current speed whose value exceeds SPEED_1_8's becomes DEFAULT_SHUTTER_SPEED,
            // otherwise it is kept. ISO stays null and the filter is switched off.
            case PRIORITY_SHUTTER:
                if (currentShutterSpeed > AppShutterSpeed.SPEED_1_8.getValue()) {
                    newOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                } else {
                    newOptions.setShutterSpeed(currentShutterSpeed);
                }
                newOptions.setExposureCompensation(currentExposureCompensation);
                newOptions.setWhiteBalance(currentWhiteBalance);
                newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // ISO priority keeps exposure compensation, ISO and white balance, leaves shutter
            // speed null and switches the filter off.
            case PRIORITY_ISO:
                newOptions.setExposureCompensation(currentExposureCompensation);
                newOptions.setIso(currentIsoSpeed);
                newOptions.setWhiteBalance(currentWhiteBalance);
                newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // Full manual copies the shutter speed without the SPEED_1_8 check and sets no
            // exposure compensation.
            case FULL_MANUAL:
                newOptions.setIso(currentIsoSpeed);
                newOptions.setShutterSpeed(currentShutterSpeed);
                newOptions.setWhiteBalance(currentWhiteBalance);
                newOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
        }

        // keep the current file format
        FileFormat fileFormat = currentOptions.getFileFormat();
        // Same fallback as loadCurrentOptions, so the result always carries a file format.
        if (fileFormat == null) {
            fileFormat = AppJPEGFileFormat.JPEG_5376_2688.getFileFormat();
        }
        newOptions.setFileFormat(fileFormat);

        return newOptions;
    }

    /**
     * Writes one multi-line debug entry under the THETA_LOG tag, headed by name and method.
     * Program and shutter speed are shown as enum names via getFromValue; other fields print raw
     * values or "null".
     */
    public static void loggingOptions(Options options, String name, String method) {
        String strExposure = null;
        if (options.getExposureProgram() != null) {
            strExposure = AppExposureProgram.getFromValue(options.getExposureProgram())
                    .toString();
        }

        String strShutterSpd = null;
        if (options.getShutterSpeed() != null) {
            strShutterSpd = AppShutterSpeed.getFromValue(options.getShutterSpeed()).toString();
        }

        Log.d("THETA_LOG", name + "." + method + "\n" +
                "CaptureMode, " + options.getCaptureMode() + "\n" +
                "ExposureProgram, " + strExposure + "\n" +
                "Filter, " + options.getFilter() + "\n" +
                "WhiteBalance, " + options.getWhiteBalance() + "\n" +
                "ShutterSpeed, " + strShutterSpd + "\n" +
                "Iso, " + options.getIso() + "\n" +
                "Exposure, " + options.getExposureCompensation() + "\n" +
                "FileFormat, " + options.getFileFormat() + "\n" +
                "CaptureInterval, " + options.getCaptureInterval() + "\n" +
                "CaptureNumber, " + options.getCaptureNumber());
    }
}
