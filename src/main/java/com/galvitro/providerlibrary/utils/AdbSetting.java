/*
 * Maps the device's ADB-enabled setting, read through SettingsProvider, to AdbStatus short codes.
 * The plain method reports only the live setting, while the converted method combines a
 * caller-supplied tag value with the live setting into one of four codes.
 */
package com.galvitro.providerlibrary.utils;

import android.content.Context;

import com.galvitro.providerlibrary.SettingsProvider;
import com.galvitro.providerlibrary.common.values.AdbStatus;

import timber.log.Timber;

public class AdbSetting {
    /**
     * Returns ADB_VALID's value when the setting reports ADB enabled, and ADB_INVALID's value
     * otherwise.
     */
    public static short getAdbStatus(Context context) {
        if (SettingsProvider.getAdbEnabled(context)) {
            return AdbStatus.ADB_VALID.getValue();
        } else {
            return AdbStatus.ADB_INVALID.getValue();
        }
    }

    public static short getAdbStatusForConverted(Context context, int adbTagStatus) {
        short ret;

        boolean isAdbOn = SettingsProvider.getAdbEnabled(context);

        // An unexpected tag value is only logged and the method still returns a code, so callers
        // never see an error for bad input.
        if (adbTagStatus != AdbStatus.ADB_INVALID.getValue() &&
            adbTagStatus != AdbStatus.ADB_VALID.getValue()) {
            Timber.w("adbStatus Tag value is wrong : %d", adbTagStatus);
        }

        // Any tag value other than 0 is treated as valid
        if (adbTagStatus == 0) {
            // The first half of each converted name follows the tag and the second half follows
            // the live setting, so tag 0 with ADB on yields ADB_CONV_INVALID_VALID.
            if (isAdbOn) {
                ret = AdbStatus.ADB_CONV_INVALID_VALID.getValue();
            } else {
                ret = AdbStatus.ADB_CONV_INVALID_INVALID.getValue();
            }
        } else {
            if (isAdbOn) {
                ret = AdbStatus.ADB_CONV_VALID_VALID.getValue();
            } else {
                ret = AdbStatus.ADB_CONV_VALID_INVALID.getValue();
            }
        }

        return ret;
    }
}
