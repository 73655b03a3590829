/*
 * Import reports: a start with a total count, integer progress updates, completion, or failure.
 */
package com.galvitro.common.results

sealed class ImportResult {
    data class Start(val totalCount: Int) : ImportResult()
    data class Progress(val progress: Int) : ImportResult()
    object Complete : ImportResult()
    object Failed : ImportResult()
}
