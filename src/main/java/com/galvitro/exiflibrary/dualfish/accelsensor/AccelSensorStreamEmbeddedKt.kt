/*
 * Big-endian decoders for fixed-width integers in byte arrays: the first byte keeps its sign and
 * later bytes are widened unsigned so their sign bits don't spill over.
 */
@file:JvmName("AccelSensorStreamEmbeddedKt")

package com.galvitro.exiflibrary.dualfish.accelsensor

fun ByteArray.byteToSInt(offset: Int): Int {
    var v = 0
    v = v or (this[offset + 0].toInt() shl 24)
    v = v or (this[offset + 1].signedToUnsigned() shl 16)
    v = v or (this[offset + 2].signedToUnsigned() shl 8)
    v = v or this[offset + 3].signedToUnsigned()
    return v
}

fun ByteArray.byteToSShort(offset: Int): Short {
    var v = 0
    v = v or (this[offset + 0].toInt() shl 8)
    v = v or this[offset + 1].signedToUnsigned()
    return v.toShort()
}

fun ByteArray.byteToUShort(offset: Int): Int {
    // Reinterprets the signed short as 0..65535; e.g. bytes FF FE → −2 → 65534.
    return byteToSShort(offset).toInt().toChar().code
}

/**
 * Maps −128..−1 to 128..255, e.g. −1 → 255.
 */
fun Byte.signedToUnsigned(): Int {
    var tmp = this.toInt()
    if (tmp < 0) {
        tmp += 256
    }
    return tmp
}
