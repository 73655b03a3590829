/*
 * Turns on the camera power through the fragment's view model when a result carries request code
 * 0.
 */
package com.galvitro.ui.connection

import android.os.Bundle

class CameraPowerResultListener(
    private val fragment: NewSelectConnectionConnectFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        // getInt falls back to 0 for an absent key, so a bundle with no "requestCodeKey" at all
        // also reaches the power-on call.
        when (bundle.getInt("requestCodeKey")) {
            0 -> {
                // Uses the view model's default argument
                fragment.viewModel.setCameraPowerOn()
            }
        }
    }
}
