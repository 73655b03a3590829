package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraDeleteMySetting
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

/**
 * Returns the response only when its state is DONE; any other state, a null response, or an
 * exception (logged) gives null.
 */
internal suspend fun NetworkRepository.deleteMySettingAsync(captureMode: CaptureMode): CommandsResponse? {
    val command = CommandsRequest(
        name = CommandsNameOSC2.CAMERA_DELETE_MY_SETTING.value,
        parameters = CameraDeleteMySetting(
            captureMode = captureMode.valueOSC2
        )
    )
    return try {
        val commandsResponse =
            getCommandsRequest(command)
        if (commandsResponse?.state == State.DONE.value) commandsResponse else null
    } catch (ex: Exception) {
        Timber.e(ex)
        null
    }
}
