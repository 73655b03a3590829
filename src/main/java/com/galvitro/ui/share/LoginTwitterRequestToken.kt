/*
 * Asks Twitter for an OAuth request token bound to the given callback URL, returning null instead
 * of throwing when Twitter reports an error.
 */
package com.galvitro.ui.share

import timber.log.Timber
import twitter4j.TwitterException
import twitter4j.auth.OAuthAuthorization
import twitter4j.auth.RequestToken

internal fun ShareViewModel.requestTwitterToken(
    oAuthAuthorization: OAuthAuthorization,
    callBackUrl: String
): RequestToken? {
    try {
        return oAuthAuthorization.getOAuthRequestToken(callBackUrl)
    } catch (e: TwitterException) {
        Timber.w("error: $e")
    }
    return null
}
