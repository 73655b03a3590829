/*
 * Builds and shows a ShareSDK one-key share dialog for an uploaded item. It sets a common title,
 * text, image and link, adds a custom entry that opens WeiboShareActivity, and registers a
 * callback that rewrites the parameters for some platforms just before they share. Everything
 * comes in as arguments; nothing is kept between calls.
 */
package cn.galvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.galvitro.R;

public class ShareSDKUtil {

    /**
     * Opens the one-key share dialog for an uploaded sphere, with an extra
     * entry that starts the Weibo panorama share.
     */
    public static void showShare(final Context context, final String shareUri, String imgPath, final String text, final String uploadedFilePath, final String putThetaURL) {
        OnekeyShare oks = new OnekeyShare();
        imgPath = imgPath.replace("https://", "http://");

        oks.setTitle("RICOH THETA分享");
        // By default the link follows the text after one space; the callback below replaces this
        // with the bare text for some platforms.
        oks.setText(text + " " + shareUri);

        oks.setImageUrl(imgPath);

        oks.setUrl(shareUri);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(shareUri);


        Bitmap enableBmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.weibo_panorama);

        String label = context.getResources().getString(R.string.weibo_panorama_share);

        // The custom entry passes the uploaded file path and putThetaURL as the "Image" and
        // "putThetaUrl" extras and starts the activity from the given context.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("Image", uploadedFilePath);
                intent.putExtra("putThetaUrl", putThetaURL);
                intent.setClass(context, WeiboShareActivity.class);
                context.startActivity(intent);
            }
        };
        oks.setCustomerLogo(enableBmp, label, listener);

        //分享回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // WechatMoments gets a prefixed title and the text without the link; QQ and QZone
                // get the link as title URL; Wechat, WechatFavorite, QZone and QQ also get the
                // text without the link. Every other platform keeps the defaults set above.
                if(WechatMoments.NAME.equals(platform.getName())){
                    paramsToShare.setTitle("【RICOH THETA分享】" + text);
                    paramsToShare.setText(text);
                }

                if(QZone.NAME.equals(platform.getName()) || QQ.NAME.equals(platform.getName())){
                    paramsToShare.setTitleUrl(shareUri); 
                }
                if(Wechat.NAME.equals(platform.getName()) || WechatFavorite.NAME.equals(platform.getName())
                    || QZone.NAME.equals(platform.getName()) || QQ.NAME.equals(platform.getName())){
                    paramsToShare.setText(text);
                } 
            }
        });

        oks.setSilent(false);
        oks.show(context);
    }
}
