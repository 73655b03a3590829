/*
 * Describes a file-list request: fileType, entryCount and maxThumbSize are required, while the
 * other four fields are optional and default to null, and three of those take JSON names that
 * start with an underscore.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraListFiles(
    val fileType: String,
    val startPosition: Int? = null,
    @Json(name = "_startFileUrl")
    val startFileUrl: String? = null,
    val entryCount: Int,
    val maxThumbSize: Int,
    @Json(name = "_detail")
    val detail: Boolean? = null,
    @Json(name = "_sort")
    val sort: String? = null
)
