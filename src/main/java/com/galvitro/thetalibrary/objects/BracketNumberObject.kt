/*
 * Holds three required Ints; the annotation has Moshi generate its JSON adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BracketNumberObject(
        val minNumber: Int,
        val maxNumber: Int,
        val stepSize: Int
)
