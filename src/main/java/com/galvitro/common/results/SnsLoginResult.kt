/*
 * Sealed login outcome: a nullable twitter4j RequestToken, a nullable Weibo token string, or Error
 * with no detail.
 */
package com.galvitro.common.results

import twitter4j.auth.RequestToken

sealed class SnsLoginResult {
    data class Success(
        val response: RequestToken?,
    ) : SnsLoginResult()
    data class WeiboSuccess(
        val token: String?,
    ) : SnsLoginResult()
    object Error : SnsLoginResult()
}
