/*
 * Bundles a version, the a and b affine tables and the embedded accel sensor stream into one
 * immutable value with value-based equality and copy.
 */
package com.galvitro.exiflibrary.dualfish.common

import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.affine.AffineTable
import com.galvitro.exiflibrary.dualfish.values.Version

data class DualFishParameters(
    val version: Version,
    val aAffineTable: AffineTable,
    val bAffineTable: AffineTable,
    val accelSensorStreamEmbedded: AccelSensorStreamEmbedded,
)
