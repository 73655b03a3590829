/*
 * Manages the downloaded assisted-GPS file in app-private storage, using a timestamp held by
 * SharedRepository. isNeedToGet decides when a new download is due, checkLimit removes a stale
 * file and clears the timestamp, and getFileName exposes the private file name to callers.
 */
package com.galvitro.di.repository

import android.content.Context

import com.galvitro.thetalibrary.utils.DateTimeUtil

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class AgpsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sharedRepository: SharedRepository,
    private val wifiRepository: WifiRepository
) {

    // Deletes the stored assist data once it is older than four weeks.
    fun checkLimit() {
        sharedRepository.loadDateTimeAgps()?.let { agps ->
            val zoneDateTime = DateTimeUtil.getZoneDateTimeAgps(agps)
            val tmp = DateTimeUtil.getZoneDateTime()
            // Example: data saved at 12:00 on the 1st expires at 12:00 on the 29th. A check at
            // 12:00:01 that day deletes it, while a check at exactly 12:00 does not, because equal
            // times compare as 0.
            if (tmp.compareTo(zoneDateTime.plusWeeks(4)) == 1) {
                try {
                    // deleteFile returns false if the file is already gone, and then the stored
                    // time is kept; exceptions are only logged.
                    if (context.deleteFile(FILE_NAME)) {
                        sharedRepository.saveDateTimeAgps(null)
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }
        }
    }

    // True when online, enabled, and the last download is missing or more than a day old.
    fun isNeedToGet(): Boolean {
        return if (wifiRepository.isConnectedToInternet() && sharedRepository.loadAGpsFlag()) {
            sharedRepository.loadDateTimeAgps()?.let { agps ->
                val zoneDateTime = DateTimeUtil.getZoneDateTimeAgps(agps)
                val tmp = DateTimeUtil.getZoneDateTime()
                Timber.d("${zoneDateTime.dayOfMonth} ${zoneDateTime.hour} ${zoneDateTime.minute} ${zoneDateTime.second}")
                Timber.d("${tmp.dayOfMonth} ${tmp.hour} ${tmp.minute} ${tmp.second}")
                // This return exits isNeedToGet directly. Example: a last download at 09:00 Monday
                // yields true from just after 09:00 Tuesday.
                return tmp.compareTo(zoneDateTime.plusDays(1)) == 1
            } ?: true
        } else {
            false
        }
    }

    fun getFileName() = FILE_NAME

    companion object {

        private const val TOKEN = "YOUR_AGPS_TOKEN"

        private const val FILE_NAME = "offline.dat"
    }
}
