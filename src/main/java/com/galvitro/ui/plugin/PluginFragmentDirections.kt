/*
 * Builds the NavDirections for the three actions that leave the plugin screen. The add and sort
 * actions carry an Int under "ARG_TYPE", which defaults to 1 and 2, while the running-fragment
 * action carries no arguments. The direction classes are private, so callers get them only through
 * the companion factory methods.
 */
package com.galvitro.ui.plugin

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

class PluginFragmentDirections private constructor() {
    private data class ActionPluginFragmentToAddSetting(val ARGTYPE: Int = 1) :
            NavDirections {
        override val actionId = R.id.action_PluginFragment_to_add_setting

        override val arguments: Bundle
            get() {
                // Each read of arguments builds a new Bundle from the stored value.
                val result = Bundle()
                result.putInt("ARG_TYPE", this.ARGTYPE)
                return result
            }
    }

    private data class ActionPluginFragmentToSortSetting(val ARGTYPE: Int = 2) :
            NavDirections {
        override val actionId = R.id.action_PluginFragment_to_sort_setting

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("ARG_TYPE", this.ARGTYPE)
                return result
            }
    }

    companion object {
        fun actionPluginFragmentToPluginRunningFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_PluginFragment_to_pluginRunningFragment)

        /**
         * Passing a different value overrides the default of 1 in the resulting bundle.
         */
        fun actionPluginFragmentToAddSetting(ARG_TYPE: Int = 1): NavDirections =
                ActionPluginFragmentToAddSetting(ARG_TYPE)

        fun actionPluginFragmentToSortSetting(ARG_TYPE: Int = 2): NavDirections =
                ActionPluginFragmentToSortSetting(ARG_TYPE)
    }
}
