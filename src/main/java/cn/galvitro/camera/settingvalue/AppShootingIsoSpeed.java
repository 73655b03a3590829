/*
 * Maps each ISO choice to its numeric ISO value, a display-string resource and the camera model
 * names that accept it. getEnabledList filters the constants by model in declaration order, which
 * runs from lowest to highest ISO. Both name-list builders go through that same filter, so an
 * index in a picker matches an index in getEnabledList. getFromValue turns a stored number back
 * into a constant, and getListIndex turns a constant into a picker position, with AUTO placed at
 * the default's position.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum  AppShootingIsoSpeed {

    ISO64(64, R.string.isospeed_64, Arrays.asList("RICOH THETA V")),
    ISO80(80, R.string.isospeed_80, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO100(100, R.string.isospeed_100, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO125(125, R.string.isospeed_125, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO160(160, R.string.isospeed_160, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO200(200, R.string.isospeed_200, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO250(250, R.string.isospeed_250, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO320(320, R.string.isospeed_320, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO400(400, R.string.isospeed_400, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO500(500, R.string.isospeed_500, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO640(640, R.string.isospeed_640, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO800(800, R.string.isospeed_800, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1000(1000, R.string.isospeed_1000, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1250(1250, R.string.isospeed_1250, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO1600(1600, R.string.isospeed_1600, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    ISO2000(2000, R.string.isospeed_2000, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO2500(2500, R.string.isospeed_2500, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO3200(3200, R.string.isospeed_3200, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO4000(4000, R.string.isospeed_4000, Arrays.asList("RICOH THETA Z1")),
    ISO5000(5000, R.string.isospeed_5000, Arrays.asList("RICOH THETA Z1")),
    ISO6400(6400, R.string.isospeed_6400, Arrays.asList("RICOH THETA Z1")),
    /**
     * AUTO's device list is null, so isEnabled is false for every model and AUTO never appears in
     * an enabled list; its value 0 is what getFromValue maps back to AUTO.
     */
    AUTO(0, R.string.shooting_mode_auto, null);

    private int isoSpeed;
    private int nameStringResourceId;

    /**
     * Exact model-name strings that offer this ISO; null means no model does.
     */
    private List<String> enabledDevices;

    AppShootingIsoSpeed(int isoSpeed, int nameStringResourceId, List<String> enabledDevices) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    public static final AppShootingIsoSpeed DEFAULT_ISO_SPEED = ISO400;

    /**
     * A null argument or a number that matches no constant gives ISO400: 450 returns ISO400, and 0
     * returns AUTO.
     */
    public static AppShootingIsoSpeed getFromValue(Integer isoSpeed) {
        if (null == isoSpeed) {
            return DEFAULT_ISO_SPEED;
        }
        for (AppShootingIsoSpeed appShootingIsoSpeed : AppShootingIsoSpeed.values()) {
            // The Integer is unboxed for this comparison, which cannot throw because null was
            // handled above.
            if (appShootingIsoSpeed.getIsoSpeed() == isoSpeed) {
                return appShootingIsoSpeed;
            }
        }
        return DEFAULT_ISO_SPEED;
    }

    /**
     * Resource ids come out in the same order as getEnabledList(model), so a position chosen from
     * them indexes that list directly.
     */
    public static List<Integer> getNameStringResourceIdList(String model) {
        List<AppShootingIsoSpeed> list = AppShootingIsoSpeed.getEnabledList(model);
        List<Integer> nameStringResourceIdList = new ArrayList<>();
        for (AppShootingIsoSpeed appShootingIsoSpeed : list) {
            nameStringResourceIdList.add(appShootingIsoSpeed.nameStringResourceId);
        }
        return nameStringResourceIdList;
    }

    /**
     * Resolved labels in getEnabledList order; an unknown model gives an empty array.
     */
    public static String[] getNameStringList(Context context, String model) {
        List<AppShootingIsoSpeed> list = AppShootingIsoSpeed.getEnabledList(model);
        List<String> nameStringList = new ArrayList<>();
        for (AppShootingIsoSpeed appShootingIsoSpeed : list) {
            nameStringList.add(context.getString(appShootingIsoSpeed.nameStringResourceId));
        }
        return nameStringList.toArray(new String[nameStringList.size()]);
    }

    public static List<AppShootingIsoSpeed> getEnabledList(String model) {
        List<AppShootingIsoSpeed> enabledList = new ArrayList<>();
        for (AppShootingIsoSpeed appShootingIsoSpeed : AppShootingIsoSpeed.values()) {
            if (appShootingIsoSpeed.isEnabled(model)) {
                enabledList.add(appShootingIsoSpeed);
            }
        }
        return enabledList;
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

    /**
     * Exact, case-sensitive match against the listed model names; a null model matches nothing.
     */
    public boolean isEnabled(final String model) {
        if (null == enabledDevices) {
            return false;
        }
        return enabledDevices.contains(model);
    }

    /**
     * Returns -1 when the constant is not in the list. AUTO takes ISO400's slot: for a model whose
     * list starts at ISO100 that is index 6, and for one starting at ISO80 it is index 7.
     */
    public int getListIndex(List<AppShootingIsoSpeed> list) {
        if (this == AUTO) {
            return list.indexOf(DEFAULT_ISO_SPEED);
        } else {
            return list.indexOf(this);
        }
    }

}
