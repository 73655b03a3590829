/*
 * Holds one completion value, read and written by ProgressObjectJsonAdapter.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class ProgressObject(

    val completion: Float

)
