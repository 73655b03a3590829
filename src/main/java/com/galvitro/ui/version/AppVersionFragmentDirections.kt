/*
 * Builds the navigation action from the version screen to the license screen. It carries the
 * chosen license file name as a string argument under the key "licenseFile".
 */
package com.galvitro.ui.version

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galvitro.R

class AppVersionFragmentDirections private constructor() {
  /**
   * Private, so instances come only from the companion factory; the data class gives value
   * equality on licenseFile.
   */
  private data class ActionAppVersionFragmentToAppLicenseFragment(
    val licenseFile: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_appVersionFragment_to_appLicenseFragment

    /**
     * A new Bundle is built on every read, so callers never share one instance.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("licenseFile", this.licenseFile)
        return result
      }
  }

  companion object {
    fun actionAppVersionFragmentToAppLicenseFragment(licenseFile: String): NavDirections =
        ActionAppVersionFragmentToAppLicenseFragment(licenseFile)
  }
}
