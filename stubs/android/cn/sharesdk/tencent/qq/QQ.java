// Stand-in for ShareSDK's QQ platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): the share target that the old ShareSDKUtil tells apart by NAME.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
