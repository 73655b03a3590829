/*
 * Pairs each named BLE service with its UUID text, which getUuidValue parses into a java.util.UUID
 * when it is needed.
 */
package com.galvitro.thetalibrary.values.ble.chara

import java.util.UUID

enum class BleService(val uuid: String) {
    CAMERA_INFORMATION_SERVICE("9A5ED1C5-74CC-4C50-B5B6-66A48E7CCFF1"),
    CAMERA_STATUS_SERVICE("8AF982B1-F1FF-4D49-83F0-A56DB4C431A7"),
    CAMERA_CONTROL_SERVICE("32886D39-BA23-425C-BCAE-9C1DB0066922"),
    SHOOTING_STATUS_SERVICE("9AD04FDF-E62B-43E4-8593-7631FCD29874"),
    SHOOTING_CONTROL_SERVICE("1D0F3602-8DFB-4340-9045-513040DAD991"),
    SHOOTING_CONTROL_SERVICE_V2("38EF1533-B0CC-4722-B6B6-8B23C27ECE5C"),
    GPS_CONTROL_SERVICE("84A0DD62-E8AA-4D0F-91DB-819B6724C69E"),
    WLAN_CONTROL_SERVICE("F37F568F-9071-445D-A938-5441F2E82399"),
    BLUETOOTH_CONTROL_SERVICE("0F291746-0C80-4726-87A7-3C501FD3B4B6");

    /**
     * Parses anew on each call and caches nothing. UUID.fromString throws IllegalArgumentException
     * on malformed text, and every constant here uses the 8-4-4-4-12 hex form.
     */
    fun getUuidValue(): UUID {
        return UUID.fromString(uuid)
    }

}
