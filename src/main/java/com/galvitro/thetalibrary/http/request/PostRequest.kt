/*
 * Request body with three required strings; shareId uses the JSON key sphere_id.
 */
package com.galvitro.thetalibrary.http.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostRequest(
    @Json(name = "sphere_id") val shareId: String,
    val note: String,
    val privacy: String,
)
