/*
 * Holds a received image payload and returns the same array, not a copy.
 */
package com.galvitro.ptpiplibrary.entity

class ImageObject internal constructor(private val payload: ByteArray) {

    val imageObject: ByteArray
        get() = payload
}
