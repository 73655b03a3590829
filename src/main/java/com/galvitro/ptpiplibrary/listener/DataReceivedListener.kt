/*
 * Callback that reports each received data packet with a float progress value.
 */
package com.galvitro.ptpiplibrary.listener

interface DataReceivedListener {
    fun onDataPacketReceived(progress: Float)
}
