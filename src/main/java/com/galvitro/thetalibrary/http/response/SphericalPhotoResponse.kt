package com.galvitro.thetalibrary.http.response

import com.galvitro.thetalibrary.objects.signin.Credentials
import com.galvitro.thetalibrary.objects.signin.EditMedia
import com.squareup.moshi.Json

/**
 * Reply of the upload start: where and with which credentials the files go, and the URL of the
 * post to edit.
 */
data class SphericalPhotoResponse(
    val credentials: Credentials,
    @Json(name = "edit-media") val editMedia: EditMedia,
    val edit: String
)
