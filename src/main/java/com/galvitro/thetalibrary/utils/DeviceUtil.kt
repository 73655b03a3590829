/*
 * Reports a Samsung device when either the build brand or the manufacturer, lowercased with the
 * English locale, equals "samsung"; null fields never match.
 */
package com.galvitro.thetalibrary.utils

import android.os.Build
import java.util.Locale

object DeviceUtil {

    fun isGalaxyDevice(): Boolean {
        if (Build.BRAND?.lowercase(Locale.ENGLISH) == BRAND_SAMSUNG) {
            return true
        }
        if (Build.MANUFACTURER?.lowercase(Locale.ENGLISH) == MANUFACTURER_SAMSUNG) {
            return true
        }
        return false
    }

    private const val BRAND_SAMSUNG = "samsung"
    private const val MANUFACTURER_SAMSUNG = "samsung"
}
