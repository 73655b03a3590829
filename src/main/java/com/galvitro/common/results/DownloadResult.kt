/*
 * Sealed set of download outcomes: finished, cancelled, in progress with a float value, or failed.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.values.DownloadErrors

sealed class DownloadResult {
    /**
     * The file size is nullable and defaults to 0 when omitted.
     */
    data class Success(val fileSize: Long? = 0) : DownloadResult()
    object Cancel : DownloadResult()
    data class Progress(val progress: Float) : DownloadResult()
    data class Error(val error: DownloadErrors? = null) : DownloadResult()
}
