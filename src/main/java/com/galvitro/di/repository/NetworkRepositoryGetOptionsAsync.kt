package com.galvitro.di.repository

import com.galvitro.common.results.NetworkResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraGetOptions
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

/**
 * Every failure path returns NetworkResult.Error; a camera error code is passed through only when
 * the response carries one.
 */
suspend fun NetworkRepository.getOptionsAsync(
    objectList: List<OptionsName>
): NetworkResult {
    Timber.d("getOptionsAsync($objectList)")

    var commandResponse: CommandsResponse? = null
    try {
        // Map options to proper values
        val optionsList =  objectList.map {
            if (ThetaObject.isConnectedOSC1()) it.valueOSC1 else it.valueOSC2
        }
        // An empty request list is rejected locally before anything is sent to the camera.
        if (optionsList.isEmpty()) {
            Timber.e("Cannot send getOptions when list of optionNames is empty")
            return NetworkResult.Error(null)
        }

        // OSC1 getOptions needs the session id; if none is stored the !! throws, which is caught
        // below and returned as Error(null).
        val commandsRequest = if (ThetaObject.isConnectedOSC1()) {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_GET_OPTIONS.value,
                CameraGetOptions(optionsList, ThetaObject.getSessionId()!!.sessionId)
            )
        } else {
            CommandsRequest(
                CommandsNameOSC2.CAMERA_GET_OPTIONS.value,
                CameraGetOptions(optionsList)
            )
        }
        commandResponse = getCommandsRequest(commandsRequest)
    } catch (e: Exception) {
        Timber.e(e)
        return NetworkResult.Error(null)
    }

    // A second try is kept because Errors.getFromValue and the !! on the code can throw after the
    // request itself succeeded.
    return try {
        if (commandResponse?.state == State.DONE.value) {
            NetworkResult.Success(commandResponse)
        } else if (commandResponse?.error != null) {
            NetworkResult.Error(
                Errors.getFromValue(
                    commandResponse.error?.code!!
                )
            )
        } else {
            NetworkResult.Error(null)
        }
    } catch (e: Exception) {
        Timber.e(e)
        return NetworkResult.Error(null)
    }
}
