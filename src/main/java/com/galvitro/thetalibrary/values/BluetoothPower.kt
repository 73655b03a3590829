/*
 * Pairs each Bluetooth power setting with its string value and its BLE byte; both lookups return
 * null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class BluetoothPower(val value: String, val ble: Byte) {

  ON("ON", 0x01),

  OFF("OFF", 0x00);

  companion object {

    fun getFromValue(value: String?): BluetoothPower? {
      return values().firstOrNull { it.value == value }
    }

    fun getFromBle(ble: Byte): BluetoothPower? {
      return values().firstOrNull { it.ble == ble }
    }
  }
}
