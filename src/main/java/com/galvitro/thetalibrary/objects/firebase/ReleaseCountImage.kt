/*
 * Holds four non-null integer counts, serialized under their own property names.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReleaseCountImage(
    val all: Int,
    val mySetting: Int,
    val selfTimer: Int,
    val preset: Int
)
