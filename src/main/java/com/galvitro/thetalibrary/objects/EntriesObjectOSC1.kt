/*
 * Describes one listed entry: a required name, uri and size, plus optional date, location,
 * dimension, group-ID and recordTime values that default to null when absent.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntriesObjectOSC1(
    val name: String,
    val uri: String,
    val size: Float,
    val dateTimeZone: String? = null,
    val dateTime: String? = null,
    val lat: Float? = null,
    val lng: Float? = null,
    val width: Int? = null,
    val height: Int? = null,
    @Json(name = "_intervalCaptureGroupId")
    val intervalCaptureGroupId: String? = null,
    @Json(name = "_compositeShootingGroupId")
    val compositeShootingGroupId: String? = null,
    @Json(name = "_autoBracketGroupId")
    val autoBracketGroupId: String? = null,
    val recordTime: Int? = null
)
