/*
 * Lists the packet types found in the header's second four bytes, as decoded by Response.
 * getFromValue returns null for any type not listed.
 */
package com.galvitro.ptpiplibrary.values

enum class ResponseType(val value: Int) {
    INIT_COMMAND_ACK(0x0002),
    INIT_FAIL(0x0005),
    CMD_RESPONSE(0x0007),
    START_DATA_PACKET(0x0009),
    DATA_PACKET(0x000A),
    END_DATA_PACKET(0x000C);
    companion object{
        fun getFromValue(value: Int):ResponseType? {
            for (v in values()) if (v.value == value) return v
            return null
        }
    }
}
