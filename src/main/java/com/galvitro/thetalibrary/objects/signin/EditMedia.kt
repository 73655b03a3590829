/*
 * Holds an equirectangular entry and a metadata entry, and both are required.
 */
package com.galvitro.thetalibrary.objects.signin

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditMedia(
        val equirectangular: Equirectangular,
        val metadata: MetaData
)
