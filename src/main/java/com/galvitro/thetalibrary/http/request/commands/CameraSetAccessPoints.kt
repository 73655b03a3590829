/*
 * Holds one access point's connection settings: ssid is required, and every other property is
 * optional and defaults to null when left out.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraSetAccessPoints(
    val ssid: String,
    val ssidStealth: Boolean? = null,
    val security: String? = null,
    val password: String? = null,
    val connectionPriority: Int? = null,
    val ipAddressAllocation: String? = null,
    val ipAddress: String? = null,
    val subnetMask: String? = null,
    val defaultGateway: String? = null
)
