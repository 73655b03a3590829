package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraGetPluginLicense
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2

import timber.log.Timber

/**
 * OSC2 only; any exception gives null, so null means either no license or a failed request.
 */
suspend fun NetworkRepository.getPluginLicense(
    packageName: String
): String? {
    val commandsRequest = CommandsRequest(
        CommandsNameOSC2.CAMERA_GET_PLUGIN_LICENSE.value,
        CameraGetPluginLicense(packageName)
    )

    return try {
        getPluginLicenseCommandsRequest(commandsRequest)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
