/*
 * Sends camera.setPlugin for one PluginsObject through the repository and returns the raw response
 * without checking its state.
 */
package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetPlugins
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.PluginsObject

import timber.log.Timber

class SetPluginCommand(private val plugins: PluginsObject,private val repository: NetworkRepository){

    /**
     * コマンド：camera.setPlugin(plugins)
     * ```
     * plugins.packageName: String => true
     * plugins.force: Boolean => true
     * plugins.bootOptions: String => true
     * ```
     */
    suspend operator fun invoke(): CommandsResponse? {
        // packageName, force and bootOptions must be non-null. These !! checks run before the try,
        // so a null field throws NullPointerException to the caller. The second argument is always
        // true, whatever the plugin object holds.
        val commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_SET_PLUGIN.value,
            CameraSetPlugins(plugins.packageName!!,true,plugins.force!!,plugins.bootOptions!!)
        )
        try {
            // Any response, even one reporting an error state, is passed back as it is. Only
            // exceptions become null.
            return repository.getCommandsRequest(commandsRequest)
        } catch (error: Exception) {
            Timber.e(error)
            return null
        }
    }

}
