/*
 * Maps the thumbnail setting to its stored string ("OFF" or "ON") and to a string resource for its
 * label. It builds label and value arrays that line up index by index, following declaration
 * order.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

enum class AiAutoThumbnail(val value: String, val stringId: Int) {

    FRONT("OFF", R.string.preference_ai_auto_thumbnail_front),
    AI_AUTO("ON", R.string.preference_ai_auto_thumbnail_ai_auto),
    ;

    companion object {
        fun getDefaultValue(): AiAutoThumbnail = FRONT

        /**
         * Resolves each label through the Context, so label i here pairs with value i from
         * getEntryValues.
         */
        fun getEntries(context: Context): Array<String> {

            val entries: MutableList<String> = mutableListOf()
            values().forEach {
                entries.add(context.getString(it.stringId))
            }
            return entries.toTypedArray()
        }

        fun getEntryValues(): Array<String> {

            val entryValues: MutableList<String> = mutableListOf()
            values().forEach {
                entryValues.add(it.value)
            }
            return entryValues.toTypedArray()
        }

        /**
         * The match is exact and case-sensitive, so any other string gives null.
         */
        fun getFromValue(aiAutoThumbnail: String): AiAutoThumbnail? {
            return values().find { it.value == aiAutoThumbnail }
        }
    }
}
