/*
 * Request body naming a plugin package with two boolean flags and boot options.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraSetPlugins(
  val packageName: String,
  val boot: Boolean,
  val force: Boolean,
  val bootOptions: String
)
