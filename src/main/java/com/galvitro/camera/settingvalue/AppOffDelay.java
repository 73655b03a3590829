/*
 * Models the automatic power-off delay, each constant holding a number of seconds and the model
 * names that offer it. getFromValue rounds any stored seconds up to the nearest constant. The list
 * helpers filter by the model from CameraFirmVersion in declaration order, so labels from
 * getStringList, constants from getEnableList and the index from getListIndex line up.
 * NO_POWER_OFF covers the off case on every model.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public enum AppOffDelay {

    /**
     * The first four constants are listed for one group of three models and the next eight for a
     * group of two. NO_POWER_OFF is enabled for all five, so each model's list ends with the off
     * entry.
     */
    POWER_OFF_3MIN(480, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA SC2")),
    POWER_OFF_5MIN(600, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA SC2")),
    POWER_OFF_7MIN(720, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA SC2")),
    POWER_OFF_10MIN(900, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA SC2")),
    POWER_OFF_1H(3600, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_2H(7200,Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_4H(14400, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_8H(28800, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_12H(43200, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_18H(64800, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_24H(86400, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    POWER_OFF_48H(172800, Arrays.asList("RICOH THETA Z1", "RICOH THETA V")),
    NO_POWER_OFF(0xffff ,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA Z1",
                    "RICOH THETA V",
                    "RICOH THETA SC2"));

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
     * Hours come from TimeUnit.SECONDS.toHours, which truncates, so 7200 seconds shows as 2
     * followed by the hour text.
     */
    public String toString(Context context) {
        if (this == NO_POWER_OFF) {
            return context.getString(STRING_ID_OFF);
        } else {
            long hour = TimeUnit.SECONDS.toHours(value);
            return hour + context.getString(STRING_ID_HOUR);
        }
    }

    public boolean isEnable (CameraFirmVersion cameraFirmVersion) {
        return enabledDevices.contains(cameraFirmVersion.getModelName());
    }

    /**
     * Null or 0 short-circuits to NO_POWER_OFF. Otherwise the keys are sorted and the first key
     * not below the value wins, so 4000 gives POWER_OFF_2H (7200) and 70000 gives POWER_OFF_24H.
     * Anything above 172800 logs a warning and gives NO_POWER_OFF. The model is not checked, so
     * the result may fall outside that model's list.
     */
    public static AppOffDelay getFromValue (Integer value) {
        if (null == value || POWER_OFF == value || NO_POWER_OFF.value == value) {
            return NO_POWER_OFF;
        }

        Map<Integer, AppOffDelay> map = new HashMap<>();
        for (AppOffDelay enumItem : values()) {
            map.put(enumItem.value, enumItem);
        }

        List<Integer> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList);
        for (int key : keyList) {
            if (value <= key) {
                return map.get(key);
            }
        }

        Timber.w("Illegal parameter appeared. : %d", value);
        return NO_POWER_OFF;
    }

    /**
     * NO_SLEEP maps to NO_POWER_OFF; any other sleep delay needs a constant with exactly its
     * off-delay seconds, otherwise null.
     */
    public static AppOffDelay getFromSleepDelay(AppSleepDelay value) {

        if (value == AppSleepDelay.NO_SLEEP) {
            return NO_POWER_OFF;
        } else {
            for (AppOffDelay enumItem : values()) {
                if (enumItem.value == value.getOffDelay()) {
                    return enumItem;
                }
            }
            return null;
        }
    }

    /**
     * Produces the same text as toString for each enabled constant, in the order getEnableList and
     * getListIndex use.
     */
    public static List<String> getStringList(Context context, CameraFirmVersion cameraFirmVersion) {
        List<String> stringList = new ArrayList<>();
        for (AppOffDelay enumItem: values()) {
            if (enumItem.isEnable(cameraFirmVersion)) {
                if (NO_POWER_OFF == enumItem) {
                    stringList.add(context.getString(STRING_ID_OFF));
                } else {
                    long hour = TimeUnit.SECONDS.toHours(enumItem.value);
                    String hourStr = hour + context.getString(STRING_ID_HOUR);
                    stringList.add(hourStr);
                }

            }
        }
        return stringList;
    }

    public static List<AppOffDelay> getEnableList(
            Context context, CameraFirmVersion cameraFirmVersion) {

        List<AppOffDelay> enableList = new ArrayList<>();
        for (AppOffDelay offDelay : AppOffDelay.values()) {
            if (offDelay.isEnable(cameraFirmVersion)) {
                enableList.add(offDelay);
            }
        }

        return enableList;
    }

    /**
     * Returns the position of offDelay among the model's enabled constants, or 0 when it is not
     * enabled, which cannot be told apart from the first entry.
     */
    public static int getListIndex(
            AppOffDelay offDelay, CameraFirmVersion cameraFirmVersion
    ) {
        List<AppOffDelay> offDelayList = new ArrayList<>();

        for (AppOffDelay enumItem : AppOffDelay.values()) {
            if (enumItem.isEnable(cameraFirmVersion)) {
                offDelayList.add(enumItem);
            }
        }

        int index = 0;
        for (int i = 0; i < offDelayList.size(); i++) {
            if (offDelayList.get(i) == offDelay) {
                index = i;
            }
        }

        return index;
    }
}
