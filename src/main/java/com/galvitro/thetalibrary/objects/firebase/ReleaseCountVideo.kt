/*
 * Holds eleven required integer counts: a total, two setting counts and eight counts named by
 * length, marked for Moshi JSON adaptation.
 */
package com.galvitro.thetalibrary.objects.firebase

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReleaseCountVideo(
    val all: Int,
    val mySetting: Int,
    val selfTimer: Int,
    val under20sec: Int,
    val under40sec: Int,
    val under1min: Int,
    val under3min: Int,
    val under5min: Int,
    val under10min: Int,
    val under25min: Int,
    val over25min: Int
)
