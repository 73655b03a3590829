/*
 * Opens a PTP/IP session with a camera at host and wraps its operations as typed Kotlin calls. The
 * connection uses two sockets to the same port. The command socket carries request/response
 * exchanges: sendCommand writes a request and reads the reply header. For operations with a data
 * phase, loadPayload then drains the data packets and the closing response. The event socket is
 * read by a background thread that forwards object-added, capture-complete and property-changed
 * events to the current PtpipEventListener. Every public operation requires both sockets to be
 * open, which the constructor's handshake provides and close() tears down.
 */
package com.galvitro.ptpiplibrary

import android.location.Location

import com.galvitro.ptpiplibrary.entity.DeviceInfo
import com.galvitro.ptpiplibrary.entity.DevicePropertyDesc
import com.galvitro.ptpiplibrary.entity.EventPacket
import com.galvitro.ptpiplibrary.entity.ImageObject
import com.galvitro.ptpiplibrary.entity.ObjectHandles
import com.galvitro.ptpiplibrary.entity.ObjectInfo
import com.galvitro.ptpiplibrary.entity.StorageInfo
import com.galvitro.ptpiplibrary.listener.DataReceivedListener
import com.galvitro.ptpiplibrary.listener.PtpipEventListener
import com.galvitro.ptpiplibrary.request.CommandRequest
import com.galvitro.ptpiplibrary.request.EventRequest
import com.galvitro.ptpiplibrary.request.OperationRequest
import com.galvitro.ptpiplibrary.request.SendDataRequest
import com.galvitro.ptpiplibrary.response.CommandAckResponse
import com.galvitro.ptpiplibrary.response.CommandResponse
import com.galvitro.ptpiplibrary.response.DataPacketResponse
import com.galvitro.ptpiplibrary.response.Response
import com.galvitro.ptpiplibrary.values.OperationCode
import com.galvitro.ptpiplibrary.values.PropCode
import com.galvitro.ptpiplibrary.values.ResponseCode
import com.galvitro.ptpiplibrary.values.ResponseType
import com.galvitro.thetalibrary.utils.ByteUtil
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.BatteryDisconnect
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketException
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.net.SocketFactory

import org.threeten.bp.ZonedDateTime

import timber.log.Timber

/**
 * Constructing an instance performs the whole connection handshake in init, so construction itself
 * can block on network I/O and throw; a failed handshake leaves the instance without the socket it
 * needed.
 */
class PtpipConnector @Throws(PtpipException::class, IOException::class)
constructor(socketFactory: SocketFactory, val host: String) {

    /**
     * Holds the transaction id taken from the most recent data packet read by loadPayload.
     * Outgoing requests set their own transaction id to the literal 1 rather than reading this
     * field.
     */
    private var transactionId: Int = 0

    /**
     * The command socket and its streams are the only channel used by sendCommand, readCommand and
     * flushCommand. Its 5 second read timeout is set in init.
     */
    private var commandSocket: Socket? = null
    private var commandInputStream: InputStream? = null
    private var commandOutputStream: OutputStream? = null

    /**
     * The event socket is read only by readEvent, from the handshake and from the event thread. No
     * read timeout is set on it, so its reads block until data arrives or the socket fails.
     */
    private var eventSocket: Socket? = null
    private var eventInputStream: InputStream? = null
    private var eventOutputStream: OutputStream? = null

    /**
     * The data listener is set by the public getResizedImageObject and never cleared here. It
     * therefore keeps receiving progress for every later payload transfer, not just the resized
     * image.
     */
    private var dataReceivedListener: DataReceivedListener? = null
    private var ptpipEventListener: PtpipEventListener? = null
    /**
     * Holds the single event reader thread. stopPtpipEventThread sets it back to null so close()
     * can tell the thread has been stopped.
     */
    private var ptpipEventThread: Thread? = null

    /**
     * Checked by loadPayload only after the final response of a transfer arrives. Setting it does
     * not shorten the transfer: all data is still read, then discarded and null returned, and the
     * flag is reset to false.
     */
    var isCanceled: Boolean = false

    /**
     * True only while both sockets are assigned. Because init assigns the event socket before
     * calling openSession, the session request passes this check only after both sockets exist.
     */
    val isConnected: Boolean
        get() = this.commandSocket != null && this.eventSocket != null

    /**
     * Not cached: every read of this property sends a new GetDeviceInfo request and transfers the
     * whole data phase again.
     */
    val deviceInfo: DeviceInfo
        @Throws(PtpipException::class, IOException::class)
        get() {
            if (!isConnected) throw PtpipException("Socket hasn't connected")
            val operationRequest = OperationRequest()
            operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_DEVICE_INFO
            operationRequest.transactionId = 1
            operationRequest.dataPhaseInfo = 1
            val response = sendCommand(operationRequest.createPayload())
            // The cast throws ClassCastException if the camera replies with anything but a
            // start-data packet. A canceled transfer (null payload) becomes a PtpipException here.
            val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
            return DeviceInfo(payload)
        }

    /**
     * Handshake order matters. The init-command ack carries the connection number that the event
     * request must quote. The 8-byte event ack must be consumed before the reader thread starts.
     * The session must be opened before any other operation, and the thread starts last so it does
     * not compete with the handshake reads.
     */
    init {
        if (!isConnected) {
            commandSocket = socketFactory.createSocket(host, PORT)
            // Applies only to the command stream. A read that waits longer than 5000 ms raises a
            // SocketTimeoutException, which readCommand turns into a PtpipException.
            commandSocket?.soTimeout = 5000
            commandInputStream = commandSocket?.getInputStream()
            commandOutputStream = commandSocket?.getOutputStream()
            // The reply to the init command request is expected to be an INIT_COMMAND_ACK, so
            // sendCommand builds a CommandAckResponse; any other packet type fails the cast.
            val response = sendCommand(CommandRequest().createPayload())
            val ackResponse = response as CommandAckResponse

            // If opening the event socket throws, close() runs, but isConnected is still false at
            // that point, so close() does nothing.
            try {
                eventSocket = socketFactory.createSocket(host, PORT)
            } catch (e: Exception) {
                close()
            }
            eventInputStream = eventSocket?.getInputStream()
            eventOutputStream = eventSocket?.getOutputStream()

            val eventRequest = EventRequest(ackResponse.connectionNumber)
            flushEvent(eventRequest.createPayload())
            // Reads and discards the fixed 8-byte header of the event ack so the event thread
            // starts at the beginning of an event packet.
            readEvent(8)

            openSession()

            // Event callbacks are delivered on this background thread, not on the caller's thread.
            startPtpipEventThread()
        }
    }

    /**
     * Can be called repeatedly: once the sockets are nulled, isConnected is false and later calls
     * do nothing. After close, every operation fails with "Socket hasn't connected".
     */
    fun close() {
        if (isConnected) {
            // The event thread is stopped first, which also notifies and clears the event listener
            // before the session and sockets go away.
            stopPtpipEventThread()
            try {
                // The close-session request still needs both sockets, so it must run before they
                // are closed. Its failure is only logged so that the sockets are released
                // regardless.
                closeSession()
            } catch (e: Exception) {
                Timber.d(e)
            }

            // Each stream and socket is closed and then nulled. Nulling the sockets makes
            // isConnected false and turns the later flushCommand and readCommand calls into
            // no-ops.
            commandInputStream?.let { it.close() }
            commandInputStream = null
            commandOutputStream?.let { it.close() }
            commandOutputStream = null
            commandSocket?.let { it.close() }
            commandSocket = null

            eventInputStream?.let { it.close() }
            eventInputStream = null
            eventOutputStream?.let { it.close() }
            eventOutputStream = null
            eventSocket?.let { it.close() }
            eventSocket = null
        }
    }

    /**
     * Sends parameter1 through parameter3 unchanged. The returned ObjectHandles parses the whole
     * data-phase payload, so a large object list is read into memory in one array.
     */
    @Throws(PtpipException::class, IOException::class)
    fun getObjectHandles(storageId: Int, format: Int, handle: Int): ObjectHandles {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_OBJECT_HANDLES
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = storageId
        operationRequest.parameter2 = format
        operationRequest.parameter3 = handle
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
        return ObjectHandles(payload)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getObjectInfo(handle: Int): ObjectInfo {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_OBJECT_INFO
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = handle
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
        return ObjectInfo(payload)
    }

    /**
     * Same request shape as getObjectInfo with a different operation code. The payload bytes are
     * wrapped in an ImageObject with no size limit beyond the data length announced by the camera.
     */
    @Throws(PtpipException::class, IOException::class)
    fun getThumb(handle: Int): ImageObject {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_THUMBNAIL
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = handle
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
        return ImageObject(payload)
    }

    /**
     * Registers the progress listener, then requests a resized image at RESIZE_WIDTH x
     * RESIZE_HEIGHT with offset and byte-size parameters of 0. Returns null when isCanceled was
     * set during the transfer.
     */
    @Throws(PtpipException::class, IOException::class)
    fun getResizedImageObject(handle: Int, listener: DataReceivedListener): ImageObject? {
        setDataReceivedListener(listener)
        return getResizedImageObject(handle, RESIZE_WIDTH, RESIZE_HEIGHT, PARAMETER_VALUE_NONE, PARAMETER_VALUE_NONE)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getStorageInfo(storageId: Int): StorageInfo {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_STORAGE_INFO
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = storageId
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
        return StorageInfo(payload)
    }

    /**
     * Each property getter sends one GetDevicePropDesc request and reads the descriptor's current
     * value. The narrowing conversion (toShort or toInt) decides how many low-order bits reach the
     * enum lookup or the caller.
     */
    @Throws(PtpipException::class, IOException::class)
    fun getCaptureMode(): CaptureMode? {
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_STILL_CAPTURE_MODE)
                .getCurrentValue()
                .toShort()
        return CaptureMode.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getCaptureStatus(): CaptureStatus {
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_GET_CAPTURE_STATUS)
                .getCurrentValue()
                .toShort()
        return CaptureStatus.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getBatteryLevel(): BatteryDisconnect? {
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_GET_BATTERY_LEVEL)
                .getCurrentValue()
                .toShort()
        return BatteryDisconnect.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getRemainingRecordingTime(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_REMAINING_RECORDING_TIME)
                .getCurrentValue()
                .toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getRecordingTime(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_RECORDING_TIME)
                .getCurrentValue()
                .toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getShutterVolume(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_SHUTTER_VOLUME)
                .getCurrentValue()
                .toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getSleepDelay(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_SLEEP_DELAY)
                .getCurrentValue()
                .toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getCaptureNumber(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_TIMELAPSE_NUMBER)
                .getCurrentValue()
                .toInt()
    }

    /**
     * The camera value is in milliseconds and is converted to whole seconds, truncating: 5000
     * gives 5 and 5999 also gives 5.
     */
    @Throws(PtpipException::class, IOException::class)
    fun getCaptureInterval(): Int {
        val interval = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_TIMELAPSE_INTERVAL)
                .getCurrentValue()
                .toInt()
        return TimeUnit.MILLISECONDS.toSeconds(interval.toLong()).toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getIso(): Iso? {
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_ISO)
                .getCurrentValue()
                .toShort()
        return Iso.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getShutterSpeed(): ShutterSpeed? {
        // Unlike the other enum getters, the current value is passed to getFromValue without
        // narrowing.
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SHUTTER_SPEED).getCurrentValue()
        return ShutterSpeed.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getWhiteBalance(): WhiteBalance? {
        val data = getDevicePropDesc(PropCode.DEVICE_PROP_CODE_WHITE_BALANCE)
                .getCurrentValue()
                .toShort()
        return WhiteBalance.getFromValue(data)
    }

    @Throws(PtpipException::class, IOException::class)
    fun getExposureCompensation(): Int {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_SET_EXPOSURE_BIAS_COMPENSATION)
                .getCurrentValue()
                .toInt()
    }

    @Throws(PtpipException::class, IOException::class)
    fun getPassphrase(): String {
        return getDevicePropDesc(PropCode.DEVICE_PROP_CODE_PASSPHRASE)
                .getCurrentString()
    }

    /**
     * The camera must answer with a command response. Any response code other than OK is thrown by
     * sendCommand as a PtpipException carrying that code.
     */
    @Throws(PtpipException::class, IOException::class)
    fun deleteObject(handle: Int) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_DELETE_OBJECT
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = handle
        operationRequest.parameter2 = PARAMETER_VALUE_DEFAULT
        sendCommand(operationRequest.createPayload())
    }

    /**
     * The listener is installed before the capture request is sent, so events raised by this
     * capture reach it. It stays installed until the event thread stops.
     */
    @Throws(PtpipException::class, IOException::class)
    fun initiateCapture(listener: PtpipEventListener) {
        setPtpipEventListener(listener)
        initiateCapture()
    }

    @Throws(PtpipException::class, IOException::class)
    fun initiateOpenCapture(listener: PtpipEventListener) {
        setPtpipEventListener(listener)
        initiateOpenCapture()
    }

    @Throws(PtpipException::class, IOException::class)
    fun initiateOpenCapture() {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_INITIATE_OPEN_CAPTURE
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        sendCommand(operationRequest.createPayload())
    }

    @Throws(PtpipException::class, IOException::class)
    fun terminateOpenCapture() {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_TERMINATE_OPEN_CAPTURE
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = PARAMETER_VALUE_DEFAULT
        sendCommand(operationRequest.createPayload())
    }

    /**
     * Builds the string latitude,longitude then signed altitude, then "m@", the date, the time
     * zone, ",WGS84" and a NUL terminator. For latitude 35.5, longitude 139.25 and altitude 12.3
     * this starts "35.500000,139.250000+12.30m@". Locale.US keeps the decimal separator a dot
     * whatever the device locale. The %+ flag always writes a sign, which also serves as the
     * separator between longitude and altitude.
     */
    @Throws(PtpipException::class, IOException::class)
    fun setGpsInfo(location: Location) {
        val sb = StringBuilder()
        sb.append(String.format(Locale.US, "%1\$.6f", location.latitude))
        sb.append(",")
        sb.append(String.format(Locale.US, "%1\$.6f", location.longitude))
        sb.append(String.format(Locale.US, "%1\$+.2f", location.altitude))
        sb.append("m@")
        var date = DateTimeUtil.gpsDateV1
        // The date text from DateTimeUtil is cut to at most DATE_MAX_LENGTH (17) characters before
        // the time zone is appended.
        if (date.length > DATE_MAX_LENGTH) {
            date = date.substring(0, DATE_MAX_LENGTH)
        }
        sb.append(date)
        sb.append(DateTimeUtil.timeZone)
        sb.append(",")
        sb.append("WGS84")
        sb.append("\u0000")
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_GPS, sb.toString())
    }

    @Throws(PtpipException::class, IOException::class)
    fun setPassphrase(passphrase: String) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_PASSPHRASE, passphrase)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setDateTime(zonedDateTime: ZonedDateTime) {
        val date = DateTimeUtil.getPtpipDateTime(zonedDateTime)
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_TIME, date)
    }

    /**
     * Each setter picks a setDevicePropValue overload by the static Kotlin type of the value it
     * passes. That type fixes the encoded width: Byte 1, Short 2, Int 4 bytes, with Long and
     * String encoded by their own ByteUtil helpers.
     */
    @Throws(PtpipException::class, IOException::class)
    fun setExposureCompensation(exposureCompensation: ExposureCompensation) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_EXPOSURE_BIAS_COMPENSATION, exposureCompensation.v1)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setWhiteBalance(whiteBalance: WhiteBalance) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_WHITE_BALANCE, whiteBalance.v1)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setShutterSpeed(shutterSpeed: ShutterSpeed) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SHUTTER_SPEED, shutterSpeed.rational)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setIso(iso: Iso) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_ISO, iso.v1)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setSleepDelay(delay: Short) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_SLEEP_DELAY, delay)
    }

    /**
     * The Int is narrowed to one byte before sending, keeping only the low 8 bits: 300 is sent as
     * 44.
     */
    @Throws(PtpipException::class, IOException::class)
    fun setOffDelay(delay: Int) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_AUTO_POWER_OFF_DELAY, delay.toByte())
    }

    /**
     * Passed as an Int, so the 4-byte overload is used.
     */
    @Throws(PtpipException::class, IOException::class)
    fun setShutterVolume(volume: Int) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_SHUTTER_VOLUME, volume)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setCaptureMode(captureMode: CaptureMode) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_STILL_CAPTURE_MODE, captureMode.v1)
    }

    @Throws(PtpipException::class, IOException::class)
    fun setCaptureNumber(captureNumber: Short) {
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_TIMELAPSE_NUMBER, captureNumber)
    }

    /**
     * Seconds are converted to milliseconds, the unit getCaptureInterval reads back: 8 becomes
     * 8000. The Long result is narrowed to Int.
     */
    @Throws(PtpipException::class, IOException::class)
    fun setCaptureInterval(captureInterval: Int) {
        val capInt = TimeUnit.SECONDS.toMillis(captureInterval.toLong()).toInt()
        setDevicePropValue(PropCode.DEVICE_PROP_CODE_SET_TIMELAPSE_INTERVAL, capInt )
    }

    /**
     * A null listener drops events silently: the event thread keeps reading and the safe calls
     * skip delivery.
     */
    fun setPtpipEventListener(listener: PtpipEventListener?) {
        ptpipEventListener = listener
    }

    private fun setDataReceivedListener(listener: DataReceivedListener) {
        dataReceivedListener = listener
    }

    /**
     * Each loop reads one fixed 26-byte event packet and dispatches on its code. Property-changed
     * events are forwarded only when parameter1 maps to a known PropCode. The interrupt flag is
     * checked only between reads, so the loop exits only after a read returns or fails.
     */
    private fun startPtpipEventThread() {
        if (ptpipEventThread == null) {
            ptpipEventThread = Thread(Runnable {
                val t = Thread.currentThread()
                while (!t.isInterrupted) {
                    try {
                        val event = EventPacket(readEvent(26))
                        // PTP event codes: 0x4002 ObjectAdded, 0x400D CaptureComplete, 0x4006 DevicePropChanged
                        if (event.eventCode.toInt() == 16386) {
                            ptpipEventListener?.onObjectAdded(event.parameter1)
                        } else if (event.eventCode.toInt() == 16397) {
                            ptpipEventListener?.onCaptureComplete(event.parameter1)
                        } else if (event.eventCode.toInt() == 16390) {
                            PropCode.getFromValue(event.parameter1)?.let { propCode ->
                                ptpipEventListener?.onDevicePropChanged(propCode)
                            }
                        }
                    } catch (e: Exception) {
                        // Any read or parse failure stops the reader. Called on this thread,
                        // stopPtpipEventThread interrupts it, ending the loop, and it also
                        // notifies and clears the listener.
                        stopPtpipEventThread()
                    }
                }
            })
        }
        ptpipEventThread?.let { it.start() }
    }

    /**
     * Always reports onEventListenerInterrupted to the current listener and then clears it, so a
     * listener sees that call at most once per installation.
     */
    private fun stopPtpipEventThread() {
        ptpipEventThread?.let { it.interrupt() }
        ptpipEventThread = null
        ptpipEventListener?.onEventListenerInterrupted()
        setPtpipEventListener(null)
    }

    @Throws(PtpipException::class, IOException::class)
    private fun initiateCapture() {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_INITIATE_CAPTURE
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        sendCommand(operationRequest.createPayload())
    }

    /**
     * All overloads share one sequence: the request carries the property code as parameter1, and
     * the encoded value follows in a start-data and an end-data packet built from the same
     * request. sendCommand writes all three before reading the single command response.
     */
    @Throws(PtpipException::class, IOException::class)
    private fun setDevicePropValue(propCode: PropCode, data: String) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val sendDataRequest = SendDataRequest()
        sendDataRequest.operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
        sendDataRequest.transactionId = 1
        sendDataRequest.dataPhaseInfo = 1
        sendDataRequest.parameter1 = propCode.value
        // Strings go through ByteUtil's PTP string encoding rather than raw bytes.
        sendDataRequest.data = ByteUtil.encodeStringToPTPsendData(data)
        sendCommand(sendDataRequest.createPayload(), sendDataRequest.createStartDataPacket(), sendDataRequest.createEndDataPacket())
    }

    @Throws(PtpipException::class, IOException::class)
    private fun setDevicePropValue(propCode: PropCode, data: Long) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val sendDataRequest = SendDataRequest()
        sendDataRequest.operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
        sendDataRequest.transactionId = 1
        sendDataRequest.dataPhaseInfo = 1
        sendDataRequest.parameter1 = propCode.value
        sendDataRequest.data = ByteUtil.encodeLongToByte(data)
        sendCommand(sendDataRequest.createPayload(), sendDataRequest.createStartDataPacket(), sendDataRequest.createEndDataPacket())
    }

    @Throws(PtpipException::class, IOException::class)
    private fun setDevicePropValue(propCode: PropCode, data: Int) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val sendDataRequest = SendDataRequest()
        sendDataRequest.operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
        sendDataRequest.transactionId = 1
        sendDataRequest.dataPhaseInfo = 1
        sendDataRequest.parameter1 = propCode.value
        sendDataRequest.data = ByteUtil.encodeIntTo4bytes(data)
        sendCommand(sendDataRequest.createPayload(), sendDataRequest.createStartDataPacket(), sendDataRequest.createEndDataPacket())
    }

    @Throws(PtpipException::class, IOException::class)
    private fun setDevicePropValue(propCode: PropCode, data: Short) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val sendDataRequest = SendDataRequest()
        sendDataRequest.operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
        sendDataRequest.transactionId = 1
        sendDataRequest.dataPhaseInfo = 1
        sendDataRequest.parameter1 = propCode.value
        sendDataRequest.data = ByteUtil.encodeShortTo2bytes(data)
        sendCommand(sendDataRequest.createPayload(), sendDataRequest.createStartDataPacket(), sendDataRequest.createEndDataPacket())
    }

    @Throws(PtpipException::class, IOException::class)
    private fun setDevicePropValue(propCode: PropCode, data: Byte) {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val sendDataRequest = SendDataRequest()
        sendDataRequest.operationCode = OperationCode.OPERATION_CODE_SET_DEVICE_PROP_VALUE
        sendDataRequest.transactionId = 1
        sendDataRequest.dataPhaseInfo = 1
        sendDataRequest.parameter1 = propCode.value
        sendDataRequest.data = ByteUtil.encodeByteTo1byte(data)
        sendCommand(sendDataRequest.createPayload(), sendDataRequest.createStartDataPacket(), sendDataRequest.createEndDataPacket())
    }

    /**
     * The shared path for every property getter. The whole descriptor is transferred and parsed
     * even when only the current value is used.
     */
    @Throws(PtpipException::class, IOException::class)
    private fun getDevicePropDesc(propCode: PropCode): DevicePropertyDesc {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_DEVICE_PROP_DESC
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = propCode.value
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: throw PtpipException("Data transfer stopped")
        return DevicePropertyDesc(payload)
    }

    /**
     * Unlike the other data-phase calls, a null payload (canceled transfer) is returned as null
     * instead of being thrown.
     */
    @Throws(PtpipException::class, IOException::class)
    private fun getResizedImageObject(handle: Int, width: Int, height: Int, offset: Int, getByteSize: Int): ImageObject? {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_GET_RESIZED_IMAGE_OBJECT
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        operationRequest.parameter1 = handle
        operationRequest.parameter2 = width
        operationRequest.parameter3 = height
        operationRequest.parameter4 = offset
        operationRequest.parameter5 = getByteSize
        val response = sendCommand(operationRequest.createPayload())
        val payload = loadPayload(response as DataPacketResponse) ?: return null
        return ImageObject(payload)
    }

    @Throws(PtpipException::class, IOException::class)
    private fun openSession() {
        if (!isConnected) throw PtpipException("Socket hasn't connected")
        val operationRequest = OperationRequest()
        operationRequest.operationCode = OperationCode.OPERATION_CODE_OPEN_SESSION
        operationRequest.transactionId = 1
        operationRequest.dataPhaseInfo = 1
        // The session id sent with OpenSession is fixed at 1.
        operationRequest.parameter1 = 1
        sendCommand(operationRequest.createPayload())
    }

    /**
     * Checks isConnected itself instead of throwing, so close() can call it without a guard.
     * close() still catches anything it throws.
     */
    @Throws(PtpipException::class, IOException::class)
    private fun closeSession() {
        if (isConnected) {
            val operationRequest = OperationRequest()
            operationRequest.operationCode = OperationCode.OPERATION_CODE_CLOSE_SESSION
            operationRequest.transactionId = 1
            operationRequest.dataPhaseInfo = 1
            sendCommand(operationRequest.createPayload())
        }
    }

    /**
     * Writes the request, and the data packets only when both are supplied; passing just one of
     * them sends neither. It then reads an 8-byte header whose length field covers the header
     * itself, reads the rest of the packet, and builds a subtype by packet type. A start-data
     * reply leaves the data packets and the final command response unread, so the caller must pass
     * it to loadPayload before issuing another command.
     */
    @Throws(PtpipException::class)
    private fun sendCommand(payload: ByteArray, startData: ByteArray? = null, endData: ByteArray? = null): Response {
        flushCommand(payload)

        if (startData != null && endData != null) {
            flushCommand(startData)
            flushCommand(endData)
        }

        val responseHead = readCommand(8)
        val response = Response(responseHead)
        val responseBody = readResponseBody(response, responseHead.size)

        var result: Response
        when (response.responseType) {
            ResponseType.INIT_COMMAND_ACK -> result = CommandAckResponse(responseHead, responseBody)
            ResponseType.CMD_RESPONSE -> {
                result = CommandResponse(responseHead, responseBody)
                val responseCode = (result as CommandResponse).responseCode
                // Only command responses are checked here. For data-phase operations the response
                // code is checked later by loadPayload.
                if (responseCode != ResponseCode.OK) throw PtpipException("Error responseCode : $responseCode", responseCode)
            }
            ResponseType.START_DATA_PACKET -> result = DataPacketResponse(responseHead, responseBody)
            else -> {
                // Packet types other than the three handled ones are logged and returned as a
                // plain Response, which makes the callers' casts fail.
                Timber.e("packetType : " + response.responseType)
                result = response
            }
        }
        return result
    }

    /**
     * Fills a buffer sized by the total length announced in the start-data packet. Each packet's
     * body is its transaction id (4 bytes) followed by data, which is copied at the running
     * offset. Data packets continue the loop. An end-data packet is followed by one command
     * response that decides the outcome. A negative announced length is rejected before
     * allocation.
     */
    @Throws(PtpipException::class)
    private fun loadPayload(dataPacketResponse: DataPacketResponse): ByteArray? {
        if (dataPacketResponse.totalDataLength < 0) {
            throw PtpipException("Invalid data length : ${dataPacketResponse.totalDataLength}")
        }
        var payload = ByteArray(dataPacketResponse.totalDataLength)

        var result: ByteArray? = payload

        var offset = 0
        var response: Response
        do {
            var responseHead = readCommand(8)
            response = Response(responseHead)
            var responseBody = readResponseBody(response, responseHead.size)
            // Guarantees the four bytes that loadTransactionId reads. A body of exactly 4 bytes
            // contributes no data.
            if (responseBody.size < 4) {
                throw PtpipException("Invalid packet length : ${response.length}")
            }
            transactionId = loadTransactionId(responseBody)
            when (response.responseType) {
                ResponseType.DATA_PACKET -> {
                    // The first 4 bytes of a data packet body hold the transaction id
                    checkDataFits(responseBody.size - 4, payload.size - offset)
                    for (i in 4..responseBody.size - 1) {
                        payload[offset] = responseBody[i]
                        offset++
                    }
                    dataReceivedListener?.let {
                        // Progress is a percentage: offset 512 of 2048 reports 25.0. The integer
                        // value only logged here uses integer division, so it is 0 until the
                        // transfer completes and then 1.
                        val progress = offset * 100f / dataPacketResponse.totalDataLength
                        val progressInt = offset / dataPacketResponse.totalDataLength
                        Timber.d("progress: $progress, $progressInt")
                        it.onDataPacketReceived(progress)
                    }
                }

                ResponseType.END_DATA_PACKET -> {
                    checkDataFits(responseBody.size - 4, payload.size - offset)
                    for (i in 4..responseBody.size - 1) {
                        payload[offset] = responseBody[i]
                        offset++
                    }

                    // The command response after the last data packet is read here, so when
                    // loadPayload returns, the command stream is positioned at the next packet
                    // boundary.
                    val resHead = readCommand(8)
                    val res = Response(resHead)
                    val resBody = readResponseBody(res, resHead.size)
                    val commandResponse = CommandResponse(resHead, resBody)
                    // A non-OK code is thrown with the code attached even though all data was
                    // received, so the caller gets no partial payload.
                    val responseCode = commandResponse.responseCode!!
                    if (responseCode == ResponseCode.OK) {
                        if (isCanceled) {
                            isCanceled = false
                            result = null
                        } else {
                            result = payload
                        }
                        break
                    } else {
                        throw PtpipException("Error responseCode : $responseCode", responseCode)
                    }
                }
                else -> {
                }
            }
        } while (response.responseType == ResponseType.DATA_PACKET)

        return result
    }

    @Throws(PtpipException::class)
    private fun readResponseBody(response: Response, headSize: Int): ByteArray {
        // The length field includes the 8-byte header: a length of 12 yields a 4-byte body, 8
        // yields an empty body, and anything under 8 is rejected.
        val bodyLength = response.length - headSize
        if (bodyLength < 0) throw PtpipException("Invalid packet length : ${response.length}")
        return readCommand(bodyLength)
    }

    @Throws(PtpipException::class)
    private fun checkDataFits(dataLength: Int, remaining: Int) {
        if (dataLength > remaining) throw PtpipException("Data exceeds total length")
    }

    /**
     * Write errors are logged, not thrown, so sendCommand goes on to read a response. Without a
     * socket the write is skipped entirely.
     */
    private fun flushCommand(payload: ByteArray) {
        commandSocket?.let {
            commandOutputStream?.let {
                try {
                    it.write(payload)
                    it.flush()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Same write-and-log behavior as flushCommand, but on the event stream. It is only used for
     * the event request in the handshake.
     */
    private fun flushEvent(payload: ByteArray) {
        eventSocket?.let {
            eventOutputStream?.let {
                try {
                    it.write(payload)
                    it.flush()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Loops until exactly length bytes are read, since one socket read may return fewer. A timeout
     * or read error becomes a PtpipException. With no input stream, the zero-filled array is
     * returned as it is.
     */
    private fun readCommand(length: Int): ByteArray {
        Timber.d("readCommand length: $length")
        val responseArray = ByteArray(length)
        commandInputStream?.let {
            var startIndex = 0
            while (startIndex < length) {
                try {
                    val tmpArray = ByteArray(length - startIndex)
                    val result = it.read(tmpArray)
                    val endIndex = startIndex + result
                    var from = 0
                    for (i in startIndex..endIndex - 1) {
                        responseArray[i] = tmpArray[from]
                        from++
                    }
                    // A read of -1 gives an empty copy range above, so nothing is copied before
                    // this check throws.
                    if (result < 0) {
                        Timber.e("command input stream is closed")
                        throw PtpipException("command input stream is closed")
                    }
                    startIndex = endIndex
                } catch (e: IOException) {
                    Timber.e("Failed command input stream read")
                    throw PtpipException("Failed command input stream read")
                }
            }
        }
        Timber.d("readCommand end: $length")
        return responseArray
    }

    /**
     * Same accumulate-until-full loop as readCommand, but for the event stream. End of stream is
     * thrown as an IOException rather than a PtpipException.
     */
    @Throws(IOException::class)
    private fun readEvent(length: Int): ByteArray {
        val responseArray = ByteArray(length)
        var retryCount = 0
        eventInputStream?.let {
            var startIndex = 0
            while (startIndex < length) {
                val tmpArray = ByteArray(length - startIndex)
                var result: Int
                try {
                    result = it.read(tmpArray)
                } catch (e: SocketException) {
                    // Socket errors are retried a limited number of times before giving up
                    retryCount++
                    if (retryCount > RETRY_COUNT) {
                        break
                    } else {
                        continue
                    }
                }
                // When read returns -1, endIndex is one less than startIndex, so the copy loop
                // below runs zero times before the end-of-stream check.
                val endIndex = startIndex + result
                var from = 0
                for (i in startIndex..endIndex - 1) {
                    responseArray[i] = tmpArray[from]
                    from++
                }
                if (result < 0) {
                    Timber.e("command input stream is closed")
                    throw IOException("event input stream is closed")
                }
                startIndex = endIndex
            }
        }
        return responseArray
    }


    /**
     * Decodes the first four bytes of a data-packet body with ByteUtil. The caller must ensure the
     * body holds at least four bytes, which loadPayload checks first.
     */
    private fun loadTransactionId(body: ByteArray): Int{
        val bytes = ByteArray(4)
        var i = 0
        var j = 0
        while (i < 4) {
            bytes[j] = body[i]
            i++
            j++
        }
        return ByteUtil.decodeByteToInt(bytes, 0)
    }

    companion object {
        const val PORT = 15740
        private const val RESIZE_WIDTH = 2048
        private const val RESIZE_HEIGHT = 1024
        private const val DATE_MAX_LENGTH = 17
        /**
         * Sent as parameter2 of DeleteObject and parameter1 of TerminateOpenCapture.
         */
        const val PARAMETER_VALUE_DEFAULT = -1
        /**
         * Used as both the offset and byte-size parameters of the resized-image request.
         */
        private const val PARAMETER_VALUE_NONE = 0
        /**
         * readEvent gives up on the third SocketException, after two retries, since it stops once
         * the count exceeds this value.
         */
        private const val RETRY_COUNT = 2
    }
}
