/*
 * Holds a uri string and a required flag, and both must be present.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Equirectangular(
        val uri: String,
        val required: Boolean
)
