/*
 * Request body with a required session ID and an optional mode string.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraStartCaptureModeOSC1(
    val sessionId: String,
    val mode: String?
)
