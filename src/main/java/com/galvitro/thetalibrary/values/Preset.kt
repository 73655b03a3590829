/*
 * Describes the shooting presets, each with a text value, label, icon, byte code and one-letter
 * short form. The default preset and the byte lookup both read the current model from ThetaObject,
 * so the ROOM preset is only produced for THETA_SC2_B2B. The label and value arrays list every
 * preset in declaration order, ROOM included, while getB2CList leaves ROOM out.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.theta.ThetaModel

/**
 * FACE and ROOM share the same drawable, so the icon alone does not tell them apart.
 */
enum class Preset(val value: String, @StringRes val stringId: Int, @DrawableRes val drawableId: Int, val ble: Byte, val short: String) {
    FACE("face", R.string.preference_preset_face, R.drawable.selector_btn_modeportrait_on, 0x01, "f"),
    NIGHT_VIEW("nightView", R.string.preference_preset_night_view, R.drawable.selector_btn_modenight_on, 0x02, "n"),
    DUAL("lensbylensExposure", R.string.preference_preset_dual, R.drawable.selector_btn_modewindow_on, 0x03, "l"),
    ROOM("room", R.string.preference_preset_room, R.drawable.selector_btn_modeportrait_on, 0x04, "r");

    companion object {
        /**
         * Reads the model each time it is called, so the result follows the current model rather
         * than being fixed.
         */
        fun getDefaultValue(): Preset {
            return if (ThetaObject.getModel() == ThetaModel.THETA_SC2_B2B) ROOM else FACE
        }

        fun getFromValue(value: String?): Preset? {
            for (preset in values()) {
                if (preset.value == value) {
                    return preset
                }
            }
            return null
        }

        /**
         * Byte 0x02 gives NIGHT_VIEW and an unlisted byte gives null. Byte 0x04 gives ROOM only
         * when the model is THETA_SC2_B2B and FACE for any other model.
         */
        fun getFromBle(ble: Byte): Preset? {
            for (preset in values()) {
                if (preset.ble == ble) {
                    if (ble == ROOM.ble) {
                        return if (ThetaObject.getModel() == ThetaModel.THETA_SC2_B2B) ROOM else FACE
                    }
                    return preset
                }
            }
            return null
        }

        /**
         * Labels come out in declaration order and line up by index with getEntryValues.
         */
        fun getEntries(context: Context): Array<String> {
            val list = ArrayList<String>()
            for (preset in values()) {
                list.add(context.getString(preset.stringId))
            }
            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list = ArrayList<String>()
            for (preset in values()) {
                list.add(preset.value)
            }
            return list.toTypedArray()
        }

        /**
         * Returns FACE, NIGHT_VIEW and DUAL in that order.
         */
        fun getB2CList(): List<Preset> {
            val list = ArrayList<Preset>()
            for (preset in values()) {
                if (preset != ROOM) {
                    list.add(preset)
                }
            }
            return list
        }
    }
}
