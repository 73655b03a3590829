/*
 * Lists the self-timer delays in seconds that the app offers, from 10 down to 2 plus an off value
 * of 0. It converts between those delays, their list indexes and localized labels. Indexes run 0
 * to 9 in declaration order, largest delay first and OFF last. So when getItemList includes the
 * off entry, each label's position matches the index getFromIndex takes.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public enum AppExposureDelay {

    LARGE_SEC(0, 10), NINE_SEC(1, 9), EIGHT_SEC(2, 8), SEVEN_SEC(3, 7),
    SIX_SEC(4, 6), MEDIUM_SEC(5, 5), FOUR_SEC(6, 4), THREE_SEC(7, 3),
    SMALL_SEC(8, 2), OFF(9, 0);

    public static final int MYSETTING_NOT_REFLECTION_VALUE = -1; // 固有値
    public static final AppExposureDelay DEFAULT_OFF = OFF;
    public static final AppExposureDelay DEFAULT_ON = MEDIUM_SEC;

    private int index;
    private int exposureDelay;

    AppExposureDelay(int index, int exposureDelay) {
        this.index = index;
        this.exposureDelay = exposureDelay;
    }

    /**
     * Null or 0 gives OFF; other values are rounded up to the nearest declared delay by scanning
     * the delays in ascending order. For example, 1 becomes SMALL_SEC (2 s), and any negative
     * value becomes OFF because 0 is the smallest key. A value of 11 or more exceeds every delay,
     * so it is logged as a warning and falls back to OFF.
     */
    public static AppExposureDelay getFromValue(Integer exposureDelayValue) {
        if (exposureDelayValue == null || exposureDelayValue == OFF.exposureDelay) {
            return OFF; // 未指定またはOFFの場合はOFFとする
        }

        // Keyed by delay in seconds; the declared delays are all distinct, so no entry overwrites
        // another.
        Map<Integer, AppExposureDelay> map = new HashMap<>();
        AppExposureDelay[] values = AppExposureDelay.values();
        for (AppExposureDelay exposureDelay : values) {
            map.put(exposureDelay.exposureDelay, exposureDelay);
        }

        // 該当する値がない場合は切り上げ
        List<Integer> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        for (int exposureDelay : keys) {
            if (exposureDelayValue <= exposureDelay) {
                return map.get(exposureDelay);
            }
        }
        Timber.w("Illegal parameter appeared. : %d", exposureDelayValue);
        return OFF; // 切り上げも失敗した場合はOFFとする
    }

    /**
     * Unlike most lookups here, this throws IllegalArgumentException for any index outside 0 to 9
     * instead of returning null.
     */
    public static AppExposureDelay getFromIndex(int index) {
        AppExposureDelay[] values = AppExposureDelay.values();
        for (AppExposureDelay exposureDelay : values) {
            if (exposureDelay.getIndex() == index) {
                return exposureDelay;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Labels follow declaration order, longest delay first; when isIncludeOff is false the OFF
     * label is dropped and the array has nine entries instead of ten.
     */
    public static String[] getItemList(Context context, boolean isIncludeOff) {
        List<String> result = new ArrayList<>();
        AppExposureDelay[] values = AppExposureDelay.values();
        for (AppExposureDelay exposureDelay : values) {
            if (exposureDelay.exposureDelay == AppExposureDelay.OFF.exposureDelay) {
                if (isIncludeOff) {
                    result.add(context.getString(R.string.self_timer_off));
                }
            } else {
                result.add(context.getString(R.string.self_timer_time, exposureDelay.exposureDelay));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public int getIndex() {
        return index;
    }

    public int getExposureDelay() {
        return exposureDelay;
    }

    /**
     * True for every delay except OFF, whose delay is 0.
     */
    public boolean isSelfTimerEnabled() {
        if(exposureDelay > 0) {
            return true;
        }
        return false;
    }

    public String toString(Context context) {
        if (exposureDelay == OFF.exposureDelay) {
            return context.getString(R.string.self_timer_off);
        } else {
            return context.getString(R.string.self_timer_time, exposureDelay);
        }
    }

    public String getLabel(Context context) {
        if (exposureDelay == OFF.exposureDelay) {
            return context.getString(R.string.self_timer_off);
        } else {
            return context.getString(R.string.self_timer_time, exposureDelay);
        }
    }

}
