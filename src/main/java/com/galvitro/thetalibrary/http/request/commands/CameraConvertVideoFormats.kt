/*
 * Holds five string fields: fileUrl and size are required, while codec, projectionType and
 * topBottomCorrection may be null.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraConvertVideoFormats(
    val codec: String?,
    val fileUrl: String,
    val projectionType: String?,
    val size: String,
    val topBottomCorrection: String?
)
