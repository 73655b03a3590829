/*
 * Maps the two WLAN bands, stored as the floats 2.4 and 5, to their labels and to preference
 * strings.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import com.galvitro.thetalibrary.R

enum class WlanFrequency(val value: Float, val stringId: Int) {
    FREQ_2_4(2.4f, R.string.text_frequency_low),
    FREQ_5(5f, R.string.text_frequency_high),

    ;

    companion object {

        /**
         * Uses exact float equality, and a null value matches no constant, so it returns null.
         */
        fun getFromValue(value: Float?): WlanFrequency? {
            for (i in values()) {
                if (i.value == value) return i
            }
            return null
        }

        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                list.add(context.getString(it.stringId))
            }
            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                // Produces "2.4" and "5.0", so a caller must parse these to Float before passing
                // them to getFromValue.
                list.add(it.value.toString())
            }
            return list.toTypedArray()
        }
    }
}
