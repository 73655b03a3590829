/*
 * Callback interface for device events: object added, capture complete, property changed, and
 * listener interrupted.
 */
package com.galvitro.ptpiplibrary.listener

import com.galvitro.ptpiplibrary.values.PropCode

interface PtpipEventListener {
    fun onObjectAdded(objectHandle: Int)
    fun onCaptureComplete(transactionId: Int)
    fun onDevicePropChanged(propCode: PropCode)
    fun onEventListenerInterrupted()
}
