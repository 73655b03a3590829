/*
 * Sealed states of a whole download: started, failed with a non-null DownloadErrors, cancelled, or
 * completed carrying a ThetaEntity.
 */
package com.galvitro.common.results

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.values.DownloadErrors

sealed class DownloadStateResult {
    object Start : DownloadStateResult()
    data class DownloadError(val error: DownloadErrors) : DownloadStateResult()
    object DownloadCancel : DownloadStateResult()
    data class Completed(val thetaEntity: ThetaEntity) : DownloadStateResult()
}
