/*
 * Request body carrying a single required, non-null package name string.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraUninstallPlugin(val packageName: String)
