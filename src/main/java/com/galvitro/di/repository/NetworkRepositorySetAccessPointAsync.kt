package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetAccessPoints
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.AccessPointsObject

/**
 * Unlike the other commands, exceptions are not caught here and reach the caller, and the response
 * state is not checked.
 */
suspend fun NetworkRepository.setAccessPointAsync(
    accessPoints: AccessPointsObject
): CommandsResponse? {
    val commandsRequest = CommandsRequest(
        CommandsNameOSC2.CAMERA_SET_ACCESS_POINTS.value,
        CameraSetAccessPoints(
            accessPoints.ssid,
            true,
            accessPoints.security,
            accessPoints.password,
            accessPoints.connectionPriority
        )
    )

    return getCommandsRequest(commandsRequest)
}
