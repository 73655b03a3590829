/*
 * Holds a single required, non-null string named mode.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraDeleteMySetting(
    val mode: String
)
