/*
 * A created post's fields as read from JSON; sphere_uri and thumbnail_uri map onto camel-case
 * properties.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePostResponse(
    val id: Long,
    val note: String,
    val privacy: String,
    @Json(name = "sphere_uri") val sphereUri: String,
    @Json(name = "thumbnail_uri") val thumbnailUri: String
)
