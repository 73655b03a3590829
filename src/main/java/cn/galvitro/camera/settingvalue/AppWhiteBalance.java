/*
 * Maps white-balance modes to protocol strings, label resources and icon selectors, and builds the
 * lists a picker shows. The isShowList flag decides membership. getList,
 * getIconSelectorResourceIdList, getStringList and getNameStringList each filter on it in
 * declaration order, so their positions line up and COLOR_TEMPERATURE is left out of all four.
 * getFromValue turns a stored protocol string back into a constant, and getFromName does the same
 * for a displayed label.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppWhiteBalance {

    AUTO("auto", R.string.whitebalance_auto, R.drawable.selector_white_balance_icon_auto, true),
    DAYLIGHT("daylight", R.string.whitebalance_outside, R.drawable.selector_white_balance_icon_daylight, true),
    SHADE("shade", R.string.whitebalance_shade, R.drawable.selector_white_balance_icon_shade, true),
    CLOUDINESS("cloudy-daylight", R.string.whitebalance_cloudiness, R.drawable.selector_white_balance_icon_cloudiness, true),
    INCANDESCENT_LAMP1("incandescent", R.string.whitebalance_incandescent_lamp1, R.drawable.selector_white_balance_icon_incandescent_lamp1, true),
    INCANDESCENT_LAMP2("_warmWhiteFluorescent", R.string.whitebalance_incandescent_lamp2, R.drawable.selector_white_balance_icon_incandescent_lamp2, true),
    FLUORESCENT_LAMP1("_dayLightFluorescent", R.string.whitebalance_fluorescent_lamp1, R.drawable.selector_white_balance_icon_fluorescent_lamp1, true),
    FLUORESCENT_LAMP2("_dayWhiteFluorescent", R.string.whitebalance_fluorescent_lamp2, R.drawable.selector_white_balance_icon_fluorescent_lamp2, true),
    FLUORESCENT_LAMP3("fluorescent", R.string.whitebalance_fluorescent_lamp3, R.drawable.selector_white_balance_icon_fluorescent_lamp3, true),
    FLUORESCENT_LAMP4("_bulbFluorescent", R.string.whitebalance_fluorescent_lamp4, R.drawable.selector_white_balance_icon_fluorescent_lamp4, true),
    /**
     * Its resource ids are 0 and isShowList is false, which keeps it out of every list helper and
     * out of getFromName. getFromValue is the only lookup that can return it.
     */
    COLOR_TEMPERATURE("_colorTemperature", 0, 0, false),
    ;

    public static final AppWhiteBalance DEFAULT_WHITE_BALANCE = AppWhiteBalance.AUTO;

    private String value;
    private int nameStringResourceId;
    private int iconSelectorResourceId;
    private boolean isShowList;

    AppWhiteBalance(String value, int nameStringResourceId, int iconSelectorResourceId, boolean isShowList) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.iconSelectorResourceId = iconSelectorResourceId;
        this.isShowList = isShowList;
    }

    /**
     * Null gives AUTO, but an unrecognised non-null string gives null, so a missing value and an
     * unknown value reach the caller differently. "_colorTemperature" returns COLOR_TEMPERATURE
     * even though no list contains it.
     */
    public static AppWhiteBalance getFromValue(String value) {

        if (value == null) {
            return DEFAULT_WHITE_BALANCE;
        }

        for (AppWhiteBalance appSetting : AppWhiteBalance.values()) {
            if (appSetting.getValue().equals(value)) {
                return appSetting;
            }
        }

        return null;
    }

    /**
     * Matches against the localized label, so the result depends on the current locale. Entries
     * kept out of the lists, such as COLOR_TEMPERATURE, are skipped, since their resource id 0
     * would fail in getString.
     */
    public static AppWhiteBalance getFromName(String name, Context context) {
        AppWhiteBalance[] appWhiteBalances = AppWhiteBalance.values();
        for(int i=0; i<appWhiteBalances.length; i++) {
            if(appWhiteBalances[i].isShowList && context.getString(appWhiteBalances[i].nameStringResourceId).equals(name)) {
                return appWhiteBalances[i];
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public int getIconSelectorResourceId() {
        return iconSelectorResourceId;
    }

    /**
     * Yields the ten listed ids in declaration order, so id i pairs with getList().get(i).
     */
    public static List<Integer> getIconSelectorResourceIdList() {
        List<Integer> iconSelectorResourceIdList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if(appWhiteBalance.isShowList) {
                iconSelectorResourceIdList.add(appWhiteBalance.getIconSelectorResourceId());
            }
        }
        return iconSelectorResourceIdList;
    }

    public static List<AppWhiteBalance> getList() {
        List<AppWhiteBalance> appWhiteBalanceList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if(appWhiteBalance.isShowList) {
                appWhiteBalanceList.add(appWhiteBalance);
            }
        }
        return appWhiteBalanceList;
    }

    /**
     * Produces the same labels in the same order as getNameStringList, returned as a List instead
     * of an array.
     */
    public static List<String> getStringList(Context context) {
        List<String> appWhiteBalanceStringList = new ArrayList<>();
        for (AppWhiteBalance appWhiteBalance : AppWhiteBalance.values()) {
            if(appWhiteBalance.isShowList) {
                appWhiteBalanceStringList.add(appWhiteBalance.toString(context));
            }
        }
        return appWhiteBalanceStringList;
    }

    /**
     * toArray with a zero-length array lets the call allocate a result of the right size.
     */
    public static String[] getNameStringList(Context context) {
        List<String> entryList = new ArrayList<>();
        for (AppWhiteBalance appSetting : AppWhiteBalance.values()) {
            if(appSetting.isShowList) {
                entryList.add(appSetting.toString(context));
            }
        }
        return entryList.toArray(new String[0]);
    }
}
