/*
 * Formats capture times and record durations for display and builds the file names used for stored
 * photos and thumbnails. Times travel as epoch milliseconds and are read or produced in UTC.
 */
package com.galvitro.common.utils

import com.galvitro.thetalibrary.utils.DateTimeUtil
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import java.io.File

object ThetaEntityUtil {

    fun formatCaptureDate(captureDate: Long): ZonedDateTime =
        toZonedDateTimeUtc(captureDate)

    /**
     * 45 gives "00:45"; 125 gives 2 minutes and 5 seconds, "2:05"; 60 gives "1:00" with no minute
     * padding; null gives "".
     */
    fun formatRecordTime(recordTime: Int?) =
        if (recordTime != null) {
            if (recordTime < 60) {
                String.format("00:%02d", recordTime)
            } else {
                val min = recordTime / 60
                val sec = recordTime - min * 60
                String.format("%d:%02d", (recordTime / 60), sec)
            }
        } else {
            ""
        }

    /**
     * "R001.JPG" becomes "R001_" plus the converted date plus ".JPG", keeping the original
     * extension.
     */
    fun getAppFileName(dateTime: String, fileName: String): String {
        val dateString = DateTimeUtil.changeFileDateTime(dateTime)
        val file = File(fileName)
        return file.nameWithoutExtension + "_" + dateString + "." + file.extension
    }

    /**
     * The original extension is dropped and "JPG" is always used.
     */
    fun getCameraThumbFileName(dateTime: String, fileName: String): String {
        val dateString = DateTimeUtil.changeFileDateTime(dateTime)
        val file = File(fileName)
        return "camera_thumb_" + file.nameWithoutExtension + "_" + dateString + "." + "JPG"
    }

    fun getAppThumbFileName(fileName: String): String {
        val file = File(fileName)
        return "app_thumb_" + file.nameWithoutExtension + "." + "JPG"
    }

    fun getAppFirstFrameFileName(fileName: String): String {
        val file = File(fileName)
        return "app_first_frame_" + file.nameWithoutExtension + "." + "JPG"
    }

    fun ZonedDateTime.toUtcLongMillis(): Long {
        return this.withZoneSameInstant(ZoneOffset.UTC)
            .toInstant().toEpochMilli()
    }

    /**
     * The millisecond count is read as an instant and shown in the UTC offset, never the device
     * zone.
     */
    private fun toZonedDateTimeUtc(epochMillis: Long): ZonedDateTime {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC)
    }
}
