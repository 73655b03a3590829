/*
 * Result of a login: Success carries nothing, while Error keeps the nullable access token and the
 * Sns involved.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.values.Sns

sealed class Theta360LoginResult {
    object Success : Theta360LoginResult()
    data class Error(val accessToken: String?, val sns: Sns) : Theta360LoginResult()
}
