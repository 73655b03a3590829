/*
 * Moshi-parsed holder for one required autoMode flag.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExposureBracketObject(
    val autoMode: Boolean
)
