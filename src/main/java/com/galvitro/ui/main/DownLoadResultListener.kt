/*
 * Relays each progress value from the data-received callback into the view model's download
 * progress LiveData.
 */
package com.galvitro.ui.main

import com.galvitro.ptpiplibrary.listener.DataReceivedListener

class DownLoadResultListener(
    private val model: MainViewModel
) : DataReceivedListener {
    override fun onDataPacketReceived(progress: Float) {
        model.downloadProgressLiveData.postValue(progress)
    }
}
