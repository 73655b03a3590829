/*
 * Associates each WLAN band choice with an index, a numeric value and a label, so a stored number
 * or a list position can be turned into a constant and back. getIndexList and getNameStringList
 * both follow declaration order, so the index and the label at position i describe the same
 * constant.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppWlanFrequency {
    FREQUENCY_LOW(0, 2.4, R.string.text_frequency_low),
    FREQUENCY_HIGH(1, 5.0, R.string.text_frequency_high),
    ;

    public static final AppWlanFrequency DEFAULT = AppWlanFrequency.FREQUENCY_LOW;

    private int index;
    private Double value;
    private int nameStringResourceId;

    AppWlanFrequency(int index, Double value, int nameStringResourceId) {
        this.index = index;
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Uses exact double equality, so 2.4 and 5.0 match their constants, while 2.45 or null return
     * null.
     */
    public static AppWlanFrequency getFromValue(Double value) {
        if (value == null) {
            return null;
        }

        for (AppWlanFrequency appSetting : AppWlanFrequency.values()) {
            if (appSetting.getValue() == value.doubleValue()) {
                return appSetting;
            }
        }

        return null;
    }

    /**
     * The only indices defined are 0 and 1; any other value returns null.
     */
    public static AppWlanFrequency getFromIndex(int index) {
        for (AppWlanFrequency appSetting : AppWlanFrequency.values()) {
            if (appSetting.getIndexId() == index) {
                return appSetting;
            }
        }

        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> entryList = new ArrayList<>();
        for (AppWlanFrequency appSetting : AppWlanFrequency.values()) {
            entryList.add(context.getString(appSetting.nameStringResourceId));
        }
        return entryList.toArray(new String[entryList.size()]);
    }

    public static List<Integer> getIndexList(){
        List<Integer> indexList = new ArrayList<>();
        for(AppWlanFrequency appWlanFrequency: AppWlanFrequency.values()){
            indexList.add(appWlanFrequency.index);
        }
        return indexList;
    }

    /**
     * Unboxes the stored Double. Both constants are built from non-null literals, so the unboxing
     * always has a value.
     */
    public double getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public int getIndexId() {
        return index;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }
}
