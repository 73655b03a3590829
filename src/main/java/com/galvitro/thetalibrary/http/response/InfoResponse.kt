/*
 * Holds manufacturer, model, firmware, sensor flags, uptime, API lists and endpoints read from
 * JSON by Moshi. Only the two MAC address fields are nullable with null defaults, so their
 * underscore-prefixed keys may be absent.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.EndPointsObject

@JsonClass(generateAdapter = true)
data class InfoResponse(
    val manufacturer: String,
    val model: String,
    val serialNumber: String,
    @Json(name = "_wlanMacAddress")
    var wlanMacAddress: String? = null,
    @Json(name = "_bluetoothMacAddress")
    var bluetoothMacAddress: String? = null,
    val firmwareVersion: String,
    val supportUrl: String,
    val gps: Boolean,
    val gyro: Boolean,
    val uptime: Int,
    val api: List<String>,
    val endpoints: EndPointsObject,
    val apiLevel: List<Int>
)
