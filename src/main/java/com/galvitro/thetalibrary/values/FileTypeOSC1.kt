/*
 * Holds the full and thumb string values as two enum entries.
 */
package com.galvitro.thetalibrary.values

enum class FileTypeOSC1(val value: String) {
    FULL("full"),
    THUMB("thumb")
}
