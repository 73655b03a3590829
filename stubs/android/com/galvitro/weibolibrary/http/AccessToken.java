// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). The token that the sign-in hands out; it travels between the old screens as an intent extra.
package com.galvitro.weibolibrary.http;

import java.io.Serializable;

public class AccessToken implements Serializable {

    private final String accessToken;
    private final String uid;
    private final long expiresTime;

    public AccessToken(String accessToken, String uid, long expiresTime) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.expiresTime = expiresTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
