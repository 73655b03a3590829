/*
 * Holds optional exposure settings, each null by default, that Moshi can turn to and from JSON and
 * Android can pass in a Parcel.
 */
package com.galvitro.thetalibrary.objects

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class BracketParametersObject(
    var exposureProgram: Int? = null,
    val aperture: Float? = null,
    var shutterSpeed: Double? = null,
    var iso: Int? = null,
    var exposureCompensation: Float? = null,
    var whiteBalance: String? = null,
    val _colorTemperature: Int? = null
) : Parcelable
