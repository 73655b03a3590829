// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): the share target that the old ShareSDKUtil tells apart by NAME.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
