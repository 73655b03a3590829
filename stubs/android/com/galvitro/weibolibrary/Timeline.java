// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). Posting to the user's timeline, which needs Weibo's server: it fails as the SDK does when the
// server is out of reach.
package com.galvitro.weibolibrary;

import com.galvitro.weibolibrary.http.ImageItem;
import com.galvitro.weibolibrary.model.WeiboException;

public class Timeline {

    private final String accessToken;

    public Timeline(String accessToken) {
        this.accessToken = accessToken;
    }

    public void uploadStatus(String status, ImageItem item) throws WeiboException {
        if (accessToken == null) {
            throw new WeiboException("No access token");
        }
        throw new WeiboException("Weibo's server can't be reached: the status was not posted");
    }
}
