/*
 * Builds the navigation actions that leave the license list. One action carries no arguments and
 * leads to the camera license screen. The other carries a title and a PluginsObject to the plugin
 * license screen and packs them into a Bundle each time its arguments are read.
 */
package com.galvitro.ui.license

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvitro.R
import com.galvitro.thetalibrary.objects.PluginsObject
import java.io.Serializable

class LicenseFragmentDirections private constructor() {
  companion object {
    public fun actionLicenseFragmentToPluginLicenseFragment(title: String,
        pluginsObject: PluginsObject): NavDirections =
        ActionLicenseFragmentToPluginLicenseFragment(title, pluginsObject)

    public fun actionLicenseFragmentToCameraLicenseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_licenseFragment_to_CameraLicenseFragment)
  }

  private data class ActionLicenseFragmentToPluginLicenseFragment(
      public val title: String,
      public val pluginsObject: PluginsObject
  ) : NavDirections {
    override val actionId: Int = R.id.action_licenseFragment_to_PluginLicenseFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // The receiving screen reads these values under the keys "title" and "pluginsObject".
      result.putString("title", this.title)
      // Parcelable is tried before Serializable. If PluginsObject implements neither, reading
      // arguments throws UnsupportedOperationException, which happens at navigation time rather
      // than at construction.
      if (Parcelable::class.java.isAssignableFrom(PluginsObject::class.java)) {
        result.putParcelable("pluginsObject", this.pluginsObject as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(PluginsObject::class.java)) {
        result.putSerializable("pluginsObject", this.pluginsObject as Serializable)
      } else {
        throw UnsupportedOperationException(PluginsObject::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }
}
