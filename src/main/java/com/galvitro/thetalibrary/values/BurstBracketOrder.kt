/*
 * Links each burst bracket order to an integer value, a display string resource and a BLE byte.
 * getEntries and getEntryValues both map values() in declaration order, so label and value arrays
 * match by index. The lookups return null for an unknown or null input.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import com.galvitro.thetalibrary.R

enum class BurstBracketOrder(val value: Int, val stringId: Int, val ble: Byte) {

  BURST_BRACKET_ORDER_0(0, R.string.preference_burst_bracket_order_0, 0x00),

  BURST_BRACKET_ORDER_1(1, R.string.preference_burst_bracket_order_1, 0x01);

  companion object {

    val default: BurstBracketOrder
      get() = BURST_BRACKET_ORDER_0

    fun getFromValue(value: Int?): BurstBracketOrder? {
      return values().firstOrNull { it.value == value }
    }

    fun getFromBle(ble: Byte): BurstBracketOrder? {
      return values().firstOrNull { it.ble == ble }
    }

    fun getEntries(context: Context): Array<String> {
      return values().map { context.getString(it.stringId) }.toTypedArray()
    }

    /**
     * Values are stringified integers, for example "0" and "1", so a stored entry must go through
     * toIntOrNull before getFromValue.
     */
    fun getEntryValues(): Array<String> {
      return values().map { it.value.toString() }.toTypedArray()
    }
  }
}
