/*
 * Reasons a download can fail, with no string or byte encoding attached.
 */
package com.galvitro.thetalibrary.values

enum class DownloadErrors {
    DEVICE_BUSY,
    FAIL_SAVE,
    FAIL_PLAY,
    DISCONNECTED,
    STORE_FULL
}
