/*
 * Sealed sign-up outcome: Success wraps a non-null PostUserResponse, while Error carries no
 * detail.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.http.response.PostUserResponse

sealed class SignUpResult {
    data class Success(
        val response: PostUserResponse,
    ) : SignUpResult()
    object Error : SignUpResult()
}
