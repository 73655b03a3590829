/*
 * Sealed outcome with three singleton cases: success, a role failure and a generic failure.
 */
package com.galvitro.common.results

sealed class RegisterBluetoothResult {
    object Success : RegisterBluetoothResult()
    object FailedRoleError : RegisterBluetoothResult()
    object Failed : RegisterBluetoothResult()
}
