package com.galvitro.thetalibrary.http.request

/**
 * Body of /osc/commands/status. OSC1 cameras also need the session; OSC2 sends the id only.
 */
data class StatusRequest(
    val id: String,
    val sessionId: String? = null
)
