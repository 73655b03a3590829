/*
 * Holds a required fileUri and an optional type carried under the JSON name "_type".
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraGetImage (
    val fileUri: String,
    @Json(name = "_type") val type :String? = null
)
