/*
 * Maps shutter-volume settings between integer values and localized labels, using one of two
 * scales chosen by ThetaObject.canUseShutterVolumeMax100(): 100/66/33/0 or 86/58/15/0. getEntries
 * and getEntryValues both filter through isNeedAddList, so their arrays line up index for index,
 * with four entries each.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * Each level has a constant on each scale that shares its label, so MAX_100 and MAX_86 show the
 * same text.
 */
enum class ShutterVolume(val value: Int, val stringId: Int) {
    SHUTTER_VOLUME_MAX_100(100, R.string.preference_shutter_volume_max),
    SHUTTER_VOLUME_MAX_86(86, R.string.preference_shutter_volume_max),
    SHUTTER_VOLUME_MID_66(66, R.string.preference_shutter_volume_mid),
    SHUTTER_VOLUME_MID_58(58, R.string.preference_shutter_volume_mid),
    SHUTTER_VOLUME_MIN_33(33, R.string.preference_shutter_volume_min),
    SHUTTER_VOLUME_MIN_15(15, R.string.preference_shutter_volume_min),
    SHUTTER_VOLUME_OFF(0, R.string.text_off),
    ;

    companion object {
        /**
         * On the max-100 scale, value must match exactly or the result falls back to MID_66, so 50
         * or null gives MID_66. On the other scale, value is bucketed by range, so 80 gives MAX_86
         * and 40 gives MID_58. Null, negatives and values over 100 reach the else branch and give
         * MAX_86.
         */
        fun getFromValue(value: Int?): ShutterVolume =
            /* シャッター音量調整値の最大値が100 */
            if (ThetaObject.canUseShutterVolumeMax100()) {
                ShutterVolume.values().find {
                    it.value == value
                } ?: SHUTTER_VOLUME_MID_66
            }
            else {
                when (value) {
                    in 73..100 -> SHUTTER_VOLUME_MAX_86
                    in 30..72 -> SHUTTER_VOLUME_MID_58
                    in 1..29 -> SHUTTER_VOLUME_MIN_15
                    0 -> SHUTTER_VOLUME_OFF
                    else -> SHUTTER_VOLUME_MAX_86  // エラー回避用
                }
            }

        /**
         * Labels follow enum order, so the list runs max, mid, min, off.
         */
        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            ShutterVolume.values().forEach {
                if (isNeedAddList(it)) {
                    list.add(context.getString(it.stringId))
                }
            }
            return list.toTypedArray()
        }

        /**
         * Emits each kept value as a decimal string, so on the max-100 scale the result is "100",
         * "66", "33", "0".
         */
        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            ShutterVolume.values().forEach {
                if (isNeedAddList(it)) {
                    list.add(it.value.toString())
                }
            }
            return list.toTypedArray()
        }

        /**
         * SHUTTER_VOLUME_OFF is kept on both scales; every other constant is kept on only one.
         */
        private fun isNeedAddList(shutterVolume: ShutterVolume): Boolean {
            if (ThetaObject.canUseShutterVolumeMax100()) {
                return when (shutterVolume) {
                    SHUTTER_VOLUME_MAX_100, SHUTTER_VOLUME_MID_66, SHUTTER_VOLUME_MIN_33, SHUTTER_VOLUME_OFF -> true
                    else -> false
                }
            }
            else {
                return when (shutterVolume) {
                    SHUTTER_VOLUME_MAX_86, SHUTTER_VOLUME_MID_58, SHUTTER_VOLUME_MIN_15, SHUTTER_VOLUME_OFF -> true
                    else -> false
                }
            }
        }
    }
}
