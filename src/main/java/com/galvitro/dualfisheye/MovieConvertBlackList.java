/*
 * Decides whether a movie of a given width can be converted on the current device, using the
 * Android API level and a per-model table of blocked resolution classes.
 */
package com.galvitro.dualfisheye;

import android.os.Build;

import java.util.HashMap;

public class MovieConvertBlackList {
    /**
     * Each resolution class is a separate bit, so the masks below combine classes with OR and are
     * tested with AND.
     */
    public static final byte DUALFISH_1K = 1;
    public static final byte DUALFISH_2K = 2;
    public static final byte DUALFISH_4K = 4;
    public static final byte DUALFISH_6K = 8;

    public static final byte NG_6K = DUALFISH_6K;
    public static final byte NG_UPPER_4K = DUALFISH_4K | DUALFISH_6K;
    public static final byte NG_UPPER_2K = DUALFISH_2K | DUALFISH_4K | DUALFISH_6K;

    public static final byte UNAVAILABLE = DUALFISH_1K | DUALFISH_2K | DUALFISH_4K | DUALFISH_6K;

    /**
     * Maps Build.MODEL to the mask of classes that model cannot convert; a model not listed is
     * blocked only by the API checks.
     */
    private static HashMap<String, Byte> blackList = new HashMap<String, Byte>() {{
        put("SC-04E", UNAVAILABLE);
        put("HUAWEI G6-L22", NG_UPPER_2K);
        put("305SH", NG_UPPER_2K);
    }};

    /**
     * Width 0 is always unavailable. Example: width 3840 maps to DUALFISH_4K (4), and on model
     * 305SH the mask is 14, so 4 & 14 is 4 and the result is true.
     */
    public static boolean isUnavailable(int width) {
        if (width == 0) {
            return true;
        }

        byte dualFishSize = getSizeFromPixel(width);
        if (dualFishSize > DUALFISH_2K && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        return blackList.containsKey(Build.MODEL)
            && (dualFishSize & blackList.get(Build.MODEL)) > 0;
    }

    /**
     * The thresholds are strict: width 1920 is still 2K, while 1921 becomes 4K.
     */
    private static byte getSizeFromPixel(int pixel) {
        if (pixel > 4096) {
            return DUALFISH_6K;
        } else if (pixel > 1920) {
            return DUALFISH_4K;
        } else if (pixel > 1280) {
            return DUALFISH_2K;
        } else {
            return DUALFISH_1K;
        }
    }
}
