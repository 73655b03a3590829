/*
 * Builds the navigation action from the news screen to the web screen. The url and title are
 * packed into the argument Bundle under the keys "url" and "title".
 */
package com.galvitro.ui.news

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galvitro.R

class NewsFragmentDirections private constructor() {
  private data class ActionNewsFragmentToWebFragment(
    public val url: String,
    public val title: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_newsFragment_to_webFragment

    /**
     * A new Bundle is built on every read of this property.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("title", this.title)
        return result
      }
  }

  public companion object {
    public fun actionNewsFragmentToWebFragment(url: String,
        title: String): NavDirections = ActionNewsFragmentToWebFragment(url, title)
  }
}
