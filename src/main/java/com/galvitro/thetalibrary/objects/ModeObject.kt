/*
 * Optional filter and lens strings, each defaulting to null when absent.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModeObject(
    val filter: String? = null,
    val lens: String? = null
)
