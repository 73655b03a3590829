/*
 * Supplies the argument-free navigation action from the plugin list screen to the plugin running
 * screen.
 */
package com.galvitro.ui.plugin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

class PluginListFragmentDirections private constructor() {
    companion object {
        fun actionPluginListFragmentToPluginRunningFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PluginListFragment_to_pluginRunningFragment)
    }
}
