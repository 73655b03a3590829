/*
 * Exchanges a Weibo authorization code for an access token through the network repository; any
 * exception is logged and turns into a null result.
 */
package com.galvitro.ui.share

import com.galvitro.thetalibrary.objects.WeiboAccessToken

import timber.log.Timber

internal suspend fun ShareViewModel.fetchWeiboAccessToken(code: String): WeiboAccessToken? {
    return try {
        networkRepository.getAccessTokenByCode(code)
    } catch (e: Exception) {
        Timber.w("error: $e")
        null
    }
}
