/*
 * Holds file metadata for Moshi's generated adapter, and only fileSize may be null or left out of
 * the JSON.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetadataObject(
    val dateTime: String,
    val width: Int,
    val fileName: String,
    val fileSize: Float? = null,
    val projectionType: String,
    val imageDescription: String
)
