package com.galvitro.thetalibrary.http.response

import com.galvitro.thetalibrary.objects.StateObject

/**
 * State of the camera in one shape for OSC1 and OSC2; the OSC1 and OSC2 replies are mapped onto
 * it.
 */
data class StateResponse(
    val fingerprint: String,
    var state: StateObject
)
