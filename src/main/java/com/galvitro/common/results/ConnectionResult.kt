/*
 * Connection outcome: Success carries the ConnectionType, and Error carries the ConnectionError
 * describing the failure.
 */
package com.galvitro.common.results

import com.galvitro.values.ConnectionError
import com.galvitro.values.ConnectionType

sealed class ConnectionResult {
    data class Success(val connectionType: ConnectionType) : ConnectionResult()
    data class Error(val connectionError: ConnectionError) : ConnectionResult()
}
