// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). The user look-up, which needs Weibo's server: it fails as the SDK does when the server is out
// of reach.
package com.galvitro.weibolibrary;

import com.galvitro.weibolibrary.model.User;
import com.galvitro.weibolibrary.model.WeiboException;

public class Users {

    private final String accessToken;

    public Users(String accessToken) {
        this.accessToken = accessToken;
    }

    public User showUserById(String uid) throws WeiboException {
        if (accessToken == null) {
            throw new WeiboException("No access token");
        }
        throw new WeiboException("Weibo's server can't be reached: user " + uid + " not looked up");
    }
}
