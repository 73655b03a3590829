package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * EndPointsObject lists the HTTP ports of the camera's end points
 *
 * @param httpPort HTTP port
 * @param httpUpdatesPort HTTP updates port
 *
 */
@JsonClass(generateAdapter = true)
data class EndPointsObject(
    val httpPort: Int = 80,
    val httpUpdatesPort: Int = 80
)
