/*
 * Runs the Twitter OAuth sign-in round trip and then sends the user back to the screen that asked
 * for it. A launch without URI data runs TwitterAuthenticationAsyncTask, which builds a callback
 * URL, fetches a request token and hands the authentication URL to its manager. In onCreate, that
 * manager opens the URL in a browser. A later launch whose URI carries oauth_verifier runs
 * TwitterCallBackAsyncTask, which trades the verifier for an access token, reads the user's names,
 * and passes everything to redirect. The static oauth and requestToken fields carry state between
 * the two launches, so the callback can only succeed after the authentication task has filled them
 * in the same process.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;
import cn.galvitro.activity.PostActivity;

public class TwitterActivity extends ThetaBaseActivity {
    private static final String CALLBACK_TWITTER_HOST = "twitter";
    /**
     * Query parameter that holds an encoded nested URI naming the screen to open after a login
     * finishes.
     */
    private static final String CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY = "CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY";
    public static final String CALLBACK_OAUTH_VERIFIER = "oauth_verifier";
    public static final String CALLBACK_PARAMETER_WITH_PERSIST = "withPersist";
    public static final String ACTION_LOGIN_COMPLETE = "ACTION_LOGIN_COMPLETE";
    public static final String INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN = "INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN";
    public static final String INTENT_KEY_ACCESS_TOKEN = "INTENT_KEY_ACCESS_TOKEN";
    public static final String INTENT_KEY_SCREEN_NAME = "INTENT_KEY_SCREEN_NAME";
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";

    /**
     * Static so that the instance handling the callback URI can read what the authentication task
     * stored; if both are null the callback ends as NO_REQUEST_TOKEN.
     */
    private static OAuthAuthorization oauth;
    private static RequestToken requestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No data means this is a launch from startViewTwitter; data means the browser returned
        // through the callback URL.
        Uri uri = getIntent().getData();

        if (uri == null) {
            final Intent intent = getIntent();
            final String returnActivity = intent.getStringExtra("returnActivity");
            final String imageFileName = intent.getStringExtra("CALLBACK_IMAGE_FILE_NAME");
            // The anonymous manager keeps the defaults, so withPersist=true is added to the
            // callback and no after-login path is sent.
            new TwitterAuthenticationAsyncTask(this, returnActivity, imageFileName, new TwitterAuthenticationAsyncTaskManager() {

                @Override
                public void onComplete(String url) {
                    // Opens the authentication page in a browser and finishes this instance; the
                    // result comes back later as a URI launch.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startIntent(intent);

                    finish();
                }

                @Override
                public void onFailToShare() {
                    failedToShareSNSToast.show();
                    // Returns the user to the calling screen without any credentials.
                    redirect(returnActivity, imageFileName, null, null, null, null);
                }

            }).execute();
        } else {
            final String verify = uri.getQueryParameter(CALLBACK_OAUTH_VERIFIER);
            final String withPersistParam = uri.getQueryParameter(CALLBACK_PARAMETER_WITH_PERSIST);
            if (verify != null) {
                // Only the literal "true" enables saving the credentials; a missing parameter
                // gives false.
                boolean withPersist = "true".equals(withPersistParam);
                new TwitterCallBackAsyncTask(verify, uri, withPersist).execute();
            } else if (uri.getQueryParameter(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY) != null) {
                redirect(Uri.parse(uri.getQueryParameter(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY)).getAuthority() + Uri.parse(uri.getQueryParameter(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY)).getPath(),
                        uri.getQueryParameter("CALLBACK_IMAGE_FILE_NAME"), null, null, null, null);
            } else {
                // Neither a verifier nor an after-login path is present, so this just returns to
                // returnActivity, which covers a cancelled authorization.
                redirect(uri.getQueryParameter("returnActivity"), uri.getQueryParameter("CALLBACK_IMAGE_FILE_NAME"), null, null, null, null);
            }
        }
    }

    /**
     * If the app is in the background, the launch is stored in onActivityStartListener instead,
     * and a later assignment replaces it.
     */
    public static void startView(final Activity activity, final String returnActivity, final String imageFileName) {
        if (isApplicationForeground(activity)) {
            startViewTwitter(activity, returnActivity, imageFileName);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewTwitter(activity, returnActivity, imageFileName);
                }
            };
        }
    }

    /**
     * Writes the extras under the same keys that onCreate reads back when URI data is null.
     */
    private static void startViewTwitter(Context context, String returnActivity, String imageFileName) {
        final Intent intent = new Intent(context, TwitterActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("returnActivity", returnActivity);
        intent.putExtra("CALLBACK_IMAGE_FILE_NAME", imageFileName);
        context.startActivity(intent);
    }


    /**
     * Maps returnActivity to a target screen, and only the "login" target receives the token and
     * names. Null or unknown values leave intent null, so nothing starts, but this activity still
     * finishes.
     */
    private void redirect(String returnActivity, String imageFileName, AccessToken accessToken, String screenName, String name, String afterLoginActivityPath) {
        Intent intent = null;
        if ("setting/share".equals(returnActivity)) {
            intent = new Intent(this, ShareSettingActivity.class);
        } else if ("post".equals(returnActivity)) {
            intent = new Intent(this, PostActivity.class);
        } else if ("sphere/appview".equals(returnActivity)) {
            intent = new Intent(this, AppSphereViewActivity.class);
        } else if ("sphere/galleryview".equals(returnActivity)) {
            intent = new Intent(this, GallerySphereViewActivity.class);
        } else if ("sphere/cameraview".equals(returnActivity)) {
            intent = new Intent(this, CameraSphereViewActivity.class);
        } else if ("login".equals(returnActivity)) {
            intent = new Intent(this, LoginActivity.class);
            intent.setAction(ACTION_LOGIN_COMPLETE);
            intent.putExtra(INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN, afterLoginActivityPath);
            intent.putExtra(INTENT_KEY_ACCESS_TOKEN, accessToken);
            intent.putExtra(INTENT_KEY_SCREEN_NAME, screenName);
            intent.putExtra(INTENT_KEY_NAME, name);
        }

        if (intent != null) {
            // setFlags replaces any existing flags before the others are added; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the target rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (imageFileName != null) {
                intent.putExtra("EXTRA_NAME_IMAGE_FILE_NAME", imageFileName);
            }
            startIntent(intent);
        }

        // Called on every path so this activity never stays on the back stack.
        finish();
    }

    private void startIntent(final Intent intent) {
        if (isApplicationForeground(this)) {
            startActivity(intent);
        } else {
            // Defer the start until the app returns to the foreground
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startActivity(intent);
                }
            };
        }
    }


    /**
     * NO_REQUEST_TOKEN is kept apart from FAILED because it finishes without clearing the saved
     * share settings.
     */
    public enum CallBackResult {
        SUCCESS,
        FAILED,
        NO_REQUEST_TOKEN
    }


    /**
     * An inner, non-static class because it needs the activity's getString, redirect and settings
     * methods.
     */
    public class TwitterCallBackAsyncTask extends AsyncTask<Void, Void, CallBackResult> {
        private String verify;
        private Uri uri;
        SimpleProgressDialog dialog;
        String screenName;
        String name;
        AccessToken accessToken;
        boolean withPersist;

        public TwitterCallBackAsyncTask(String verify, Uri uri) {
            // The two-argument form defaults to saving the credentials.
            this(verify, uri, true);
        }

        public TwitterCallBackAsyncTask(String verify, Uri uri, boolean withPersist) {
            this.verify = verify;
            this.uri = uri;
            this.withPersist = withPersist;
        }

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected CallBackResult doInBackground(Void... params) {
            // Starts as FAILED, so a thrown exception, a null access token or a missing name all
            // return FAILED.
            CallBackResult result = CallBackResult.FAILED;

            try {
                if (oauth == null || requestToken == null) {
                    Timber.e("request is missing");
                    result = CallBackResult.NO_REQUEST_TOKEN;
                } else {

                    // Network call that exchanges the stored request token and the verifier for an
                    // access token.
                    accessToken = oauth.getOAuthAccessToken(requestToken, verify);

                    if (accessToken != null) {

                        // A separate client configured with the same consumer key and secret plus
                        // the new access token, used only to read the user's names.
                        Twitter twitter = new TwitterFactory().getInstance();
                        twitter.setOAuthConsumer(TwitterActivity.this.getString(R.string.twitter_consumer_key), TwitterActivity.this.getString(R.string.twitter_consumer_secret));
                        twitter.setOAuthAccessToken(accessToken);

                        try {
                            screenName = twitter.getScreenName();
                            name = twitter.verifyCredentials().getName();

                            // SUCCESS needs all four values; any null among them is treated as a
                            // failure.
                            if (screenName != null && name != null && accessToken.getToken() != null && accessToken.getTokenSecret() != null) {
                                result = CallBackResult.SUCCESS;
                            } else {
                                Timber.e("error occurred when get user info");
                            }

                        } catch (IllegalStateException | TwitterException e) {
                            Timber.e(e, "error occurred when get UserName");
                        }
                    }
                }

            } catch (TwitterException e) {
                Timber.e(e, "error occurred when get AccessToken");
            }

            return result;
        }

        @Override
        protected void onPostExecute(CallBackResult result) {
            // Dismisses only a dialog that is still showing, allowing state loss because the task
            // may end after the activity saved its state.
            if (dialog != null && dialog.getDialog() != null) dialog.dismissAllowingStateLoss();

            if (result == CallBackResult.SUCCESS) {
                // When withPersist is false, the credentials go only to redirect and nothing is
                // stored.
                if (withPersist) {
                    setTwitterShareSetting(accessToken, screenName, null);

                    // The post flag is set to true only when the flow started from the post
                    // screen.
                    if ("post".equals(uri.getQueryParameter("returnActivity"))) {
                        setTwitterPost(true);
                    } else {
                        setTwitterPost(false);
                    }
                }
                redirect(uri.getQueryParameter("returnActivity"), uri.getQueryParameter("CALLBACK_IMAGE_FILE_NAME"), accessToken, screenName, name, uri.getQueryParameter(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY));
            } else if (result == CallBackResult.NO_REQUEST_TOKEN) {
                // Finishes without redirecting or touching the stored settings, since no request
                // was ever matched.
                failedToShareSNSToast.show();
                finish();
            } else {
                // Clears the stored share settings, then still redirects; accessToken may be
                // non-null here if reading the names failed.
                clearTwitterShareSetting();
                setTwitterPost(false);
                failedToShareSNSToast.show();
                redirect(uri.getQueryParameter("returnActivity"), uri.getQueryParameter("CALLBACK_IMAGE_FILE_NAME"), accessToken, screenName, name, uri.getQueryParameter(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY));
            }
        }

    }


    /**
     * Callback set for the authentication task: onComplete must be supplied, while the other
     * methods have overridable defaults read in doInBackground.
     */
    public static abstract class TwitterAuthenticationAsyncTaskManager {
        public abstract void onComplete(String url);

        public void onFailToShare() {
        }

        public boolean isWithPersist() {
            return true;
        }

        public String getAfterLoingActivityPath() {
            return null;
        }

    }


    /**
     * Static, so any ThetaBaseActivity can run it; it writes the outer static oauth and
     * requestToken fields that the callback later reads.
     */
    public static class TwitterAuthenticationAsyncTask extends AsyncTask<Void, Void, String> {
        private ThetaBaseActivity activity;
        private String returnActivity;
        private String imageFileName;
        private TwitterAuthenticationAsyncTaskManager manager;
        private String url;
        SimpleProgressDialog dialog;

        public TwitterAuthenticationAsyncTask(ThetaBaseActivity activity, String returnActivity, String imageFileName, TwitterAuthenticationAsyncTaskManager manager) {
            this.activity = activity;
            this.returnActivity = returnActivity;
            this.imageFileName = imageFileName;
            this.manager = manager;
        }

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(activity.getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            String callBackUrl = activity.getScheme() + "://" + CALLBACK_TWITTER_HOST + "?returnActivity=" + returnActivity;

            if (manager.isWithPersist()) {
                callBackUrl += "&" + CALLBACK_PARAMETER_WITH_PERSIST + "=true";
            }

            if (manager.getAfterLoingActivityPath() != null) {
                // Uri.encode keeps the nested URI as a single query value; getQueryParameter in
                // onCreate decodes it again.
                callBackUrl += ("&" + CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY + "=" + Uri.encode(manager.getAfterLoingActivityPath()));
            }

            if (imageFileName != null) {
                try {
                    // An encoding failure returns null, which onPostExecute reports through
                    // onFailToShare.
                    callBackUrl += ("&" + "CALLBACK_IMAGE_FILE_NAME=" + URLEncoder.encode(imageFileName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "error occurred when encode imageFileName");
                    return null;
                }
            }

            try {
                Configuration conf = ConfigurationContext.getInstance();
                // Each run replaces the static authorization, so only the most recent request
                // token can match a callback.
                oauth = new OAuthAuthorization(conf);
                ThetaApplication application = ThetaApplication.getInstance();
                oauth.setOAuthConsumer(application.getString(R.string.twitter_consumer_key), application.getString(R.string.twitter_consumer_secret));
                // The callback URL is sent with the request token request, and Twitter uses it to
                // return the verifier.
                requestToken = oauth.getOAuthRequestToken(callBackUrl);
            } catch (TwitterException e) {
                Timber.e(e, "error occurred when get RequestToken");
                return null;
            }

            // If no token was returned, url keeps its previous value, which is null on a first
            // run.
            if (requestToken != null) {
                url = requestToken.getAuthenticationURL();
            }

            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            if (dialog != null && dialog.getDialog() != null) dialog.dismissAllowingStateLoss();

            if (url == null) {
                Timber.e("failed to get RequestToken");
                manager.onFailToShare();
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Checks connectivity only after a URL was obtained, just before the manager opens it.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                Timber.e("connection is notting");
                manager.onFailToShare();
                return;
            }

            // Reached only when a URL exists and the active network is connected.
            manager.onComplete(url);
        }

    }

}
