/*
 * Value posted by ConnectivityLiveData; network may be null, and isRetry defaults to false.
 */
package com.galvitro.common.results

import android.net.Network

data class ConnectivityResult(
        val network: Network?,
        val isThetaConnected: Boolean,
        val isRetry: Boolean = false
)
