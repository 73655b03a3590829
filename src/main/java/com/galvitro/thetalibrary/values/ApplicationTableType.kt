/*
 * Maps integer keys 0 and 1 to the table type names; any other key yields null.
 */
package com.galvitro.thetalibrary.values

enum class ApplicationTableType(val key : Int, val value : String) {
    BASIC(0, "basic"),
    EXTENDED(1, "extended"),
    ;

    companion object {
        fun getFromKey(key : Int): ApplicationTableType? {
            return values().find { it.key == key }
        }
    }
}
