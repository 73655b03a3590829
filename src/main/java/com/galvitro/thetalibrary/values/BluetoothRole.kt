/*
 * Names three Bluetooth roles, each carrying its string form as value.
 */
package com.galvitro.thetalibrary.values

enum class BluetoothRole(val value: String) {
  CENTRAL("Central"),
  PERIPHERAL("Peripheral"),
  CENTRAL_PERIPHERAL("Central_Peripheral")
}
