/*
 * Copy or move transfer modes with localized labels. getEntries and getEntryValues walk the
 * constants in the same order, so "copy" pairs with the first label and "move" with the second.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

enum class Transfer(val value: String, val stringId: Int) {
    COPY("copy", R.string.preference_transfer_copy),
    MOVE("move", R.string.preference_transfer_move),
    ;

    companion object {
        /**
         * Returns null for null or unknown strings.
         */
        fun getFromValue(value: String?): Transfer? {
            return Transfer.values().find { it.value == value }
        }

        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            Transfer.values().forEach {
                list.add(context.getString(it.stringId))
            }
            return list.toTypedArray()
        }

        /**
         * Emits the raw strings rather than the labels.
         */
        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            Transfer.values().forEach {
                list.add(it.value)
            }
            return list.toTypedArray()
        }
    }
}
