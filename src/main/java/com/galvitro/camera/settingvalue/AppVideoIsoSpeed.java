/*
 * Lists the ISO speeds offered for video, each with its numeric value, a label resource and the
 * model names allowed to use it. The enabled-list helpers filter constants in declaration order,
 * so the id list, the label array and getListIndex share the same positions. AUTO carries value 0
 * but no model list, so it never enters an enabled list, and getListIndex places it on the ISO400
 * entry. Null or unmatched values turn into ISO400 in getFromValue.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoIsoSpeed {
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
    ISO4000(4000, R.string.isospeed_4000, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO5000(5000, R.string.isospeed_5000, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ISO6400(6400, R.string.isospeed_6400, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    /**
     * The null device list makes isEnabled false for every model. This keeps AUTO out of
     * getEnabledList, getNameStringList and getNameStringResourceIdList.
     */
    AUTO(0, R.string.shooting_mode_auto, null);

    private int isoSpeed;
    private int nameStringResourceId;
    private List<String> enabledDevices;

    /**
     * ISO400 is listed for every model name that appears in this enum, so its index in any of
     * those models' enabled lists is non-negative.
     */
    public static final AppVideoIsoSpeed DEFAULT_ISO_SPEED = ISO400;

    AppVideoIsoSpeed(int isoSpeed, int nameStringResourceId, List<String> enabledDevices) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Matching ignores the model. A value of 64 resolves to ISO64 even for models whose list lacks
     * it, 0 resolves to AUTO, and an unmatched value such as 300 yields ISO400.
     */
    public static AppVideoIsoSpeed getFromValue(Integer value) {
        if (value == null) {
            return DEFAULT_ISO_SPEED;
        }

        for (AppVideoIsoSpeed e : values()) {
            // value is unboxed here; the null check above keeps this from throwing.
            if (e.getIsoSpeed() == value) {
                return e;
            }
        }

        return DEFAULT_ISO_SPEED;
    }

    /**
     * Ids follow getEnabledList order, which ascends by ISO value, so a picker built from them
     * shares indices with getListIndex.
     */
    public static List<Integer> getNameStringResourceIdList(String cameraModelName) {
        List<AppVideoIsoSpeed> targetList = getEnabledList(cameraModelName);

        List<Integer> nameStringResourceIdList = new ArrayList<>();
        for (AppVideoIsoSpeed isoSpeed : targetList) {
            nameStringResourceIdList.add(isoSpeed.nameStringResourceId);
        }
        return nameStringResourceIdList;
    }

    public static String[] getNameStringList(Context context, String cameraModelName) {
        List<AppVideoIsoSpeed> targetList = getEnabledList(cameraModelName);

        List<String> nameStringList = new ArrayList<>();
        for (AppVideoIsoSpeed isoSpeed : targetList) {
            nameStringList.add(context.getString(isoSpeed.nameStringResourceId));
        }

        return nameStringList.toArray(new String[nameStringList.size()]);
    }

    public static List<AppVideoIsoSpeed> getEnabledList(String cameraModelName) {
        List<AppVideoIsoSpeed> enabledList = new ArrayList<>();
        for (AppVideoIsoSpeed isoSpeed : AppVideoIsoSpeed.values()) {
            if (isoSpeed.isEnabled(cameraModelName)) {
                enabledList.add(isoSpeed);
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

    public boolean isEnabled(String cameraModelName) {
        if (enabledDevices == null) {
            return false;
        }
        return enabledDevices.contains(cameraModelName);
    }

    /**
     * Returns -1 when this speed is absent from targetList, for example ISO64 looked up in a list
     * built for a model that lacks it. AUTO is reported at ISO400's position because AUTO itself
     * is never in an enabled list.
     */
    public int getListIndex(List<AppVideoIsoSpeed> targetList) {
        if (this == AUTO) {
            return targetList.indexOf(DEFAULT_ISO_SPEED);
        } else {
            return targetList.indexOf(this);
        }
    }
}
