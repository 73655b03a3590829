package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraPluginControl
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse

import timber.log.Timber

/**
 * Asks the camera to boot the plugin named by packageName. Any exception from the request is
 * logged and turned into null, so callers see failure and no response alike.
 */
internal suspend fun NetworkRepository.bootPlugin(packageName: String): CommandsResponse? {
    val command = CommandsRequest(
        name = CommandsNameOSC2.CAMERA_PLUGIN_CONTROL.value,
        parameters = CameraPluginControl(
            action = "boot",
            packageName = packageName
        )
    )
    return try {
        getCommandsRequest(command)
    } catch (ex: Exception) {
        Timber.e(ex)
        null
    }
}
