// Stand-in for ShareSDK's WechatFavorite platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): the share target that the old ShareSDKUtil tells apart by NAME.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
