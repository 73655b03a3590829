/*
 * Pairs a bit rate with a frame rate, both plain integers.
 */
package com.galvitro.convertlibrary.values

data class InputMediaFormat(
        val bitRate: Int,
        val framerate: Int
)
