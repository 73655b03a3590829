package com.galvitro.ui.firmware

import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.values.FirmwareUpType

/**
 * Firmware Data
 */
data class FirmwareData(
    val firmwareInfo: FirmwareInfo,
    val convertedSize: String,
    val fileSize: Long,
    val firmType: FirmwareUpType
)
