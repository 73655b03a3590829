/*
 * Maps the camera's sleep delay in seconds to fixed choices and formats them as minute labels.
 * getFromValue rounds a raw delay up to a choice, and getOffDelay derives a longer delay from that
 * choice. toString and getStringList build the same text, the list in declaration order.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public enum AppSleepDelay {
    SLEEP_3MIN(180),
    SLEEP_5MIN(300),
    SLEEP_7MIN(420),
    SLEEP_10MIN(600),
    NO_SLEEP(65535);

    private int sleepDelay;

    private static final int STRING_ID_MINUTES = R.string.timelapse_interval_minutes_unit;
    private static final int STRING_ID_OFF = R.string.text_choice_off;

    public static final AppSleepDelay DEFAULT = AppSleepDelay.SLEEP_3MIN;

    /**
     * Added to every choice except NO_SLEEP to form the off delay.
     */
    private final static int DELAY_5MIN = 300;

    AppSleepDelay(int sleepDelay) {
        this.sleepDelay = sleepDelay;
    }

    /**
     * 0 and 65535 both mean NO_SLEEP. Other values round up through the sorted keys 180, 300, 420,
     * 600, 65535: 200 gives SLEEP_5MIN, 700 gives NO_SLEEP and a negative value gives SLEEP_3MIN.
     * Anything above 65535 logs a warning and returns NO_SLEEP.
     */
    public static AppSleepDelay getFromValue(int sleepDelay) {
        if (sleepDelay == 0 || sleepDelay == AppSleepDelay.NO_SLEEP.sleepDelay) {
            return AppSleepDelay.NO_SLEEP;
        }
        Map<Integer, AppSleepDelay> map = new HashMap<>();
        for (AppSleepDelay appSleepDelay : values()) {
            map.put(appSleepDelay.sleepDelay, appSleepDelay);
        }

        List<Integer> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList);
        for (Integer i : keyList) {
            if (sleepDelay <= i) {
                return map.get(i);
            }
        }
        Timber.w("Illegal parameter appeared. : %d", sleepDelay);
        return AppSleepDelay.NO_SLEEP;
    }

    public int getSleepDelay() {
        return this.sleepDelay;
    }

    /**
     * SLEEP_3MIN yields 180 + 300 = 480; NO_SLEEP returns its own value unchanged.
     */
    public int getOffDelay() {
        if (AppSleepDelay.NO_SLEEP.sleepDelay == sleepDelay) {
            return sleepDelay;
        } else {
            return sleepDelay + DELAY_5MIN;
        }
    }

    /**
     * Seconds are converted to whole minutes and joined with the unit text, e.g. 420 gives "7"
     * followed by the unit string.
     */
    public String toString(Context context) {
        switch (this) {
            case NO_SLEEP:
                return context.getString(STRING_ID_OFF);
            default:
                return String.valueOf(
                        TimeUnit.SECONDS.toMinutes(sleepDelay)) +
                        context.getString(STRING_ID_MINUTES);
        }
    }

    /**
     * Produces the same text as toString for each constant, in values() order, so index i matches
     * values()[i].
     */
    public static List<String> getStringList(Context context) {
        List<String> list = new ArrayList<>();

        for (AppSleepDelay appSleepDelay : values()) {
            switch (appSleepDelay) {
                case NO_SLEEP:
                    list.add(context.getString(STRING_ID_OFF));
                    break;
                default:
                    list.add(String.valueOf(
                            TimeUnit.SECONDS.toMinutes(appSleepDelay.getSleepDelay())) +
                            context.getString(STRING_ID_MINUTES)
                    );
                    break;
            }
        }
        return list;
    }
}
