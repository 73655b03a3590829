/*
 * Fetches the Weibo user for a token and stores the token, screen name and expiry as the Weibo
 * share setting. It then either logs into Theta360 with the token or posts the screen name. Any
 * exception is logged and swallowed.
 */
package com.galvitro.ui.share

import com.galvitro.thetalibrary.objects.UserInfo
import com.galvitro.thetalibrary.objects.WeiboAccessToken
import com.galvitro.thetalibrary.objects.WeiboItem
import com.galvitro.thetalibrary.values.Sns

import timber.log.Timber

internal suspend fun ShareViewModel.updateWeiboUser(
    weiboToken: WeiboAccessToken,
    needLoginTheta360: Boolean,
    weiboSigninResult: Boolean
) {
    try {
        val userInfo: UserInfo? = networkRepository.getUserInfo(weiboToken.accessToken, weiboToken.uid)
        if (userInfo == null && weiboToken.accessToken.isEmpty()) {
            Timber.w("error occurred when get user info")
            return
        } else {
            // Expiry is stored as an absolute time in epoch milliseconds: an expireIn of 3600
            // seconds adds 3,600,000 ms to the current time.
            sharedRepository.saveWeiboShareSetting(
                WeiboItem(
                    weiboToken.accessToken,
                    userInfo!!.screenName,
                    System.currentTimeMillis() + (weiboToken.expireIn.toLong() * 1000)
                )
            )

            if (needLoginTheta360) {
                loginTheta360(weiboToken.accessToken, Sns.WEIBO)
            } else {
                wbUserNameLiveData.postValue(userInfo.screenName)
            }

            // Only a true result is posted; false posts nothing.
            if (weiboSigninResult) {
                wbSignInResultLiveData.postValue(weiboSigninResult)
            }
        }
    } catch (e: Exception) {
        Timber.w(e.toString())
    }
}
