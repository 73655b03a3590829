/*
 * Ties each supported f-number to its display text and a BLE byte, with lookups from any of the
 * three forms back to the entry.
 */
package com.galvitro.thetalibrary.values

enum class Aperture(val value: Float, val display: String, val ble: Byte) {

    APERTURE_2_1(2.1f, "F2.1", 0x01),
    APERTURE_3_5(3.5f, "F3.5", 0x02),
    APERTURE_5_6(5.6f, "F5.6", 0x03),
    ;

    companion object {
        fun getDefaultValue(): Aperture = APERTURE_2_1

        fun getFromValue(value: Float?): Aperture? {
            return values().find { it.value == value }
        }

        fun getFromDisplay(display: String?): Aperture? {
            return values().find { it.display == display }
        }

        /**
         * Only 0x01 to 0x03 match; 0x00 or any other byte returns null.
         */
        fun getFromBle(ble: Byte): Aperture? {
            return values().find { it.ble == ble }
        }

        /**
         * Returns a fresh mutable list in declaration order, so callers may change it without
         * affecting the enum.
         */
        fun getList(): List<Aperture> {

            val ret: MutableList<Aperture> = mutableListOf()
            values().forEach {
                ret.add(it)
            }
            return ret
        }

        /**
         * For example, 3.5f gives "F3.5"; a float not exactly equal to a listed value gives null.
         */
        fun getDisplay(aperture: Float): String? {
            return values().find { it.value == aperture }?.display
        }

        fun getDisplays(): List<String> {

            val ret: MutableList<String> = mutableListOf()
            values().forEach {
                ret.add(it.display)
            }
            return ret
        }
    }
}
