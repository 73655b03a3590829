/*
 * Lists image filters with a string value, list index, string resource and ble byte, and offers a
 * lookup by each key. getList builds the filters allowed for a shooting method and file format
 * using ThetaObject capability checks.
 */
package com.galvitro.thetalibrary.values

import androidx.annotation.StringRes

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * index follows declaration order but ble does not: DR_COMP is 0x03 and HDR is 0x02, so
 * getFromBle(0x02) returns HDR.
 */
enum class Filter(val value: String, val index: Int, @StringRes val stringId: Int, val ble: Byte) {
    OFF("off", 0, R.string.text_off, 0x00),
    NOISE_REDUCTION("Noise Reduction", 1, R.string.text_filter_noise_reduction, 0x01),
    DR_COMP("DR Comp", 2, R.string.text_filter_dr_comp, 0x03),
    HDR("hdr", 3, R.string.text_filter_hdr, 0x02),
    HH_HDR("Hh hdr", 4, R.string.text_filter_hh_hdr, 0x04);


    companion object {

        fun getDefaultValue(): Filter {
            return OFF
        }

        /**
         * Matching on value is exact and case-sensitive, e.g. "hdr" gives HDR while "HDR" gives
         * null.
         */
        fun getFromValue(value: String): Filter? {
            for (filter in Filter.values()) {
                if (filter.value == value) return filter
            }
            return null
        }

        fun getFromIndex(index: Int): Filter? {
            for (filter in Filter.values()) {
                if (filter.index == index) return filter
            }
            return null
        }

        fun getFromBle(ble: Byte): Filter? {
            for (filter in values()) {
                if (filter.ble == ble) return filter
            }
            return null
        }


        /**
         * Filters selectable for the given shooting method and file format.
         */
        fun getList(shootingMethod: ShootingMethod, fileFormatType: FileFormatType): List<Filter> {
            val list = mutableListOf<Filter>()
            // The branch depends only on the arguments, which do not change during the loop, so
            // every filter goes through the same branch; the result keeps declaration order.
            for (filter in values()) {
                // The RAW check comes first, so it overrides the shooting method; DR_COMP is added
                // here without consulting canUseDr.
                if (fileFormatType == FileFormatType.RAW && !ThetaObject.canUseFilterRaw()) {
                    // RAW without filter support: only OFF and DR Comp
                    when (filter) {
                        Filter.OFF, Filter.DR_COMP -> list.add(filter)
                        else -> {
                        }
                    }
                } else if (shootingMethod == ShootingMethod.NORMAL || shootingMethod == ShootingMethod.TIME_SHIFT) {
                    when (filter) {
                        Filter.DR_COMP -> {
                            if (ThetaObject.canUseDr()) {
                                list.add(filter)
                            }
                        }
                        Filter.HDR -> {
                            if (ThetaObject.canUseHdr()) {
                                list.add(filter)
                            }

                        }
                        Filter.HH_HDR -> {
                            if (ThetaObject.canUseHHdr()) {
                                list.add(filter)
                            }

                        }
                        else -> {
                            list.add(filter)
                        }
                    }
                } else {
                    // Any other shooting method, with a non-RAW format or RAW filter support,
                    // yields only [OFF].
                    when (filter) {
                        Filter.OFF -> list.add(filter)
                        else -> {

                        }
                    }
                }
            }
            return list
        }
    }
}
