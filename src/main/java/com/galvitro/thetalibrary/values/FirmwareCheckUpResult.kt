/*
 * Plain constants listing the possible outcomes of a firmware check, with no attached data.
 */
package com.galvitro.thetalibrary.values

enum class FirmwareCheckUpResult {
    LATEST,
    UPLOAD,
    DIFFERENT_FIRM,
    CANNOT,
    DISCONNECT,
    DIFFERENT_MODEL,
    UNSUPPORTED_MODEL,
    BATTERY_LOW,
    INSUFFICIENT_CAPACITY,
    CONNECT_BLUETOOTH_ONLY
}
