/*
 * Holds the single required mode string, read and written as "mode".
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraGetMySetting(
        val mode: String
)
