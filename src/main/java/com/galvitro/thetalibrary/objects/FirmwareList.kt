package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * Firmware list.
 */
@JsonClass(generateAdapter = true)
data class FirmwareList(
    val firmwares: List<FirmwareObject>
)
