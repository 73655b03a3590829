/*
 * Opens the system's application details settings screen through the given launcher when a result
 * carries request code 10. Any other code does nothing.
 */
package com.galvitro.ui.connection

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

class BluetoothPermissionSettingListener(
    private val launcher: ActivityResultLauncher<Intent>
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        when (bundle.getInt("requestCodeKey")) {
            10 -> {
                // The package: URI picks which app's details page opens, and the launcher's
                // registered callback gets the result when the user returns.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:cn.galvitro")
                launcher.launch(intent)
            }
        }
    }
}
