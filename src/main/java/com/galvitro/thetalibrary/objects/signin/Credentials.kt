/*
 * Holds sign-in credentials, mapping snake_case JSON keys such as "access_key_id" to camelCase
 * properties, all five of them non-null.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Credentials(
    @Json(name = "access_key_id") val accessKeyId: String,
    @Json(name = "secret_access_key") val secretAccessKey: String,
    @Json(name = "session_token") val sessionToken: String,
    @Json(name = "expiration") val expiration: String,
    @Json(name = "expires_date") val expireDate: Long
)
