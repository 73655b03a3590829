/*
 * Pairs a minimum and maximum count, stored as given without checks.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptureNumberObject(
        val minNumber: Int,
        val maxNumber: Int
)
