/*
 * Maps a battery state, a float battery level and a USB flag to a drawable resource id, in a white
 * or a gray variant. Both methods run the same selection: first the USB flag, then the state. The
 * charging and disconnected states look the icon up by level, charged uses the full-charge entry,
 * and any other state gives null. The two differ only in reading whiteId or grayId, so a change to
 * one path must be mirrored in the other.
 */
package com.galvitro.common.utils

import com.galvitro.R
import com.galvitro.thetalibrary.values.BatteryCharging
import com.galvitro.thetalibrary.values.BatteryDisconnect
import com.galvitro.thetalibrary.values.BatteryState

object BatteryUtil {

    /**
     * バッテリーアイコン(ホワイト)の取得
     *
     * @param batteryState BatteryState
     * @param batteryLevel バッテリー残量
     * @param batteryInsert USB接続状態
     * @return バッテリーアイコン
     */
    fun getBatteryWhite(
        batteryState: BatteryState,
        batteryLevel: Float,
        batteryInsert: Boolean
    ): Int? {
        // A false batteryInsert returns the USB icon before the state or level is looked at.
        if(!batteryInsert) return R.drawable.ic_battery_usb_white
        return when (batteryState) {
            BatteryState.CHARGING -> {
                // Takes the first enum entry, in declaration order, whose batteryLevel is at or
                // above the given level. For example, with entries at 50 and 100, a level of 60
                // picks the 100 entry. A level above every entry yields null.
                BatteryCharging.values().firstOrNull {
                    it.batteryLevel >= batteryLevel
                }?.whiteId
            }
            BatteryState.CHARGED -> {
                BatteryCharging.CHARGING_FULL.whiteId
            }
            BatteryState.DISCONNECT -> {
                BatteryDisconnect.values().firstOrNull {
                    it.batteryLevel >= batteryLevel
                }?.whiteId
            }
            else -> {
                // Any other state has no icon, so callers must handle a null id.
                null
            }
        }
    }

    /**
     * バッテリーアイコン(グレー)の取得
     *
     * @param batteryState BatteryState
     * @param batteryLevel バッテリー残量
     * @param batteryInsert USB接続状態
     * @return バッテリーアイコン
     */
    fun getBatteryGray(
        batteryState: BatteryState,
        batteryLevel: Float,
        batteryInsert: Boolean
    ): Int? {
        // Same checks as the white variant, returning the gray USB icon.
        if(!batteryInsert) return R.drawable.ic_battery_usb_gray
        return when (batteryState) {
            BatteryState.CHARGING -> {
                BatteryCharging.values().firstOrNull {
                    it.batteryLevel >= batteryLevel
                }?.grayId
            }
            BatteryState.CHARGED -> {
                BatteryCharging.CHARGING_FULL.grayId
            }
            BatteryState.DISCONNECT -> {
                BatteryDisconnect.values().firstOrNull {
                    it.batteryLevel >= batteryLevel
                }?.grayId
            }
            else -> {
                null
            }
        }
    }
}
