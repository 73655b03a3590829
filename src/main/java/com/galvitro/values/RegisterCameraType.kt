/*
 * Camera registration routes mapped to their stored string keys.
 */
package com.galvitro.values

enum class RegisterCameraType(val value:String){
    VIA_BLE("via_ble"),
    SCAN_DATA_MATRIX("scan_data_matrix"),
    INPUT_KEYBOARD("input_keyboard"),
    CONNECT_IN_ADVANCE("connected_in_advance");

    companion object {

        /**
         * Exact match on the key, not the name, so CONNECT_IN_ADVANCE needs
         * "connected_in_advance"; null or unknown input returns null.
         */
        fun getFromValue(value:String?): RegisterCameraType? {
            for(type in values()){
                if(type.value == value) return type
            }
            return null
        }
        
    }
}
