/*
 * Builds TimeShiftObject instances whose first argument is always "front", followed by two
 * intervals.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.objects.TimeShiftObject

class TimeShift {
    companion object {

        const val FIRST_INTERVAL_MIN_VALUE: Int = 0
        const val SECOND_INTERVAL_MIN_VALUE: Int = 1
        const val DEFAULT_INTERVAL: Int = 5

        /**
         * Uses the same interval for both slots, so 3 gives ("front", 3, 3).
         */
        fun getInstance(interval: Int): TimeShiftObject = TimeShiftObject("front", interval, interval)

        fun getInstance(firstInterval: Int, secondInterval: Int): TimeShiftObject = TimeShiftObject("front", firstInterval, secondInterval)

        /**
         * Gives ("front", 5, 5) from DEFAULT_INTERVAL.
         */
        fun getDefaultValue(): TimeShiftObject = TimeShiftObject("front", DEFAULT_INTERVAL, DEFAULT_INTERVAL)
    }
}
