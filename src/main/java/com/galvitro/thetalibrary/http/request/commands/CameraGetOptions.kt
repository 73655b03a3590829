/*
 * Holds a required list of option names and an optional session id.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraGetOptions(
    val optionNames: List<String>,
    val sessionId: String? = null
)
