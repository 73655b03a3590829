/*
 * Builds the navigation action from the register-selection screen to the register screen. The
 * action carries the given ssid in its argument Bundle under the key "ssid".
 */
package com.galvitro.ui.connection

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galvitro.R

class NewSelectConnectionSelectRegisterFragmentDirections private constructor() {
    private data class ActionSelectRegisterToRegister(
        val ssid: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_select_register_to_register

        /**
         * Builds a new Bundle on every read, so separate readers never share or change one
         * instance.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("ssid", this.ssid)
                return result
            }
    }

    companion object {
        fun actionSelectRegisterToRegister(ssid: String): NavDirections =
            ActionSelectRegisterToRegister(ssid)
    }
}
