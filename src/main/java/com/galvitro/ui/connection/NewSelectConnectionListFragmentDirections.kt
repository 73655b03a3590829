/*
 * Builds navigation directions for the list screen. The pager action carries an SSID string, and
 * the registration action carries no arguments.
 */
package com.galvitro.ui.connection

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

class NewSelectConnectionListFragmentDirections private constructor() {
  companion object {
    fun actionListToPager(
        ssid: String = ""
    ): NavDirections = ActionListToPager(ssid)

    fun actionListToSelectRegister(): NavDirections =
        ActionOnlyNavDirections(R.id.action_list_to_select_register)
  }

  private data class ActionListToPager(
    public val ssid: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_list_to_pager

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key "ssid" is what the destination reads. An empty string is sent when the caller
        // omits it.
        result.putString("ssid", this.ssid)
        return result
      }
  }
}
