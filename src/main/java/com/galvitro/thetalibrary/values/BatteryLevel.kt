/*
 * Holds one battery level reading as a single Float value.
 */
package com.galvitro.thetalibrary.values

data class BatteryLevel(
    val value : Float,
)
