/*
 * Defers the fragment's WLAN auto-connect step until this Runnable runs, and holds the fragment
 * until then.
 */
package com.galvitro.ui.connection

class WlanAutoConnectRunnable (
    private val fragment: NewSelectConnectionConnectFragment
) : Runnable {
    override fun run() {
        fragment.wlanAutoConnect()
    }
}
