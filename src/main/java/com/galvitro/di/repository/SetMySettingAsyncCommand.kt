/*
 * Sends camera.setMySetting for one capture mode and option set. The command name and the mode
 * string depend on the protocol generation: when ThetaObject.isOSC1() is true, the OSC1 name and
 * captureMode.valueOSC1 are used; otherwise the OSC2 name and captureMode.valueOSC2 are used. The
 * options object goes into both forms unchanged. The caller gets the response only when its state
 * is DONE. Any other outcome, including a thrown exception, gives null.
 */
package com.galvitro.di.repository

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetMySetting
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

class SetMySettingAsyncCommand(private val captureMode: CaptureMode,private val options: Options,private val repository: NetworkRepository){
    /**
     * コマンド：camera.setMySetting(CaptureMode, options)
     */
    suspend operator fun invoke():CommandsResponse? {
        // The generation is checked on each invoke, so one command instance follows whatever
        // ThetaObject reports at call time.
        val commandsRequest = if (ThetaObject.isOSC1()) {
            CommandsRequest(
                CommandsNameOSC1.CAMERA_SET_MY_SETTING.value,
                CameraSetMySetting(mode = captureMode.valueOSC1, options = options)
            )
        } else {
            CommandsRequest(
                CommandsNameOSC2.CAMERA_SET_MY_SETTING.value,
                CameraSetMySetting(mode = captureMode.valueOSC2, options = options)
            )
        }
        try {
            val commandsResponse = repository.getCommandsRequest(commandsRequest)
            return if (commandsResponse?.state == State.DONE.value) {
                commandsResponse
            } else {
                null
            }
        } catch (error: Exception) {
            // Exceptions are logged through Timber and become null, like a response that is not
            // DONE.
            Timber.e(error)
            return null
        }
    }

}
