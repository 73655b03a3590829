/*
 * Pairs each notice value string with a preference resource id and looks entries up by value.
 */
package com.galvitro.thetalibrary.values

import androidx.annotation.StringRes

import com.galvitro.thetalibrary.R

enum class FunctionNotification(val value: String, @StringRes val stringId: Int) {

    NOTICE_360TAB("theta360tab", R.string.preference_notice_360tab),
    NOTICE_SPHERE_MENU("sphereMenu", R.string.preference_notice_sphere_menu),
    NOTICE_CAMERA_SETTING_BUTTON_OSC2("cameraSettingButton", R.string.preference_notice_camera_setting_button_osc2),
    NOTICE_CAMERA_SETTING_BUTTON_OSC1("cameraSettingButton", R.string.preference_notice_camera_setting_button_osc1),
    NOTICE_FIRM_UPDATE("firmUpdate", R.string.preference_notice_firm_update);

    companion object {

        /**
         * NOTICE_CAMERA_SETTING_BUTTON_OSC2 and OSC1 share "cameraSettingButton", so that value
         * returns the OSC2 entry declared first, and the OSC1 entry cannot be reached this way;
         * null returns null.
         */
        fun getFromValue(value: String?): FunctionNotification? {
            for (notice in values()) {
                if (notice.value == value) return notice
            }
            return null
        }
    }

}
