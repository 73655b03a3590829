/*
 * Chooses internal or external storage from a Boolean and supplies localized labels.
 * getEntryValues emits "false" then "true" in the same enum order as the labels from getEntries,
 * so index i of one array belongs to index i of the other.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

enum class StorageLocation(val isExternal: Boolean, val stringId: Int) {
    INTERNAL(false, R.string.text_save_to_internal),
    EXTERNAL(true, R.string.text_save_to_external),
    ;

    companion object {
        /**
         * Covers both Boolean cases, so it never returns null: true gives EXTERNAL and false gives
         * INTERNAL.
         */
        fun getFromValue(isExternal: Boolean): StorageLocation {
            if (isExternal) {
                return StorageLocation.EXTERNAL
            }
            return StorageLocation.INTERNAL
        }

        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            StorageLocation.values().forEach {
                list.add(context.getString(it.stringId))
            }
            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            StorageLocation.values().forEach {
                list.add(it.isExternal.toString())
            }
            return list.toTypedArray()
        }
    }
}
