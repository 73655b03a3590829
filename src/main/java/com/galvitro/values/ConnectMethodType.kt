/*
 * Connection methods whose string value joins the transports with a plus sign, BLE being written
 * as "BT".
 */
package com.galvitro.values

enum class ConnectMethodType(val value:String){
    AP("AP"),
    BLE("BT"),
    CL("CL"),
    AP_BLE("AP+BT"),
    CL_BLE("CL+BT");

    companion object {
        fun getFromValue(isBLE: Boolean, isCL:Boolean, isOnlyBle: Boolean): ConnectMethodType {
            // isOnlyBle wins over both other flags; otherwise isCL=true and isBLE=true gives
            // CL_BLE ("CL+BT"), and all false gives AP.
            return if(isOnlyBle){
                BLE
            }else if(isCL){
                if(isBLE) CL_BLE else CL
            }else{
                if(isBLE) AP_BLE else AP
            }
        }
    }
}
