/*
 * Shows fixed, localized toast messages from the application context, with one method for each
 * situation: social app checks, login and sign-up, settings, deletion, import, transfer, playback,
 * access points, BLE, plugins, storage and battery. Each method builds a Toast from a string
 * resource and a duration, then shows it at once. Nothing is kept between calls, so the only state
 * the singleton holds is the context. Toast.makeText needs a thread with a Looper, so callers must
 * invoke these methods from the main thread or another Looper thread.
 */
package com.galvitro.di.repository

import android.content.Context
import android.widget.Toast
import com.galvitro.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton and given the application context, so no activity reference is held and a
 * toast can appear while screens change.
 */
@Singleton
class ToastRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Long duration is the rule in this class. Only showFileNotFound,
     * showFailedToLoadTheta360Video, showTransferFailed and showFailedToPlay use the short one.
     */
    fun showFacebookInvalid() {
        Toast.makeText(
            context,
            context.getString(R.string.text_facebook_app_is_invalid),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showWechatInvalid() {
        Toast.makeText(
            context,
            context.getString(R.string.text_wechat_app_is_invalid),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Shows the same text_failed_to_login resource as showFailedLogin. This method resolves the
     * string with getString, while showFailedLogin passes the resource ID.
     */
    fun showLoginError() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_login),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showSetMySetting() {
        Toast.makeText(
            context,
            context.getString(R.string.text_set_my_setting_success),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showDeleteMySetting() {
        Toast.makeText(
            context,
            context.getString(R.string.text_delete_my_setting_success),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Passing the resource ID selects the makeText overload that looks up the string itself, which
     * gives the same text as calling getString first.
     */
    fun showDeleteError() {
        Toast.makeText(
            context,
            R.string.text_error_delete_object,
            Toast.LENGTH_LONG
        ).show()
    }

    fun showRunningImport() {
        Toast.makeText(
            context,
            context.getString(R.string.text_import_running),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * One of the four short-duration toasts.
     */
    fun showFileNotFound() {
        Toast.makeText(
            context,
            R.string.text_file_not_found,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showStoreFullShooting() {
        Toast.makeText(
            context,
            R.string.text_store_full_shooting,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The raw-file and video cases have separate messages, so the caller picks the method that
     * matches the file it could not transfer.
     */
    fun showNotTransferRaw() {
        Toast.makeText(
            context,
            R.string.text_not_transfer_raw,
            Toast.LENGTH_LONG
        ).show()
    }

    fun showNotTransferVideo() {
        Toast.makeText(
            context,
            R.string.text_not_transfer_video,
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedLogin() {
        Toast.makeText(
            context,
            R.string.text_failed_to_login,
            Toast.LENGTH_LONG
        ).show()
    }

    fun showNotAppThumbnail() {
        Toast.makeText(
            context,
            R.string.text_not_app_thumbnail,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Deleting and setting an access point fail with separate messages,
     * text_fail_delete_access_point here and text_fail_set_access_point below.
     */
    fun showDeleteAccessPointError() {
        Toast.makeText(
            context,
            context.getString(R.string.text_fail_delete_access_point),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showSetAccessPointError() {
        Toast.makeText(
            context,
            context.getString(R.string.text_fail_set_access_point),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showWeiboInvalid() {
        Toast.makeText(
            context,
            context.getString(R.string.text_weibo_app_is_invalid),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedToConnect() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_connect),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showUnAvailableInternet() {
        Toast.makeText(
            context,
            context.getString(R.string.text_internet_unavailable),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedToShareSns() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_share_sns),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The text comes from text_select_panorama_photo, a resource name that differs from this
     * method's name.
     */
    fun showNotThetaImage() {
        Toast.makeText(
            context,
            context.getString(R.string.text_select_panorama_photo),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showDeviceBusy() {
        Toast.makeText(
            context,
            context.getString(R.string.text_common_fail_by_device_busy),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedToSignUp() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_sign_up),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The text comes from text_ble_role_incorrect, so the message concerns the BLE role rather
     * than the connection in general.
     */
    fun showFailedToConnectBle() {
        Toast.makeText(
            context,
            context.getString(R.string.text_ble_role_incorrect),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showRunningPluginToast() {
        Toast.makeText(
            context,
            context.getString(R.string.text_isrunning_plugin),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showBleSettingApToast() {
        Toast.makeText(
            context,
            context.getString(R.string.text_ble_setting_with_ap_mode),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showPermissionsNotAllowed() {
        Toast.makeText(
            context,
            context.getString(R.string.text_permissions_not_allowed),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showConvertSizeOver() {
        Toast.makeText(
            context,
            context.getString(R.string.text_fail_to_share_convert_size_over),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showAnimationChanged() {
        Toast.makeText(
            context,
            context.getString(R.string.text_animation_mode_change_text),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Short duration, like the transfer and playback failure toasts below.
     */
    fun showFailedToLoadTheta360Video() {
        Toast.makeText(
            context,
            context.getString(R.string.text_theta360_video_failed_to_loading),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Shows text_failed_save_image, so a transfer failure reads as a failed image save.
     */
    fun showTransferFailed() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_save_image),
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showFailedToPlay() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_play),
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showRecordingFinished() {
        Toast.makeText(
            context,
            context.getString(R.string.text_recording_finished),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedToFindService() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_find_service),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showFailedToUninstallPlugin() {
        Toast.makeText(
            context,
            context.getString(R.string.text_failed_to_uninstall_plugin),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * update_app_download_error is the only resource here without the text_ prefix.
     */
    fun showVersionError() {
        Toast.makeText(
            context,
            context.getString(R.string.update_app_download_error),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showInvalidPassword() {
        Toast.makeText(
            context,
            context.getString(R.string.text_invalid_password),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showInsufficientFreeSpace() {
        Toast.makeText(
            context,
            context.getString(R.string.text_insufficient_free_space),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The resource is referenced by its exact name, text_can_not_record_row_battery, and a rename
     * in the resources must match it.
     */
    fun showCanNotRecordLowBattery() {
        Toast.makeText(
            context,
            context.getString(R.string.text_can_not_record_row_battery),
            Toast.LENGTH_LONG
        ).show()
    }
}
