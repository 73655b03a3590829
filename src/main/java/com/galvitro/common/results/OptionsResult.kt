/*
 * Sealed result type whose only case reports the battery state, a float level and the
 * batteryInsert flag.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.values.BatteryState

sealed class OptionsResult {
    data class Battery(
        val batteryState: BatteryState,
        val level: Float,
        val batteryInsert: Boolean
    ) : OptionsResult()
}
