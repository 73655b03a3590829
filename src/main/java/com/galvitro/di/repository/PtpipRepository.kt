/*
 * Wraps a PTP/IP camera connection in coroutine calls that read state and settings, change
 * settings, start and stop capture, delete objects and fetch thumbnails, object info and images.
 * Each public suspend call runs on Dispatchers.IO. All of them except setExposureProgram hold one
 * shared Mutex, and all except setExposureProgram and close first get the cached connector from
 * createPtpipConnector, which builds it on demand. Getters turn any failure into null, setters and
 * capture calls return a PtpipResult that keeps the PTP response code when a PtpipException was
 * thrown, and downloadFile maps failures to DownloadErrors. The connector lives until close drops
 * it, and the next call connects again; setPtpipEventListener, payloadCancel and
 * getPayloadCancelState touch it without the lock.
 */
package com.galvitro.di.repository

import android.content.Context
import android.location.Location
import android.os.Build
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.PtpipResult
import com.galvitro.ptpiplibrary.PtpipConnector
import com.galvitro.ptpiplibrary.PtpipException
import com.galvitro.ptpiplibrary.entity.ImageObject
import com.galvitro.ptpiplibrary.entity.ObjectInfo
import com.galvitro.ptpiplibrary.entity.StorageInfo
import com.galvitro.ptpiplibrary.listener.DataReceivedListener
import com.galvitro.ptpiplibrary.listener.PtpipEventListener
import com.galvitro.ptpiplibrary.values.ResponseCode
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.EndPointsObject
import com.galvitro.thetalibrary.objects.StateObject
import com.galvitro.thetalibrary.utils.DeviceUtil
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.ZonedDateTime
import timber.log.Timber

/**
 * As a singleton, one connector and one mutex are shared by every injected user, so commands from
 * anywhere in the app are serialized on the same camera connection.
 */
@Singleton
class PtpipRepository @Inject constructor(
    private val wifiRepository: WifiRepository
) {
    /**
     * The cached connection shared by all methods. createPtpipConnector creates it lazily, and it
     * goes back to null only in close or when creation fails, so it survives from one call to the
     * next.
     */
    private var ptpipConnector: PtpipConnector? = null
    /**
     * Serializes every use of the connector. Kotlin's Mutex is not reentrant, so a method holding
     * it must not call another method that locks it, or it would suspend forever; this is why
     * setExposureProgram calls the setters without holding it.
     */
    private val mutex = Mutex()

    /**
     * Builds an InfoResponse from the PTP device info. Only manufacturer, model, serial number and
     * firmware version come from the camera, and the remaining fields get fixed empty, false or
     * zero values. A null in any of the four copied fields makes its !! throw, and the catch turns
     * that into a null result like any other failure.
     */
    suspend fun getDeviceInfo(): InfoResponse? = withContext(Dispatchers.IO) {
        Timber.d("getDeviceInfo")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            // No socket factory, or a failed construction, leaves no connector; the caller then
            // gets null and nothing is logged here.
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                val deviceInfo = ptpipConnector!!.deviceInfo
                InfoResponse(
                    manufacturer = deviceInfo.manufactuer!!,
                    model = deviceInfo.model!!,
                    serialNumber = deviceInfo.serialNumber!!,
                    firmwareVersion = deviceInfo.deviceVersion!!,
                    supportUrl = "",
                    gps = false,
                    gyro = false,
                    uptime = 0,
                    api = emptyList(),
                    endpoints = EndPointsObject(),
                    apiLevel = emptyList()
                )
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Reads the current capture mode; a missing connector and a thrown exception both give null.
     */
    suspend fun getCaptureMode(): CaptureMode? = withContext(Dispatchers.IO) {
        Timber.d("getCaptureMode")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getCaptureMode()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Combines up to three reads into one StateResponse: capture status, battery level and, on M15
     * only, remaining recording time. Battery state is always DISCONNECT and recordedTime is
     * always 0. recordableTime is RECORDABLE_TIME_5 minus the remaining time, and because other
     * models use 0 for the remaining time, they always report the full RECORDABLE_TIME_5 value.
     */
    suspend fun getCaptureStatus(): StateResponse? = withContext(Dispatchers.IO) {
        Timber.d("getCaptureStatus")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                val captureStatus = ptpipConnector!!.getCaptureStatus()
                // A null battery level makes the !! below throw, so the whole status becomes null
                // instead of a partial response.
                val batteryLevel = ptpipConnector!!.getBatteryLevel()
                val remainingRecordingTime = if (ThetaObject.isM15()) {
                    ptpipConnector!!.getRemainingRecordingTime()
                } else 0

                val response = StateResponse(
                    fingerprint = "", state = StateObject(
                        apiVersion = "",
                        batteryLevel = batteryLevel!!.batteryLevel,
                        batteryState = BatteryState.DISCONNECT.value,
                        captureStatus = captureStatus.value,
                        recordedTime = 0,
                        recordableTime = MaxRecordableTime.RECORDABLE_TIME_5.value - remainingRecordingTime
                    )
                )
                response
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Asks for storage info using the fixed identifier below; any failure returns null.
     */
    suspend fun getStorageInfo(): StorageInfo? = withContext(Dispatchers.IO) {
        Timber.d("getStorageInfo")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getStorageInfo(0x00010001)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Forwards transactionId unchanged to the connector's getObjectInfo.
     */
    suspend fun getObjectInfo(transactionId: Int): ObjectInfo? = withContext(Dispatchers.IO) {
        Timber.d("getObjectInfo")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getObjectInfo(transactionId)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Returns the camera's value, or null when no connector exists or the read throws, so callers
     * cannot tell those two cases apart. The getters that follow work the same way.
     */
    suspend fun getRemainingRecordingTime(): Int? = withContext(Dispatchers.IO) {
        Timber.d("getRemainingRecordingTime")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getRemainingRecordingTime()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getCaptureNumber(): Int? = withContext(Dispatchers.IO) {
        Timber.d("getCaptureNumber")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getCaptureNumber()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getCaptureInterval(): Int? = withContext(Dispatchers.IO) {
        Timber.d("getCaptureInterval")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getCaptureInterval()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getSleepDelay(): Int? = withContext(Dispatchers.IO) {
        Timber.d("getSleepDelay")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getSleepDelay()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getShutterVolume(): Int? = withContext(Dispatchers.IO) {
        Timber.d("getShutterVolume")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                ptpipConnector!!.getShutterVolume()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Lists objects on the camera as (handle, ObjectInfo) pairs, in the order of the returned
     * handle list, and skips handles equal to 0. Each handle costs a separate getObjectInfo
     * request while the mutex is held, so other repository calls wait until the whole listing
     * ends. If any request throws, the partial list is dropped and null is returned. An empty
     * handle list gives an empty list, not null.
     */
    suspend fun getThumbnailKey(): List<Pair<Int, ObjectInfo>>? = withContext(Dispatchers.IO) {
        Timber.d("getThumbnailKey")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) return@withContext null
            return@withContext try {
                return@withContext buildList {
                    val objectHandles = ptpipConnector!!.getObjectHandles(-1, -1, -1)
                    for (i in 0 until objectHandles.size) {
                        val objectHandle = objectHandles.getObjectHandle(i)
                        if (objectHandle != 0) {
                            val objectInfo = ptpipConnector!!.getObjectInfo(objectHandle)
                            add(Pair(objectHandle, objectInfo))
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    /**
     * Fetches the thumbnail for one handle. The connector's result is passed through unchanged,
     * and any exception becomes null.
     */
    suspend fun getThumb(objectHandle: Int): ImageObject? =
        withContext(Dispatchers.IO) {
            Timber.d("getThumb")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector == null) return@withContext null

                try {
                    val imageObject = ptpipConnector!!.getThumb(objectHandle)
                    return@withContext imageObject
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext null
                }
            }
        }

    /**
     * Fetches the resized image for objectHandle, passes listener to the connector and saves the
     * bytes to the app-private file named temp. No connector gives DISCONNECTED and a null image
     * gives Cancel. A PtpipException gives DEVICE_BUSY or DISCONNECTED depending on its response
     * code, and any other exception gives STORE_FULL or FAIL_SAVE.
     */
    suspend fun downloadFile(
        objectHandle: Int,
        context: Context,
        listener: DataReceivedListener
    ): DownloadResult = withContext(Dispatchers.IO) {
        Timber.d("getResizedImageObject")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector == null) {
                return@withContext DownloadResult.Error(DownloadErrors.DISCONNECTED)
            }

            // Declared outside the try so that the finally block can close the stream whichever
            // branch returns.
            var fileOutputStream: FileOutputStream? = null
            try {
                val resizedImageObject =
                    ptpipConnector!!.getResizedImageObject(objectHandle, listener)
                // A null result is treated as a cancelled transfer rather than an error, and no
                // file is opened.
                if (resizedImageObject == null) {
                    return@withContext DownloadResult.Cancel
                }
                val imageObject = resizedImageObject.imageObject
                // MODE_PRIVATE without append truncates the file, so each successful download
                // replaces the previous temp contents.
                fileOutputStream = context.openFileOutput("temp", Context.MODE_PRIVATE)
                fileOutputStream.write(imageObject)
                fileOutputStream.flush()
                return@withContext DownloadResult.Success()
            } catch (e: PtpipException) {
                Timber.e(e)
                // Only DEVICE_BUSY is singled out; every other PTP response code is reported as
                // DISCONNECTED.
                return@withContext if (e.responseCode == ResponseCode.DEVICE_BUSY) {
                    DownloadResult.Error(DownloadErrors.DEVICE_BUSY)
                } else {
                    DownloadResult.Error(DownloadErrors.DISCONNECTED)
                }
            } catch (e: Exception) {
                Timber.e(e)
                // A full disk is recognized only by this text in the exception message. For
                // example, an IOException whose message contains it gives STORE_FULL, while any
                // other message, or none at all, gives FAIL_SAVE.
                if (e.message != null
                    && e.message!!.indexOf("No space left on device") != -1
                ) {
                    return@withContext DownloadResult.Error(DownloadErrors.STORE_FULL)
                } else {
                    return@withContext DownloadResult.Error(DownloadErrors.FAIL_SAVE)
                }
            } finally {
                // Runs after every return above, including Cancel, where the stream is still null
                // and nothing needs closing.
                if (fileOutputStream != null) {
                    fileOutputStream.close()
                }
            }
        }
    }

    /**
     * Sends the given date and time to the camera. As with the setters below, a PtpipException
     * becomes an Error with its response code, while a missing connector or any other exception
     * becomes Error(null).
     */
    suspend fun setDateTime(zonedDateTime: ZonedDateTime): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("setDateTime")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        ptpipConnector!!.setDateTime(zonedDateTime)
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Applies white balance, shutter speed and ISO in that order through the three public setters.
     * Each setter takes the mutex on its own, so other calls may run between the steps. The method
     * stops at the first Error and returns a new Error with the same response code; settings sent
     * before the failure stay applied and later ones are never sent.
     */
    suspend fun setExposureProgram(
        whiteBalance: WhiteBalance,
        shutterSpeed: ShutterSpeed,
        iso: Iso
    ): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setExposureProgram")
        val result1 = setWhiteBalance(whiteBalance)
        if (result1 != PtpipResult.Success && result1 is PtpipResult.Error) {
            return@withContext PtpipResult.Error(result1.responseCode)
        }

        val result2 = setShutterSpeed(shutterSpeed)
        if (result2 != PtpipResult.Success && result2 is PtpipResult.Error) {
            return@withContext PtpipResult.Error(result2.responseCode)
        }

        val result3 = setIso(iso)
        if (result3 != PtpipResult.Success && result3 is PtpipResult.Error) {
            return@withContext PtpipResult.Error(result3.responseCode)
        }

        return@withContext PtpipResult.Success
    }

    /**
     * Also the first step of setExposureProgram.
     */
    suspend fun setWhiteBalance(whiteBalance: WhiteBalance): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("setWhiteBalance")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        ptpipConnector!!.setWhiteBalance(whiteBalance)
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Second step of setExposureProgram, reached only if white balance succeeded.
     */
    suspend fun setShutterSpeed(shutterSpeed: ShutterSpeed): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("setShutterSpeed")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        ptpipConnector!!.setShutterSpeed(shutterSpeed)
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Last step of setExposureProgram; when it fails there, white balance and shutter speed have
     * already been changed.
     */
    suspend fun setIso(iso: Iso): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setIso")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setIso(iso)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Sets exposure compensation on its own; it is not part of setExposureProgram.
     */
    suspend fun setExposureCompensation(exposureCompensation: ExposureCompensation): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("setExposureCompensation")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        ptpipConnector!!.setExposureCompensation(exposureCompensation)
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Sends the sleep delay and then a derived auto power-off delay, both under one lock on the
     * same connector.
     */
    suspend fun setSleepDelay(delay: Short): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setSleepDelay")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    // The power-off delay is sent only if this call did not throw.
                    ptpipConnector!!.setSleepDelay(delay)
                    // set power off sleep delay
                    // convert seconds to minutes and add 5 minutes
                    var offDelay =
                        TimeUnit.SECONDS.toMinutes(delay.toLong()) + AUTO_POWER_OFF_DELAY
                    // a sleep delay of 0 is passed on unchanged as the power off delay
                    if (delay.toInt() == 0) {
                        offDelay = delay.toLong()
                    }
                    // Worked example: a delay of 600 gives 10 + 5 = 15, a delay of 90 gives 1 + 5
                    // = 6 because toMinutes truncates, and a delay of 0 sends 0. If this second
                    // call throws, the sleep delay has already changed but the result is still an
                    // Error.
                    ptpipConnector!!.setOffDelay(offDelay.toInt())
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Passes volume through unchanged, with no range check at this level.
     */
    suspend fun setShutterVolume(volume: Int): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setShutterVolume")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setShutterVolume(volume)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Passes the Location object straight to the connector and uses the same result mapping as
     * setDateTime.
     */
    suspend fun setGpsInfo(location: Location): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setGpsInfo")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setGpsInfo(location)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Only the method name is logged; the passphrase itself is forwarded to the connector and
     * never written to Timber.
     */
    suspend fun setPassphrase(passphrase: String): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setPassphrase")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setPassphrase(passphrase)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Unlike the other setters, it returns the connector instead of a PtpipResult, and that is
     * null only when no connector could be made. A thrown exception is logged and not reported, so
     * a non-null return does not confirm that the mode changed.
     */
    suspend fun setCaptureMode(captureMode: CaptureMode): PtpipConnector? = withContext(Dispatchers.IO) {
        Timber.d("setCaptureMode")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setCaptureMode(captureMode)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            return@withContext ptpipConnector
        }
    }

    /**
     * Takes a Short, even though getCaptureNumber reads the value back as an Int.
     */
    suspend fun setCaptureNumber(captureNumber: Short): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setCaptureNumber")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setCaptureNumber(captureNumber)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Forwards the interval unchanged and maps failures the same way as setDateTime.
     */
    suspend fun setCaptureInterval(captureInterval: Int): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("setCaptureInterval")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.setCaptureInterval(captureInterval)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Passes listener to the connector's initiateCapture; Success means only that this call
     * returned without throwing.
     */
    suspend fun initiateCapture(listener: PtpipEventListener): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("initiateCapture")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        ptpipConnector!!.initiateCapture(listener)
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Picks the connector overload by whether a listener was given; with none, the no-argument
     * form is called.
     */
    suspend fun initiateOpenCapture(listener: PtpipEventListener? = null): PtpipResult =
        withContext(Dispatchers.IO) {
            Timber.d("initiateOpenCapture")
            mutex.withLock {
                ptpipConnector = createPtpipConnector()
                if (ptpipConnector != null) {
                    try {
                        if (listener == null) {
                            ptpipConnector!!.initiateOpenCapture()
                        } else {
                            ptpipConnector!!.initiateOpenCapture(listener)
                        }
                        return@withContext PtpipResult.Success
                    } catch (e: PtpipException) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(e.responseCode)
                    } catch (e: Exception) {
                        Timber.e(e)
                        return@withContext PtpipResult.Error(null)
                    }
                } else {
                    return@withContext PtpipResult.Error(null)
                }
            }
        }

    /**
     * Forwards to the connector and uses the same result mapping as the other capture calls.
     */
    suspend fun terminateOpenCapture(): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("terminateOpenCapture")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.terminateOpenCapture()
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Deletes the object with the given handle. A PtpipException keeps its response code so the
     * caller can see what the camera returned.
     */
    suspend fun deleteObject(objectHandle: Int): PtpipResult = withContext(Dispatchers.IO) {
        Timber.d("deleteObject")
        mutex.withLock {
            ptpipConnector = createPtpipConnector()
            if (ptpipConnector != null) {
                try {
                    ptpipConnector!!.deleteObject(objectHandle)
                    return@withContext PtpipResult.Success
                } catch (e: PtpipException) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(e.responseCode)
                } catch (e: Exception) {
                    Timber.e(e)
                    return@withContext PtpipResult.Error(null)
                }
            } else {
                return@withContext PtpipResult.Error(null)
            }
        }
    }

    /**
     * Closes and forgets the connector under the lock, so it cannot be closed in the middle of
     * another command, and the next call builds a fresh connection. With no connector, the field
     * simply stays null.
     */
    suspend fun close() = withContext(Dispatchers.IO) {
        mutex.withLock {
            ptpipConnector?.close()
            ptpipConnector = null
        }
    }

    /**
     * Takes no lock and creates no connector: when no connector exists the listener is dropped, so
     * it takes effect only after some call has connected.
     */
    fun setPtpipEventListener(listener: PtpipEventListener) {
        ptpipConnector?.setPtpipEventListener(listener)
    }

    /**
     * Returns the cached connector and builds it first when absent. Galaxy devices on Android 9 or
     * lower use the default SocketFactory, and all other devices use the factory from
     * wifiRepository; when that factory is null, no connector is made and null is returned.
     * Construction errors are logged and leave the field null. The method reads and writes the
     * shared field without locking, so every caller shown invokes it inside mutex.withLock.
     */
    private fun createPtpipConnector(): PtpipConnector? {
        if (ptpipConnector == null) {
            try {
                if (DeviceUtil.isGalaxyDevice() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    ptpipConnector =
                        PtpipConnector(
                            SocketFactory.getDefault(),
                            UrlRepository.cameraHost("192.168.1.1")
                        )
                } else {
                    val socketFactory = wifiRepository.getSocketFactory()
                    if (socketFactory != null) {
                        ptpipConnector = PtpipConnector(socketFactory, UrlRepository.cameraHost("192.168.1.1"))
                    }
                }
            } catch (e: Exception) {
                ptpipConnector = null
                Timber.e(e)
            }
        }
        return ptpipConnector
    }

    /**
     * Sets isCanceled on the current connector without waiting for the mutex, so it can run while
     * a locked call is still in progress. It does nothing when there is no connector.
     */
    fun payloadCancel() {
        ptpipConnector?.isCanceled = true
    }

    /**
     * Returns null when no connector exists, otherwise the connector's flag; nothing in this class
     * resets the flag to false.
     */
    fun getPayloadCancelState(): Boolean? {
        return ptpipConnector?.isCanceled
    }

    companion object {
        /**
         * Minutes added to the converted sleep delay to give the power-off delay sent by
         * setSleepDelay.
         */
        private const val AUTO_POWER_OFF_DELAY = 5
    }
}
