/*
 * Holds one state snapshot (battery, capture status, recording times, errors) as an immutable
 * value that Moshi maps to JSON, mostly under underscore-prefixed keys.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Five nullable properties default to null and may be absent from JSON; the other six are
 * required.
 */
@JsonClass(generateAdapter = true)
data class StateObjectOSC1(
    @Json(name = "_apiVersion") val apiVersion: String,
    val batteryLevel: Float,
    @Json(name = "_batteryState") val batteryState: String,
    @Json(name = "_cameraError") val cameraError: List<String>? = null,
    @Json(name = "_captureStatus") val captureStatus: String,
    @Json(name = "_compositeShootingElapsedTime") val compositeShootingElapsedTime: Int? = null,
    @Json(name = "_latestFileUri") val latestFileUri: String? = null,
    @Json(name = "_recordableTime") val recordableTime: Int,
    @Json(name = "_recordedTime") val recordedTime: Int,
    val sessionId: String? = null,
    val storageChanged: Boolean? = null,
)
