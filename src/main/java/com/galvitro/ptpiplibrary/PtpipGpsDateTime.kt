package com.galvitro.ptpiplibrary

import com.galvitro.thetalibrary.utils.DateTimeUtil
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The GPS date ("20150710T110518.0") and zone offset ("+0900") that setGpsInfo writes after the
 * position; they read the phone's clock when called.
 */
internal val DateTimeUtil.gpsDateV1: String
    get() = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.S"))

internal val DateTimeUtil.timeZone: String
    get() = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xx"))
