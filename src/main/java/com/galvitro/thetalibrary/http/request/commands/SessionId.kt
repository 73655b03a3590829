package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

/**
 * SessionId class.
 *
 * @property sessionId Session ID
 */
@JsonClass(generateAdapter = true)
data class SessionId(
    val sessionId: String?
)
