/*
 * Holds a state snapshot parsed from JSON by Moshi, whose generated adapter maps the
 * underscore-prefixed keys onto the camelCase properties below.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter rejects a payload that lacks any non-null field without a default, such as
 * captureStatus, recordedTime or apiVersion, while absent nullable fields stay null; function,
 * mySettingChanged and batteryInsert are var, so they can be reassigned after parsing.
 */
@JsonClass(generateAdapter = true)
data class StateObjectOSC2(
    val batteryLevel: Float,
    val storageUri: String? = null,
    @Json(name = "_storageID")
    val storageId: String? = null,
    @Json(name = "_captureStatus")
    val captureStatus: String,
    @Json(name = "_recordedTime")
    val recordedTime: Int,
    @Json(name = "_recordableTime")
    val recordableTime: Int,
    @Json(name = "_capturedPictures")
    val capturedPictures: Int? = null,
    @Json(name = "_latestFileUrl")
    val latestFileUrl: String? = null,
    @Json(name = "_batteryState")
    val batteryState: String,
    @Json(name = "_apiVersion")
    val apiVersion: String,
    @Json(name = "_pluginRunning")
    val pluginRunning: Boolean? = null,
    @Json(name = "_pluginWebServer")
    val pluginWebServer: Boolean? = null,
    @Json(name = "_function")
    var function: String? = null,
    @Json(name = "_mySettingChanged")
    var mySettingChanged: Boolean? = null,
    @Json(name = "_currentMicrophone")
    val currentMicrophone: String? = null,
    @Json(name = "_currentStorage")
    val currentStorage: String? = null,
    @Json(name = "_cameraError")
    val cameraError: List<String>? = null,
    @Json(name = "_compositeShootingElapsedTime")
    val compositeShootingElapsedTime: Int? = null,
    @Json(name = "_batteryInsert")
    var batteryInsert: Boolean? = null
)
