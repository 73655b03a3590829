package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ユーザー名
 *
 */
@JsonClass(generateAdapter = true) data class UserInfo(@param:Json(name = "screen_name") val screenName: String)
