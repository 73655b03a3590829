/*
 * Holds the keys of the shooting preferences as compile-time constants, usable in when branches
 * and annotation arguments where a resource lookup is not possible. The constant names do not
 * always follow the key text, so match keys by their values.
 */
package com.galvitro.ui.settings

/**
 * Keys of the shooting preferences in preferences_shooting, as constants: each equals the value
 * of the string resource of the same preference (R.string.preference_..._key).
 */
object PreferenceKey {
    /**
     * TIME_SHIFT holds the "available" time shift key, while TIME_SHIFT_INTERVAL below holds the
     * plain time shift key.
     */
    const val TIME_SHIFT = "preference_available_time_shift_key"
    const val TIME_SHIFT_INTERVAL = "preference_time_shift_key"
    /**
     * The preset and image variants are separate preferences with separate keys.
     */
    const val PRESET_WHITE_BALANCE_AUTO_STRENGTH = "preference_preset_white_balance_auto_strength_key"
    const val WHITE_BALANCE_AUTO_STRENGTH = "preference_image_white_balance_auto_strength_key"
    const val EXPOSURE_DELAY = "preference_image_exposure_delay_key"
    const val AI_AUTO_THUMBNAIL = "preference_ai_auto_thumbnail_key"
    const val FACE_DETECT = "preference_face_detect_key"
    const val COMPOSITE_SHOOTING_TIME = "preference_composite_shooting_time_key"
    const val COMPOSITE_SHOOTING_OUTPUT_INTERVAL = "preference_composite_shooting_output_interval_key"
    const val VISIBILITY_REDUCTION = "preference_camera_visibility_reduction_key"
    const val ISO_AUTO_HIGH_LIMIT = "preference_image_iso_auto_high_limit_key"
    const val BURST_BRACKET_STEP = "preference_burst_bracket_step_key"
    const val BURST_CAPTURE_NUM = "preference_burst_capture_num_key"
    const val BURST_ORDER = "preference_burst_bracket_order_key"
    const val BURST_ENABLE_ISO_CONTROL = "preference_burst_enable_iso_control_key"
    const val SHOOTING_METHOD = "preference_shooting_method_key"
    const val CAPTURE_INTERVAL = "preference_capture_interval_key"
    const val CAPTURE_NUMBER = "preference_capture_number_key"
    /**
     * CAMERA_1 maps to the image key and CAMERA_2 to the preset key, the same pairing as the white
     * balance keys above.
     */
    const val CAMERA_1_COLOR_TEMPERATURE = "preference_image_available_color_temperature_key"
    const val CAMERA_2_COLOR_TEMPERATURE = "preference_preset_available_color_temperature_key"
    const val IMAGE_FILE_FORMAT = "preference_image_file_format_key"
    const val IMAGE_SIZE = "preference_image_size_key"
    const val BIRATE = "preference_bitrate_key"
    /**
     * Keyed as an image preference, though the constant is named for getting My Setting.
     */
    const val GET_MY_SETTING = "preference_image_my_setting_key"
}
