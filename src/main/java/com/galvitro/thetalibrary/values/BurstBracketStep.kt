/*
 * Links each burst bracket step in EV to a BLE byte that counts the steps from zero. For example,
 * 1.0f maps to 0x03.
 */
package com.galvitro.thetalibrary.values

enum class BurstBracketStep(val value: Float, val ble: Byte) {

  BRACKET_STEP_0_0(0.0f, 0x00),

  BRACKET_STEP_0_3(0.3f, 0x01),

  BRACKET_STEP_0_7(0.7f, 0x02),

  BRACKET_STEP_1_0(1.0f, 0x03),

  BRACKET_STEP_1_3(1.3f, 0x04),

  BRACKET_STEP_1_7(1.7f, 0x05),

  BRACKET_STEP_2_0(2.0f, 0x06),

  BRACKET_STEP_2_3(2.3f, 0x07),

  BRACKET_STEP_2_7(2.7f, 0x08),

  BRACKET_STEP_3_0(3.0f, 0x09);

  companion object {

    val default: BurstBracketStep
      get() = BRACKET_STEP_1_0

    /**
     * Uses exact Float equality, so the input must equal the stored float exactly.
     */
    fun getFromValue(value: Float?): BurstBracketStep? {
      return values().firstOrNull { it.value == value }
    }

    fun getFromBle(ble: Byte): BurstBracketStep? {
      return values().firstOrNull { it.ble == ble }
    }

    /**
     * Float.toString gives labels such as "0.0", "0.3" and "3.0", in declaration order.
     */
    fun getDisplays(): List<String> = values().map { it.value.toString() }
  }
}
