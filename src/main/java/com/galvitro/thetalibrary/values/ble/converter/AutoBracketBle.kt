/*
 * Decodes a little-endian byte array read over BLE into an AutoBracketObject. The array starts
 * with one count byte, followed by that many fixed-size records of bracket settings. ThetaObject's
 * capability checks pick one of three record layouts, tried in order. Each field is parsed by its
 * value type's getFromBle, and any null result aborts the whole decode with null. The header count
 * and the parsed list are then wrapped together.
 */
package com.galvitro.thetalibrary.values.ble.converter

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.AutoBracketObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AutoBracketBle {
    fun convert(autoBracketDataArray: ByteArray): AutoBracketObject? {
        // Little-endian order matters for the two short fields, ISO and colour temperature: bytes
        // 0x64 0x00 read as 100, not 25600.
        val autoBracketData = ByteBuffer.wrap(autoBracketDataArray).order(ByteOrder.LITTLE_ENDIAN)
        // A count of zero reads no records and yields an empty list. If the array is shorter than
        // the count implies, get() throws BufferUnderflowException instead of returning null.
        val shootingCount = autoBracketData.get()

        val bracketParametersObjectList = mutableListOf<BracketParametersObject>()
        when {
            // The full-parameter check comes first, so its layout wins if both capability checks
            // are true.
            ThetaObject.canUseBracketFullParameter() -> {
                repeat(shootingCount.toInt()) {
                    // Each record is 9 bytes: program, aperture, shutter speed (1 byte each), ISO
                    // (2), compensation and white balance (1 each), colour temperature (2).
                    val exposureProgram = ExposureProgram.getFromBle(autoBracketData.get()) ?: return null
                    val aperture = Aperture.getFromBle(autoBracketData.get()) ?: return null
                    val shutterSpeed = ShutterSpeed.getFromBle(autoBracketData.get()) ?: return null
                    val iSO = Iso.getFromBle(autoBracketData.short) ?: return null
                    val exposureCompensation = ExposureCompensation.getFromBle(autoBracketData.get()) ?: return null
                    val whiteBalance = WhiteBalance.getFromBle(autoBracketData.get()) ?: return null
                    val colorTemperature = ColorTemperature.getFromBle(autoBracketData.short) ?: return null
                    // Colour temperature is passed as the decoded object, while the other fields
                    // pass their .value.
                    bracketParametersObjectList.add(
                        BracketParametersObject(
                            exposureProgram = exposureProgram.value,
                            aperture = aperture.value,
                            shutterSpeed = shutterSpeed.value,
                            iso = iSO.value,
                            exposureCompensation = exposureCompensation.value,
                            whiteBalance = whiteBalance.value,
                            _colorTemperature = colorTemperature
                        )
                    )
                }
            }

            ThetaObject.canUseV3BracketParameter() -> {
                repeat(shootingCount.toInt()) {
                    val exposureProgram = ExposureProgram.getFromBle(autoBracketData.get()) ?: return null
                    // The aperture byte is still consumed so the buffer stays aligned with the
                    // 9-byte record. Without this read, every later field would come from one byte
                    // too early.
                    @Suppress("UNUSED_VARIABLE") val tempUnusedAperture = autoBracketData.get()
                    val shutterSpeed = ShutterSpeed.getFromBle(autoBracketData.get()) ?: return null
                    val iSO = Iso.getFromBle(autoBracketData.short) ?: return null
                    val exposureCompensation = ExposureCompensation.getFromBle(autoBracketData.get()) ?: return null
                    val whiteBalance = WhiteBalance.getFromBle(autoBracketData.get()) ?: return null
                    val colorTemperature = ColorTemperature.getFromBle(autoBracketData.short) ?: return null
                    bracketParametersObjectList.add(
                        BracketParametersObject(
                            exposureProgram = exposureProgram.value,
                            shutterSpeed = shutterSpeed.value,
                            iso = iSO.value,
                            exposureCompensation = exposureCompensation.value,
                            whiteBalance = whiteBalance.value,
                            _colorTemperature = colorTemperature
                        )
                    )
                }
            }

            else -> {
                // This layout is only 5 bytes per record, in a different order: ISO short first,
                // then shutter byte, then colour temperature short.
                repeat(shootingCount.toInt()) {
                    val iSO = Iso.getFromBle(autoBracketData.short) ?: return null
                    val shutterSpeed = ShutterSpeed.getFromBle(autoBracketData.get()) ?: return null
                    val colorTemperature = ColorTemperature.getFromBle(autoBracketData.short) ?: return null
                    bracketParametersObjectList.add(
                        BracketParametersObject(
                            shutterSpeed = shutterSpeed.value,
                            iso = iSO.value,
                            _colorTemperature = colorTemperature
                        )
                    )
                }
            }
        }

        // The header count is used here, not the list size. The two are equal whenever no field
        // returned null.
        return AutoBracketObject(shootingCount.toInt(), bracketParametersObjectList)
    }
}
