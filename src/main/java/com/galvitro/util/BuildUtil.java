/*
 * Checks whether the device's manufacturer and model both exactly equal two strings held in app
 * resources.
 */
package com.galvitro.util;

import android.content.Context;
import android.os.Build;

import cn.galvitro.R;

public class BuildUtil {

    public static boolean isGalaxyS10(Context context) {
        return (Build.MANUFACTURER.equals(context.getString(R.string.samsung_manufacturer)) && Build.MODEL.equals(context.getString(R.string.galaxy_s10_model)));
    }

}
