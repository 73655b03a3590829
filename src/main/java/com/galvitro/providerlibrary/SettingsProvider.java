package com.galvitro.providerlibrary;

import android.content.Context;
import android.provider.Settings;

/**
 * The phone's system settings that the library reads.
 */
public class SettingsProvider {

    private SettingsProvider() {
    }

    /**
     * Whether USB debugging (ADB) is on.
     */
    public static boolean getAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
