/*
 * Ties each supported camera model to two string resource ids, one for a server update JSON and
 * one for a firmware info URI; getFromValue finds the entry for a model.
 */
package com.galvitro.thetalibrary.values

import androidx.annotation.StringRes

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.values.theta.ThetaModel

enum class FirmwareModelUrls(
        val model: ThetaModel,
        @StringRes val serverUrl: Int,
        @StringRes val infoUrl: Int) {
    V(ThetaModel.THETA_V, R.string.text_server_update_m29_json, R.string.text_uri_theta_v_firmware),
    Z1(ThetaModel.THETA_Z1, R.string.text_server_update_m30_json, R.string.text_uri_theta_z1_firmware),
    SC2(ThetaModel.THETA_SC2, R.string.text_server_update_m22_json, R.string.text_uri_theta_sc2_firmware),
    SC2B(ThetaModel.THETA_SC2_B2B, R.string.text_server_update_m22b_json, R.string.text_uri_theta_sc2_b2b_firmware),
    X(ThetaModel.THETA_X, R.string.text_server_update_m40_json, R.string.text_uri_theta_x_firmware);

    companion object {
        /**
         * Returns null for any ThetaModel not among the five entries. Each model appears once, so
         * at most one entry matches.
         */
        fun getFromValue(model: ThetaModel): FirmwareModelUrls? {
            for (modelUrl in values()) {
                if (modelUrl.model == model) return modelUrl
            }
            return null
        }
    }
}
