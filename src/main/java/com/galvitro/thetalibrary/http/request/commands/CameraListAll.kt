/*
 * Paging request for a file listing: entryCount is required, and every other field is optional and
 * null by default.
 */
package com.galvitro.thetalibrary.http.request.commands

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraListAll(
    val entryCount: Int,
    val continuationToken: String? = null,
    val detail: Boolean? = null,
    val sort: String? = null,
    val startPosition: Int? = null
)
