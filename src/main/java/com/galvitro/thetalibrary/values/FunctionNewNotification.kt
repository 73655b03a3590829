/*
 * Links each camera model to a preference key resource and a text resource for a new-feature
 * notice, and finds the notice for a given model.
 */
package com.galvitro.thetalibrary.values

import androidx.annotation.StringRes

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.values.theta.ThetaModel

enum class FunctionNewNotification(val model: ThetaModel, @StringRes val preferenceId: Int, @StringRes val textId: Int) {
    NOTICE_OPTIONS_RAW_Z1(ThetaModel.THETA_Z1, R.string.preference_new_notice_options_raw_z1, R.string.text_new_notice_raw_options_z1),
    NOTICE_OPTIONS_RAW_X(ThetaModel.THETA_X, R.string.preference_new_notice_options_raw_x, R.string.text_new_notice_raw_options_x),
    NOTICE_OPTIONS_RAW_SC2(ThetaModel.THETA_SC2, R.string.preference_new_notice_options_raw_sc2, R.string.text_new_notice_raw_options_sc2),
    NOTICE_OPTIONS_RAW_SC2B(ThetaModel.THETA_SC2_B2B, R.string.preference_new_notice_options_raw_sc2b, R.string.text_new_notice_raw_options_sc2b);

    companion object {
        /**
         * Accepts a nullable model: null, or a model without an entry, gives null, so callers must
         * handle the no-notice case. Each model appears once, so at most one entry matches.
         */
        fun getFromModel(model: ThetaModel?): FunctionNewNotification? {
            for (notice in values()) {
                if (notice.model == model) return notice
            }
            return null
        }
    }
}
