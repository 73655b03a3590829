/*
 * Defines the selectable capture filter options, each tied to a camera-side value string, a label
 * resource and the file-format types it works with. Settings read from the camera map back through
 * getFromValue, and labels picked in the UI map back through getFromName. getEnabledList narrows
 * the options first by the current file-format type and then, for the two HDR entries, by firmware
 * capability. getNameStringResourceIdList builds labels from that same list, so label positions
 * line up with getEnabledList. getTimeout gives the HDR entries a longer capture-complete wait.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppFilterOption {
    /**
     * Only FILTER_OFF and FILTER_DR list TYPE_RAW, so with a raw+ format those two are the only
     * options getEnabledList can return.
     */
    FILTER_OFF("off", R.string.filter_off, Arrays.asList(AppJPEGFileFormat.TYPE_JPEG, AppJPEGFileFormat.TYPE_RAW)),
    FILTER_NR("Noise Reduction", R.string.filter_multiShot, Arrays.asList(AppJPEGFileFormat.TYPE_JPEG)),
    FILTER_DR("DR Comp", R.string.filter_dr_comp, Arrays.asList(AppJPEGFileFormat.TYPE_JPEG, AppJPEGFileFormat.TYPE_RAW)),
    FILTER_HDR("hdr", R.string.filter_hdr_auto, Arrays.asList(AppJPEGFileFormat.TYPE_JPEG)),
    FILTER_HH_HDR("Hh hdr", R.string.filter_hh_hdr, Arrays.asList(AppJPEGFileFormat.TYPE_JPEG));

    public static final AppFilterOption DEFAULT_FILTER_OPTION = FILTER_OFF;

    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR = 15000;

    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    private String value;
    private int nameStringResourceId;
    /**
     * Holds file-format type strings (TYPE_JPEG, TYPE_RAW), not model names; isEnabled compares
     * them against FileFormat.getType().
     */
    private List<String> enabledDevices;

    AppFilterOption(String value, int nameStringResourceId, List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * A null value yields DEFAULT_FILTER_OPTION and an unmatched one yields FILTER_OFF, which is
     * the same constant, so this never returns null; matching is exact and case-sensitive.
     */
    public static AppFilterOption getFromValue(String value) {
        if (value == null) {
            return DEFAULT_FILTER_OPTION;
        } else {
            AppFilterOption[] appFilterOptions = AppFilterOption.values();
            for (int i=0; i < appFilterOptions.length; i++) {
                if (appFilterOptions[i].getValue().equals(value)) {
                      return appFilterOptions[i];
                }
            }
            return FILTER_OFF;
        }
    }

    /**
     * Compares each option's localized label, in declaration order, against name, so the result
     * depends on the current locale's strings; returns null when no label matches.
     */
    public static AppFilterOption getFromName(String name, Context context) {
        AppFilterOption[] appFilterOptions = AppFilterOption.values();
        for (int i=0; i < appFilterOptions.length; i++) {
            if (context.getString(appFilterOptions[i].nameStringResourceId).equals(name)) {
                return appFilterOptions[i];
            }
        }
        return null;
    }

    public static List<Integer> getNameStringResourceIdList(CameraFirmVersion currentCameraFirmVersion, FileFormat currentFileFormat) {
        List<AppFilterOption> appFilterOptionList = getEnabledList(currentCameraFirmVersion, currentFileFormat);
        List<Integer> returnList = new ArrayList<>();
        for (AppFilterOption appFilterOption : appFilterOptionList) {
            returnList.add(appFilterOption.nameStringResourceId);
        }
        return returnList;
    }

    public String getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public boolean isEnabled(FileFormat fileFormat) {
        return enabledDevices.contains(fileFormat.getType());
    }

    /**
     * Example: a jpeg format on firmware that allows HDR but not Hh HDR gives FILTER_OFF,
     * FILTER_NR, FILTER_DR, FILTER_HDR in declaration order; a raw+ format gives only FILTER_OFF
     * and FILTER_DR, because the HDR entries fail the type test before any firmware check.
     */
    public static List<AppFilterOption> getEnabledList(CameraFirmVersion currentCameraFirmVersion, FileFormat currentFileFormat) {
        List<AppFilterOption> appFilterOptionList = new ArrayList<>();
        for (AppFilterOption appFilterOption : AppFilterOption.values()) {
            if (!appFilterOption.isEnabled(currentFileFormat)) {
                continue;
            }
            // Format support is necessary but not sufficient for the two HDR options: each also
            // needs its own firmware capability flag.
            if (appFilterOption == AppFilterOption.FILTER_HDR) {
                if (currentCameraFirmVersion.canSetFilterOptionHDR()) {
                    appFilterOptionList.add(appFilterOption);
                }
            } else if (appFilterOption == AppFilterOption.FILTER_HH_HDR) {
                if (currentCameraFirmVersion.canSetFilterOptionHhHDR()) {
                    appFilterOptionList.add(appFilterOption);
                }
            } else {
                appFilterOptionList.add(appFilterOption);
            }
        }
        return appFilterOptionList;
    }

    /**
     * Compares by value string: FILTER_HDR and FILTER_HH_HDR get 30000, and every other option
     * gets WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT (15000).
     */
    public int getTimeout() {
        return !FILTER_HDR.getValue().equals(value) && !FILTER_HH_HDR.getValue().equals(value) ? WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT
                : 30000;
    }
}
