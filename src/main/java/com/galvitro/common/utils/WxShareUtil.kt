/*
 * Shares a web page link through the WeChat open SDK and checks whether WeChat or the package in
 * WEIBO_PACKAGE_NAME is installed. shareToWx builds a web page message with a title, description
 * and a JPEG thumbnail shrunk by getThumbData, then sends it to either a chat session or the
 * timeline. The app id is read from string resources on each call. The install checks fall back to
 * scanning the installed package list.
 */
package com.galvitro.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galvitro.R
import java.io.ByteArrayOutputStream
import kotlin.io.use
import kotlin.jvm.JvmStatic

@Suppress("unused")
object WxShareUtil {

    private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
    private const val WEIBO_PACKAGE_NAME = "com.sina.weibo"

    /**
     * When friendsCircle is true, the title becomes the share title, a space and content, and the
     * scene is the timeline. Otherwise the plain title goes to a one-to-one session. The method
     * returns the boolean from sendReq.
     */
    @JvmStatic
    fun shareToWx(context: Context, webUrl: String, content: String, thumbFileName: String, friendsCircle: Boolean): Boolean {
        val wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), true)
        wxApi.registerApp(context.getString(R.string.wechat_app_id))
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = if (friendsCircle) {
            context.getString(R.string.text_wechat_share_title) + " " + content
        } else {
            context.getString(R.string.text_wechat_share_title)
        }
        msg.description = content
        msg.thumbData = getThumbData(thumbFileName)

        val req = SendMessageToWX.Req()
        // The current time in milliseconds tags this request as its transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = if (friendsCircle) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }

        return wxApi.sendReq(req)
    }

    /**
     * Decodes the image at half width and height, then encodes it as JPEG at quality 100, then 100
     * again, 90 and so on down to 20 until the bytes fit THUMB_IMAGE_SIZE. When i reaches 10 it
     * stops and keeps the last attempt, even if that is still too large. Returns null when the
     * file cannot be decoded.
     */
    private fun getThumbData(thumbFileName: String?): ByteArray? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        val bmp = BitmapFactory.decodeFile(thumbFileName, options)
        var thumbData: ByteArray? = null
        bmp?.let {
            ByteArrayOutputStream().use { outStream ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                var i = 100
                while (outStream.toByteArray().size > THUMB_IMAGE_SIZE) {
                    if (i == 10) break
                    outStream.reset()
                    bmp.compress(Bitmap.CompressFormat.JPEG, i, outStream)
                    i -= 10
                }
                // The bitmap is recycled after its last compress, so it must not be used
                // afterwards.
                bmp.recycle()
                thumbData = outStream.toByteArray()
            }
        }
        return thumbData
    }

    @JvmStatic
    fun isWxAppInstalledAndSupported(context: Context): Boolean {
        val wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id))
        if (!wxApi.isWXAppInstalled) {
            val packageInfos = context.packageManager.getInstalledPackages(0)
            for (i in packageInfos.indices) {
                if (packageInfos[i].packageName == WECHAT_PACKAGE_NAME) {
                    return true
                }
            }
            return false
        }
        return true
    }

    fun isWeiboInstalled(context: Context): Boolean {
        val packageInfos = context.packageManager.getInstalledPackages(0)
        for (i in packageInfos.indices) {
            if (packageInfos[i].packageName == WEIBO_PACKAGE_NAME) {
                return true
            }
        }
        return false
    }

    /**
     * Upper bound in bytes for thumbnail data: 32768 bytes, or 32 KiB.
     */
    private val THUMB_IMAGE_SIZE = 32768
}
