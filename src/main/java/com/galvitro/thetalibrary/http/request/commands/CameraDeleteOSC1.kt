/*
 * Holds one required, non-null string named fileUri.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraDeleteOSC1(
    val fileUri: String
)
