/*
 * Builds the navigation actions that leave the settings screen, each a NavDirections that pairs an
 * R.id action with the arguments its destination receives. Destinations without arguments use
 * ActionOnlyNavDirections, while the two that take arguments use private data classes that write
 * their fields into a Bundle under fixed string keys. Callers get instances only through the
 * companion factories, since the outer constructor and both argument classes are private.
 */
package com.galvitro.ui.main

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.galvitro.R

class SettingsAppFragmentDirections private constructor() {
  private data class ActionNavSettingsToSettingsCameraFragment(
    val title: String,
    val isTransferSetting: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_nav_settings_to_settingsCameraFragment

    /**
     * Built anew on each access, so a caller that changes the returned Bundle leaves this object
     * unchanged.
     */
    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("title", this.title)
        result.putBoolean("isTransferSetting", this.isTransferSetting)
        return result
    }
  }

  private data class ActionNavSettingsToWebFragment(
    val url: String,
    val title: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_nav_settings_to_webFragment

    override val arguments: Bundle get() {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("title", this.title)
        return result
    }
  }

  companion object {
    /**
     * No arguments are passed, so the action id alone is enough.
     */
    fun actionNavSettingsToNewsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_settings_to_newsFragment)

    fun actionNavSettingsToSettingsCameraFragment(title: String, isTransferSetting: Boolean):
        NavDirections = ActionNavSettingsToSettingsCameraFragment(title, isTransferSetting)

    fun actionNavSettingsToWebFragment(url: String, title: String): NavDirections =
        ActionNavSettingsToWebFragment(url, title)

    fun actionNavSettingsToAppVersionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_settings_to_appVersionFragment)

    fun actionSettingsAppFragmentToSharingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsAppFragment_to_sharingFragment)

    fun actionSettingsAppFragmentToFirmwareInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsAppFragment_to_firmwareInfoFragment)
  }
}
