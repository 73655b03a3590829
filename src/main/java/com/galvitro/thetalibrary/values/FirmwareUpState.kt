/*
 * Enumerates firmware update states as constants with no attached data.
 */
package com.galvitro.thetalibrary.values

enum class FirmwareUpState {
    NO_DATA,
    DOWNLOADING,
    UPLOADING,
    LATEST,
    BEFORE_DL,
    AFTER_DL,
    BEFORE_UL,
    AFTER_UL
}
