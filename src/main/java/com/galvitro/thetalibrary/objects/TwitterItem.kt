/*
 * Holds four required account strings, read and written through a generated Moshi adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TwitterItem(
    val token: String,
    val tokenSecret: String,
    val screenName: String,
    val name: String
)
