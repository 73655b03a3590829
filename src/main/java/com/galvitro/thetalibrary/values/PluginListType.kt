/*
 * Maps an integer to a plugin list mode, using LIST as the fallback.
 */
package com.galvitro.thetalibrary.values

enum class PluginListType(val value: Int) {
    LIST(0), ADD(1), SORT(2);

    companion object {
        fun getFromValue(value: Int): PluginListType {
            // Any integer other than 1 or 2 gives LIST, e.g. 5 gives LIST.
            return if (value == ADD.value) ADD else if (value == SORT.value) SORT else LIST
        }
    }
}
