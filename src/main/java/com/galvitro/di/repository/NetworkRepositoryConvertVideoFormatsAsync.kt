package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraConvertVideoFormats
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.Size
import com.galvitro.thetalibrary.values.TopBottomCorrection

import timber.log.Timber

/**
 * A null topBottomCorrection sends only fileUrl and stitching; codec, projection and correction
 * stay null. Otherwise H264 and equirectangular are sent with the given correction.
 */
internal suspend fun NetworkRepository.convertVideoFormatsAsync(topBottomCorrection: TopBottomCorrection?, fileUrl: String, size: Size): CommandsResponse? {
    val parameters =
        if (topBottomCorrection == null) {
            CameraConvertVideoFormats(
                codec = null,
                fileUrl = fileUrl,
                projection = null,
                stitching = size.value,
                topBottomCorrection = null
            )
        } else {
            CameraConvertVideoFormats(
                codec = Codec.H264.value,
                fileUrl = fileUrl,
                projection = ProjectionType.EQUIRECTANGULAR.value,
                stitching = size.value,
                topBottomCorrection = topBottomCorrection.value
            )
        }

    val command = CommandsRequest(
        name = CommandsNameOSC2.CAMERA_CONVERT_VIDEO_FORMATS.value,
        parameters = parameters
    )
    // Exceptions are logged and reported as null rather than thrown to the caller.
    return try {
        getCommandsRequest(command)
    } catch (ex: Exception) {
        Timber.e(ex)
        null
    }
}
