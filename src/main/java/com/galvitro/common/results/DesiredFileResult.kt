/*
 * Success carries a mutable map from String keys to ThetaEntity; Fail carries nothing.
 */
package com.galvitro.common.results

import com.galvitro.db.entity.ThetaEntity

sealed class DesiredFileResult {
    data class Success(val thetaEntityMap: MutableMap<String, ThetaEntity>) : DesiredFileResult()
    object Fail : DesiredFileResult()
}
