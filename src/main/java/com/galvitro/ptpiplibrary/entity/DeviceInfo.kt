package com.galvitro.ptpiplibrary.entity

import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * PTP DeviceInfo dataset: standard version (2), vendor extension id (4), vendor extension
 * version (2), vendor extension description (string), functional mode (2), then five arrays
 * (operations, events, device properties, capture formats, image formats: a 4-byte count and
 * 2-byte codes), then manufacturer, model, device version and serial number as strings.
 */
class DeviceInfo(payload: ByteArray) {
    val manufactuer: String
    val model: String
    val deviceVersion: String
    val serialNumber: String

    init {
        var offset = 8
        offset += ByteUtil.loadOffsetAfterString(ByteUtil.decodeByteToString(payload, offset))
        offset += 2
        repeat(5) {
            offset += 4 + ByteUtil.decodeByteToInt(payload, offset) * 2
        }
        manufactuer = ByteUtil.decodeByteToString(payload, offset)
        offset += ByteUtil.loadOffsetAfterString(manufactuer)
        model = ByteUtil.decodeByteToString(payload, offset)
        offset += ByteUtil.loadOffsetAfterString(model)
        deviceVersion = ByteUtil.decodeByteToString(payload, offset)
        offset += ByteUtil.loadOffsetAfterString(deviceVersion)
        serialNumber = ByteUtil.decodeByteToString(payload, offset)
    }
}
