package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.Options

/**
 * Command name: camera.setOptions
 * Sets options.
 *
 * @param options Specifies options to set.
 * @param sessionId Session ID.
 */
@JsonClass(generateAdapter = true)
data class CameraSetOptions(val options: Options, val sessionId: String? = null)
