package com.galvitro.thetalibrary.objects

/***
 * Object containing the state of the camera
 */
data class StateObject(
        val apiVersion: String,
        val batteryLevel: Float,
        val batteryState: String,
        var cameraError: List<String>? = null,
        var captureStatus: String,
        val capturedPictures: Int? = null,
        val compositeShootingElapsedTime: Int? = null,
        val currentStorage: String? = null,
        var function: String? = null,
        val latestFileUri: String? = null,
        val latestFileUrl: String? = null,
        var mySettingChanged: Boolean? = null,
        val pluginRunning: Boolean? = null,
        val pluginWebServer: Boolean? = null,
        val recordableTime: Int,
        val recordedTime: Int,
        val sessionId: String? = null,
        val storageChanged: Boolean? = null,
        val storageUri: String? = null,
        var currentMicrophone: String? = null,
        var batteryInsert: Boolean? = null
)
