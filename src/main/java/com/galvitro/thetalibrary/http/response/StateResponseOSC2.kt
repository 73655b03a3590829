/*
 * Holds a fingerprint string and a reassignable StateObjectOSC2 state.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.JsonClass
import com.galvitro.thetalibrary.objects.StateObjectOSC2

@JsonClass(generateAdapter = true)
data class StateResponseOSC2(
    val fingerprint: String,
    var state: StateObjectOSC2
)
