package com.galvitro.ui.main

import com.galvitro.thetalibrary.objects.EntriesObject
import kotlin.comparisons.compareValues

/**
 * It is compared by DateTimeZone of the file list of the camera.
 *
 */
class ListFilesV2DateTimeZoneComparator<T> : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Both arguments must be EntriesObject; a null or other type throws here.
        val dateTime1 = (o1 as EntriesObject).dateTimeZone
        val dateTime2 = (o2 as EntriesObject).dateTimeZone
        return compareValues(dateTime1, dateTime2)
    }
}
