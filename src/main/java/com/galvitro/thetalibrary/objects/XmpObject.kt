/*
 * Holds panorama XMP metadata, with each property mapped by @Json to its capitalized key: the
 * projection type, the viewer flag, and the pixel sizes and offsets of the cropped area within the
 * full panorama.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XmpObject (
    @Json(name = "ProjectionType")
    val projectionType: String,
    @Json(name = "UsePanoramaViewer")
    val usePanoramaViewer: String,
    @Json(name = "CroppedAreaImageWidthPixels")
    val croppedAreaImageWidthPixels: Int,
    @Json(name = "CroppedAreaImageHeightPixels")
    val croppedAreaImageHeightPixels: Int,
    @Json(name = "FullPanoWidthPixels")
    val fullPanoWidthPixels: Int,
    @Json(name = "FullPanoHeightPixels")
    val fullPanoHeightPixels: Int,
    @Json(name = "CroppedAreaLeftPixels")
    val croppedAreaLeftPixels: Int,
    @Json(name = "CroppedAreaTopPixels")
    val croppedAreaTopPixels: Int
)
