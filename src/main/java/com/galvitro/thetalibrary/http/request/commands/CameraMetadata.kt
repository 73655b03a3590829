/*
 * Holds one required file URI, written as the JSON key fileUri.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraMetadata(
    val fileUri: String
)
