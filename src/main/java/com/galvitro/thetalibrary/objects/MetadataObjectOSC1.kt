/*
 * Pairs a required ExifObject and XmpObject as one JSON-mapped metadata value.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetadataObjectOSC1(
    val exif: ExifObject,
    val xmp: XmpObject
)
