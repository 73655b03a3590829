/*
 * Reacts to a result that carries request code 10. It either launches the Bluetooth permission
 * request again or passes the settings launcher to the fragment's settings dialog.
 */
package com.galvitro.ui.connection

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher

class BluetoothPermissionExplanationListener(
    private val permissionLauncher: ActivityResultLauncher<Array<String>>,
    private val fragment: NewSelectConnectionConnectFragment,
    private val settingLauncher: ActivityResultLauncher<Intent>
) : (String, Bundle) -> Unit {
    /**
     * Matches the (String, Bundle) -> Unit shape of a fragment result callback. requestKey is
     * ignored, and a bundle without "requestCodeKey" reads as 0, which no branch here handles.
     */
    override fun invoke(requestKey: String, bundle: Bundle) {
        when (bundle.getInt("requestCodeKey")) {
            10 -> {
                // This is true only when the fragment should show a rationale for every permission
                // in the list, because all() needs each element to pass.
                val showRational = NewSelectConnectionConnectFragment.PERMISSIONS_BLUETOOTH.all {
                    fragment.shouldShowRequestPermissionRationale(it)
                }
                // Ask again while the system still allows it, otherwise send the user to the settings
                if (showRational || fragment.sharedRepository.loadIsRequestBluetoothPermission().not()) {
                    permissionLauncher.launch(NewSelectConnectionConnectFragment.PERMISSIONS_BLUETOOTH)
                } else {
                    fragment.showBluetoothPermissionSettingDialog(settingLauncher)
                }
            }
        }
    }
}
