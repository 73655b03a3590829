/*
 * Offers one factory for each navigation action leaving the camera settings screen. Most actions
 * carry no arguments and wrap only an action id in ActionOnlyNavDirections. The web-page action
 * instead returns a private NavDirections that puts url and title into its bundle.
 */
package com.galvitro.ui.settings

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

/**
 * The private constructor leaves the companion factories as the only way to get these actions.
 */
class SettingCameraFragmentDirections private constructor() {
    private data class ActionSettingsCameraFragmentToWebFragment(val url: String, val title: String):
        NavDirections {
        override val actionId = R.id.action_settingsCameraFragment_to_webFragment
        /**
         * Each read builds a new Bundle from the stored url and title, under the keys "url" and
         * "title" that the destination reads back.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("url", this@ActionSettingsCameraFragmentToWebFragment.url)
                putString("title", this@ActionSettingsCameraFragmentToWebFragment.title)
            }
    }

    companion object {
        /**
         * Each argument-free factory builds a new ActionOnlyNavDirections on every call, and its
         * arguments bundle is empty.
         */
        fun actionSettingsCameraFragmentToCameraWlanPasswordFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_cameraWlanPasswordFragment)

        fun actionSettingsCameraFragmentToCameraBluetoothFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_cameraBluetoothFragment)

        fun actionSettingsCameraFragmentToCameraClientModeFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_cameraClientModeFragment)

        fun actionSettingsCameraFragmentToLicenseFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_licenseFragment)

        fun actionSettingsCameraFragmentToCameraVersionFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_cameraVersionFragment)

        /**
         * Returns the action that carries arguments, hiding its private class type behind
         * NavDirections.
         */
        fun actionSettingsCameraFragmentToWebFragment(url: String, title: String): NavDirections =
            ActionSettingsCameraFragmentToWebFragment(url, title)

        fun actionSettingsCameraFragmentToPluginListFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_pluginListFragment)

        fun actionSettingsCameraFragmentToPluginFragment():
            NavDirections = ActionOnlyNavDirections(R.id.action_settingsCameraFragment_to_pluginFragment)
    }
}
