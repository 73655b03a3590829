/*
 * Wraps the codes "IN" and "SD"; the lookup is case-sensitive and returns null otherwise.
 */
package com.galvitro.thetalibrary.values

enum class CurrentStatus(val value: String) {
    IN("IN"),
    SD("SD");

    companion object {
        fun getFromValue(value: String) =
            values().firstOrNull { it.value == value }
    }
}
