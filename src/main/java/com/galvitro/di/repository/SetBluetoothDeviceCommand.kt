/*
 * Sends the camera.setBluetoothDevice command for one device UUID. Each invoke builds an OSC2
 * request from the UUID's string form and passes it to NetworkRepository.getCommandsRequest.
 */
package com.galvitro.di.repository

import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetBluetoothDevice
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.values.State

import java.util.UUID

import timber.log.Timber

class SetBluetoothDeviceCommand(private val uuid: UUID,private val repository: NetworkRepository){

    /**
     * コマンド：camera.setBluetoothDevice(UUID)
     */
    suspend operator fun invoke():CommandsResponse? {
        val commandsRequest = CommandsRequest(
            CommandsNameOSC2.CAMERA_SET_BLUETOOTH_DEVICE.value,
            CameraSetBluetoothDevice(uuid.toString())
        )
        try {
            val commandsResponse = repository.getCommandsRequest(commandsRequest)
            // Only a response whose state equals State.DONE.value is returned. A null response or
            // any other state gives null, so callers cannot tell the failure kinds apart.
            return if (commandsResponse?.state == State.DONE.value) {
                commandsResponse
            } else {
                null
            }
        } catch (error: Exception) {
            // Exceptions from the request are logged and mapped to the same null as a failed
            // command.
            Timber.e(error)
            return null
        }
    }

}
