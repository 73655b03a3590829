package com.galvitro.thetalibrary.http.response

import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken

/**
 * Reply of the access token request: the credential and the signed-in user.
 */
data class SignInResponse(
    val credential: Theta360AccessToken,
    val user: PostUserResponse
)
