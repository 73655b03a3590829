/*
 * Builds the navigation directions available from the pager screen. Two of them carry no
 * arguments, and the register action packs an ssid into its bundle.
 */
package com.galvitro.ui.connection

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

/**
 * The private constructor means these directions are obtained only through the companion
 * functions.
 */
class NewSelectConnectionPagerFragmentDirections private constructor() {
    private data class ActionPagerToRegister(
        val ssid: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_pager_to_register

        /**
         * A new `Bundle` is built on each read, holding the ssid under the key "ssid".
         */
        override val arguments: Bundle
            @Suppress("DEPRECATION")
            get() {
                val result = Bundle()
                result.putString("ssid", this.ssid)
                return result
            }
    }

    companion object {
        fun actionPagerToList(): NavDirections = ActionOnlyNavDirections(R.id.action_pager_to_list)

        /**
         * Wraps the given ssid so that `arguments` can deliver it to the register destination.
         */
        fun actionPagerToRegister(ssid: String): NavDirections = ActionPagerToRegister(ssid)

        fun actionPagerToSelectRegister(): NavDirections =
            ActionOnlyNavDirections(R.id.action_pager_to_select_register)
    }
}
