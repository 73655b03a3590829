/*
 * Names easing curves, and each curve computes an eased value from elapsed time.
 */
package com.galvitro.convertlibrary.tween.values

enum class TimingFunction(val value: String) {
    TWEEN_TIMING_FUNCTION_LINEAR("default") {
        // This is linear interpolation: time 1 of duration 4, with begin 10 and change 20, gives
        // 20*1/4+10 = 15.
        override fun run(
            time: Double,
            begin: Double,
            change: Double,
            duration: Double,
        ): Double = change * time / duration + begin
    };

    companion object {
        /**
         * A null or unrecognised name yields the linear curve.
         */
        fun getFromValue(value: String?) = values().find { it.value == value } ?: TWEEN_TIMING_FUNCTION_LINEAR
    }

    abstract fun run(
        time: Double,
        begin: Double,
        change: Double,
        duration: Double,
    ): Double
}
