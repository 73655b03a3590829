/*
 * Carries a required state fingerprint string and an integer throttle timeout.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatesResponse(
    val stateFingerprint: String,
    val throttleTimeout: Int
)
