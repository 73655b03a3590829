/*
 * Lists the aperture settings offered to the user, each with its f-number, a label resource, and
 * the exposure programs and device model names where it may be chosen. AUTO carries null lists, so
 * it is never enabled and is left out of both name lists. In list lookups AUTO stands in for
 * DEFAULT. getFromValue maps a number received back to a constant.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppApertureValue {
    APERTURE_VALUE_2_1(2.1, R.string.aperture_2_1, Arrays.asList(AppExposureProgram.PRIORITY_APERTURE, AppExposureProgram.FULL_MANUAL), Arrays.asList("RICOH THETA Z1")),
    APERTURE_VALUE_3_5(3.5, R.string.aperture_3_5, Arrays.asList(AppExposureProgram.PRIORITY_APERTURE, AppExposureProgram.FULL_MANUAL), Arrays.asList("RICOH THETA Z1")),
    APERTURE_VALUE_5_6(5.6, R.string.aperture_5_6, Arrays.asList(AppExposureProgram.PRIORITY_APERTURE, AppExposureProgram.FULL_MANUAL), Arrays.asList("RICOH THETA Z1")),
    /**
     * The null lists here make isEnabled return false and keep AUTO out of
     * getNameStringResourceIdList and getNameStringList.
     */
    AUTO(0.0, R.string.shooting_mode_auto, null, null);

    public static final AppApertureValue DEFAULT = APERTURE_VALUE_2_1;

    private double value;
    private int nameStringResourceId;
    private List<AppExposureProgram> enableExposurePrograms;
    private List<String> enabledDevices;

    AppApertureValue(double value, int nameStringResourceId, List<AppExposureProgram> enableExposurePrograms, List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.enableExposurePrograms = enableExposurePrograms;
        this.enabledDevices = enabledDevices;
    }

    public double getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Both checks must pass, and the device name must match exactly. For example, "RICOH THETA Z1"
     * with PRIORITY_APERTURE gives true for each of the three f-number values.
     */
    public boolean isEnabled(AppExposureProgram exposureProgram, String deviceName) {
        return enableExposurePrograms != null && enabledDevices != null
                && enableExposurePrograms.contains(exposureProgram)
                && enabledDevices.contains(deviceName);
    }

    public int getListIndex(List<AppApertureValue> list) {
        // AUTO is not in lists built by the name-list filters, so it takes DEFAULT's position.
        // indexOf returns -1 when the element is absent.
        if (this == AUTO) {
            return list.indexOf(DEFAULT);
        } else {
            return list.indexOf(this);
        }
    }

    public static AppApertureValue getFromValue(Double value) {
        if (value == null) {
            return DEFAULT;
        } else {
            for (AppApertureValue anEnum : AppApertureValue.values()) {
                // The Double is unboxed and compared with exact equality: 3.5 matches, 3.50001
                // does not. When nothing matches, the method returns null, but a null argument
                // gives DEFAULT.
                if (anEnum.value == value) {
                    return anEnum;
                }
            }
            return null;
        }
    }

    public static List<Integer> getNameStringResourceIdList() {
        List<Integer> ids = new ArrayList<>();

        for (AppApertureValue anEnum : AppApertureValue.values()) {
            // This uses the same filter and declaration order as getNameStringList, so position i
            // in both lists refers to the same constant.
            if (anEnum.enableExposurePrograms != null && anEnum.enabledDevices != null) {
                ids.add(anEnum.nameStringResourceId);
            }
        }

        return ids;
    }

    public static List<String> getNameStringList(Context context) {
        List<String> nameStringList = new ArrayList<>();

        for (AppApertureValue anEnum : AppApertureValue.values()) {
            if (anEnum.enableExposurePrograms != null && anEnum.enabledDevices != null) {
                nameStringList.add(anEnum.toString(context));
            }
        }

        return nameStringList;
    }
}
