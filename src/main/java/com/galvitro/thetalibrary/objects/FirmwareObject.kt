package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

/**
 * Firmware object.
 */
@JsonClass(generateAdapter = true)
data class FirmwareObject(
    val filePath: String? = null,
    val fileSize: Long? = null,
    val patchFilePath: String? = null,
    val patchFileSize: Long? = null,
    val date: String? = null,
    val revision: Int,
    val version: String
)
