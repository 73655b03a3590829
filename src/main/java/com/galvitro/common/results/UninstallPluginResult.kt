/*
 * Outcome of an uninstall: Success carries an Int position, and Error carries nothing.
 */
package com.galvitro.common.results

sealed class UninstallPluginResult {
    data class Success(val position: Int) : UninstallPluginResult()
    object Error : UninstallPluginResult()
}
