/*
 * Checks for a newer app version by reading update info from the server address in a string
 * resource, then reports the result on the main thread. run() does the network work on whatever
 * thread runs it and stores the parsed UpdateInfo in a field. The main-looper handler later reads
 * that field to show UpdateAppDialog, so the field must be set before the message is sent. A
 * static flag records that the dialog was shown, and a static helper reports whether a network is
 * available.
 */
package com.galvitro.service

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.galvitro.R
import com.galvitro.common.utils.UpdateUtil
import com.galvitro.thetalibrary.objects.UpdateInfo
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.ui.dialog.UpdateAppDialog
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

class UpdateCheckVersionService(
    private val context: Context,
    private val manager: FragmentManager
): Runnable {
    private var localVersion: String? = null
    private var updateInfo: UpdateInfo? = null
    /**
     * Bound to the main looper, so the dialog and toast calls run on the UI thread even when run()
     * executes on a background thread.
     */
    var handler: Handler = object :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                UpdateUtil.UPDATA_CLIENT -> {
                    // version does not match, prompt upgrade
                    UpdateAppDialog.newInstance(updateInfo!!).show(manager)
                    // Shared static flag that is set only here and never cleared by this class.
                    isNewVersion = true
                }

                UpdateUtil.DOWN_ERROR -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.update_app_download_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Update application to check version number
     */
    override fun run() {
        try {
            val url = URL(context.getString(R.string.update_app_serverurl))
            val conn = url.openConnection() as HttpURLConnection
            // The value is in milliseconds and limits only the connect phase, not reading the
            // response.
            conn.connectTimeout = 5000
            val inputStream = conn.inputStream
            updateInfo = UpdateUtil.getUpdataInfo(inputStream)
            localVersion = PackageUtil.getVersionName(context)
            // The check is plain string equality, so any difference leads to the prompt, for
            // example server 1.2.0 against local 1.3.0.
            if (updateInfo!!.version == localVersion) {
                Timber.i("No need to upgrade with the same version number")
            } else {
                Timber.i("Different version numbers, prompt the user to upgrade")
                val msg = Message()
                msg.what = UpdateUtil.UPDATA_CLIENT
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            // Any failure above ends in this message, including a timeout, a parse error or a null
            // UpdateInfo reaching the !!.
            val msg = Message()
            msg.what = UpdateUtil.GET_UNDATAINFO_ERROR
            handler.sendMessage(msg)
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var isNewVersion = false

        @JvmStatic
        fun isNetworkConnected(context: Context): Boolean {
            val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // This is null when there is no active network, which gives false.
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
            return false
        }
    }
}
