// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). What a Weibo call throws when it fails.
package com.galvitro.weibolibrary.model;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
