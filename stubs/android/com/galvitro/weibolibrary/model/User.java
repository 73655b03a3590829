// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). A Weibo user as Users.showUserById returns it.
package com.galvitro.weibolibrary.model;

public class User {

    private final String screenName;

    public User(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
