package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

/**
 * Security
 *
 * For list of acquisition of WiFi setup
 */
enum class Security(
        /**
         * Value to be communicated to camera as it is
         */
        val value: String,

        /**
         * Resource ID of character string
         */
        val stringId: Int
) {
    /**
     * Declaration order is the order of the display list from getEntries, so reordering constants
     * reorders that list.
     */
    NONE("none", R.string.text_value_cl_none),
    WEP("WEP", R.string.text_value_cl_wep),
    WPA("WPA/WPA2 PSK", R.string.text_value_cl_wpa);

    companion object {
        /**
         * The string acquired from the camera from the range consisting of values use for display, translates to an instance of Security
         *
         * @param value Display string or value
         * @return Instance of Security
         */
        fun getFromValue(context: Context, value: String): Security? {
            // Matches either the localized label or the protocol value, so both a preference's
            // displayed entry and a camera response resolve. The first constant in declaration
            // order wins if a label of one equals the value of another.
            for (security in values()) {
                if (context.getString(security.stringId) == value || security.value == value) {
                    return security
                }
            }

            // An unknown string, or one localized in a different locale than the current
            // resources, yields null rather than a default.
            return null
        }

        /**
         * List of string for display
         *
         * @return List of string for display
         */
        fun getEntries(context: Context): Array<String> {
            // Labels are resolved through the current Context, so the list follows the device
            // language while value stays fixed.
            val entries = ArrayList<String>()
            for (security in values()) {
                entries.add(context.getString(security.stringId))
            }

            return entries.toTypedArray()
        }
    }
}
