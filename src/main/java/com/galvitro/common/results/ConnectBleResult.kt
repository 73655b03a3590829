/*
 * Outcome of a BLE connect: success or one of two failures.
 */
package com.galvitro.common.results

sealed class ConnectBleResult {
    object Connected : ConnectBleResult()
    object FailedToFindService : ConnectBleResult()
    object FailedToConnectBle : ConnectBleResult()
}
