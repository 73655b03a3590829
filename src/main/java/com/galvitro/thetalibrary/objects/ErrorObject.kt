package com.galvitro.thetalibrary.objects

/**
 * Error object of a command response.
 *
 * @property code Error code. (e.g. invalidParameterValue)
 * @property message Error message.
 */
data class ErrorObject(
    val code: String,
    val message: String
)
