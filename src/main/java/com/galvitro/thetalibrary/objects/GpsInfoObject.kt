/*
 * Holds a latitude and longitude, plus an optional altitude, time zone text and datum that map to
 * underscore-prefixed JSON keys.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsInfoObject(
    val lat: Double,
    val lng: Double,
    @Json(name = "_altitude") val altitude: Double? = null,
    @Json(name = "_dateTimeZone") val dateTimeZone: String? = null,
    @Json(name = "_datum") val datum: String? = "WGS84"
)
