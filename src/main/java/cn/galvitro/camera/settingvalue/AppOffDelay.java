/*
 * Lists auto power-off delays in seconds, each tied to the model-name strings that offer it, and
 * converts between camera values, sleep-delay choices and picker labels. getStringList,
 * getEnableList and getListIndex all filter values() by the current model in the same way, so a
 * label's position matches both the list and the index. getFromValue accepts camera values that
 * exceed an entry by up to the AppSleepDelay.SLEEP_10MIN delay. getFromSleepDelay goes through the
 * off delay that each AppSleepDelay carries.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum AppOffDelay {

    /**
     * The minute entries add 300 to the minutes in seconds, so POWER_OFF_3MIN is 60*3+300 = 480
     * and POWER_OFF_10MIN is 900; the hour entries have no offset, so POWER_OFF_1H is 3600.
     */
    POWER_OFF_3MIN(60 * 3 + 300, Arrays.asList("RICOH THETA S","RICOH THETA SC")),
    POWER_OFF_5MIN(60 * 5 + 300, Arrays.asList("RICOH THETA S","RICOH THETA SC")),
    POWER_OFF_7MIN(60 * 7 + 300, Arrays.asList("RICOH THETA S","RICOH THETA SC")),
    POWER_OFF_10MIN(60 * 10 + 300,Arrays.asList("RICOH THETA S","RICOH THETA SC")),
    POWER_OFF_1H(60 * 60,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_2H(60 * 60 * 2,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_4H(60 * 60 * 4, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_8H(60 * 60 * 8,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_12H(60 * 60 * 12,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_18H(60 * 60 * 18,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_24H(60 * 60 * 24,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    POWER_OFF_48H(60 * 60 * 48,Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    /**
     * Offered on every listed model, and labelled with the off string rather than an hour count.
     */
    NO_POWER_OFF(65535,Arrays.asList("RICOH THETA S","RICOH THETA SC","RICOH THETA V", "RICOH THETA Z1")),;

    /**
     * The camera value that getFromValue treats as no power-off.
     */
    private static final int POWER_OFF = 0;

    private static final int STRING_ID_OFF = R.string.text_choice_off;
    private static final int STRING_ID_HOUR = R.string.recording_time_remaining_capacity_hour;

    private Integer value;
    private List<String> enabledDevices;


    AppOffDelay(Integer value, List<String> enabledDevices) {
        this.value = value;
        this.enabledDevices = enabledDevices;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Hour labels use whole hours from TimeUnit, which truncates: POWER_OFF_2H's 7200 seconds
     * gives 2 followed by the hour string.
     */
    public String toString(Context context) {
        if (this == NO_POWER_OFF) {
            return context.getString(STRING_ID_OFF);
        } else {
            return TimeUnit.SECONDS.toHours(this.value) + context.getString(STRING_ID_HOUR);
        }
    }

    public boolean isEnable(CameraFirmVersion currentCameraFirmVersion) {
        return enabledDevices.contains(currentCameraFirmVersion.getModelName());
    }

    /**
     * Zero maps to NO_POWER_OFF. Otherwise this returns the first entry in declaration order whose
     * value is not above offDelay and lies within the SLEEP_10MIN delay of it; since the values
     * ascend, the smallest fitting entry wins. Example: 480 gives POWER_OFF_3MIN with a difference
     * of 0. A value that fits no entry's window returns null.
     */
    public static AppOffDelay getFromValue(Integer offDelay) {
        if (offDelay == POWER_OFF) {
            return NO_POWER_OFF;
        } else {
            for (AppOffDelay appOffDelay : AppOffDelay.values()) {
                int sleepDelayFixedValue = offDelay - appOffDelay.getValue();
                if (sleepDelayFixedValue >= 0 && sleepDelayFixedValue <= AppSleepDelay.SLEEP_10MIN
                        .getSleepDelay()) {
                    return appOffDelay;
                }
            }
            return null;
        }
    }

    /**
     * NO_SLEEP maps straight to NO_POWER_OFF; any other choice gives the entry whose value equals
     * that choice's off delay, or null if none does.
     */
    public static AppOffDelay getFromSleepDelay(AppSleepDelay appSleepDelay) {
        if(appSleepDelay == AppSleepDelay.NO_SLEEP) {
            return NO_POWER_OFF;
        } else  {
            for (AppOffDelay appOffDelay : AppOffDelay.values()) {
                if (appOffDelay.value == appSleepDelay.getOffDelay()) {
                    return appOffDelay;
                }
            }
            return null;
        }
    }



    /**
     * Labels come out in the same order as getEnableList for the same model, so the two lists can
     * be indexed together.
     */
    public static List<String> getStringList(Context context, CameraFirmVersion currentCameraFirmVersion) {
        List<String> list = new ArrayList<>();
        for (AppOffDelay appOffDelay : AppOffDelay.values()) {
            if (appOffDelay.isEnable(currentCameraFirmVersion)) {
                if (NO_POWER_OFF == appOffDelay) {
                    list.add(context.getString(STRING_ID_OFF));
                } else {
                    list.add(
                            TimeUnit.SECONDS.toHours(appOffDelay.value)+context.getString(STRING_ID_HOUR));
                }
            }
        }
        return list;
    }

    public static List<AppOffDelay> getEnableList(Context context, CameraFirmVersion currentCameraFirmVersion) {
        List<AppOffDelay> list = new ArrayList<>();
        for (AppOffDelay appOffDelay : AppOffDelay.values()) {
            if (appOffDelay.isEnable(currentCameraFirmVersion)) {
                list.add(appOffDelay);
            }
        }
        return list;
    }

    /**
     * Gives the position of currentOffDelay among the model's entries, and returns 0 both when it
     * is first and when it is absent.
     */
    public static int getListIndex(AppOffDelay currentOffDelay, CameraFirmVersion currentCameraVersion) {
        List<AppOffDelay> list = new ArrayList<>();
        for (AppOffDelay appOffDelay : AppOffDelay.values()) {
            if (appOffDelay.isEnable(currentCameraVersion)) {
                list.add(appOffDelay);
            }
        }
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == currentOffDelay) {
                index = i;
            }
        }
        return index;
    }
}
