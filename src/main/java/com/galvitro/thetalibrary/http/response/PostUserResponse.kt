package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonClass

/**
 * Moshi pairs this with PostUserResponseJsonAdapter; both fields are required.
 */
@JsonClass(generateAdapter = true)
data class PostUserResponse(
    val id: String,
    val name: String
)
