/*
 * Lists the response codes the library recognizes. getFromValue returns null for any other code,
 * so callers must handle unknown results.
 */
package com.galvitro.ptpiplibrary.values

enum class ResponseCode(val value: Int) {
    OK(0x2001),
    STORE_FULL(0x200C),
    DEVICE_BUSY(0x2019),
    INVALID_DEVICEPROP_VALUE(0x201C),
    COMMAND_EXCECUTING(0xA001);

    companion object {
        fun getFromValue(value: Int): ResponseCode? {
            for (v in values()) if (v.value == value) return v
            return null
        }
    }
}
