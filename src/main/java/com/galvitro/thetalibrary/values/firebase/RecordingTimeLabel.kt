/*
 * Buckets a recording duration given in milliseconds into one of six fixed label strings.
 */
package com.galvitro.thetalibrary.values.firebase

import java.util.concurrent.TimeUnit

enum class RecordingTimeLabel(val value: String) {
    ONE("1分以下"),
    THREE("3分以下"),
    FIVE("5分以下"),
    TEN("10分未満"),
    TEN_ABOVE("10分以上"),
    TWENTY_FIVE("25分");

    companion object {
        fun makeRecordingTimeLabel(duration: Long): String {
            // toMinutes truncates, so 179,999 ms becomes 2 minutes and falls into the THREE
            // bucket.
            val durationInMinute = TimeUnit.MILLISECONDS.toMinutes(duration)

            return when {
                durationInMinute <= 1 -> ONE.value
                durationInMinute <= 3 -> THREE.value
                durationInMinute <= 5 -> FIVE.value
                durationInMinute < 10 -> TEN.value
                // Durations of 10 to 24 whole minutes fall through to TEN_ABOVE. Durations of 25
                // and up, such as 30, give TWENTY_FIVE.
                durationInMinute >= 25 -> TWENTY_FIVE.value
                else -> TEN_ABOVE.value
            }
        }
    }
}
