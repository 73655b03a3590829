package com.galvitro.di.repository

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraListAll
import com.galvitro.thetalibrary.http.request.commands.CameraListFiles
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

/**
 * Returns the response only when its state is DONE; any other state, a null response or a thrown
 * exception yields null, so callers cannot tell failure kinds apart.
 */
suspend fun NetworkRepository.getListFilesAsync(
    entryCount: Int,
    continuationToken: String?,
    detail: Boolean?,
    sort: String?,
    startPosition: Int?,
    fileType: FileType,
    startFileUrl: String?,
    maxThumbSize: Int
): CommandsResponse? {
    // OSC1 cameras take camera.listAll, which has no file type, start URL or thumbnail size, so
    // those arguments are ignored on that path.
    val commandsRequest = if (ThetaObject.isConnectedOSC1()) {
        val cameraListAll = CameraListAll(
            entryCount,
            continuationToken,
            detail,
            sort,
            startPosition
        )
        CommandsRequest(CommandsNameOSC1.CAMERA_LIST_ALL.value, cameraListAll)
    } else {
        val cameraListFiles = CameraListFiles(
            fileType.value,
            startPosition,
            startFileUrl,
            entryCount,
            maxThumbSize,
            detail,
            sort
        )
        CommandsRequest(CommandsNameOSC2.CAMERA_LIST_FILES.value, cameraListFiles)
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
