/*
 * Maps the ON and OFF setting strings to enum constants, finds a constant by its string, and lists
 * every string as an entry-value array.
 */
package com.galvitro.thetalibrary.values

enum class VisibilityReduction(val value: String) {
    ON("ON"), OFF("OFF"), ;

    companion object {

        /**
         * A linear scan compares strings exactly, so a null or unknown string returns null.
         */
        fun getFromValue(value: String?): VisibilityReduction? {
            for (i in values())
                if (i.value == value) {
                    return i
                }
            return null
        }

        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                list.add(it.value)
            }
            return list.toTypedArray()
        }

    }

}
