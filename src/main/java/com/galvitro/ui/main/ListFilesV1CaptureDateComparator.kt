package com.galvitro.ui.main

import com.galvitro.ptpiplibrary.entity.ObjectInfo
import kotlin.comparisons.compareValues

/**
 * It is compared by capture date of the file list of the camera.
 *
 */
class ListFilesV1CaptureDateComparator<T> : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Both arguments must be Pairs whose second element is an ObjectInfo; anything else throws
        // a ClassCastException.
        val captureDate1 = (o1 as Pair<*, *>?)?.second as ObjectInfo
        val captureDate2 = (o2 as Pair<*, *>?)?.second as ObjectInfo
        return compareValues(captureDate1.captureDate, captureDate2.captureDate)
    }
}
