/*
 * Holds a preview's width, height and frame rate, with a Moshi-generated JSON adapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreviewFormatObject (
        val width: Int,
        val height: Int,
        val framerate: Int
)
