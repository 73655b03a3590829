/*
 * Sealed result type whose only case carries an important-news flag and a news sum.
 */
package com.galvitro.common.results

sealed class NewsResult {
    data class RecentNewsResult(
        val hasImportantNews: Boolean,
        val recentNewsSum: Int
    ) : NewsResult()
}
