/*
 * Builds the navigation action from the plugin-running screen to the settings screen. It packs a
 * title and a transfer-setting flag into the action's arguments.
 */
package com.galvitro.ui.plugin

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galvitro.R

class PluginRunningFragmentDirections private constructor() {
    private data class ActionPlugRunningFragmentToSetting(val title: String, val isTransferSetting: Boolean) :
        NavDirections {
        override val actionId = R.id.action_PlugRunningFragment_to_setting
        /**
         * A new Bundle is built on each read. The keys "title" and "isTransferSetting" must match
         * the names the destination reads back.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("title", this@ActionPlugRunningFragmentToSetting.title)
                putBoolean("isTransferSetting", this@ActionPlugRunningFragmentToSetting.isTransferSetting)
            }
    }

    companion object {
        fun actionPlugRunningFragmentToSetting(title: String, isTransferSetting: Boolean):
            NavDirections = ActionPlugRunningFragmentToSetting(title, isTransferSetting)
    }
}
