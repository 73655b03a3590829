/*
 * Holds a uri string and a required flag, the same shape as Equirectangular.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetaData(
        val uri: String,
        val required: Boolean
)
