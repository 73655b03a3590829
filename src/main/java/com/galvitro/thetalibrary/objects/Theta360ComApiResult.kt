package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * This class stores the result of an API call to the Ricoh Theta 360 website.
 */
@JsonClass(generateAdapter = true)
data class Theta360ComApiResult(
        val id: String,
        val source: String,
        val note: String,
        val privacy: String,
        val created_at: String)
