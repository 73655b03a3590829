// Stand-in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk, a Chinese sign-in/share SDK that
// is not served and can't be had here): lets the caller change the parameters for each platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
