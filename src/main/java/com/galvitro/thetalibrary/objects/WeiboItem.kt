/*
 * Holds a token, a screen name and a Long expiry value, with a Moshi-generated adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WeiboItem(
    val token: String,
    val screenName: String,
    val mExpiresTime: Long
)
