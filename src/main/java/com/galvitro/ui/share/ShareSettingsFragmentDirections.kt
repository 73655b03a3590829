/*
 * Builds the NavDirections for this screen's actions. The sign-in action carries one string
 * argument under "textName". The Weibo web-login action has no arguments, so it uses
 * ActionOnlyNavDirections.
 */
package com.galvitro.ui.share

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

class ShareSettingsFragmentDirections private constructor() {
  private data class ActionSharingFragmentToSignInFragment(
    val textName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_sharingFragment_to_signInFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("textName", this.textName)
        return result
      }
  }

  companion object {
    fun actionSharingFragmentToSignInFragment(textName: String): NavDirections =
        ActionSharingFragmentToSignInFragment(textName)

    fun actionSignInFragmentToWeiboLoginWebFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_signInFragment_to_weiboLoginWebFragment)
  }
}
