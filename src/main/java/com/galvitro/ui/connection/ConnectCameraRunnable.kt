/*
 * Wraps the fragment's camera-connect callback in a Runnable so it can be posted or scheduled.
 */
package com.galvitro.ui.connection

class ConnectCameraRunnable(
    private val fragment: NewSelectConnectionConnectFragment
    ) : Runnable {
    override fun run() {
        // The SSID is read from connectInfo when run executes, not when the runnable is built.
        // Nothing happens if onListener is null at that moment.
        fragment.onListener?.onConnectCamera(
            fragment.connectInfo.ssid
        )
    }
}
