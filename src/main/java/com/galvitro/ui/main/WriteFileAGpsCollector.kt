/*
 * Consumes a DownloadResult flow only to log it at debug level through Timber, while a Cancel
 * result is matched but does nothing.
 */
package com.galvitro.ui.main

import com.galvitro.common.results.DownloadResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * DownloadResultのFlowCollector
 * 結果をログ出力するだけで何もしない
 */
internal object WriteFileAGpsCollector : FlowCollector<DownloadResult> {
    override suspend fun emit(value: DownloadResult) {
        when (value) {
            is DownloadResult.Success -> {
                Timber.d("success writeFile")
            }
            is DownloadResult.Progress -> {
                // Only the raw progress value is logged, with no message text.
                Timber.d(value.progress.toString())
            }
            is DownloadResult.Error -> {
                Timber.d("error writeFile")
            }
            DownloadResult.Cancel -> {
            }
        }
    }
}
