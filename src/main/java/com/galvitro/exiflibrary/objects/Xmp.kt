package com.galvitro.exiflibrary.objects

/**
 * The GPano values of a photo's XMP, in the order XmpUtil reads and writes them. An empty Xmp()
 * holds the same defaults XmpUtil keeps for missing tags.
 */
data class Xmp(
    var projectionType: String = "",
    var usePanoramaViewer: Boolean = false,
    var croppedAreaImageWidthPixels: Int = 0,
    var croppedAreaImageHeightPixels: Int = 0,
    var fullPanoWidthPixels: Int = 0,
    var fullPanoHeightPixels: Int = 0,
    var croppedAreaLeftPixels: Int = 0,
    var croppedAreaTopPixels: Int = 0,
    var poseHeadingDegrees: Double = 0.0,
    var posePitchDegrees: Double = 0.0,
    var poseRollDegrees: Double = 0.0,
    var initialHeadDegrees: Double = 0.0,
    var initialPitchDegrees: Double = 0.0,
    var initialRollDegrees: Double = 0.0,
    var initialHorizontalFovDegrees: Double = 0.0,
    var initialCameraDolly: Double = 0.0,
)
