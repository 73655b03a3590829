/*
 * Request body holding one timeout value, which defaults to zero when omitted.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraStartSession(
    val timeout: Int = 0
)
