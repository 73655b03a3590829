/*
 * Lists the composite shooting time choices as strings and exposes a separate integer default.
 */
package com.galvitro.thetalibrary.values

enum class CompositeShootingTime(val value: String) {
    COMPOSITE_SHOOTING_TIME_0("0"),
    COMPOSITE_SHOOTING_TIME_10("10"),
    COMPOSITE_SHOOTING_TIME_20("20"),
    COMPOSITE_SHOOTING_TIME_30("30"),
    COMPOSITE_SHOOTING_TIME_40("40"),
    COMPOSITE_SHOOTING_TIME_50("50");

    companion object {
        private const val DEFAULT_VALUE = 600

        fun getAllValue(): List<String> {
            val targets = mutableListOf<String>()
            // The map call is used only to append to targets, so the read-only result keeps
            // declaration order: "0", "10", … "50".
            values().map { targets.add(it.value) }
            return targets.toList()
        }

        fun getDefaultValue() = DEFAULT_VALUE
    }
}
