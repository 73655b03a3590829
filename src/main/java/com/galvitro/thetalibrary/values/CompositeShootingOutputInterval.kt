/*
 * Supplies the off label and a model-dependent default for the composite shooting output interval.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

class CompositeShootingOutputInterval {
    companion object {
        private const val DEFAULT_VALUE = 60
        private const val DEFAULT_VALUE_Z1 = 180

        fun getOff(context: Context): String {
            return context.getString(R.string.text_off)
        }

        /**
         * Returns 60 when ThetaObject reports S or SC and 180 for Z1; S and SC are checked first,
         * and any other model gets 0.
         */
        fun getDefaultValue(): Int {
            if (ThetaObject.isS() || ThetaObject.isSC()) {
                return DEFAULT_VALUE
            }
            if (ThetaObject.isZ1()) {
                return DEFAULT_VALUE_Z1
            }
            return 0
        }
    }
}
