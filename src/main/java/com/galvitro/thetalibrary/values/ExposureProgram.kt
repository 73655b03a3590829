/*
 * Maps each exposure program between several keys: its list index, a numeric value, a ble byte,
 * string and drawable resources, and a short label. Companion lookups turn any of these keys back
 * into an entry and return null when nothing matches. getDisplays and getEntries filter the
 * entries through ThetaObject capability checks, so their results depend on the state ThetaObject
 * holds when they are called.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * index runs 0 to 5 in declaration order, so it equals the ordinal; value and ble hold the same
 * number for every entry, e.g. ISO_PRIORITY is 9 and 0x09.
 */
enum class ExposureProgram(
        val index: Int,
        val value: Int,
        @StringRes val stringId: Int,
        @DrawableRes val drawableId: Int,
        val ble: Byte,
        val short: String) {
    NORMAL_PROGRAM(0, 2, R.string.text_exposure_program_normal, R.drawable.selector_btn_mode_auto, 0x02, "Auto"),
    APERTURE_PRIORITY(1, 3, R.string.text_exposure_program_aperture, R.drawable.selector_btn_mode_priority, 0x03, "Av"),
    SHUTTER_PRIORITY(2, 4, R.string.text_exposure_program_shutter, R.drawable.selector_btn_mode_shutter, 0x04, "Tv"),
    ISO_PRIORITY(3, 9, R.string.text_exposure_program_iso, R.drawable.selector_btn_mode_iso, 0x09, "ISO"),
    MANUAL(4, 1, R.string.text_manual, R.drawable.selector_btn_mode_manual, 0x01, "M"),
    MY_SETTING(5, 0, R.string.text_exposure_program_my_setting, R.drawable.selector_btn_mode_my_auto, 0x00, "");

    companion object {
        fun getDefaultValue(): ExposureProgram {
            return NORMAL_PROGRAM
        }

        /**
         * Linear scan over the entries, e.g. getFromIndex(4) returns MANUAL, and any index outside
         * 0..5 returns null.
         */
        fun getFromIndex(index: Int): ExposureProgram? {
            for (exposureProgram in values()) {
                if (exposureProgram.index == index) return exposureProgram
            }
            return null
        }

        /**
         * A null argument returns null, since no entry's Int value equals null; getFromValue(9)
         * returns ISO_PRIORITY.
         */
        fun getFromValue(value: Int?): ExposureProgram? {
            for (exposureProgram in values()) {
                if (exposureProgram.value == value) return exposureProgram
            }
            return null
        }

        fun getFromBle(ble: Byte): ExposureProgram? {
            for (exposureProgram in values()) {
                if (exposureProgram.ble == ble) return exposureProgram
            }
            return null
        }

        /**
         * Compares model with the text of each stringId resolved through context, so a match
         * depends on the context's current locale. It reverses getDisplays when both use the same
         * context.
         */
        fun getFromString(context: Context, model: String): ExposureProgram? {
            for (exposureProgram in values()) {
                if (context.getString(exposureProgram.stringId) == model) return exposureProgram
            }
            return null
        }

        /**
         * Display names of the exposure programs available on the connected camera.
         * MY_SETTING is only listed when [hasMySetting] is true.
         */
        fun getDisplays(
                context: Context,
                hasMySetting: Boolean = false
        ): List<String> {

            val list = mutableListOf<String>()
            for (exposureProgram in values()) {
                // APERTURE_PRIORITY, MY_SETTING and MANUAL are each added only when ThetaObject
                // reports support; NORMAL_PROGRAM, SHUTTER_PRIORITY and ISO_PRIORITY are always
                // added, and the list keeps declaration order.
                when {
                    exposureProgram === APERTURE_PRIORITY -> {
                        if (ThetaObject.canUseAperture()) {
                            list.add(context.getString(exposureProgram.stringId))
                        }
                    }
                    exposureProgram === MY_SETTING -> {
                        // MY_SETTING needs both the ThetaObject check and the caller's flag, so
                        // with the default false it is never listed.
                        if (ThetaObject.canUseMySettingChanged() && hasMySetting) {
                            list.add(context.getString(exposureProgram.stringId))
                        }
                    }
                    exposureProgram === MANUAL -> {
                        if (ThetaObject.canUseManual()) {
                            list.add(context.getString(exposureProgram.stringId))
                        }
                    }
                    else -> {
                        list.add(context.getString(exposureProgram.stringId))
                    }
                }
            }
            return list
        }

        /**
         * Exposure programs available on the connected camera.
         */
        fun getEntries(): List<ExposureProgram> {
            // Uses the same gating as getDisplays, except that MY_SETTING depends only on
            // ThetaObject.canUseMySettingChanged(). With hasMySetting false, the two lists can
            // differ in length, and positions in one may not line up with the other.
            val list = mutableListOf<ExposureProgram>()
            for (exposureProgram in values()) {
                when {
                    exposureProgram === APERTURE_PRIORITY -> {
                        if (ThetaObject.canUseAperture()) {
                            list.add(exposureProgram)
                        }
                    }
                    exposureProgram === MY_SETTING -> {
                        if (ThetaObject.canUseMySettingChanged()) {
                            list.add(exposureProgram)
                        }
                    }
                    exposureProgram === MANUAL -> {
                        if (ThetaObject.canUseManual()) {
                            list.add(exposureProgram)
                        }
                    }
                    else -> {
                        list.add(exposureProgram)
                    }
                }
            }
            return list
        }
    }
}
