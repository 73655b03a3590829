/*
 * Request body with an optional mode, sent as "_mode", and an optional session ID.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraStartCaptureMode(
  @Json(name = "_mode")
  val mode: String?,
  val sessionId: String? = null
)
