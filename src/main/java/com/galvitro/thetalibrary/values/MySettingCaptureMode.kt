/*
 * Maps saved-setting capture modes to text values and one-byte codes, with lookups that return
 * null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class MySettingCaptureMode constructor(val value: String, val ble: Byte) {
    IMAGE("image", 0x01),
    VIDEO("video", 0x02),
    ;

    companion object {
        fun getFromValue(value: String?): MySettingCaptureMode? {
            val modes: Array<MySettingCaptureMode> = values()
            for(mode in modes) {
                if(mode.value == value) {
                    return mode
                }

                // Preset capture is treated as an image setting
                if (CaptureMode.getFromValue(value) === CaptureMode.PRESET) {
                    return IMAGE
                }
            }
            return null
        }

        fun getFromBle(ble: Byte): MySettingCaptureMode? {
            return values().find { mode -> mode.ble == ble }
        }
    }
}
