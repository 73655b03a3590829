package com.galvitro.thetalibrary.utils

import android.annotation.SuppressLint
import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

object DateTimeUtil {
    private const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val BOX_DATE_TIME_FORMAT = "yyyy:MM:dd HH:mm:ss"

    /**
     * Format a number of seconds as h:mm:ss.
     */
    @SuppressLint("DefaultLocale")
    fun getTime(second: Int): String {
        // Hours are not capped, so 90061 seconds gives "25:01:01"; negative input yields negative
        // fields.
        val h = second / 3600
        val m = second % 3600 / 60
        val s = second % 60
        return String.format("%d:%02d:%02d", h, m, s)
    }

    /**
     * Get the time in seconds.
     */
    fun getSecond(min: Int, second: Int): String {
        return (min * 60 + second).toString()
    }

    /**
     * Get the time in mm:ss.
     */
    @SuppressLint("DefaultLocale")
    fun getMin(second: Int): String {
        // Whole hours are dropped, so 3661 seconds gives "01:01" rather than "61:01".
        val m = second % 3600 / 60
        val s = second % 60
        return String.format("%02d:%02d", m, s)
    }

    /**
     * Get the current local datetime.
     */
    fun getDateTime():String{
        val formatter = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT)
        return LocalDateTime.now().format(formatter).toString()
    }

    /**
     * Get the date in localized format.
     */
    fun toLocalDate(context:Context,dateTime:String?):String{
        val formatter = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT)
        val localDate = LocalDateTime.parse(dateTime , formatter).toLocalDate()
        return localDate.format(DateTimeFormatter.ofPattern(context.getString(R.string.text_locarized_date_pattern)))
    }
    /**
     * Converts a datetime to the format "yyyy:MM:dd HH:mm:ss".
     */
    fun changeBoxDateTime(boxDateTime: String): String {
        val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssXXX"
        val formatter = DateTimeFormatter.ofPattern(dateTimeFormat)
        // Parsing into LocalDateTime keeps the wall-clock time and drops the offset, so
        // "2020-01-02T03:04:05+09:00" gives "2020:01:02 03:04:05".
        val dt = LocalDateTime.parse(boxDateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern(BOX_DATE_TIME_FORMAT))
    }
    /**
     * Convert a migration datetime to "yyyy-MM-dd HH:mm:ss" format.
     */
    fun changeMigrateDateTime(migrateDateTime: String): String {
        val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ"
        val formatter = DateTimeFormatter.ofPattern(dateTimeFormat)
        // The "Z" pattern expects an offset like "+0900" without a colon; the output keeps the
        // source wall-clock time, not converted to local time.
        val dt = ZonedDateTime.parse(migrateDateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT))
    }

    /**
     * Convert a RSS date to the localized date format.
     */
    fun changeRssDateTime(context:Context,rssDateTime: String): String {
        val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssX"
        val formatter = DateTimeFormatter.ofPattern(dateTimeFormat)
        // The offset is parsed but discarded; the displayed date is the source wall-clock date.
        val dt = LocalDateTime.parse(rssDateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern(context.getString(R.string.text_date_format)))
    }
    /**
     * Convert a datetime from "yyyy:MM:dd HH:mm:ss" format to "yyyy-MM-dd HH:mm:ss" format.
     */
    fun changeDateTime(dateTime: String): String {
        val dateTimeFormat = BOX_DATE_TIME_FORMAT
        val formatter = DateTimeFormatter.ofPattern(dateTimeFormat)
        // Throws DateTimeParseException if the input does not match exactly; callers must handle
        // it.
        val dt = LocalDateTime.parse(dateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT))
    }
    /**
     * Converts "yyyyMMdd'T'HHmmss", e.g. "20200102T030405", to "2020-01-02 03:04:05".
     */
    fun changeDateTimeV1(dateTime: String): String {
        val dateTimeFormat = "yyyyMMdd'T'HHmmss"
        val formatter = DateTimeFormatter.ofPattern(dateTimeFormat)
        val dt = LocalDateTime.parse(dateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT))
    }
    /**
     * Convert a datetime from "yyyy-MM-dd HH:mm:ss" format to "yyyyMMddHHmmss" format.
     */
    fun changeFileDateTime(dateTime: String): String {
        val formatter = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT)
        val dt = LocalDateTime.parse(dateTime, formatter)
        return dt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
    }

    /**
     * Format an epoch millisecond value as a local "yyyy:MM:dd HH:mm:ss" datetime.
     */
    fun getDateAdded(dateAdded:Long):String{
        // Uses the device's current default zone, so the same value can format differently on
        // other devices.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(dateAdded), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(BOX_DATE_TIME_FORMAT))
    }
    /**
     * Get the date in gps format.
     */
    fun getGpsDate():String{
        // The flag chooses between the device's zone and UTC; either way the offset is appended,
        // e.g. "+00:00" for UTC.
        return if(ThetaObject.isLocalDateTimeGpsInfo()){
            ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssxxx"))
        }else{
            ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssxxx"))
        }

    }
    /**
     * Get the datetime in gps field value yyyyMMdd'T'HHmmss.SSS format.
     */
    fun getGpsDateV1():String{
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.SSS"))
    }
    /**
     * Get time zone format.
     */
    fun getTimeZone():String{
        // Produces an offset like "+0900" with no colon.
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("Z"))
    }
    /**
     * Get the current date & time and time zone.
     */
    fun getDateTimeZone():String{
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssxxx"))
    }
    /**
     * Format a release date as "(yyyy/MM/dd)".
     */
    fun getLatestReleaseDate(date:String):String?{
        // Input needs an offset with seconds optional, e.g. "2020-01-02 03:04:05+09:00"; the
        // output date is in that offset, not converted.
        return OffsetDateTime.parse(date,DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssxxxxx")).format(DateTimeFormatter.ofPattern("(yyyy/MM/dd)"))
    }
    /**
     * Format a release date for comparison.
     */
    fun getLatestReleaseDateForCompare(date:String):String?{
        return OffsetDateTime.parse(date,DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssxxxxx")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }

    /**
     * Returns the input unchanged when it cannot be parsed, so callers may get a string in either
     * format.
     */
    fun dateTimeZoneToDateTime(dateTimeZone: String): String {
        return try {
            val dateFormat = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ssXXX")
            // toLocalDateTime keeps the wall-clock time in the parsed zone; no conversion to the
            // device zone happens.
            ZonedDateTime.parse(dateTimeZone, dateFormat)
                .toLocalDateTime()
                .format(DateTimeFormatter.ofPattern(BOX_DATE_TIME_FORMAT))
        } catch (e: DateTimeParseException){
            dateTimeZone
        }
    }
    /**
     * Performs datetime conversion with zone.
     */
    fun getZoneDateTime(value: String): ZonedDateTime {
        val dateFormat = "yyyy:MM:dd HH:mm:ssxxx"
        return ZonedDateTime.parse(value, DateTimeFormatter.ofPattern(dateFormat))
    }
    /**
     * Get the current datetime in UTC.
     */
    fun getZoneDateTime(): ZonedDateTime {
        return ZonedDateTime.now(ZoneOffset.UTC)
    }
    /**
     * Get the datetime for aGPS.
     */
    fun getZoneDateTimeAgps(value: String): ZonedDateTime {
        // Expects RFC 1123 text such as "Tue, 3 Jun 2008 11:05:30 GMT".
        return ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME)
    }
    /**
     * Get the current date and time for use in the file name.
     */
    fun getDateTimeForFilename():String{
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
    }

    /**
     * The zone of the argument is not converted and no offset is written.
     */
    fun getPtpipDateTime(zonedDateTime: ZonedDateTime):String{
        return zonedDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
    }


}
