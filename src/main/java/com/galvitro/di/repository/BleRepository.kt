/*
 * Drives the camera over Bluetooth LE. A scan (scanCallback) finds the camera by name or by an
 * advertised camera service, connect opens GATT, and gattCallback discovers services and turns on
 * notifications one descriptor at a time before the listeners hear onConnected. After that, every
 * read and write goes through operate. It holds a mutex and parks the caller on the single pending
 * deferred until the matching GATT callback completes it or the timeout passes. The typed methods
 * turn those raw bytes into the camera's values and responses: one-byte values are read as the
 * first byte, two-byte values as little-endian. A disconnect wakes any waiting operation with null
 * and tells both listeners.
 */
package com.galvitro.di.repository

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvitro.common.results.NetworkResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.EndPointsObject
import com.galvitro.thetalibrary.objects.ErrorObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.ResultsObject
import com.galvitro.thetalibrary.objects.StateObject
import com.galvitro.thetalibrary.objects.WlanAutoConnectInfoObject
import com.galvitro.thetalibrary.values.AppConnectionConfirmation
import com.galvitro.thetalibrary.values.AppConnectionConfirmationStatus
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.CameraPower
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ConnectBleStatus
import com.galvitro.thetalibrary.values.CountDownStatus
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.Mode
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.SleepDelay
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.TakePicture
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WlanPower
import com.galvitro.thetalibrary.values.ble.chara.BleService
import com.galvitro.thetalibrary.values.ble.chara.Characteristic
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * The Bluetooth LE link to the camera: finds and connects to the registered camera, and reads,
 * writes and listens to its GATT characteristics (one operation at a time).
 */
@SuppressLint("MissingPermission")
@Singleton
class BleRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val bluetoothManager: BluetoothManager,
    private val sharedRepository: SharedRepository,
) {
    /**
     * Outcome of a connection attempt. onConnected comes only after every notification descriptor
     * has been handled, and onFailedToFindService when the camera information service is absent.
     * onDisconnected or onFailedToConnect is chosen by whether the link had been up.
     */
    interface OnListener {
        fun onConnected()
        fun onDisconnected()
        fun onFailedToConnect()
        fun onFailedToFindService()
    }

    interface OnNotificationListener {
        fun onNotification(value: Any)
    }

    internal var onNotificationListener: OnNotificationListener? = null
    /**
     * setOptionsAsync clears this at its start; when one of its writes fails, whatever this then
     * holds is turned into the error it returns.
     */
    internal var errorCommandValue: ErrorObject? = null
    /**
     * The camera name the scan accepts. Empty means any camera advertising one of its services;
     * once a device is chosen, this takes that device's name.
     */
    internal var deviceName: String = ""

    /**
     * The open connection, or null. connect replaces it, and it is cleared when its own disconnect
     * event arrives or close runs.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * onListener belongs to the caller of startScan and is also told of scan failures and
     * timeouts. onServiceListener is a second observer, set and released on its own, that hears
     * only GATT events.
     */
    private var onListener: OnListener? = null
    private var onServiceListener: OnListener? = null
    /**
     * True from startScan until the device is found or the scan fails or times out. The timeout
     * checks it, so a scan that has already ended does not report a failure.
     */
    private var isScanning = false
    /**
     * Main-thread handler that only runs the scan timeout; startScan clears its messages before
     * posting a new one.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Serialises operate so that at most one read or write is in flight, since the Android GATT
     * stack handles one request at a time. The mutex is not reentrant, so code holding it must not
     * call read or write.
     */
    private val mutex = Mutex()
    /**
     * The deferred of the operation in flight. GATT callbacks complete it; operate sets it before
     * starting the request and clears it afterwards.
     */
    private var pending: CompletableDeferred<ByteArray?>? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Advertisements without a device name are ignored, whether or not a name is being
            // looked for.
            val name = result.device.name ?: return
            // The registered camera by its name; without one, any camera (it advertises one of
            // the camera's services).
            if (deviceName.isNotEmpty() && name != deviceName) return
            // A result without a scan record has no service list, so it is skipped when no name is
            // set.
            if (deviceName.isEmpty() && result.scanRecord?.serviceUuids.orEmpty().none { uuid ->
                    BleService.values().any { it.getUuidValue() == uuid.uuid }
                }
            ) return
            // Scanning stops first so that no second result starts another connection; stopScan
            // also keeps the scan timeout from reporting a failure.
            stopScan()
            // Remembers the chosen camera, so results from other devices are ignored from here on.
            deviceName = name
            connect(result.device)
        }

        // A scan that cannot start ends the attempt at once. isScanning is cleared so the pending
        // timeout does not report the failure a second time.
        override fun onScanFailed(errorCode: Int) {
            Timber.e("Bluetooth scan failed: $errorCode")
            isScanning = false
            onListener?.onFailedToConnect()
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                // Services are discovered before anything is reported; the listeners hear of the
                // link only from onServicesDiscovered onward.
                BluetoothProfile.STATE_CONNECTED -> gatt.discoverServices()
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Read before the status is set to DISCONNECTED below, so it tells whether
                    // this event ends a working link or a connection that never came up.
                    val wasConnected = ThetaObject.isConnectedBle()
                    ThetaObject.setConnectBleStatus(ConnectBleStatus.DISCONNECTED)
                    // Wakes an operation waiting in operate with null, so it fails now instead of
                    // after OPERATION_TIMEOUT_MILLIS.
                    pending?.complete(null)
                    gatt.close()
                    // Only the field's own connection is cleared; if connect has since opened a
                    // newer one, that one is kept.
                    if (this@BleRepository.gatt == gatt) this@BleRepository.gatt = null
                    if (wasConnected) {
                        onListener?.onDisconnected()
                        onServiceListener?.onDisconnected()
                    } else {
                        onListener?.onFailedToConnect()
                        onServiceListener?.onFailedToConnect()
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Without the camera information service the connection status is never set to
            // CONNECTED, and no notification is turned on.
            if (gatt.getService(BleService.CAMERA_INFORMATION_SERVICE.getUuidValue()) == null) {
                onListener?.onFailedToFindService()
                onServiceListener?.onFailedToFindService()
                return
            }
            // Set before the notification chain starts, so the status is already CONNECTED while
            // descriptors are still being written and before onConnected.
            ThetaObject.setConnectBleStatus(ConnectBleStatus.CONNECTED)
            // Notifications are turned on one descriptor at a time; the chain goes on in
            // onDescriptorWrite, and the listeners hear of the link when it is done.
            notifyQueue.clear()
            // Only characteristics marked isDescriptor that the connected camera actually has are
            // queued; mapNotNull drops the missing ones.
            notifyQueue.addAll(Characteristic.values().filter { it.isDescriptor }.mapNotNull { findCharacteristic(it) })
            enableNextNotification(gatt)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // The write's status is not checked: success or failure, the chain moves on to the
            // next queued characteristic.
            enableNextNotification(gatt)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A failed read completes with null, which read passes on as no value.
            pending?.complete(if (status == BluetoothGatt.GATT_SUCCESS) characteristic.value else null)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Success must give a non-null result, because write treats non-null as success; an
            // empty array stands in when the characteristic holds no value.
            pending?.complete(if (status == BluetoothGatt.GATT_SUCCESS) characteristic.value ?: ByteArray(0) else null)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Notifications never touch pending; they go to handleCharacteristicChanged together
            // with this repository.
            handleCharacteristicChanged(this@BleRepository, characteristic)
        }
    }

    /**
     * Characteristics still waiting for their notification descriptor write. onServicesDiscovered
     * fills it and enableNextNotification drains it.
     */
    private val notifyQueue = ArrayDeque<BluetoothGattCharacteristic>()

    /**
     * False both when the phone has no Bluetooth adapter and when the adapter is turned off.
     */
    fun checkPhoneBluetoothPower(): Boolean = bluetoothManager.adapter?.isEnabled == true

    fun setOnNotificationListener(listener: OnNotificationListener?) {
        onNotificationListener = listener
    }

    /**
     * Replaces any earlier service listener; releaseOnServiceListener drops it without touching
     * onListener.
     */
    fun setOnServiceListener(listener: OnListener) {
        onServiceListener = listener
    }

    fun releaseOnServiceListener() {
        onServiceListener = null
    }

    /**
     * Looks for the camera named bleDeviceInfo (any camera when empty) and connects to it;
     * listener hears the outcome. A camera not found within the scan time counts as a failure.
     */
    fun startScan(isAutoConnect: Boolean, bleDeviceInfo: String, listener: OnListener) {
        // Set before the scanner check, so the listener hears the failure below as well as later
        // events.
        onListener = listener
        deviceName = bleDeviceInfo
        // Passed on by connect as the autoConnect flag of connectGatt.
        this.isAutoConnect = isAutoConnect
        val scanner = bluetoothManager.adapter?.bluetoothLeScanner
        // No scanner, for example with Bluetooth off, fails the attempt at once without scanning.
        if (scanner == null) {
            listener.onFailedToConnect()
            return
        }
        // Drops a timeout left over from an earlier scan so it cannot end this one early.
        handler.removeCallbacksAndMessages(null)
        isScanning = true
        scanner.startScan(scanCallback)
        // If the camera has not been found after SCAN_TIMEOUT_MILLIS (10 s), the scan is stopped
        // and counted as a failed connection. A camera that was found has already cleared
        // isScanning.
        handler.postDelayed({
            if (isScanning) {
                stopScan()
                onListener?.onFailedToConnect()
            }
        }, SCAN_TIMEOUT_MILLIS)
    }

    /**
     * Only asks to disconnect. onConnectionStateChange then closes the connection, clears gatt and
     * tells the listeners.
     */
    fun disconnect() {
        gatt?.disconnect()
    }

    /**
     * Ends the scan and the connection directly and sets the status here; the listeners are not
     * told from this method.
     */
    fun close() {
        stopScan()
        gatt?.close()
        gatt = null
        ThetaObject.setConnectBleStatus(ConnectBleStatus.DISCONNECTED)
    }

    /**
     * Each field is its own GATT read, run one after another through operate, so a full answer
     * takes six reads, each allowed up to OPERATION_TIMEOUT_MILLIS.
     */
    suspend fun getInfoAsync(): InfoResponse? {
        // The model number is the one required value: without it nothing is returned or stored,
        // while the other text fields fall back to empty or null.
        val model = readString(Characteristic.MODEL_NUMBER) ?: return null
        // Only a built answer is stored with ThetaObject.setInfoObject. apiLevel is fixed at 2,
        // and the fields no characteristic provides stay empty, false or 0.
        return InfoResponse(
            manufacturer = readString(Characteristic.MANUFACTURER_NAME) ?: "",
            model = model,
            serialNumber = readString(Characteristic.SERIAL_NUMBER) ?: "",
            wlanMacAddress = readString(Characteristic.WLAN_MAC_ADDRESS),
            bluetoothMacAddress = readString(Characteristic.BLUETOOTH_MAC_ADDRESS),
            firmwareVersion = readString(Characteristic.FIRMWARE_REVISION) ?: "",
            supportUrl = "",
            gps = false,
            gyro = false,
            uptime = 0,
            api = emptyList(),
            endpoints = EndPointsObject(),
            apiLevel = listOf(API_LEVEL_2),
        ).also { ThetaObject.setInfoObject(it) }
    }

    /**
     * Reads the camera information; true when the camera answered.
     */
    suspend fun getFirmwareVersion(): Boolean = getInfoAsync() != null

    suspend fun getStateAsync(): StateResponse? {
        // Battery level is required. The other values have defaults, so a missing battery status,
        // capture or time read does not fail the state.
        val level = read(Characteristic.BATTERY_LEVEL) ?: return null
        val batteryState = read(Characteristic.BATTERY_STATUS)?.let { BatteryState.getFromByte(getByteBuffer(it)) }
        val shooting = read(Characteristic.TAKE_PICTURE)?.let { TakePicture.getFromBle(getByteBuffer(it)) }
        // batteryLevel is the first byte divided by 100, so 80 gives 0.8. Recordable and recorded
        // times are unsigned 16-bit values, 0 when unread. captureStatus is SHOOTING only when the
        // take-picture characteristic reads back as SHOOTING.
        return StateResponse(
            "",
            StateObject(
                apiVersion = API_LEVEL_2.toString(),
                batteryLevel = getByteBuffer(level) / PERCENT,
                batteryState = (batteryState ?: BatteryState.getFromByte(0))?.value ?: "",
                captureStatus = if (shooting == TakePicture.SHOOTING) CaptureStatus.SHOOTING.value else CaptureStatus.IDLE.value,
                recordableTime = read(Characteristic.RECORDABLE_TIME)?.let { getShortBuffer(it) } ?: 0,
                recordedTime = read(Characteristic.RECORDED_TIME)?.let { getShortBuffer(it) } ?: 0,
                mySettingChanged = getMySettingStateAsync(),
            )
        )
    }

    suspend fun getCaptureModeAsync(): CaptureMode? =
        read(Characteristic.CAPTURE_MODE)?.let { CaptureMode.getFromBle(getByteBuffer(it)) }

    suspend fun getCameraPowerAsync(): CameraPower? =
        read(Characteristic.CAMERA_POWER)?.let { CameraPower.getFromBle(getByteBuffer(it)) }

    /**
     * Each power setter sends a single byte and is true only when the camera acknowledges the
     * write with GATT success.
     */
    suspend fun sendCameraPowerAsync(power: Byte): Boolean = write(Characteristic.CAMERA_POWER, byteArrayOf(power))

    suspend fun sendWlanPower(power: Byte): Boolean = write(Characteristic.WLAN_POWER, byteArrayOf(power))

    /**
     * The camera's own access point (SSID, password) and whether its Wi-Fi is on.
     */
    suspend fun getWlanInfo(): WlanAutoConnectInfoObject? {
        // SSID and password are both required; if either read fails, the whole answer is null.
        val ssid = readString(Characteristic.SSID) ?: return null
        val password = readString(Characteristic.WLAN_PASSWORD) ?: return null
        // A missing network-type value is taken as Wi-Fi off.
        val power = read(Characteristic.NETWORK_TYPE)?.let { WlanPower.getFromBle(getByteBuffer(it)) } ?: WlanPower.OFF
        return WlanAutoConnectInfoObject(ssid, password, power)
    }

    /**
     * Registers this phone with the camera for the second authentication, by its saved UUID.
     */
    suspend fun sendSecondAuthBluetoothUuid(): Boolean =
        write(Characteristic.SECOND_AUTH_BLUETOOTH_DEVICE, sharedRepository.loadBleUuid().toString().toByteArray())

    suspend fun sendAppConnectionConfirmation(appConnectionConfirmation: AppConnectionConfirmation): Boolean =
        write(Characteristic.APP_CONNECTION_CONFIRMATION, byteArrayOf(appConnectionConfirmation.ble))

    suspend fun getAppConnectionConfirmationStatus(): AppConnectionConfirmationStatus? =
        read(Characteristic.APP_CONNECTION_CONFIRMATION_STATUS)?.let {
            AppConnectionConfirmationStatus.getFromBle(getByteBuffer(it))
        }

    /**
     * An unread value counts as unchanged; any non-zero first byte means changed.
     */
    suspend fun getMySettingStateAsync(): Boolean =
        read(Characteristic.MY_SETTING_CHANGED)?.let { getByteBuffer(it) != 0.toByte() } ?: false

    /**
     * The command responses come from done: DONE when the write was acknowledged, null otherwise.
     * Nothing here waits for the capture itself to finish.
     */
    suspend fun takePictureAsync(): CommandsResponse? =
        done(COMMAND_TAKE_PICTURE, write(Characteristic.TAKE_PICTURE, byteArrayOf(TakePicture.SHOOTING.ble)))

    suspend fun startCaptureAsync(mode: Mode): CommandsResponse? =
        done(COMMAND_START_CAPTURE, write(Characteristic.CONTINUOUS_SHOOTING, byteArrayOf(mode.ble)))

    /**
     * Starting and stopping capture write the same characteristic: the chosen mode, or Mode.IDLE
     * to stop.
     */
    suspend fun stopCaptureAsync(): CommandsResponse? =
        done(COMMAND_STOP_CAPTURE, write(Characteristic.CONTINUOUS_SHOOTING, byteArrayOf(Mode.IDLE.ble)))

    suspend fun stopSelfTimerAsync(): CommandsResponse? =
        done(COMMAND_STOP_SELF_TIMER, write(Characteristic.COUNTDOWN_STATUS, byteArrayOf(CountDownStatus.CANCELED_SHOOTING.ble)))

    /**
     * Writes each given option that has a characteristic of its own.
     */
    suspend fun setOptionsAsync(options: Options): NetworkResult {
        // Cleared first so that an error left from an earlier call is not reported for this one.
        errorCommandValue = null
        // Options that are null, or that getFromValue does not know, are left out without notice.
        // ISO and sleep delay are sent as two little-endian bytes, the rest as one byte.
        val writes = listOfNotNull(
            options.captureMode?.let { CaptureMode.getFromValue(it) }?.let { Characteristic.CAPTURE_MODE to byteArrayOf(it.ble) },
            options.exposureProgram?.let { ExposureProgram.getFromValue(it) }?.let { Characteristic.EXPOSURE_PROGRAM to byteArrayOf(it.ble) },
            options.iso?.let { Iso.getFromValue(it) }?.let { Characteristic.ISO to shortBytes(it.ble.toInt()) },
            options.shutterSpeed?.let { ShutterSpeed.getFromValue(it) }?.let { Characteristic.SHUTTER_SPEED to byteArrayOf(it.ble) },
            options.whiteBalance?.let { WhiteBalance.getFromValue(it) }?.let { Characteristic.WHITE_BALANCE to byteArrayOf(it.ble) },
            options.exposureCompensation?.let { ExposureCompensation.getFromValue(it) }?.let { Characteristic.EXPOSURE_COMPENSATION to byteArrayOf(it.ble) },
            options.exposureDelay?.let { ExposureDelay.getFromValue(it) }?.let { Characteristic.EXPOSURE_DELAY to byteArrayOf(it.ble) },
            options._filter?.let { Filter.getFromValue(it) }?.let { Characteristic.FILTER to byteArrayOf(it.ble) },
            options.sleepDelay?.let { SleepDelay.getFromValue(it) }?.let { Characteristic.SLEEP_DELAY to shortBytes(it.ble) },
        )
        // Writes run in the listed order, capture mode first, and stop at the first failure; the
        // writes made before it stay applied on the camera.
        for ((characteristic, value) in writes) {
            if (!write(characteristic, value)) {
                // The error inside may be null when no error object was set or its code is not
                // known.
                return NetworkResult.Error(errorCommandValue?.let { com.galvitro.thetalibrary.values.Errors.getFromValue(it.code) })
            }
        }
        // Success also when nothing was written, for example for an Options with no known value.
        return NetworkResult.Success(CommandsResponse(name = COMMAND_SET_OPTIONS, state = State.DONE.value))
    }

    /**
     * Reads the named options that have a characteristic of their own.
     */
    suspend fun getOptionsAsync(names: List<OptionsName>): NetworkResult {
        // Starts empty, so any option not asked for, or whose read fails, stays null in the
        // result.
        val options = Options()
        for (name in names) {
            when (name) {
                OptionsName.CAPTURE_MODE -> options.captureMode = getCaptureModeAsync()?.valueOSC2
                OptionsName.EXPOSURE_PROGRAM -> options.exposureProgram = read(Characteristic.EXPOSURE_PROGRAM)?.let { ExposureProgram.getFromBle(getByteBuffer(it)) }?.value
                // ISO and sleep delay are read as unsigned 16-bit values; ISO is narrowed back to
                // Short, so bytes 0x90 0x01 give 400.
                OptionsName.ISO -> options.iso = read(Characteristic.ISO)?.let { Iso.getFromBle(getShortBuffer(it).toShort()) }?.value
                OptionsName.SHUTTER_SPEED -> options.shutterSpeed = read(Characteristic.SHUTTER_SPEED)?.let { ShutterSpeed.getFromBle(getByteBuffer(it)) }?.value
                OptionsName.WHITE_BALANCE -> options.whiteBalance = read(Characteristic.WHITE_BALANCE)?.let { WhiteBalance.getFromBle(getByteBuffer(it)) }?.value
                OptionsName.EXPOSURE_COMPENSATION -> options.exposureCompensation = read(Characteristic.EXPOSURE_COMPENSATION)?.let { ExposureCompensation.getFromBle(getByteBuffer(it)) }?.value
                OptionsName.EXPOSURE_DELAY -> options.exposureDelay = read(Characteristic.EXPOSURE_DELAY)?.let { ExposureDelay.getFromBle(getByteBuffer(it)) }?.value
                OptionsName.FILTER -> options._filter = read(Characteristic.FILTER)?.let { Filter.getFromBle(getByteBuffer(it)) }?.value
                OptionsName.SLEEP_DELAY -> options.sleepDelay = read(Characteristic.SLEEP_DELAY)?.let { SleepDelay.getFromBle(getShortBuffer(it)) }?.value
                else -> Unit
            }
        }
        // Always Success, even when every read failed; names without a characteristic of their own
        // are passed over by the else branch.
        return NetworkResult.Success(
            CommandsResponse(name = COMMAND_GET_OPTIONS, state = State.DONE.value, results = ResultsObject(options = options))
        )
    }

    /**
     * The camera's "my setting" of captureMode: the mode is selected, then its options are read.
     */
    suspend fun getMySettingAsync(captureMode: CaptureMode): CommandsResponse? {
        // Selecting the mode comes first; if that write fails, no option is read.
        if (!write(Characteristic.MY_SETTING_CAPTURE_MODE, byteArrayOf(captureMode.ble))) return null
        // getOptionsAsync only ever returns Success, so a null here comes from the failed write.
        // The options read are those in MY_SETTING_OPTIONS.
        val result = getOptionsAsync(MY_SETTING_OPTIONS) as? NetworkResult.Success ?: return null
        return result.commandsResponse
    }

    /**
     * The first byte of value. value must hold at least one byte; an empty array makes
     * ByteBuffer.get throw.
     */
    internal fun getByteBuffer(value: ByteArray): Byte = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).get()

    /**
     * The first two bytes as an unsigned little-endian number: 0x10 0x27 gives 10000, and 0xFF
     * 0xFF gives 65535 rather than -1.
     */
    internal fun getShortBuffer(value: ByteArray): Int =
        ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF

    // ============================================
    // private
    // ============================================

    private var isAutoConnect = false

    /**
     * Guarded by isScanning, so stopping twice, or stopping when no scan runs, does nothing.
     */
    private fun stopScan() {
        if (isScanning) {
            isScanning = false
            bluetoothManager.adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        }
    }

    private fun connect(device: BluetoothDevice) {
        // Any earlier connection is closed first so that only one stays open.
        gatt?.close()
        // TRANSPORT_LE forces Bluetooth LE, and the connection's events go to gattCallback.
        gatt = device.connectGatt(context, isAutoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * Handles one queued characteristic per call. After a descriptor write that starts, it waits
     * for onDescriptorWrite to call it again; otherwise it moves straight on. The listeners
     * therefore hear onConnected once, when the queue is empty.
     */
    private fun enableNextNotification(gatt: BluetoothGatt) {
        val characteristic = notifyQueue.removeFirstOrNull()
        if (characteristic == null) {
            onListener?.onConnected()
            onServiceListener?.onConnected()
            return
        }
        // Turns on local delivery of changes; the camera starts sending them only once its
        // configuration descriptor is written.
        gatt.setCharacteristicNotification(characteristic, true)
        // A characteristic without that descriptor is skipped.
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
        if (descriptor == null) {
            enableNextNotification(gatt)
            return
        }
        @Suppress("DEPRECATION")
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // A descriptor write that cannot start gets no callback, so the chain continues right away
        // instead of stalling.
        @Suppress("DEPRECATION")
        if (!gatt.writeDescriptor(descriptor)) enableNextNotification(gatt)
    }

    /**
     * Null when not connected, when the camera lacks the service, or when the service lacks the
     * characteristic; read and write then fail without taking the lock.
     */
    private fun findCharacteristic(characteristic: Characteristic): BluetoothGattCharacteristic? =
        gatt?.getService(characteristic.bleService.getUuidValue())?.getCharacteristic(characteristic.getUuidValue())

    /**
     * One GATT operation at a time: start it and wait for its callback; null when it could not
     * start, failed or timed out.
     */
    private suspend fun operate(start: (BluetoothGatt) -> Boolean): ByteArray? = mutex.withLock {
        // Checked under the lock, so a connection that dropped while this call waited for the lock
        // fails at once.
        val gatt = gatt ?: return@withLock null
        val deferred = CompletableDeferred<ByteArray?>()
        // Set before start, so a callback that arrives right after the request already finds the
        // deferred.
        pending = deferred
        try {
            // A request the stack refuses gets no callback, so there is nothing to wait for.
            if (!start(gatt)) return@withLock null
            // Waits at most OPERATION_TIMEOUT_MILLIS (5 s); a timeout gives null, the same as a
            // failure.
            withTimeoutOrNull(OPERATION_TIMEOUT_MILLIS) { deferred.await() }
        } finally {
            // Cleared on every exit, including timeout and cancellation, so while no operation is
            // in flight a callback finds no deferred.
            pending = null
        }
    }

    /**
     * Returns the characteristic's value as delivered by onCharacteristicRead, or null for a
     * missing characteristic, a failure or a timeout.
     */
    @Suppress("DEPRECATION")
    private suspend fun read(characteristic: Characteristic): ByteArray? {
        val target = findCharacteristic(characteristic) ?: return null
        return operate { it.readCharacteristic(target) }
    }

    /**
     * Decoded as UTF-8, the default charset of Kotlin's String(ByteArray).
     */
    private suspend fun readString(characteristic: Characteristic): String? = read(characteristic)?.let { String(it) }

    /**
     * True only when the camera acknowledges the write with GATT success within the timeout.
     */
    @Suppress("DEPRECATION")
    private suspend fun write(characteristic: Characteristic, value: ByteArray): Boolean {
        val target = findCharacteristic(characteristic) ?: return false
        return operate {
            // The value is set inside the lock, so two writes to one characteristic cannot swap
            // values before they are sent.
            target.value = value
            it.writeCharacteristic(target)
        } != null
    }

    /**
     * The low 16 bits of value, low byte first: 400 becomes 0x90 0x01.
     */
    private fun shortBytes(value: Int): ByteArray =
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value.toShort()).array()

    private fun done(name: String, isSuccess: Boolean): CommandsResponse? =
        if (isSuccess) CommandsResponse(name = name, state = State.DONE.value) else null

    companion object {
        /**
         * How long startScan waits for the camera before reporting a failed connection.
         */
        private const val SCAN_TIMEOUT_MILLIS = 10_000L
        /**
         * How long operate waits for one GATT callback.
         */
        private const val OPERATION_TIMEOUT_MILLIS = 5_000L
        private const val API_LEVEL_2 = 2
        /**
         * Divisor that turns the battery byte into a fraction.
         */
        private const val PERCENT = 100f
        private const val COMMAND_TAKE_PICTURE = "camera.takePicture"
        private const val COMMAND_START_CAPTURE = "camera.startCapture"
        private const val COMMAND_STOP_CAPTURE = "camera.stopCapture"
        private const val COMMAND_STOP_SELF_TIMER = "camera._stopSelfTimer"
        private const val COMMAND_SET_OPTIONS = "camera.setOptions"
        private const val COMMAND_GET_OPTIONS = "camera.getOptions"

        /**
         * The standard Client Characteristic Configuration descriptor that turns notifications on.
         */
        private val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * The options read for a "my setting". Capture mode is the one selected beforehand;
         * exposure delay and sleep delay are not read.
         */
        private val MY_SETTING_OPTIONS = listOf(
            OptionsName.EXPOSURE_PROGRAM, OptionsName.ISO, OptionsName.SHUTTER_SPEED,
            OptionsName.WHITE_BALANCE, OptionsName.EXPOSURE_COMPENSATION, OptionsName.FILTER,
        )
    }
}
