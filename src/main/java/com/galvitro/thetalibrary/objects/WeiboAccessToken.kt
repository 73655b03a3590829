/*
 * Holds a Weibo token response, mapping the snake_case JSON keys onto three required strings.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WeiboAccessToken(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "expires_in")
    val expireIn: String,
    val uid: String
)
