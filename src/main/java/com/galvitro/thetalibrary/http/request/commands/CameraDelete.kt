/*
 * Wraps one required, non-null list of strings named fileUrls.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraDelete(
    val fileUrls: List<String>
)
