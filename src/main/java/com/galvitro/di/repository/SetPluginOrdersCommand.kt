/*
 * Sends camera.setPluginOrders with the given list of plugin package names and returns the
 * repository's response unchanged, whatever its state. An exception thrown by the request is
 * logged and turned into null.
 */
package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetPluginOrders
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse

import timber.log.Timber

class SetPluginOrdersCommand(private val pluginOrders: List<String>,private val repository: NetworkRepository){

    /**
     * コマンド：camera.setPluginOrders(plugins)
     * ```
     * pluginOrders: List<String> => 各プラグインのパッケージ名のリスト
     * ```
     */
    suspend operator fun invoke(): CommandsResponse? {
        // The list goes into the request without any checks, so an empty list or duplicate names
        // are sent as they are.
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_SET_PLUGIN_ORDERS.value,
            CameraSetPluginOrders(pluginOrders))
        try {
            return repository.getCommandsRequest(commandsRequest)
        } catch (error: Exception) {
            Timber.e(error)
            return null
        }
    }
}
