/*
 * Shares a photo to WeChat as a web-page link through the WeChat Open SDK, and checks whether the
 * WeChat app is present. shareToWx registers the app id from resources and builds the message with
 * a JPEG thumbnail that getThumbData makes from the local file. It then sends the message to a
 * chat or the timeline and logs the outcome to FirebaseTracking. No state is kept, and each call
 * creates a fresh IWXAPI.
 */
package com.galvitro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvitro.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;

public class WxShareUtil {
    /**
     * Byte limit that getThumbData tries to bring the thumbnail under: 32 x 1024 = 32768 bytes.
     */
    public static final int THUMB_IMAGE_SIZE = 32 * 1024;

    public static final String WECHAT_PACKAGE_NAME =  "com.tencent.mm";

    /**
     * scene true posts to the timeline with the share title followed by name; false sends to a
     * chat with the moment title. imageUrl is sent as the page link, and localPath only feeds the
     * thumbnail.
     */
    public static void shareToWx(
            Context mContext, String imageUrl, String name, String localPath, boolean scene) {

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mContext.getString(R.string.wechat_app_id), true);

        api.registerApp(mContext.getString(R.string.wechat_app_id));

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = imageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (scene) {
            msg.title = mContext.getString(R.string.text_wechat_share_title) + " " + name;
        } else {
            msg.title = mContext.getString(R.string.text_wechat_share_moment_title);
        }
        msg.description = name;
        // Null when the file cannot be decoded, in which case the message goes out with no
        // thumbnail data.
        msg.thumbData = getThumbData(localPath);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The boolean from sendReq alone decides which of the two tracking events is recorded.
        boolean result = api.sendReq(req);

        if (result) {
            FirebaseTracking.track(mContext, "share_image_to_WeChat_success", null);
        } else {
            FirebaseTracking.track(mContext, "share_image_to_WeChat_fail", null);
        }
    }

    /**
     * Decodes at half width and height (a quarter of the pixels), then re-encodes as JPEG,
     * lowering quality while the bytes exceed THUMB_IMAGE_SIZE; returns null when the file cannot
     * be decoded.
     */
    private static byte[] getThumbData(String localPath) {
        BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
        bitmapOpts.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(localPath, bitmapOpts);
        ByteArrayOutputStream baos = null;
        byte[] result = null;
        if (!Objects.isNull(bmp)) {

            baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // Trace: the first pass re-encodes at 100, then 90, 80 and so on; after encoding at
            // 20, options becomes 10 and the loop stops, so 20 is the lowest quality tried and the
            // result can still exceed 32 KB.
            while (baos.toByteArray().length > THUMB_IMAGE_SIZE && options != 10) {
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // The bitmap is recycled once the bytes are produced and must not be used after this.
            bmp.recycle();

            result = baos.toByteArray();

            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Asks the SDK first; if it says no, falls back to scanning installed packages for the WeChat
     * package name, so true here means only that the app is installed.
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {

        final IWXAPI api =
                WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id));


        boolean flag = api.isWXAppInstalled();
        if (!flag) {
            boolean result = false;
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packageName = packageInfos.get(i).packageName;
                    if (packageName.equals(WECHAT_PACKAGE_NAME)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } else {
            return true;
        }
    }
}
