// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). The sign-in: the SDK builds the authorize page's address from the app key and trades the code
// the page returns for a token. No app key is set up here, so both fail as the SDK fails without one.
package com.galvitro.weibolibrary;

import com.galvitro.weibolibrary.http.AccessToken;
import com.galvitro.weibolibrary.model.WeiboException;

public class Oauth {

    public String authorize(String responseType, String state) throws WeiboException {
        throw new WeiboException("No Weibo app key is set up: the authorize page can't be built");
    }

    public AccessToken getAccessTokenByCode(String code) throws WeiboException {
        throw new WeiboException("No Weibo app key is set up: the code can't be traded for a token");
    }
}
