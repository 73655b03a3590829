/*
 * Defines the white-balance choices the app offers a camera, each pairing the value string sent to
 * or read from the camera with a display name, a selector icon, whether it appears in pickers, and
 * the camera model names that support it. Lookups turn a camera value or a localized name back
 * into an entry. isEnable decides support from the connected camera's CameraFirmVersion, and four
 * list builders use it with isShowList to produce pickers in declaration order. Because those
 * builders share one filter and one order, position i in the icon list, entry list and name lists
 * always refers to the same entry.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppWhiteBalance {
    /**
     * Each entry passes, in order: the camera value string, the name string resource, the icon
     * selector resource, whether it is shown in pickers, and the model names it is enabled for.
     */
    AUTO("auto", R.string.whitebalance_auto,
            R.drawable.selector_white_balance_icon_auto, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    DAYLIGHT("daylight", R.string.whitebalance_outside,
            R.drawable.selector_white_balance_icon_daylight, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    SHADE("shade", R.string.whitebalance_shade,
            R.drawable.selector_white_balance_icon_shade, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    CLOUDINESS("cloudy-daylight", R.string.whitebalance_cloudiness,
            R.drawable.selector_white_balance_icon_cloudiness, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    INCANDESCENT_LAMP1("incandescent", R.string.whitebalance_incandescent_lamp1,
            R.drawable.selector_white_balance_icon_incandescent_lamp1, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    INCANDESCENT_LAMP2("_warmWhiteFluorescent", R.string.whitebalance_incandescent_lamp2,
            R.drawable.selector_white_balance_icon_incandescent_lamp2, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    FLUORESCENT_LAMP1("_dayLightFluorescent", R.string.whitebalance_fluorescent_lamp1,
            R.drawable.selector_white_balance_icon_fluorescent_lamp1, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    FLUORESCENT_LAMP2("_dayWhiteFluorescent", R.string.whitebalance_fluorescent_lamp2,
            R.drawable.selector_white_balance_icon_fluorescent_lamp2, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    FLUORESCENT_LAMP3("fluorescent", R.string.whitebalance_fluorescent_lamp3,
            R.drawable.selector_white_balance_icon_fluorescent_lamp3, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    FLUORESCENT_LAMP4("_bulbFluorescent", R.string.whitebalance_fluorescent_lamp4,
            R.drawable.selector_white_balance_icon_fluorescent_lamp4, true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1", "RICOH THETA SC2")),

    /**
     * Only two models are listed here, and isEnable also requires the firmware to report
     * underwater support.
     */
    UNDER_WATER("_underwater", R.string.whitebalance_under_water,
            R.drawable.selector_white_balance_icon_underwater, true,
            Arrays.asList("RICOH THETA V", "RICOH THETA SC2")),

    /**
     * Both resource ids are 0 and isShowList is false, so no picker list includes this entry.
     * isEnable ignores its model list and asks the firmware instead.
     */
    COLOR_TEMPERATURE("_colorTemperature", 0,
            0, false,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),

    ;

    /**
     * Exact string exchanged with the camera; getFromValue compares against it case-sensitively.
     */
    private String value;
    private int nameStringResourceId;
    private int iconSelectorResourceId;

    /**
     * When false, the entry is left out of every list builder even if the camera supports it.
     */
    private boolean isShowList;
    /**
     * Compared with CameraFirmVersion.getModelName() by exact string match in isEnable.
     */
    private List<String> enabledDevices;

    /**
     * Returned by getFromValue only for a null value, not for an unrecognised one.
     */
    public static final AppWhiteBalance DEFAULT_WHITE_BALANCE = AUTO;

    /**
     * Scans entries in declaration order for an exact match, so "cloudy-daylight" gives
     * CLOUDINESS. A null value gives AUTO, while any string matching no entry, including a case
     * variant, gives null.
     */
    public static AppWhiteBalance getFromValue(String value) {
        if (value == null) {
            return DEFAULT_WHITE_BALANCE;
        }

        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if (appWhiteBalance.getValue().equals(value)) {
                return appWhiteBalance;
            }
        }

        return null;
    }

    /**
     * Matches against the localized name, so the result depends on the context's current locale.
     * Entries without a name resource, such as COLOR_TEMPERATURE, are skipped.
     */
    public static AppWhiteBalance getFromName(String name, Context context) {
        for (int i = 0; i < AppWhiteBalance.values().length; i++) {
            if (AppWhiteBalance.values()[i].nameStringResourceId != 0
                    && context.getString(AppWhiteBalance.values()[i].nameStringResourceId).equals(name)) {
                return AppWhiteBalance.values()[i];
            }
        }

        return null;
    }

    AppWhiteBalance(String value, int nameStringResourceId, int iconSelectorResourceId, boolean isShowList, List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.iconSelectorResourceId = iconSelectorResourceId;
        this.isShowList = isShowList;
        this.enabledDevices = enabledDevices;
    }

    public String getValue() {
        return value;
    }

    /**
     * Resolves the name resource through the given context, so the text follows its locale;
     * COLOR_TEMPERATURE has no name resource.
     */
    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * COLOR_TEMPERATURE depends only on canSetColorTemperatureImage. UNDER_WATER needs both a
     * listed model and canDoWaterWhiteBalance. Every other entry needs only its model name in
     * enabledDevices. A null enabledDevices yields false.
     */
    public boolean isEnable(CameraFirmVersion cameraFirmVersion) {
        boolean result = false;
        if(COLOR_TEMPERATURE.equals(this)) {
            result = cameraFirmVersion.canSetColorTemperatureImage();
        } else if (this.enabledDevices != null) {
            boolean modelEnableCheck = this.enabledDevices.contains(cameraFirmVersion.getModelName());

            if (UNDER_WATER == this) {
                if (modelEnableCheck && cameraFirmVersion.canDoWaterWhiteBalance())
                    result = true;
            } else {
                result = modelEnableCheck;
            }
        }

        return result;
    }

    public int getIconSelectorResourceId() {
        return iconSelectorResourceId;
    }

    /**
     * Icons come out in enum order. For a model listed on the first ten entries but not on
     * UNDER_WATER, this returns ten icons, starting with AUTO's.
     */
    public static List<Integer> getIconSelectorResourceIdList(CameraFirmVersion cameraFirmVersion) {
        List<Integer> returnList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if (appWhiteBalance.isShowList && appWhiteBalance.isEnable(cameraFirmVersion)) {
                returnList.add(appWhiteBalance.getIconSelectorResourceId());
            }
        }
        return returnList;
    }

    /**
     * Uses the same filter as the icon and name builders, so an index chosen in one picker selects
     * the matching entry here.
     */
    public static List<AppWhiteBalance> getList(CameraFirmVersion cameraFirmVersion) {
        List<AppWhiteBalance> returnList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if (appWhiteBalance.isShowList && appWhiteBalance.isEnable(cameraFirmVersion)) {
                returnList.add(appWhiteBalance);
            }
        }
        return returnList;
    }

    public static List<String> getStringList(Context context, CameraFirmVersion cameraFirmVersion) {
        List<String> returnList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if (appWhiteBalance.isShowList && appWhiteBalance.isEnable(cameraFirmVersion)) {
                returnList.add(appWhiteBalance.toString(context));
            }
        }
        return returnList;
    }

    /**
     * Same names as getStringList, returned as an array; for an empty selection the result is a
     * zero-length array.
     */
    public static String[] getNameStringList(Context context,CameraFirmVersion cameraFirmVersion) {
        List<String> returnList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if (appWhiteBalance.isShowList && appWhiteBalance.isEnable(cameraFirmVersion)) {
                returnList.add(appWhiteBalance.toString(context));
            }
        }
        return returnList.toArray(new String[0]);
    }
}
