/*
 * Holds minimum, maximum and step temperatures, stored without any validation.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ColorTemperatureObject(
        val minTemperature: Int,
        val maxTemperature: Int,
        val stepSize: Int
)
