/*
 * Maps video ISO values to display labels and to the camera model strings that support each value.
 * Settings screens use it to build per-model choice lists and to turn stored numbers back into
 * constants. getEnabledList filters the constants in declaration order by exact model-string
 * match. The two name-list helpers walk that same filtered list, so their entries line up index
 * for index with it. getFromValue falls back to ISO400 when it cannot place a number. getListIndex
 * finds a constant's row in a filtered list and sends AUTO to ISO400's row, because AUTO is never
 * in such a list.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoIsoSpeed {
    ISO64(64,
          R.string.isospeed_64,
          Arrays.asList("RICOH THETA V")),
    ISO80(80,
          R.string.isospeed_80,
          Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO100(100,
           R.string.isospeed_100,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO125(125,
           R.string.isospeed_125,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO160(160,
           R.string.isospeed_160,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO200(200,
           R.string.isospeed_200,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO250(250,
           R.string.isospeed_250,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO320(320,
           R.string.isospeed_320,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO400(400,
           R.string.isospeed_400,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO500(500,
           R.string.isospeed_500,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO640(640,
           R.string.isospeed_640,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO800(800,
           R.string.isospeed_800,
           Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1000(1000,
            R.string.isospeed_1000,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1250(1250,
            R.string.isospeed_1250,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1600(1600,
            R.string.isospeed_1600,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO2000(2000,
            R.string.isospeed_2000,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO2500(2500,
            R.string.isospeed_2500,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO3200(3200,
            R.string.isospeed_3200,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO4000(4000,
            R.string.isospeed_4000,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO5000(5000,
            R.string.isospeed_5000,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO6400(6400,
            R.string.isospeed_6400,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    /**
     * AUTO carries ISO 0 and no model list, so isEnabled is false for it on every model and
     * getEnabledList never includes it. getFromValue(0) still returns it.
     */
    AUTO(0,
         R.string.shooting_mode_auto,
         null);

    /**
     * Used as the result of getFromValue for null or unmatched input, and as the row getListIndex
     * uses for AUTO.
     */
    public static final AppVideoIsoSpeed DEFAULT_ISO_SPEED = AppVideoIsoSpeed.ISO400;

    private int isoSpeed;
    private int nameStringResourceId;
    /**
     * Holds exact model strings, matched case-sensitively by List.contains. Null means no model
     * enables the entry.
     */
    private List<String> enabledDevices;

    AppVideoIsoSpeed(int isoSpeed, int nameStringResourceId, List<String> enabledDevices) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Scans the constants and compares each one's number. For example, 1600 gives ISO1600 and 0
     * gives AUTO, while 1700 or null give ISO400. The model is not checked, so 64 still maps to
     * ISO64 even for a model whose list starts at ISO100.
     */
    public static AppVideoIsoSpeed getFromValue(Integer value) {
        if (value == null) {
            return DEFAULT_ISO_SPEED;
        }

        for (AppVideoIsoSpeed appSetting : AppVideoIsoSpeed.values()) {
            if (appSetting.getIsoSpeed() == value.intValue()) {
                return appSetting;
            }
        }

        return DEFAULT_ISO_SPEED;
    }

    /**
     * Order matches getEnabledList(model), so position i here is the label of element i there. An
     * unknown or null model yields an empty list.
     */
    public static List<Integer> getNameStringResourceIdList(String model) {
        List<AppVideoIsoSpeed> enabledList = getEnabledList(model);
        List<Integer> entryList = new ArrayList<>();
        for (AppVideoIsoSpeed appSetting : enabledList) {
            entryList.add(appSetting.nameStringResourceId);
        }
        return entryList;
    }

    /**
     * Uses the same filtering and order as getNameStringResourceIdList, with each label resolved
     * to text through the given Context.
     */
    public static String[] getNameStringList(Context context, String model) {
        List<AppVideoIsoSpeed> enabledList = getEnabledList(model);
        List<String> entryList = new ArrayList<>();
        for (AppVideoIsoSpeed appSetting : enabledList) {
            entryList.add(context.getString(appSetting.nameStringResourceId));
        }
        return entryList.toArray(new String[entryList.size()]);
    }

    /**
     * Builds a new list on each call. A model that appears only in the lists from ISO100 to
     * ISO1600 gets those 13 entries, from ISO100 first to ISO1600 last.
     */
    public static List<AppVideoIsoSpeed> getEnabledList(String model) {
        List<AppVideoIsoSpeed> entryList = new ArrayList<>();

        for(AppVideoIsoSpeed AppVideoIsoSpeed:  AppVideoIsoSpeed.values()){
            if(AppVideoIsoSpeed.isEnabled(model)){
                entryList.add(AppVideoIsoSpeed);
            }
        }
        return entryList;
    }

    public int getIsoSpeed() {
        return isoSpeed;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public boolean isEnabled(String model) {
        // AUTO is built with a null list, so this check is what keeps AUTO out of every enabled
        // list.
        if(enabledDevices == null) {
            return false;
        } else {
            return enabledDevices.contains(model);
        }
    }

    /**
     * Get the index of this setting from the list of setting.
     * AUTO is looked up as the default ISO speed.
     */
    public int getListIndex(List<AppVideoIsoSpeed> settingList) {

        // AUTO is absent from every filtered list, so plain indexOf would give -1 for it. This
        // branch gives ISO400's row instead, which is still -1 if the model lacks ISO400. Other
        // constants missing from the list also return -1.
        if (this.equals(AUTO)) {
            return settingList.indexOf(DEFAULT_ISO_SPEED);
        } else {
            return settingList.indexOf(this);
        }
    }
}
