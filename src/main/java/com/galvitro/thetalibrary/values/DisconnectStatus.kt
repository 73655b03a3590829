/*
 * Names which links a disconnect concerns: all, Wi-Fi, BLE or none.
 */
package com.galvitro.thetalibrary.values

enum class DisconnectStatus {
    ALL, WIFI, BLE, NONE
}
