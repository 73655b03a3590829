/*
 * Lists the ISO sensitivities offered for shooting, each tied to a label resource and to the model
 * strings that accept it. getEnabledList filters the constants by model in declaration order,
 * which is ascending ISO. The name and label list builders walk that same list, so a position in
 * any of them refers to the same constant. getFromValue turns a camera value back into a constant,
 * and getListIndex turns a constant into a position in an enabled list, mapping AUTO onto the
 * default.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppShootingIsoSpeed {
    ISO64(64, R.string.isospeed_64,
            Arrays.asList("RICOH THETA V",
                    "RICOH THETA SC2")),
    ISO80(80, R.string.isospeed_80,
            Arrays.asList("RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO100(100, R.string.isospeed_100,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO125(125, R.string.isospeed_125,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO160(160, R.string.isospeed_160,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO200(200, R.string.isospeed_200,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO250(250, R.string.isospeed_250,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO320(320, R.string.isospeed_320,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO400(400, R.string.isospeed_400,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO500(500, R.string.isospeed_500,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO640(640, R.string.isospeed_640,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO800(800, R.string.isospeed_800,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO1000(1000, R.string.isospeed_1000,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO1250(1250, R.string.isospeed_1250,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO1600(1600, R.string.isospeed_1600,
            Arrays.asList("RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO2000(2000, R.string.isospeed_2000,
            Arrays.asList("RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO2500(2500, R.string.isospeed_2500,
            Arrays.asList("RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO3200(3200, R.string.isospeed_3200,
            Arrays.asList("RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2")),
    ISO4000(4000, R.string.isospeed_4000,
            Arrays.asList("RICOH THETA Z1")),
    ISO5000(5000, R.string.isospeed_5000,
            Arrays.asList("RICOH THETA Z1")),
    ISO6400(6400, R.string.isospeed_6400,
            Arrays.asList("RICOH THETA Z1")),
    /**
     * AUTO carries 0 as its value and no model list, so isEnabled is false for every model and it
     * never appears in an enabled list; getFromValue(0) still returns it.
     */
    AUTO(0, R.string.shooting_mode_auto,
            null);

    private int isoSpeed;
    private int nameStringResourceId;
    private List<String> enabledDevices;

    /**
     * Returned by getFromValue for null or unknown values, and its position stands in for AUTO in
     * getListIndex.
     */
    public static final AppShootingIsoSpeed DEFAULT_ISO_SPEED = AppShootingIsoSpeed.ISO400;

    AppShootingIsoSpeed(int isoSpeed, int nameStringResourceId, List<String> enabledDevices) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Takes a boxed Integer so that a missing value can be passed; null returns the default before
     * the loop, because comparing null with the int would throw on unboxing. A value that is not
     * in the table, e.g. 450, also returns ISO400 rather than null.
     */
    public static AppShootingIsoSpeed getFromValue(Integer isoSpeed) {
        if(isoSpeed == null) return DEFAULT_ISO_SPEED;
        for (AppShootingIsoSpeed appShootingIsoSpeed : AppShootingIsoSpeed.values()) {
            if (appShootingIsoSpeed.getIsoSpeed() == isoSpeed) {
                return appShootingIsoSpeed;
            }
        }
        return DEFAULT_ISO_SPEED;
    }

    /**
     * Ids are in the same order as getEnabledList(model); an unknown model gives an empty list.
     */
    public static List<Integer> getNameStringResourceIdList(String model) {
        List<Integer> list = new ArrayList<>();
        for(AppShootingIsoSpeed appShootingIsoSpeed : getEnabledList(model)) {
            list.add(appShootingIsoSpeed.nameStringResourceId);
        }
        return list;
    }

    /**
     * Resolves each enabled label through the Context; positions match getEnabledList(model), so a
     * selected index can be used on that list directly.
     */
    public static String[] getNameStringList(Context context, String model) {
        List<String> list = new ArrayList<>();
        for(AppShootingIsoSpeed appShootingIsoSpeed : getEnabledList(model)) {
            list.add(context.getString(appShootingIsoSpeed.nameStringResourceId));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Keeps declaration order, so the result is ascending by ISO: for a model listed from ISO100
     * upward, ISO100 is at index 0 and ISO400 at index 6.
     */
    public static List<AppShootingIsoSpeed> getEnabledList(String model) {
        List<AppShootingIsoSpeed> list = new ArrayList<>();
        for(AppShootingIsoSpeed appShootingIsoSpeed : AppShootingIsoSpeed.values()) {
            if(appShootingIsoSpeed.isEnabled(model)) {
                list.add(appShootingIsoSpeed);
            }
        }
        return list;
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
     * A constant with no model list is disabled for every model; otherwise the model string must
     * match a list entry exactly.
     */
    public boolean isEnabled(String model) {
        if (enabledDevices == null) return false;
        return enabledDevices.contains(model);
    }

    /**
     * AUTO is never in an enabled list, so it is shown at ISO400's position instead; a constant
     * absent from the given list, or AUTO when the list lacks ISO400, gets -1 from indexOf.
     */
    public int getListIndex(List<AppShootingIsoSpeed> isoSpeedList) {
        if (this == AppShootingIsoSpeed.AUTO) {
            return isoSpeedList.indexOf(DEFAULT_ISO_SPEED);
        } else {
            return isoSpeedList.indexOf(this);
        }
    }
}
