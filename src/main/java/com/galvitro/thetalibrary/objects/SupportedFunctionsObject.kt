/*
 * Holds six required boolean flags, with Moshi generating their JSON adapter at build time.
 */
package com.galvitro.thetalibrary.objects

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupportedFunctionsObject(
    val selfTimer: Boolean,
    val hdr: Boolean,
    val mySetting: Boolean,
    val interval: Boolean,
    val bracket: Boolean,
    val composite: Boolean
)
