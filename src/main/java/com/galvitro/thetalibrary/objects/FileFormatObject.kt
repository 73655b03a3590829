/*
 * Holds a required type and size plus an optional codec, mode and frame rate, which default to
 * null and use underscored JSON keys.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FileFormatObject(
    val type: String,
    val width: Int,
    val height: Int,
    @Json(name = "_codec") var codec : String? = null,
    @Json(name = "_mode") val mode : ModeObject? = null,
    @Json(name = "_frameRate") val frameRate : Int? = null
)
