/*
 * Holds five required integer counts, which ReleaseCountStreamJsonAdapter maps to and from JSON.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReleaseCountStream(
    val all: Int,
    val under1min: Int,
    val under3min: Int,
    val under10min: Int,
    val over10min: Int
)
