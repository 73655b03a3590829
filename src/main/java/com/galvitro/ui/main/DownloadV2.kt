/*
 * Downloads a camera file over HTTP and feeds each emitted DownloadResult to a
 * DownloadV2Collector; in CL mode, the access-point host in the entity's URL is replaced with the
 * current host.
 */
package com.galvitro.ui.main

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject

suspend fun downloadV2(
    model: MainViewModel,
    thetaEntity: ThetaEntity,
    convertedFileUrl: String?,
    isLaterConvert: Boolean,
    isBeforeConvert: Boolean
) {

    val fileUrl = if (ThetaObject.isConnectedCL()) {
        thetaEntity.fileUrl!!.replace(
            ThetaObject.getApHostAddress(),
            ThetaObject.getHostAddress()
        )
    } else {
        thetaEntity.fileUrl
    }
    // A given converted file URL takes precedence over the entity's own URL.
    model.networkRepository.downloadFile(convertedFileUrl ?: fileUrl!!).collect(
        DownloadV2Collector(model, thetaEntity, isLaterConvert, isBeforeConvert)
    )
}
