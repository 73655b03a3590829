/*
 * Wraps the Facebook SDK in static helpers for login, logout and photo or movie posting. It
 * remembers a logged-in user name in the app's private shared preferences; isFacebookLogin checks
 * only that stored name, which saveAsLogin writes, and neither login nor logout touches it. Before
 * reporting a successful login it waits for the user profile, using a static ProfileTracker that
 * races a timer.
 */
package com.galvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.sns.FacebookVideoUploader;
import com.galvitro.util.OnProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class Facebook {

    /**
     * Milliseconds to wait for the profile after a successful login (10 seconds) before reporting
     * cancel.
     */
    private static final int WAIT_FETCH_PROFILE_COMPLETE_TIMEOUT = 10000;
    private static final String OPNE_GRAPH_TITLE = "Spherical Image | RICOH THETA";
    private static ProfileTracker profileTracker;

    public static boolean isFacebookLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        return pref.getString("facebook_user_name", null) != null;
    }

    /**
     * commit writes synchronously. A null name removes the key, so isFacebookLogin then returns
     * false.
     */
    public static void saveAsLogin(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("facebook_user_name", name);
        editor.commit();
    }

    public interface OnLoginListener {
        void onSuccess(LoginResult loginResult, Profile profile);
        void onCancel();
        void onError(FacebookException e);
    }

    /**
     * Logging out first makes each call start a fresh session. The callback is registered before
     * logInWithReadPermissions so the result has a handler waiting in the activity's callback
     * manager.
     */
    public static void loginToFacebook(final ThetaBaseActivity activity, final OnLoginListener listener) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        loginManager.registerCallback(activity.facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Profile.fetchProfileForCurrentAccessToken();
                Profile profile = Profile.getCurrentProfile();
                // If the profile is not loaded yet, whichever comes first wins. Either the tracker
                // sees a new profile, stops itself, cancels the timer and reports success, or the
                // timer fires after the timeout, stops the tracker and reports cancel on the
                // timer's background thread.
                if (null != profile) {
                    listener.onSuccess(loginResult, profile);
                } else {
                    final TimerTask wait_fetch_profile_complete_task = new TimerTask() {
                        @Override
                        public void run() {
                            profileTracker.stopTracking();
                            listener.onCancel();
                        }
                    };
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            stopTracking();
                            wait_fetch_profile_complete_task.cancel();
                            listener.onSuccess(loginResult, newProfile);
                        }
                    };
                    // The timer is scheduled before tracking starts, so a profile change always
                    // has a task to cancel.
                    new Timer().schedule(wait_fetch_profile_complete_task, WAIT_FETCH_PROFILE_COMPLETE_TIMEOUT);
                    profileTracker.startTracking();
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(error);
            }
        });
        loginManager.logInWithReadPermissions(activity, null);
    }

    /**
     * The upload goes to the current user's photos, with the title as caption and the spherical
     * flag set. onCompleted forwards every response to onSuccess, so the callback must check the
     * response for an error itself.
     */
    public static void postPhoto(String title, String filePath, final FacebookCallback<GraphResponse> callback) throws FileNotFoundException {
        File photo = new File(filePath);
        Bundle params = new Bundle();
        params.putBoolean("allow_spherical_photo", true);
        GraphRequest request = GraphRequest.newUploadPhotoRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/photos",
                photo,
                title,
                params,
                new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onSuccess(response);
            }
        });
        request.executeAsync();
    }


    /**
     * Upload Movie to Facebook and Wait for completion.
     *
     */
    public static void postMovieAndWait(File file, String text, OnProgressListener progressListener)
            throws IOException, FacebookVideoUploader.UploadException, JSONException {

        FacebookVideoUploader.uploadAndWait(file, text, progressListener);
    }

    /**
     * The stored user name is kept, so isFacebookLogin still returns true after this.
     */
    public static void logout() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }
}
