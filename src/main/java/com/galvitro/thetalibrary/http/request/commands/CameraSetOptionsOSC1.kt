package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.OptionsOSC1

/**
 * Command name: camera.setOptions
 * Sets options.
 *
 * @param options Specifies options to set.
 * @param sessionId Session ID.
 */
@JsonClass(generateAdapter = true)
data class CameraSetOptionsOSC1(val options: OptionsOSC1, val sessionId: String? = null)
