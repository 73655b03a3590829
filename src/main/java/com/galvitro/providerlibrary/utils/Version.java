/*
 * Looks up the versionName of a fixed installed package and reshapes it into display formats.
 * Every public method goes through getVersion, which yields an empty string when the package is
 * missing.
 */
package com.galvitro.providerlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Reads version strings from the installed "com.galvitro" package and reformats them.
 */
public class Version {
    /**
     * This is the package name passed to PackageManager.getPackageInfo.
     */
    private static final String RECEPTOR = "com.galvitro";

    public static String getVersionName(Context context) {
        return getVersion(context);
    }

    /*
     * Remove the hyphen and join the minor and patch numbers
     */
    public static String getVersionNumber(Context context) {
        String version = "";

        try {
            String source = getVersion(context);

            if (!source.isEmpty()) {
                // Hyphens are dropped before splitting on literal dots, and %1d adds no padding,
                // so "2.10.1" becomes "2.101" and "1.2.3-4" becomes "1.2.34" → "1.234". Fewer than
                // three parts or a non-numeric part leaves the result empty.
                String[] versionArray = source.replace("-", "").split(Pattern.quote("."), 0);

                if (versionArray.length > 2) {
                    int major = Integer.parseInt(versionArray[0]);
                    int minor = Integer.parseInt(versionArray[1]);
                    int patch = Integer.parseInt(versionArray[2]);
                    version = String.format(Locale.ENGLISH, "%1d.%1d%1d", major, minor, patch);
                }
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
        }

        return version;
    }

    public static String getVersionFullName(Context context) {
        // When the package is missing, the version part is empty and only the fixed prefix
        // remains.
        return String.format("RICOH THETA Z1 Ver %s", getVersionName(context));
    }

    /**
     * Takes the first digit of major and patch and up to two characters of minor, and zero-pads
     * minor to two digits, so "1.2.3" gives "1.02.3". Unlike getVersionNumber, parse errors and
     * short arrays are not caught here and reach the caller.
     */
    public static String getVersionNumberForOLED(Context context) {
        String source = getVersion(context);
        if (source.isEmpty()) {
            return "";
        }
        String version = source.replace("-", "");
        String[] versionArray = version.split(Pattern.quote("."), 0);

        int major = Integer.parseInt(versionArray[0].substring(0, 1));
        int minor = 0;
        if (versionArray[1].length() >= 2) {
            minor = Integer.parseInt(versionArray[1].substring(0, 2));
        } else {
            minor = Integer.parseInt(versionArray[1].substring(0, 1));
        }
        int patch = Integer.parseInt(versionArray[2].substring(0, 1));

        version = String.format(Locale.ENGLISH, "%1d.%02d.%1d", major, minor, patch);

        return version;
    }

    /**
     * A missing package is logged and produces "".
     */
    private static String getVersion(Context context) {
        String version = "";

        try {
            PackageManager manager = context.getPackageManager();

            PackageInfo info = manager.getPackageInfo(RECEPTOR, 0);

            Timber.d("versionName : %s",info.versionName);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        return version;
    }
}
