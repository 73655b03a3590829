/*
 * Lists the white balance presets. Each preset carries a setting string, a list index, a label and
 * icon resources, an EXIF code, a BLE byte and a v1 short code, and can be looked up by any one of
 * those keys. Lookups by setting string, v1 and BLE byte return null when nothing matches, while
 * index and EXIF lookups fall back to AUTO. getList builds the presets offered for a capture mode,
 * filtering UNDERWATER and COLOR_TEMPERATURE through ThetaObject capability checks.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * index runs from 0 to 11 in declaration order, and ble equals index for every constant.
 */
enum class WhiteBalance(
    val value: String,
    val index: Byte,
    val stringId: Int,
    val selectorDrawableId: Int,
    val linearDrawableId: Int,
    val exif: Short,
    val exifDrawableId: Int,
    val ble: Byte,
    val v1: Short
) {
    AUTO(
        "auto",
        0,
        R.string.preference_white_balance_auto,
        R.drawable.selector_parts_iconwb_auto,
        R.drawable.selector_parts_iconwb_auto_linear,
        0x0,
        R.drawable.ic_iconwb_auto,
        0,
        2
    ),
    DAYLIGHT(
        "daylight",
        1,
        R.string.preference_white_balance_daylight,
        R.drawable.selector_parts_iconwb_sun,
        R.drawable.selector_parts_iconwb_sun_linear,
        0x2,
        R.drawable.ic_iconwb_sun,
        1,
        4
    ),
    SHADE(
        "shade",
        2,
        R.string.preference_white_balance_shade,
        R.drawable.selector_parts_iconwb_shade,
        R.drawable.selector_parts_iconwb_shade_linear,
        0xC,
        R.drawable.ic_iconwb_shade,
        2,
        -32767
    ),
    CLOUDY_DAYLIGHT(
        "cloudy-daylight",
        3,
        R.string.preference_white_balance_cloudiness,
        R.drawable.selector_parts_iconwb_cloud,
        R.drawable.selector_parts_iconwb_cloud_linear,
        0x3,
        R.drawable.ic_iconwb_cloud,
        3,
        -32766
    ),
    INCANDESCENT(
        "incandescent",
        4,
        R.string.preference_white_balance_incandescent_lamp1,
        R.drawable.selector_parts_iconwb_incandescent_1,
        R.drawable.selector_parts_iconwb_incandescent_1_linear,
        0x4,
        R.drawable.ic_iconwb_incandescent_1,
        4,
        6
    ),
    WARM_WHITE_FLUORESCENT(
        "_warmWhiteFluorescent",
        5,
        R.string.preference_white_balance_incandescent_lamp2,
        R.drawable.selector_parts_iconwb_incandescent_2,
        R.drawable.selector_parts_iconwb_incandescent_2_linear,
        0x5,
        R.drawable.ic_iconwb_incandescent_2,
        5,
        -32736
    ),
    DAY_LIGHT_FLUORESCENT(
        "_dayLightFluorescent",
        6,
        R.string.preference_white_balance_fluorescent_lamp1,
        R.drawable.selector_parts_iconwb_fluorescent_d,
        R.drawable.selector_parts_iconwb_fluorescent_d_linear,
        0x6,
        R.drawable.ic_iconwb_fluorescent_d,
        6,
        -32765
    ),
    DAY_WHITE_FLUORESCENT(
        "_dayWhiteFluorescent",
        7,
        R.string.preference_white_balance_fluorescent_lamp2,
        R.drawable.selector_parts_iconwb_fluorescent_n,
        R.drawable.selector_parts_iconwb_fluorescent_n_linear,
        0x7,
        R.drawable.ic_iconwb_fluorescent_n,
        7,
        -32764
    ),
    FLUORESCENT(
        "fluorescent",
        8,
        R.string.preference_white_balance_fluorescent_lamp3,
        R.drawable.selector_parts_iconwb_fluorescent_w,
        R.drawable.selector_parts_iconwb_fluorescent_w_linear,
        0x8,
        R.drawable.ic_iconwb_fluorescent_w,
        8,
        -32763
    ),
    BULB_FLUORESCENT(
        "_bulbFluorescent",
        9,
        R.string.preference_white_balance_fluorescent_lamp4,
        R.drawable.selector_parts_iconwb_fluorescent_l,
        R.drawable.selector_parts_iconwb_fluorescent_l_linear,
        0x9,
        R.drawable.ic_iconwb_fluorescent_l,
        9,
        -32762
    ),
    /**
     * Reuses the auto label and the auto EXIF icon, and its v1 of 0 is shared with UNDERWATER.
     */
    COLOR_TEMPERATURE(
        "_colorTemperature",
        10,
        R.string.preference_white_balance_auto,
        R.drawable.ic_btn_mode_auto,
        R.drawable.ic_btn_mode_auto,
        0xB,
        R.drawable.ic_iconwb_auto,
        10,
        0
    ),
    UNDERWATER(
        "_underwater",
        11,
        R.string.preference_white_balance_underwater,
        R.drawable.selector_parts_iconwb_water,
        R.drawable.selector_parts_iconwb_water_linear,
        0xD,
        R.drawable.ic_iconwb_underwater,
        11,
        0
    );

    companion object {

        fun getDefaultValue(): WhiteBalance {
            return AUTO
        }

        /**
         * Matches the setting string exactly, including case; an unknown string returns null.
         */
        fun getFromValue(value: String): WhiteBalance? {
            for (i in values())
                if (i.value == value) {
                    return i
                }
            return null
        }
        /**
         * Returns the first match in declaration order, so v1 0 always yields COLOR_TEMPERATURE
         * and this overload never returns UNDERWATER.
         */
        fun getFromValue(v1: Short): WhiteBalance? {
            for (i in WhiteBalance.values())
                if (i.v1 == v1) {
                    return i
                }
            return null
        }

        /**
         * Unlike the other lookups, an unknown index gives AUTO, not null; for example, index 12
         * gives AUTO.
         */
        fun getFromIndex(index: Byte): WhiteBalance {
            values().forEach {
                if (it.index == index) {
                    return it
                }
            }
            return AUTO
        }

        fun getFromBle(ble: Byte): WhiteBalance? {
            for (i in values())
                if (i.ble == ble) {
                    return i
                }
            return null
        }

        /**
         * Unknown EXIF codes also fall back to AUTO; 0x1 matches no constant and returns AUTO.
         */
        fun getExif(exif: Short): WhiteBalance {
            values().forEach {
                if (it.exif == exif) {
                    return it
                }
            }
            return AUTO
        }

        /**
         * Walks the constants in declaration order, so the list keeps that order; every constant
         * except UNDERWATER and COLOR_TEMPERATURE is always added.
         */
        fun getList(captureMode: CaptureMode, isColorTemperature: Boolean): List<WhiteBalance> {
            val list = mutableListOf<WhiteBalance>()
            values().forEach {
                when (it) {
                    UNDERWATER -> {
                        // UNDERWATER is added only when ThetaObject.canUseUnderwater() returns
                        // true.
                        if (ThetaObject.canUseUnderwater()) {
                            list.add(it)
                        }
                    }
                    COLOR_TEMPERATURE -> {
                        // COLOR_TEMPERATURE needs both the caller's flag and a mode check. IMAGE,
                        // INTERVAL and PRESET share the image check, VIDEO uses the video check,
                        // and any other capture mode leaves it out.
                        if (isColorTemperature) {
                            when (captureMode) {
                                CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                                    if (ThetaObject.canUseColorTemperatureOnImage()) {
                                        list.add(it)
                                    }
                                }
                                CaptureMode.VIDEO -> {
                                    if (ThetaObject.canUseColorTemperatureOnVideo()) {
                                        list.add(it)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    else -> {
                        list.add(it)
                    }
                }
            }
            return list
        }
    }

}
