package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetAccessPoints
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.AccessPointsObject

/**
 * Only the ssid of accessPoints is sent to the delete command. Unlike the other requests here,
 * exceptions from the request are not caught and reach the caller.
 */
internal suspend fun NetworkRepository.deleteAccessPointAsync(accessPoints: AccessPointsObject): CommandsResponse? {
    val command = CommandsRequest(
        name = CommandsNameOSC2.CAMERA_DELETE_ACCESS_POINTS.value,
        parameters = CameraSetAccessPoints(
            ssid = accessPoints.ssid
        )
    )
    return getCommandsRequest(command)
}
