// Stand-in for ShareSDK's QZone platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): the share target that the old ShareSDKUtil tells apart by NAME.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
