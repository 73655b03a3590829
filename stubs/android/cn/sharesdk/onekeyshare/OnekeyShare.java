// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here). The SDK shows its own chooser of Chinese platforms and posts through their
// servers; this one hands the title, text and links to the phone's own share chooser (ACTION_SEND) when
// shown not silently. The per-platform callback is kept but never called: none of the SDK's platforms
// is picked here. Only the members the old ShareSDKUtil calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private boolean silent;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * An extra entry of the SDK's chooser; the phone's chooser has no place for it, so it is not shown.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Silent mode shares straight to a platform the SDK was set up with; none is set up here, so only
     * the chooser form shares.
     */
    public void show(Context context) {
        if (silent) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setTitleUrl(url != null ? url : siteUrl);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, params.getText() + (imageUrl != null ? "\n" + imageUrl : ""));
        Intent chooser = Intent.createChooser(send, site);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
