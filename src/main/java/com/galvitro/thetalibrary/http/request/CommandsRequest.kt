package com.galvitro.thetalibrary.http.request

import com.squareup.moshi.JsonClass

/**
 * Moshi pairs this with CommandsRequestJsonAdapter; renaming a property changes the JSON key.
 */
@JsonClass(generateAdapter = true)
data class CommandsRequest(
    val name: String,
    val parameters: Any?
)
