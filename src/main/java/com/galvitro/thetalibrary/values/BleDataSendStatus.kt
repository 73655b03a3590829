/*
 * Lists three BLE data send states: IDLE, SEND and TIMEOUT.
 */
package com.galvitro.thetalibrary.values

enum class BleDataSendStatus {

  IDLE,

  SEND,

  TIMEOUT
}
