package com.galvitro.di.repository

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraStartCaptureMode
import com.galvitro.thetalibrary.http.request.commands.CameraStartCaptureModeOSC1
import com.galvitro.thetalibrary.http.request.commands.CameraUninstallPlugin
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.Mode

import timber.log.Timber

/**
 * Builds a start-capture command in the dialect the connected camera speaks; a null mode sends no
 * capture mode.
 */
suspend fun NetworkRepository.startCaptureAsync(mode: Mode?): CommandsResponse {
    // OSC1 needs the session id in the parameters, so with a mode set a missing session id throws
    // here.
    val commandsRequest = if (ThetaObject.isOSC1()) {
        CommandsRequest(
            CommandsNameOSC1.CAMERA_START_CAPTURE.value,
            if (mode == null) ThetaObject.getSessionId() else CameraStartCaptureModeOSC1(
                ThetaObject.getSessionId()!!.sessionId!!,
                mode.value
            )
        )
    } else {
        // OSC2 carries no session id; a null mode sends null parameters.
        CommandsRequest(
            CommandsNameOSC2.CAMERA_START_CAPTURE.value,
            if (mode == null) null else CameraStartCaptureMode(
                mode.value
            )
        )
    }
    return getCommandsRequest(commandsRequest)
}

suspend fun NetworkRepository.uninstallPlugin(packageName: String): CommandsResponse? {
    val commandsRequest = CommandsRequest(
        CommandsNameOSC2.CAMERA_UNINSTALL_PLUGIN.value,
        CameraUninstallPlugin(packageName)
    )
    // Failures are logged and turned into null, so callers must treat null as "not uninstalled".
    return try {
        getCommandsRequest(commandsRequest)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
