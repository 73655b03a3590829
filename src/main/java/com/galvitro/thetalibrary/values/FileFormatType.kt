/*
 * Pairs each file format with a value string used for matching and a display label.
 */
package com.galvitro.thetalibrary.values

enum class FileFormatType(val value: String, val display: String) {
    IMAGE("jpeg", "JPEG"),
    RAW("raw+", "RAW(DNG) + JPEG"),
    AE_BRACKET_RAW("raw+", "RAW(DNG)"),
    VIDEO("mp4", "");

    companion object {
        /**
         * RAW and AE_BRACKET_RAW share "raw+", so that value returns RAW, the first declared; null
         * returns null.
         */
        fun getFromValue(value: String?): FileFormatType? {
            for (fileFormatType in values()) {
                if (fileFormatType.value == value) return fileFormatType
            }
            return null

        }
    }
}
