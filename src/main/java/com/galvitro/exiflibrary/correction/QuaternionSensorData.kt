/*
 * Splits a sensor block into QuaternionData units, using the count, unit size and byte order read
 * by SensorDataHeader.
 */
package com.galvitro.exiflibrary.correction

import java.nio.ByteBuffer
import timber.log.Timber

class QuaternionSensorData(rawData: ByteArray) {

    private val header: SensorDataHeader
    private val quaternionDataList: ArrayList<QuaternionData> = ArrayList()

    /**
     * Returns null for an index at or past the unit count.
     */
    fun getData(index: Int): QuaternionData? {
        if (index < quaternionDataList.size) {
            return quaternionDataList[index]
        }

        return null
    }

    companion object {
        private const val SENSOR_DATA_HEADER_SIZE = 16
    }

    init {
        Timber.d("rawData size = ${rawData.size}")
        header = SensorDataHeader(rawData)
        val byteBuffer = ByteBuffer.wrap(rawData)
        val unitSize = header.unitSize
        val count = header.count

        for (i in 0 until count) {
            val bytes = ByteArray(unitSize.toInt())
            // Units sit back to back after the first 16 bytes, so with unitSize 24, unit 2 starts
            // at byte 64.
            byteBuffer.position(SENSOR_DATA_HEADER_SIZE + i * unitSize)
            byteBuffer.get(bytes)
            quaternionDataList.add(QuaternionData(bytes, header.byteOrder))
        }
    }
}
