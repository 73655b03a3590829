/*
 * Links each burst capture count to a display string resource and a BLE byte that equals the
 * count, for example 7 to 0x07. getEntries and getEntryValues both follow declaration order, so
 * labels and values match by index. The lookups return null for an unknown or null input.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import com.galvitro.thetalibrary.R

enum class BurstCaptureNum(val value: Int, val stringId: Int, val ble: Byte) {

  BURST_CAPTURE_NUM_3(3, R.string.preference_burst_capture_num_3, 0x03),

  BURST_CAPTURE_NUM_5(5, R.string.preference_burst_capture_num_5, 0x05),

  BURST_CAPTURE_NUM_7(7, R.string.preference_burst_capture_num_7, 0x07),

  BURST_CAPTURE_NUM_9(9, R.string.preference_burst_capture_num_9, 0x09);

  companion object {

    val default: BurstCaptureNum
      get() = BURST_CAPTURE_NUM_5

    fun getFromValue(value: Int?): BurstCaptureNum? {
      return values().firstOrNull { it.value == value }
    }

    fun getFromBle(ble: Byte): BurstCaptureNum? {
      return values().firstOrNull { it.ble == ble }
    }

    fun getEntries(context: Context): Array<String> {
      return values().map { context.getString(it.stringId) }.toTypedArray()
    }

    /**
     * Values are the counts as strings, "3" through "9", so they need toIntOrNull before
     * getFromValue.
     */
    fun getEntryValues(): Array<String> {
      return values().map { it.value.toString() }.toTypedArray()
    }
  }
}
