package com.galvitro.di.repository

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraDelete
import com.galvitro.thetalibrary.http.request.commands.CameraDeleteOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.State

import okhttp3.HttpUrl.Companion.toHttpUrl

import timber.log.Timber

internal suspend fun NetworkRepository.deleteAsync(fileEntryList: List<ThetaEntity>): CommandsResponse? {
    // An empty list sends no request and returns null.
    if (fileEntryList.isEmpty()) return null
    // OSC1 deletes one file per request; a failed file is logged and the loop moves on to the
    // next.
    if (ThetaObject.isConnectedOSC1()) {
        for (fileEntry in fileEntryList) {
            val command = CommandsRequest(
                name = CommandsNameOSC1.CAMERA_DELETE.value,
                parameters = CameraDeleteOSC1(
                    fileUrl = fileEntry.fileUrl!!
                )
            )
            try {
                val commandsResponse = getCommandsRequest(command)
                // Only the last entry's response is returned, and only when it is DONE. If earlier
                // files succeed but the last fails, the result is null. Equality is by value, so a
                // duplicate of the last entry earlier in the list can also return early.
                if (commandsResponse?.state == State.DONE.value &&
                    fileEntry == fileEntryList.last()
                ) {
                    return commandsResponse
                }
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    } else {
        val command = CommandsRequest(
            name = CommandsNameOSC2.CAMERA_DELETE.value,
            parameters = CameraDelete(
                fileUrls = fileEntryList.map {
                    // Every fileUrl must be non-null or this throws. For CL the AP host text is
                    // swapped for the client host; otherwise the URL's own host is replaced with
                    // the AP host.
                    if (ThetaObject.isConnectedCL()) {
                        it.fileUrl!!
                            .replace(ThetaObject.apHostAddress, ThetaObject.hostAddress)
                    } else {
                        it.fileUrl!!
                            .replace(it.fileUrl!!.toHttpUrl().host, ThetaObject.apHostAddress)
                    }
                }
            )
        )
        return try {
            val commandsResponse =
                getCommandsRequest(command)
            // An ERROR state that carries an error object is returned as well, so callers can read
            // the failure reason; any other state gives null.
            if (commandsResponse?.state == State.DONE.value ||
                (commandsResponse?.state == State.ERROR.value && commandsResponse?.error != null)
            ) {
                return commandsResponse
            }
            null
        } catch (ex: Exception) {
            Timber.e(ex)
            null
        }
    }
    return null
}
