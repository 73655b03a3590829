/*
 * Holds the BLE link state as either disconnected or connected.
 */
package com.galvitro.thetalibrary.values

enum class ConnectBleStatus {
    DISCONNECTED,
    CONNECTED
}
