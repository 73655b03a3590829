/*
 * Runs the share repository's Weibo authorization, logging any exception and returning null.
 */
package com.galvitro.ui.share

import timber.log.Timber

internal fun ShareViewModel.authorizeWeiboToken(): String? {
    return try {
        shareRepository.authorize()
    } catch (e: Exception) {
        Timber.w("error: $e")
        null
    }
}
