/*
 * Parses a device property description from a byte payload in one pass in the constructor, moving
 * a running offset field by field. The fixed header is followed by default and current values,
 * then a form flag that decides whether a range, an enumeration or nothing comes next. String
 * properties keep their values as text and the others as DataTypeValue. Each of the two getters
 * checks the type, so it reads only the field that was filled.
 */
package com.galvitro.ptpiplibrary.entity

import com.galvitro.ptpiplibrary.values.DataType
import com.galvitro.thetalibrary.utils.ByteUtil

class DevicePropertyDesc internal constructor(payload: ByteArray) {
    companion object {
        const val FIELDSIZE_DEVICE_PROPERTY_CODE = 2
        const val FIELDSIZE_DATA_TYPE = 2
        const val FIELDSIZE_GET_SET = 1
        const val FORMFLAG_GET_SET = 1
        const val NEXT_FIELD_RANGE: Byte = 0x01
        const val NEXT_FIELD_ENUMERATION: Byte = 0x02
    }

    private val devicePropertyCode: Short
    private val dataType: DataType
    private val getSet: Byte

    private var defaultString: String? = null
    private var currentString: String? = null
    private var defaultValue: DataTypeValue? = null
    private var currentValue: DataTypeValue? = null

    private val formFlag: Byte
    private var minimumValue: DataTypeValue? = null
    private var maximumValue: DataTypeValue? = null
    private var stepSize: DataTypeValue? = null

    private var numberOfValues: Short? = null
    private var supportedValue: MutableList<DataTypeValue>? = null

    init {
        var offset = 0

        devicePropertyCode = ByteUtil.decodeByteToShort(payload.copyOfRange(offset, offset + FIELDSIZE_DEVICE_PROPERTY_CODE), 0)

        // plusAssign here is the private helper that returns the sum rather than updating in
        // place, so the result must be assigned back to offset.
        offset = offset.plusAssign(FIELDSIZE_DEVICE_PROPERTY_CODE)
        dataType = DataType(ByteUtil.decodeByteToShort(payload.copyOfRange(offset, offset + FIELDSIZE_DATA_TYPE), 0))

        offset = offset.plusAssign(FIELDSIZE_DATA_TYPE)
        getSet = payload.copyOfRange(offset, offset + FIELDSIZE_GET_SET)[0]

        offset = offset.plusAssign(FIELDSIZE_GET_SET)
        // Type code -1 marks a string property
        if (dataType.type.toInt() == -1) {
            defaultString = ByteUtil.decodeByteToString(payload, offset)

            // Moves past the string by the length that loadOffsetAfterString derives from the
            // decoded text.
            offset = offset.plusAssign(ByteUtil.loadOffsetAfterString(defaultString))
            currentString = ByteUtil.decodeByteToString(payload, offset)

            offset = offset.plusAssign(ByteUtil.loadOffsetAfterString(currentString))
        } else {
            // Fixed-size values take dataType.size bytes each. With size 2, the default sits at
            // bytes 5-6 and the current value at 7-8, which puts the form flag at byte 9.
            defaultValue = DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType)
            offset = offset.plusAssign(dataType.size)
            currentValue = DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType)
            offset = offset.plusAssign(dataType.size)
        }
        val fromFlag = payload.copyOfRange(offset, offset + 1)[0]
        offset = offset.plusAssign(1)

        this.formFlag = fromFlag
        // A flag other than 0x01 or 0x02 adds no fields, so the range and enumeration fields stay
        // null.
        when (fromFlag) {
            NEXT_FIELD_RANGE -> {
                minimumValue = DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType)
                offset = offset.plusAssign(dataType.size)
                maximumValue = DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType)
                offset = offset.plusAssign(dataType.size)
                stepSize = DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType)
            }
            NEXT_FIELD_ENUMERATION -> {
                numberOfValues = ByteUtil.decodeByteToShort(payload.copyOfRange(offset, offset + 2), 0)
                offset = offset.plusAssign(2)
                supportedValue = ArrayList()
                // A count of zero leaves an empty list, and a payload shorter than count times
                // size makes copyOfRange throw.
                for (i in 0 until numberOfValues!!) {
                    supportedValue?.add(DataTypeValue(payload.copyOfRange(offset, offset + dataType.size), dataType))
                    offset = offset.plusAssign(dataType.size)
                }
            }
        }
    }

    fun getCurrentValue(): Long {
        if (dataType.type.toInt() == -1) {
            throw RuntimeException()
        }
        // currentValue is always set for non-string types, so the non-null assertion holds once
        // the type check passes.
        return currentValue?.value!!
    }

    fun getCurrentString(): String {
        if (dataType.type.toInt() != -1) {
            throw RuntimeException()
        }
        return currentString!!
    }

    private fun Int.plusAssign(n: Int): Int {
        return this + n
    }

}
