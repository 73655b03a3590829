package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * Data class representing the shutter volume settings.
 *
 * @property minShutterVolume The minimum shutter volume value.
 * @property maxShutterVolume The maximum shutter volume value.
 */
@JsonClass(generateAdapter = true)
public data class ShutterVolumeObject(
  val minShutterVolume: Int,
  val maxShutterVolume: Int,
)
