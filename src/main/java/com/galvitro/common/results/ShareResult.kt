/*
 * Sealed share outcome whose Success and Failed cases hold the same four fields. A failure
 * therefore still carries the share, the entity, yaw and pitch.
 */
package com.galvitro.common.results

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.values.Share

sealed class ShareResult(
) {
    data class Success(
        val share: Share,
        val thetaEntity: ThetaEntity,
        val yaw: Double,
        val pitch: Double
    ): ShareResult()

    data class Failed(
        val share: Share,
        val thetaEntity: ThetaEntity,
        val yaw: Double,
        val pitch: Double
    ): ShareResult()
}
