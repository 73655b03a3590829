/*
 * Network command result: either a CommandsResponse on success, or an error whose Errors value may
 * be null.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.Errors

sealed class NetworkResult {
    data class Success(val commandsResponse: CommandsResponse) : NetworkResult()
    data class Error(val errors: Errors?) : NetworkResult()
}
