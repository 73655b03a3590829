/*
 * Holds the EXIF metadata that Moshi parses from a JSON object whose keys are the capitalised EXIF
 * tag names, mapped onto camel-case properties by the @Json annotations. Numeric tags all arrive
 * as Float, so integer values such as ImageWidth become floating-point.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter throws JsonDataException when any non-null field is missing or null. Only
 * the five GPS fields may be absent, since they are nullable and default to null. This lets shots
 * without location data still parse.
 */
@JsonClass(generateAdapter = true)
data class ExifObject(

    @Json(name = "ExifVersion")val exifVersion: String,
    @Json(name = "ImageDescription")val imageDescription: String,
    @Json(name = "DateTime")val dateTime: String,
    @Json(name = "ImageWidth")val imageWidth: Float,
    @Json(name = "ImageLength")val imageLength: Float,
    @Json(name = "ColorSpace")val colorSpace: Float,
    @Json(name = "Compression")val compression: Float,
    @Json(name = "Orientation")val orientation: Float,
    @Json(name = "Flash")val flash: Float,
    @Json(name = "FocalLength")val focalLength: Float,
    @Json(name = "WhiteBalance")val whiteBalance: Float,
    @Json(name = "ExposureTime")val exposureTime: Float,
    @Json(name = "FNumber")val fNumber: Float,
    @Json(name = "ExposureProgram")val exposureProgram: Float,
    @Json(name = "ISOSpeedRatings")val isoSpeedRatings: Float,
    @Json(name = "ApertureValue")val apertureValue: Float,
    @Json(name = "BrightnessValue")val brightnessValue: Float,
    @Json(name = "ExposureBiasValue")val exposureBiasValue: Float,
    @Json(name = "GPSProcessingMethod")val gpsProcessingMethod: String? = null,
    @Json(name = "GPSLatitudeRef")val gpsLatitudeRef: String? = null,
    @Json(name = "GPSLatitude")val gpsLatitude: Float? = null,
    @Json(name = "GPSLongitudeRef")val gpsLongitudeRef: String? = null,
    @Json(name = "GPSLongitude")val gpsLongitude: Float? = null,
    @Json(name = "Make")val make: String,
    @Json(name = "Model")val model: String,
    @Json(name = "Software")val software: String,
    @Json(name = "Copyright")val copyright: String,
    @Json(name = "MakerNote")val makerNote: String
)
