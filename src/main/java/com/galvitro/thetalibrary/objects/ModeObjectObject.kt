/*
 * Wraps one required mode string, read from the JSON key _mode.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModeObjectObject(
    @Json(name = "_mode") val mode: String
)
