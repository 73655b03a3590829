/*
 * Holds capture-interval constants in seconds and formats a seconds count as a label of minutes
 * and seconds with localized unit strings. The label shows only seconds, only minutes, or both,
 * depending on which part is zero.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

class CaptureInterval {

    companion object {

        const val DEFAULT = 8

        private const val ZERO = 0

        /**
         * 3600 seconds, one hour, is the largest interval the label formats specially.
         */
        private const val MAX = 3600

        private const val MINUTES = 60

        const val MINVALUE_IN_SECONDS_WITH_NORMAL = 5
        const val MINVALUE_IN_SECONDS_WITH_FINE = 8
        const val MINVALUE_IN_FILEFORMAT_JPEG = 6
        const val MINVALUE_IN_FILEFORMAT_RAW = 10
        const val MINVALUE_IN_THETAV_SECONDS_WITHF_INE = 4
        const val MINVALUE_IN_THETAV1_SECONDS = 5
        const val MINVALUE_IN_THETAX_SECONDS = 6
        const val MINVALUE_IN_THETASC2_SECONDS_WITH_FINE = 8

        const val MAXVALUE_IN_MINUTES = 60

        fun getDisplay(context: Context, captureInterval: Int): String {
            // The maximum interval is shown as whole minutes rather than wrapping to zero
            val minutes = if (captureInterval == MAX) {
                MINUTES
            } else {
                captureInterval % MAX / MINUTES
            }

            // This is the seconds left after whole minutes, so 125 gives 5 and 3600 gives 0.
            val seconds = captureInterval % MINUTES

            // Minutes of zero give a seconds-only label, for example 45 gives "45" plus the second
            // string. Seconds of zero give a minutes-only label, for example 3600 gives "60" plus
            // the minute string. Otherwise both appear, so 125 gives "2", the minute string, "5"
            // and the second string.
            return if (minutes == 0) String.format("%d%s", seconds, context.getString(R.string.text_second)) else if (seconds == 0) String.format("%d%s", minutes, context.getString(R.string.text_minute)) else String.format("%d%s%d%s", minutes, context.getString(R.string.text_minute), seconds, context.getString(R.string.text_second))
        }
    }
}
