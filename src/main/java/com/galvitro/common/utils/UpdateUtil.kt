/*
 * Checks for and installs an app update: it parses an update descriptor XML into UpdateInfo,
 * downloads the file it names while driving a ProgressDialog, then launches the system package
 * installer. downLoadApk is the entry point and must be called on the main thread, because it
 * creates and shows the dialog before handing getFileFromServer and installApk to a background
 * thread. The shared handler is bound to the main looper, so the worker thread can post the error
 * Toast back to the UI thread.
 */
package com.galvitro.common.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Xml
import android.widget.Toast
import androidx.core.content.FileProvider
import com.galvitro.R
import com.galvitro.thetalibrary.objects.UpdateInfo
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.use
import org.xmlpull.v1.XmlPullParser

object UpdateUtil {

    private const val TYPE = "application/vnd.android.package-archive"

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val UPDATA_CLIENT = 1

    @JvmField
    val GET_UNDATAINFO_ERROR = 2

    @JvmField
    val DOWN_ERROR = 4

    /**
     * Walks every parser event until END_DOCUMENT. Any start tag named versionNumber, files or
     * textMessage, at any depth, sets the matching field. A later duplicate tag overwrites an
     * earlier one, and a missing tag leaves that field at UpdateInfo's default.
     */
    fun getUpdataInfo(inputStream: InputStream) : UpdateInfo {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(inputStream, "utf-8")

        var eventType = parser.eventType
        val info = UpdateInfo()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "versionNumber" -> info.version = parser.nextText()
                    "files" -> info.url = parser.nextText()
                    "textMessage" -> info.description = parser.nextText()
                }
            }
            eventType = parser.next()
        }
        return info
    }

    /**
     * This is a blocking download, so it must run off the main thread. It returns null without
     * touching the network when external storage is not mounted, and I/O errors propagate to the
     * caller.
     */
    fun getFileFromServer(
            context: Context,
            path: String,
            pd: ProgressDialog
    ): File? {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val url = URL(path)
            val conn = url.openConnection() as HttpURLConnection

            conn.connectTimeout = 5000
            pd.max = 100
            // The file name is the last path segment cut to its final 10 characters, so a path
            // ending in app-release-2.apk saves to ease-2.apk. An existing file with that name is
            // overwritten.
            val filename: String = path.substringAfterLast('/').takeLast(10)
            val file = File(context.getExternalFilesDir(null), filename)

            // Progress is total * 100 / contentLength; for example, 4096 of 8192 bytes gives 50.
            val value = conn.contentLength
            var total: Long = 0

            FileOutputStream(file).use { stream ->
                conn.inputStream.use { input ->
                    val buf = ByteArray(8192)
                    var ch = -1

                    // read returns -1 only at end of stream, which ends the loop. ch holds the
                    // count actually read, so only that many bytes are written.
                    while (input.read(buf).also { ch = it } >= 0) {
                        stream.write(buf, 0, ch)
                        total += ch
                        pd.progress = (total * 100f / value).toInt()
                    }
                }
            }

            return file
        }
        return null

    }

    fun downLoadApk(updateInfo : UpdateInfo, context: Context) {
        val dialog = ProgressDialog(context)
        // Horizontal progress bar
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // Don't cancel on outside touch
        dialog.setCanceledOnTouchOutside(false)
        // Set ProgressDialog Text
        dialog.setMessage(context.resources.getString(R.string.update_app_downloading))
        // Show ProgressDialog
        dialog.show()

        // Network and file work run on this worker thread. Any exception, including one from a
        // null url or file, lands in the catch below, which dismisses the dialog.
        object : Thread() {
            override fun run() {
                try {
                    val fileFromServer = getFileFromServer(
                            context,
                            updateInfo.url!!,
                            dialog
                    )
                    // Waits three seconds after the download finishes before launching the
                    // installer.
                    sleep(3000)
                    // install apk
                    installApk(fileFromServer, context)
                    dialog.dismiss()
                } catch (e: Exception) {
                    val msg = Message()
                    msg.what = DOWN_ERROR
                    dialog.dismiss()
                    handler.sendMessage(msg)
                    // A Toast must be shown on the main thread, so it is posted through the
                    // main-looper handler.
                    handler.post {
                        Toast.makeText(context, context.getString(R.string.update_app_download_error), Toast.LENGTH_LONG).show()
                    }
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * NEW_TASK lets the intent start from a non-Activity context, and the read grant lets the
     * installer open the content URI. A null file throws here.
     */
    fun installApk(file: File?, context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val authority = "cn.galvitro.authorities.fileprovider"
        // getUriForFile throws unless the file lies under a path configured for this authority.
        val uriForFile = FileProvider.getUriForFile(context, authority, file!!)
        intent.setDataAndType(uriForFile, TYPE)
        context.startActivity(intent)
    }
}
