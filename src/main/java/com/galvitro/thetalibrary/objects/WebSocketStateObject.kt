/*
 * Holds one decoded JSON state object as a Moshi data class. Every field is nullable and defaults
 * to null, so a key missing from the payload stays null instead of failing the parse.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebSocketStateObject(
    val batteryLevel: Float? = null,
    val storageUri: String? = null,
    @Json(name="_storageID") val storageId: String? = null,
    @Json(name="_captureStatus") val captureStatus: String? = null,
    @Json(name="_recordedTime") val recordedTime: Int? = null,
    @Json(name="_recordableTime") val recordableTime: Int? = null,
    @Json(name="_capturedPictures") val capturedPictures: Int? = null,
    @Json(name="_latestFileUrl") val latestFileUrl: String? = null,
    @Json(name="_batteryState") val batteryState: String? = null,
    @Json(name="_apiVersion") val apiVersion: String? = null,
    @Json(name="_pluginRunning") val pluginRunning: Boolean? = null,
    @Json(name="_pluginWebServer") val pluginWebServer: Boolean? = null,
    @Json(name="_function") var function: String? = null,
    @Json(name="_mySettingChanged") var mySettingChanged: Boolean? = null,
    @Json(name="_currentMicrophone") val currentMicrophone: String? = null,
    @Json(name="_currentStorage") val currentStorage: String? = null,
    @Json(name="_cameraError") val cameraError: List<String>? = null,
    @Json(name="_batteryInsert") var batteryInsert: Boolean? = null
)
