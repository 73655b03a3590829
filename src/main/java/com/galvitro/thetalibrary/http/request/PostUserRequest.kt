package com.galvitro.thetalibrary.http.request

/**
 * Body of the sign-up request. language is a locale such as "en_US", timezone an id such as
 * "Asia/Tokyo".
 */
data class PostUserRequest(
    val name: String,
    val language: String,
    val timezone: String
)
