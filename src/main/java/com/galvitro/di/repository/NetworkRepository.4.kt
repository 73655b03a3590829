package com.galvitro.di.repository

import com.galvitro.common.utils.FirmwareUtil.getFileNameForPath
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraMetadata
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.MetadataObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.utils.DateTimeUtil.changeDateTime
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.Size
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.TopBottomCorrection
import java.util.UUID
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Every network call here switches to the IO dispatcher, so callers may invoke these from the main
 * thread.
 */
@Singleton
class NetworkRepository {

    suspend fun cancelVideoConversion(): CommandsResponse? {
        // Failures are logged and turned into null, so callers cannot tell a failed cancel from a
        // null response.
        return withContext(Dispatchers.IO) {
            val request = CommandsRequest(CommandsNameOSC2.CAMERA_CANCEL_VIDEO_FORMATS.value, null)
            try {
                getCommandsRequest(request)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun convertVideoFormatsAsync(
        fileUrl: String,
        size: Size,
        topBottomCorrection: TopBottomCorrection
    ): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            convertVideoFormatsAsyncBody(topBottomCorrection, fileUrl, size)
        }
    }

    suspend fun getListFilesAsync(
        fileType: FileType,
        startPosition: Int?,
        _startFileUrl: String?,
        entryCount: Int,
        continuationToken: String? = null,
        maxThumbSize: Int,
        _detail: Boolean?,
        _sort: String?
    ): CommandsResponse? {
        return withContext(Dispatchers.IO) {
            getListFilesAsyncBody(
                entryCount,
                continuationToken,
                _detail,
                _sort,
                startPosition,
                fileType,
                _startFileUrl,
                maxThumbSize
            )
        }
    }

    suspend fun getImageEntry(
        fileType: FileType,
        startPosition: Int?,
        _startFileUrl: String?,
        entryCount: Int,
        maxThumbSize: Int,
        _detail: Boolean?,
        _sort: String?
    ) : MetadataObject? {
        // OSC1 cameras are asked for the file's metadata directly; newer ones return it in the file list entry
        return if (ThetaObject.isConnectedOSC1()) {
            // The non-null assertion throws before the try block when _startFileUrl is null, so on
            // OSC1 cameras that exception reaches the caller instead of being logged and turned
            // into null.
            val request = CommandsRequest(CommandsNameOSC1.CAMERA_GET_METADATA.value, CameraMetadata(_startFileUrl!!))
            try {
                getCommandsRequestOSC1(request).let {
                    // Any state other than done yields no metadata; the date is the only field
                    // that falls back to the current time, while a missing width or projection
                    // type also returns null.
                    if (it?.state != State.DONE.value)  return null
                    MetadataObject(
                        dateTime = it?.results?.exif?.dateTime?.changeDateTime() ?: DateTimeUtil.getDateTime(),
                        width = it?.results?.exif?.imageWidth?.toInt() ?: return null,
                        fileName = _startFileUrl.getFileNameForPath(),
                        size = null,
                        projectionType = it?.results?.xmp?.projectionType ?: return null,
                        imageDescription = ""
                    )
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        } else {
            // Only the first entry of the list response is used, so callers are expected to
            // position the listing on the wanted file, with a continuation token of null.
            getListFilesAsync(fileType, startPosition, _startFileUrl, entryCount, null, maxThumbSize, _detail, _sort)?.let { response ->
                response.results?.entries?.firstOrNull()?.let {
                    MetadataObject(
                        dateTime = it.dateTime ?: DateTimeUtil.getDateTime(),
                        width = it.width!!,
                        fileName = it.name,
                        size = it.size,
                        projectionType = if (ThetaObject.isSC2() || ThetaObject.isSC2B()) ProjectionType.EQUIRECTANGULAR.value else it.projectionType!!,
                        imageDescription = it.imageDescription ?: ""
                    )
                }
            }
        }
    }

    suspend fun setBluetoothDevice(uuid: UUID?) : CommandsResponse? =
        withContext(Dispatchers.IO) {
            setBluetoothDeviceBody(uuid)
        }

    suspend fun deleteAsync(thetaEntityList: List<ThetaEntity>) : CommandsResponse? {
        return withContext(Dispatchers.IO) {
            deleteAsyncBody(thetaEntityList)
        }
    }
}
