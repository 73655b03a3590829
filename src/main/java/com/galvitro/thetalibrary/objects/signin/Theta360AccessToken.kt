/*
 * Maps the snake_case keys access_key_id, secret_access_key and expires_date onto camelCase
 * properties, and reads the expiry as an Int.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Theta360AccessToken(
        @Json(name = "access_key_id") val accessKeyId: String,
        @Json(name = "secret_access_key") val secretAccessKey: String,
        @Json(name = "expires_date") val expireDate: Int
)
