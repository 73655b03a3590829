/*
 * Builds NavDirections for the two navigation actions that leave the sign-in screen. One has no
 * arguments, and the other carries a url and a title. The private constructor leaves the companion
 * functions as the only way to get these directions.
 */
package com.galvitro.ui.share

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R

class ShareSignInFragmentDirections private constructor() {
    private data class ActionSignInFragmentToWebFragment(
        val url: String,
        val title: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_signInFragment_to_webFragment

        /**
         * Builds a new Bundle on each read, with keys "url" and "title" that the destination has
         * to read back under the same names.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                result.putString("title", this.title)
                return result
            }
    }

    companion object {
        fun actionSignInFragmentToWeiboLoginWebFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_signInFragment_to_weiboLoginWebFragment)

        fun actionSignInFragmentToWebFragment(url: String, title: String): NavDirections =
                ActionSignInFragmentToWebFragment(url, title)
    }
}
