package com.galvitro.thetalibrary.objects

import com.galvitro.thetalibrary.values.theta.ThetaModel

/**
 * Firmware info.
 */
data class FirmwareInfo(
    val model: ThetaModel,
    val firmwareList: List<FirmwareObject>,
    val fullFirmFileSize: Long? = null,
    val diffFirmFileSize: Long? = null,
    val downloadFirmFileSize: Int? = null,
)
