/*
 * Waits for a non-null Facebook profile after login, stores its name, then signs in to Theta360
 * with the login's access token.
 */
package com.galvitro.ui.share

import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginResult
import com.galvitro.thetalibrary.values.Sns

internal class FacebookProfileTracker(
    private val model: ShareViewModel,
    private val result: LoginResult
) : ProfileTracker() {

    override fun onCurrentProfileChanged(
        oldProfile: Profile?,
        currentProfile: Profile?
    ) {
        if (currentProfile == null) {
            return
        }
        // Stopping first means later profile changes no longer trigger a second sign-in.
        stopTracking()
        model.sharedRepository.saveFacebookUserName(currentProfile.name!!)
        model.loginTheta360(result.accessToken.token, Sns.FACEBOOK)
    }
}
