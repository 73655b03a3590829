package com.galvitro.di.repository

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraGetMySetting
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

/**
 * Yields null unless the camera reports DONE; exceptions are logged and swallowed.
 */
suspend fun NetworkRepository.getMySettingAsync(
    captureMode: CaptureMode
): CommandsResponse? {

    // Branches on isOSC1 rather than isConnectedOSC1 as the other commands do, and sends the
    // capture mode value for that protocol.
    val commandsRequest = if (ThetaObject.isOSC1()) {
        CommandsRequest(
            CommandsNameOSC1.CAMERA_GET_MY_SETTING.value,
            CameraGetMySetting(
                captureMode.valueOSC1
            )
        )
    } else {
        CommandsRequest(
            CommandsNameOSC2.CAMERA_GET_MY_SETTING.value,
            CameraGetMySetting(
                captureMode.valueOSC2
            )
        )
    }

    return try {
        val commandResponse = getCommandsRequest(commandsRequest)
        if (commandResponse?.state == State.DONE.value) {
            commandResponse
        } else {
            null
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
