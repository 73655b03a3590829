/*
 * Holds the nested image, video and stream counts, which are stored under underscore-prefixed JSON
 * keys.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReleaseCountDateMonths(
    @Json(name = "_image")val image: ReleaseCountImage,
    @Json(name = "_video")val video: ReleaseCountVideo,
    @Json(name = "_stream")val stream: ReleaseCountStream
)
