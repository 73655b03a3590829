/*
 * Sets a China locale on the JVM default and on derived contexts, gated by mIsChina, which starts
 * true and has no setter in this class.
 */
package com.galvitro.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizationUtil {

    public static final String FLAVOR_CN = "cn";
    private static boolean mIsChina = true;

    public static boolean isChina() {
        return mIsChina;
    }

    public static int getLocalizedResource(int resId) {
        int localizedResId = resId;
        if (!isChina()) {
        }
        return localizedResId;
    }

    public static void setDefaultLocale() {
        if (isChina()) {
            Locale.setDefault(Locale.CHINA);
        }
    }

    public static Context createLocalizedContext(Context context) {
        Context localizedContext = context;
        if (isChina()) {
            // The configuration is copied so the caller's resources keep their locale; only the
            // returned context uses Locale.CHINA.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.CHINA);
            localizedContext = context.createConfigurationContext(config);
        }

        return localizedContext;
    }

    private LocalizationUtil() {
    }
}
