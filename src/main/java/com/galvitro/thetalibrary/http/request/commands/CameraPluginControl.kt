/*
 * Request body with a required action and an optional plugin name.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraPluginControl(
    val action: String,
    val plugin: String? = null,
)
