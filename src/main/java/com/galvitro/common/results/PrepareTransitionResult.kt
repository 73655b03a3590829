/*
 * Sealed outcome of preparing a transition: Success with a ConnectionType, a generic Error, or a
 * busy-device error.
 */
package com.galvitro.common.results

import com.galvitro.values.ConnectionType

sealed class PrepareTransitionResult {
    data class Success(
        val connectionType: ConnectionType,
    ) : PrepareTransitionResult()
    object Error : PrepareTransitionResult()
    /**
     * This is kept apart from Error so callers can handle a busy device on its own.
     */
    object DevicedBusyError : PrepareTransitionResult()
}
