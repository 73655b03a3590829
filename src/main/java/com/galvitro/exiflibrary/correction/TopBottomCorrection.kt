/*
 * Holds three axis values, a reserve field and a timestamp; toString prints all five, including
 * the private timestamp.
 */
package com.galvitro.exiflibrary.correction

data class TopBottomCorrection(
    val x: Short,
    val y: Short,
    val z: Short,
    val reserve: Short,
    private val timeStamp: Long
) {
    override fun toString(): String {
        return "x: $x, y: $y, z: $z, reserve: $reserve, timeStamp: $timeStamp"
    }
}
