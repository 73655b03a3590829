/*
 * Holds one file entry decoded from JSON by Moshi, where only name, fileUrl and size are required,
 * and @Json maps the underscore-prefixed keys onto plain property names.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter falls back to each property's default when a key is absent, so most
 * properties become null and isProcessed becomes false. Decoding fails if name, fileUrl or size is
 * missing.
 */
@JsonClass(generateAdapter = true)
data class EntriesObject(
    val name: String,
    val fileUrl: String,
    val size: Float,
    val dateTimeZone: String? = null,
    val dateTime: String? = null,
    val lat: Float? = null,
    val lng: Float? = null,
    @Json(name = "_codec")
    val codec: String? = null,
    @Json(name = "_projectionType")
    val projectionType: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val thumbnail: String? = null,
    @Json(name = "_thumbSize")
    val thumbSize: Int? = null,
    @Json(name = "_intervalCaptureGroupId")
    val intervalCaptureGroupId: String? = null,
    @Json(name = "_compositeShootingGroupId")
    val compositeShootingGroupId: String? = null,
    @Json(name = "_autoBracketGroupId")
    val autoBracketGroupId: String? = null,
    @Json(name = "_continuousShootingGroupId")
    val continuousShootingGroupId: String? = null,
    @Json(name = "_recordTime")
    val recordTime: Int? = null,
    val isProcessed: Boolean = false,
    val previewUrl: String? = null,
    @Json(name = "_favorite")
    val favorite: Boolean? = null,
    @Json(name = "_imageDescription")
    val imageDescription: String? = null,
    @Json(name = "_frameRate")
    val frameRate: Int? = null,
)
