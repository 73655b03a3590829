/*
 * Supplies the single navigation action from the camera album to camera settings, writing title
 * and isTransferSetting into a new Bundle on each read, under the same keys the settings screen's
 * matching action uses.
 */
package com.galvitro.ui.main.camera

import android.os.Bundle

import androidx.navigation.NavDirections

import com.galvitro.R

class CameraAlbumFragmentDirections private constructor() {
  private data class ActionNavCameraAlbumToSettingCameraFragment(
    val title: String,
    val isTransferSetting: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_nav_cameraAlbum_to_settingCameraFragment

    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("isTransferSetting", this.isTransferSetting)
        return result
    }
  }

  /**
   * The only way to get this action, since its class is private.
   */
  companion object {
    fun actionNavCameraAlbumToSettingCameraFragment(title: String,
        isTransferSetting: Boolean): NavDirections =
        ActionNavCameraAlbumToSettingCameraFragment(title, isTransferSetting)
  }
}
