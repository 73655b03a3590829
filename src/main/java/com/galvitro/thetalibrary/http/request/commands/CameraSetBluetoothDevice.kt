/*
 * Holds one required uuid string, with no optional properties.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraSetBluetoothDevice(
    val uuid: String
)
