// Stand-in for ShareSDK's Wechat platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): the share target that the old ShareSDKUtil tells apart by NAME.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
