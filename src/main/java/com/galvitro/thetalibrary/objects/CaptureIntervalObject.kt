/*
 * Pairs a minimum and maximum interval, stored as given without checks.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptureIntervalObject(
        val minInterval: Int,
        val maxInterval: Int
)
