/*
 * Decodes a Bluetooth LE characteristic-change event into a typed value and passes it to the
 * repository's notification listener. handleCharacteristicChanged turns the characteristic's UUID
 * string into a Characteristic entry and reads the raw value through the repository's buffer
 * helpers. It then builds the matching value object. When a parser returns null, nothing is sent,
 * and unrecognized characteristics are ignored. Two branches also change repository state: camera
 * power can trigger a disconnect, and command-error descriptions set errorCommandValue.
 */
package com.galvitro.di.repository

import android.bluetooth.BluetoothGattCharacteristic

import com.galvitro.thetalibrary.objects.ErrorObject
import com.galvitro.thetalibrary.values.AppConnectionConfirmationStatus
import com.galvitro.thetalibrary.values.BatteryLevel
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.CameraError
import com.galvitro.thetalibrary.values.CameraPower
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CommandErrorDescription
import com.galvitro.thetalibrary.values.ContinuousShooting
import com.galvitro.thetalibrary.values.CountDownStatus
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.NetworkType
import com.galvitro.thetalibrary.values.PluginControl
import com.galvitro.thetalibrary.values.RecordedTime
import com.galvitro.thetalibrary.values.TakePicture
import com.galvitro.thetalibrary.values.ble.chara.Characteristic

import timber.log.Timber

/**
 * The listener is read separately in each branch. If it is null, the decoded value is dropped
 * without error.
 */
internal fun handleCharacteristicChanged(repository: BleRepository, characteristic: BluetoothGattCharacteristic) {
    Timber.d("Bluetooth onCharacteristicChanged Characteristic:${Characteristic.getFromValue(characteristic.uuid.toString())}")
        // A UUID with no Characteristic entry falls through to the empty else branch, so unknown
        // notifications are logged above and otherwise ignored.
        when (Characteristic.getFromValue(characteristic.uuid.toString())) {
            Characteristic.CAMERA_POWER -> {
                CameraPower.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                    // The listener receives the power value before disconnect is called.
                    // Disconnect happens only when deviceName is non-empty, so an empty name keeps
                    // the link open.
                    if (repository.deviceName.isNotEmpty()) repository.disconnect()
                }
            }
            Characteristic.BATTERY_LEVEL -> {
                // There is no null check here, so every battery-level event is forwarded. The raw
                // value is scaled to a fraction; for example, 80 becomes 0.8f.
                repository.onNotificationListener?.onNotification(
                    BatteryLevel(repository.getByteBuffer(characteristic.value) / 100f)
                )
            }
            Characteristic.BATTERY_STATUS -> {
                BatteryState.getFromByte(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.COMMAND_ERROR_DESCRIPTION -> {
                // apply is used instead of ?.let, so the description object is always forwarded to
                // the listener. Inside the block, value refers to the description's own value.
                CommandErrorDescription.getFromBle(repository.getByteBuffer(characteristic.value)).apply {
                    repository.onNotificationListener?.onNotification(this)
                    Errors.getFromValue(value)?.let { errors ->
                        repository.errorCommandValue = ErrorObject(errors.value, errors.value)
                    }
                    repository.errorCommandValue = ErrorObject(value, value)
                }
            }
            Characteristic.PLUGIN_CONTROL -> {
                PluginControl.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.RECORDED_TIME -> {
                // This is the only branch that reads through getShortBuffer instead of
                // getByteBuffer. RecordedTime is built directly and always sent.
                val recordedTime = RecordedTime(repository.getShortBuffer(characteristic.value))
                repository.onNotificationListener?.onNotification(recordedTime)
            }
            Characteristic.CAMERA_ERROR -> {
                CameraError.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.TAKE_PICTURE -> {
                TakePicture.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.CONTINUOUS_SHOOTING -> {
                ContinuousShooting.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.COUNTDOWN_STATUS -> {
                CountDownStatus.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.CAPTURE_MODE -> {
                CaptureMode.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.FUNCTION -> {
                Function.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.NETWORK_TYPE -> {
                NetworkType.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            Characteristic.APP_CONNECTION_CONFIRMATION_STATUS -> {
                // Like the enum-style branches above, a null result from getFromBle sends no
                // notification.
                AppConnectionConfirmationStatus.getFromBle(repository.getByteBuffer(characteristic.value))?.let {
                    repository.onNotificationListener?.onNotification(it)
                }
            }
            else -> {}
        }
}
