/*
 * Request body naming a video by fileUri, with an optional type that defaults to null.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraGetVideo(
    val fileUri: String,
    val type: String? = null
)
