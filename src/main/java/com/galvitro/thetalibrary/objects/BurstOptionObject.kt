/*
 * Holds six required burst capture settings, none nullable or defaulted, for Moshi JSON conversion
 * and Android Parcel passing.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class BurstOptionObject(
    var _burstCaptureNum: Int,
    var _burstBracketStep: Float,
    var _burstCompensation: Float,
    var _burstMaxExposureTime: Int,
    var _burstEnableIsoControl: Int,
    var _burstOrder: Int,
) : Parcelable
