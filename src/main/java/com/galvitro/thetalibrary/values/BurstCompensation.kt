/*
 * Links burst exposure compensation from -5.0 to +5.0 to BLE bytes, in steps of 0.3, 0.7 and 1.0
 * per whole stop. The byte is a signed count of steps from 0.0, so -0.3 is 0xFF (-1) and +5.0 is
 * 0x0F (15). Lookups go from float or byte back to a constant, and getDisplayString formats the
 * value for display.
 */
package com.galvitro.thetalibrary.values

enum class BurstCompensation(val value: Float, val ble: Byte) {

  /**
   * 0xF1 is the Int 241, which is outside Byte's range; toByte() wraps it to -15, fifteen steps
   * below zero.
   */
  BURST_COMPENSATION_DOWN_5_0(-5.0f, 0xF1.toByte()),

  BURST_COMPENSATION_DOWN_4_7(-4.7f, 0xF2.toByte()),

  BURST_COMPENSATION_DOWN_4_3(-4.3f, 0xF3.toByte()),

  BURST_COMPENSATION_DOWN_4_0(-4.0f, 0xF4.toByte()),

  BURST_COMPENSATION_DOWN_3_7(-3.7f, 0xF5.toByte()),

  BURST_COMPENSATION_DOWN_3_3(-3.3f, 0xF6.toByte()),

  BURST_COMPENSATION_DOWN_3_0(-3.0f, 0xF7.toByte()),

  BURST_COMPENSATION_DOWN_2_7(-2.7f, 0xF8.toByte()),

  BURST_COMPENSATION_DOWN_2_3(-2.3f, 0xF9.toByte()),

  BURST_COMPENSATION_DOWN_2_0(-2.0f, 0xFA.toByte()),

  BURST_COMPENSATION_DOWN_1_7(-1.7f, 0xFB.toByte()),

  BURST_COMPENSATION_DOWN_1_3(-1.3f, 0xFC.toByte()),

  BURST_COMPENSATION_DOWN_1_0(-1.0f, 0xFD.toByte()),

  BURST_COMPENSATION_DOWN_0_7(-0.7f, 0xFE.toByte()),

  BURST_COMPENSATION_DOWN_0_3(-0.3f, 0xFF.toByte()),

  BURST_COMPENSATION_0_0(0.0f, 0x00),

  BURST_COMPENSATION_UP_0_3(0.3f, 0x01),

  BURST_COMPENSATION_UP_0_7(0.7f, 0x02),

  BURST_COMPENSATION_UP_1_0(1.0f, 0x03),

  BURST_COMPENSATION_UP_1_3(1.3f, 0x04),

  BURST_COMPENSATION_UP_1_7(1.7f, 0x05),

  BURST_COMPENSATION_UP_2_0(2.0f, 0x06),

  BURST_COMPENSATION_UP_2_3(2.3f, 0x07),

  BURST_COMPENSATION_UP_2_7(2.7f, 0x08),

  BURST_COMPENSATION_UP_3_0(3.0f, 0x09),

  BURST_COMPENSATION_UP_3_3(3.3f, 0x0A),

  BURST_COMPENSATION_UP_3_7(3.7f, 0x0B),

  BURST_COMPENSATION_UP_4_0(4.0f, 0x0C),

  BURST_COMPENSATION_UP_4_3(4.3f, 0x0D),

  BURST_COMPENSATION_UP_4_7(4.7f, 0x0E),

  BURST_COMPENSATION_UP_5_0(5.0f, 0x0F);

  /**
   * Uses the default locale, so -0.3 shows as "-0.3", or as "-0,3" where a comma is the decimal
   * separator.
   */
  fun getDisplayString(): String = "%.1f".format(value)

  companion object {

    val default: BurstCompensation
      get() = BURST_COMPENSATION_0_0

    // Uses exact Float equality, so the input must equal the stored float, and a null input
    // returns null.
    fun getFromValue(value: Float?): BurstCompensation? {
      return values().firstOrNull { it.value == value }
    }

    fun getFromBle(ble: Byte): BurstCompensation? {
      return values().firstOrNull { it.ble == ble }
    }

    // Returns the values in declaration order, from -5.0 up to +5.0.
    fun getList() = values().toList()
  }
}
