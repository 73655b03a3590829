/*
 * Builds the navigation request that leads from the main screen to the camera settings screen,
 * carrying a title and a transfer flag; callers get it only through the companion factory.
 */
package com.galvitro.ui.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galvitro.R

class MainFragmentDirections private constructor() {
  private data class ActionNavMainFragmentToSettingCameraFragment(
    val title: String,
    val isTransferSetting: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_nav_mainFragment_to_settingCameraFragment

    /**
     * A new Bundle is built on each read, so each caller gets its own copy of the two arguments.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("isTransferSetting", this.isTransferSetting)
        return result
      }
  }

  companion object {
    /**
     * The private data class is returned as NavDirections.
     */
    fun actionNavMainFragmentToSettingCameraFragment(title: String, isTransferSetting: Boolean):
        NavDirections =
        ActionNavMainFragmentToSettingCameraFragment(title, isTransferSetting)
  }
}
