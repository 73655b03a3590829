/*
 * Setting strings for the two stitching choices that WaterHousing reads and writes.
 */
package com.galvitro.thetalibrary.values

enum class WaterHousingStitchingSupport(val value: String) {
    UNDER_WATER("underwater"),
    LAND("land"),
}
