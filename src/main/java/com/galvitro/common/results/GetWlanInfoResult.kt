/*
 * WLAN info lookup result: either an SSID plus a WLAN power-on flag, or failure.
 */
package com.galvitro.common.results

sealed class GetWlanInfoResult {
    data class ConnectCamera(
        val ssid: String,
        val isNeedWlanPowerOn: Boolean
    ) : GetWlanInfoResult()

    object Failed : GetWlanInfoResult()
}
