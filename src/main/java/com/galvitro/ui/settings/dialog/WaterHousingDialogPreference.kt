/*
 * Shows the water-housing setting as a dialog preference; after save, the chosen object is
 * summarized as off, under water or land.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import cn.galvitro.R
import com.galvitro.thetalibrary.objects.WaterHousingObject

class WaterHousingDialogPreference(context: Context, attrs: AttributeSet?) :
    DialogPreference(context, attrs) {

    fun save(waterHousingObject: WaterHousingObject) {
        notifyChanged()
        summary = getDisplay(waterHousingObject)
    }

    private fun getDisplay(waterHousingObject: WaterHousingObject): String {
        // waterHousing is checked first, so an object with waterHousing false reads as off even
        // when underWater is true; only when it is true does underWater choose between the
        // under-water and land labels.
        return when {
            !waterHousingObject.waterHousing -> {
                context.getString(R.string.text_off)
            }

            waterHousingObject.underWater -> {
                // Only the "off" label comes from cn.galvitro.R. These labels and the layout come
                // from com.galvitro.R.
                context.getString(com.galvitro.R.string.text_under_water_radio)
            }

            else -> {
                context.getString(com.galvitro.R.string.text_land_radio)
            }
        }
    }

    override fun getDialogLayoutResource(): Int {
        return com.galvitro.R.layout.preference_water_housing
    }
}
