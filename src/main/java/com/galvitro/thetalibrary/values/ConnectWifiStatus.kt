/*
 * Wi-Fi link states, with connected variants tagged OSC1, OSC2, PTPIP and CL.
 */
package com.galvitro.thetalibrary.values

enum class ConnectWifiStatus {
    DISCONNECTED,
    CONNECTED,
    OSC1_CONNECTED,
    OSC2_CONNECTED,
    PTPIP_CONNECTED,
    CL_CONNECTED
}
