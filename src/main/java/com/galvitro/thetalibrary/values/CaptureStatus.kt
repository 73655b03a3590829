/*
 * Resolves a capture status from a string or a short code and never returns null, because anything
 * unmatched falls back to IDLE.
 */
package com.galvitro.thetalibrary.values

enum class CaptureStatus(val value: String, val v1: Short) {
    SHOOTING("shooting", 0x01),
    /**
     * Only SHOOTING (1) and IDLE (0) have distinct short codes; every constant in between shares
     * -1.
     */
    BRACKET_SHOOTING("bracket shooting", -1),
    SELF_TIMER_COUNTDOWN("self-timer countdown", -1),
    TIME_SHIFT_SHOOTING("timeShift shooting", -1),
    CONVERTING("converting", -1),
    CONTINUOUS_SHOOTING("continuous shooting", -1),
    BURST_SHOOTING("burst shooting", -1),
    IDLE("idle", 0);

    companion object {
        fun getFromValue(value: String?): CaptureStatus {
            return CaptureStatus.values().firstOrNull { item ->
                item.value == value
            } ?: CaptureStatus.IDLE
        }

        /**
         * Short 1 gives SHOOTING and 0 gives IDLE. -1 gives BRACKET_SHOOTING, the first constant
         * with that code, and any other short gives IDLE.
         */
        fun getFromValue(v1: Short): CaptureStatus {
            return CaptureStatus.values().firstOrNull { item ->
                item.v1 == v1
            } ?: CaptureStatus.IDLE
        }
    }
}
