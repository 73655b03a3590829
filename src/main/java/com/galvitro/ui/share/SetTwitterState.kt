/*
 * Completes Twitter sign-in by exchanging the request token and verifier for an access token, then
 * verifying the account. The token exchange runs on Dispatchers.Default and the verification on
 * Dispatchers.IO. If verification succeeds, the token, secret and user names are saved as the
 * Twitter share setting. Then either the Theta360 login starts or the screen name is published.
 * When no access token is obtained, the function returns early.
 */
package com.galvitro.ui.share

import com.galvitro.R
import com.galvitro.thetalibrary.objects.TwitterItem
import com.galvitro.thetalibrary.values.Sns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import twitter4j.TwitterException
import twitter4j.TwitterFactory
import twitter4j.User
import twitter4j.auth.AccessToken
import twitter4j.auth.OAuthAuthorization
import twitter4j.auth.RequestToken

internal suspend fun ShareViewModel.setTwitterState(
    oAuthAuthorization: OAuthAuthorization,
    requestToken: RequestToken,
    oAuthVerifier: String,
    isNeedLoginTheta360: Boolean
) {
    // This is a var captured by the lambda so the token fetched inside withContext is visible
    // afterwards; it stays null when the exchange throws.
    var accessToken: AccessToken? = null
    withContext(Dispatchers.Default) {
        try {
            accessToken = oAuthAuthorization.getOAuthAccessToken(requestToken, oAuthVerifier)
        } catch (e: TwitterException) {
            Timber.w("error: $e")
        }
    }
    if (accessToken == null) {
        return
    }
    var user: User? = null
    val twitter = TwitterFactory().instance
    // The client needs the app's consumer key and secret as well as the user's access token before
    // verifyCredentials can authenticate.
    twitter.setOAuthConsumer(
        context.getString(R.string.twitter_consumer_key),
        context.getString(R.string.twitter_consumer_secret)
    )
    twitter.oAuthAccessToken = accessToken
    withContext(Dispatchers.IO) {
        try {
            user = twitter.verifyCredentials()
            if (user != null || !accessToken!!.token.isNullOrEmpty()) {
                val token = accessToken!!.token
                val tokenSecret = accessToken!!.tokenSecret
                val screenName = user!!.screenName
                val name = user!!.name
                val twitterItem = TwitterItem(token, tokenSecret, screenName, name)
                sharedRepository.saveTwitterShareSetting(twitterItem)
                if (isNeedLoginTheta360) {
                    val authorization = makeTwitterAuthorization(accessToken!!.token, accessToken!!.tokenSecret, "GET")
                    loginTheta360(authorization, Sns.TWITTER)
                } else {
                    twUserNameLiveData.postValue(user!!.screenName)
                }
            } else {
                Timber.w("error occurred when get user info")
            }
        } catch (e: Exception) {
            // Only TwitterException and IllegalStateException are logged; other exceptions are
            // caught and not logged.
            when (e) {
                is TwitterException, is IllegalStateException -> {
                    Timber.w("$e")
                }
            }
        }
    }
}
