/*
 * Carries the network name, password and WlanPower setting that a generated Moshi adapter reads
 * and writes.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.values.WlanPower

@JsonClass(generateAdapter = true)
data class WlanAutoConnectInfoObject(
    val ssid: String,
    val password: String,
    val wlanPower: WlanPower
)
