/*
 * Builds WaterHousingObject values and converts them to and from two string settings: an ON/OFF
 * water housing flag and an underwater/land stitching choice. convertWaterHousingObject starts
 * from a fresh default object and overwrites only the fields whose string matches a known value.
 * The two convert*Options methods turn an object back into those strings for storage or display.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.objects.WaterHousingObject

class WaterHousing {

    companion object {

        private const val DEFAULT_WATER_HOUSING = false
        private const val DEFAULT_UNDER_WATER = true
        private const val DEFAULT_LAND = false

        fun getInstance(
            waterHousing: Boolean,
            underWater: Boolean,
            land: Boolean
        ): WaterHousingObject {
            return WaterHousingObject(waterHousing, underWater, land)
        }

        fun getDefaultValue(): WaterHousingObject {
            return WaterHousingObject(DEFAULT_WATER_HOUSING, DEFAULT_UNDER_WATER, DEFAULT_LAND)
        }

        fun convertWaterHousingObject(
            waterHousing: String,
            waterHousingStitching: String
        ): WaterHousingObject {
            // Unknown strings keep the defaults; for example, waterHousing "x" with stitching
            // "land" gives waterHousing false, underWater false and land true.
            val waterHousingObject = getDefaultValue()
            if (waterHousing == WaterHousingSupport.ON.value) waterHousingObject.waterHousing =
                true else if (waterHousing == WaterHousingSupport.OFF.value) waterHousingObject.waterHousing =
                false

            // A matching stitching string sets underWater and land as opposites.
            if (waterHousingStitching == WaterHousingStitchingSupport.UNDER_WATER.value) {
                waterHousingObject.underWater = true
                waterHousingObject.land = false
            } else if (waterHousingStitching == WaterHousingStitchingSupport.LAND.value) {
                waterHousingObject.underWater = false
                waterHousingObject.land = true
            }
            return waterHousingObject
        }

        fun convertWaterHousingOptions(waterHousingObject: WaterHousingObject): String {
            return if (waterHousingObject.waterHousing) {
                WaterHousingSupport.ON.value
            } else {
                WaterHousingSupport.OFF.value
            }
        }

        fun convertWaterHousingStitchingOptions(waterHousingObject: WaterHousingObject): String {
            // Only underWater is read, so an object with both underWater and land false maps to
            // land.
            return if (waterHousingObject.underWater) {
                WaterHousingStitchingSupport.UNDER_WATER.value
            } else {
                WaterHousingStitchingSupport.LAND.value
            }
        }
    }
}
