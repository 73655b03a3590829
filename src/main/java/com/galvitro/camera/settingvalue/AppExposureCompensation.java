/*
 * Maps each exposure compensation step from -2.0 to +2.0 to an integer id and a display string
 * resource, and converts back from either an id or a raw compensation value. Ids run 0 to 12 in
 * declaration order. A position in the list from getNameStringResourceIdList is therefore also the
 * id that get accepts.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppExposureCompensation {

    EXPOSURE_2000(0, -2.0, R.string.exposure_2000),
    EXPOSURE_1700(1, -1.7, R.string.exposure_1700),
    EXPOSURE_1300(2, -1.3, R.string.exposure_1300),
    EXPOSURE_1000(3, -1.0, R.string.exposure_1000),
    EXPOSURE_700(4, -0.7, R.string.exposure_700),
    EXPOSURE_300(5, -0.3, R.string.exposure_300),
    EXPOSURE0(6, 0.0, R.string.exposure0),
    EXPOSURE300(7, 0.3, R.string.exposure300),
    EXPOSURE700(8, 0.7, R.string.exposure700),
    EXPOSURE1000(9, 1.0, R.string.exposure1000),
    EXPOSURE1300(10, 1.3, R.string.exposure1300),
    EXPOSURE1700(11, 1.7, R.string.exposure1700),
    EXPOSURE2000(12, 2.0, R.string.exposure2000);

    /**
     * Returned by getFromValue when no value is given, meaning no compensation.
     */
    public static final AppExposureCompensation DEFAULT_EXPOSURE = EXPOSURE0;

    private int id;
    private double value;
    private int nameStringResourceId;

    AppExposureCompensation(int id, double value, int nameStringResourceId) {
        this.id = id;
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Searches the constants one by one for the id; any id outside 0 to 12 yields null, so callers
     * must handle a missing match.
     */
    public static AppExposureCompensation get(int id) {
        AppExposureCompensation[] values = AppExposureCompensation.values();
        for (AppExposureCompensation exposureCompensation : values) {
            if (id == exposureCompensation.id) {
                return exposureCompensation;
            }
        }
        return null;
    }

    /**
     * A null input gives the 0.0 default, but a non-null value must exactly equal a declared step
     * once unboxed: 0.3 returns EXPOSURE300, while 0.33 or 0.5 return null.
     */
    public static AppExposureCompensation getFromValue(Double exposureCompensationValue) {
        if (exposureCompensationValue == null) {
            return DEFAULT_EXPOSURE;
        }

        AppExposureCompensation[] values = AppExposureCompensation.values();
        for (AppExposureCompensation exposureCompensation : values) {
            if (exposureCompensationValue == exposureCompensation.value) {
                return exposureCompensation;
            }
        }
        return null;
    }

    /**
     * 表示用文字列IDのリストを取得します。
     * @return 文字列IDリスト
     */
    public static List<Integer> getNameStringResourceIdList() {
        // Built in declaration order, so index 0 holds the -2.0 label and index 12 the +2.0 label.
        List<Integer> result = new ArrayList<>();
        for (AppExposureCompensation appExposureCompensation : AppExposureCompensation.values()) {
            result.add(appExposureCompensation.nameStringResourceId);
        }
        return result;
    }

    public int getId() {
        return this.id;
    }

    public double getValue() {
        return this.value;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }
}
