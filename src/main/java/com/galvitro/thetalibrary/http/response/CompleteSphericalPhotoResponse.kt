/*
 * Holds the sphere identifier, read from the JSON key sphere_id.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompleteSphericalPhotoResponse(
    @Json(name = "sphere_id") val sphereId: String
)
