/*
 * Holds roll and pitch, both zero when omitted, with a plain toString.
 */
package com.galvitro.exiflibrary.correction

data class TopBottomParameter(
    val roll: Float = 0.0F,
    val pitch: Float = 0.0F
) {
    override fun toString(): String {
        return "TopBottomParameter(roll=$roll, pitch=$pitch)"
    }
}
