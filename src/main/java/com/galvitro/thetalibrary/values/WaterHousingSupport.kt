/*
 * ON and OFF strings that WaterHousing compares against for its water housing flag.
 */
package com.galvitro.thetalibrary.values

enum class WaterHousingSupport(val value: String) {
    ON("ON"),
    OFF("OFF"),
}
