package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.Options

/**
 * Command name: camera.setMySetting
 *
 * @param mode RICOH THETA operation mode name that sets the configuration.
 * @param options Specifies the options to configure.
 */
@JsonClass(generateAdapter = true)
data class CameraSetMySetting(
    val mode: String,
    val options: Options
)
