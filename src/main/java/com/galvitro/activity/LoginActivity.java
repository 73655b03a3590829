/*
 * Runs a social-network sign-in and then sends the user on to a path chosen by the caller.
 * startViewLogin opens this activity with ACTION_VIEW, the chosen LoginSns, a redirect path and
 * optional params. onCreate then starts one of three flows: the Facebook SDK login, the Weibo
 * authorization in the WebView, or the Twitter authorization URL. Two more actions,
 * ACTION_LOGIN_COMPLETE and ACTION_LOGIN_COMPLETE_WEIBO, bring in a Twitter or Weibo token. In
 * every case AsyncGetAccessTokenTask swaps the SNS token for a service access token off the main
 * thread, and its onPostExecute then either opens sign-up, or saves the token and redirects, or
 * shows a failure toast. While the app is in the background, launches and redirects are stored in
 * onActivityStartListener instead of being run at once.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.entity.Facebook;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import twitter4j.auth.AccessToken;

/**
 * Activity for handling the login using SNS. (Facebook, Twitter, Weibo)
 */
public class LoginActivity extends ThetaBaseActivity {

    /** for identifying the sns with login */
    protected static final String EXTRA_NAME_LOGIN_WITH_SNS = "loginWithSNS";
    /** Uri extra cache */
    protected static final String EXTRA_NAME_REDIRECT_PATH = "redirectPath";
    /** Uri param extra cache */
    protected static final String EXTRA_NAME_REDIRECT_PARAMS = "redirectParams";

    /**
     * for identifying the result of logging in
     */
    public static final String EXTRA_NAME_LOGIN_RESULT = "loginResult";

    /**
     * for identifying the result of the login. (successfully)
     */
    public static final String LOGIN_RESULT_OK = "ok";

    /**
     * for identifying the api status of the login.
     */
    public static final String EXTRA_NAME_API_STATUS = "apiStatus";

    /**
     * value of the "calledFrom" extra when redirected from this activity
     */
    public static final String CALLED_FROM_LOGIN = "login";

    /** Uri host name to identify this activity */
    public static final String ACTIVITY_PATH = "login";
    /**
     * Static, so the anonymous listeners below can show it. It is only built in makeToast, so
     * makeToast must have run before any Facebook, Weibo or Twitter failure callback fires.
     */
    private static Toast failedToLoginToast;
    private ThetaApplication app;
    /**
     * Only the Weibo flow loads pages into this view. The Facebook and Twitter flows never touch
     * it.
     */
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);

        webview = (WebView) findViewById(R.id.webView1);
        app = (ThetaApplication) getApplication();

        final Intent intent = getIntent();

        // ACTION_VIEW is the first launch made by startViewLogin, and its extras pick the flow.
        // The two completion actions further down carry a token instead and skip straight to the
        // token exchange.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            LoginSns sns = (LoginSns) intent.getSerializableExtra(EXTRA_NAME_LOGIN_WITH_SNS);
            // Any sns value other than FACEBOOK or WEIBO, including a missing extra that reads as
            // null, falls through to the final else and runs the Twitter flow.
            if (LoginSns.FACEBOOK.equals(sns)) {
                // Facebook
                final SimpleProgressDialog dialog = new SimpleProgressDialog();
                // This dialog is shown at once and handed to the token task through setDialog.
                // Because of that, onPreExecute does not create a second dialog, and both
                // onPostExecute and backToPreviousScreen dismiss this same one.
                dialog.show(getFragmentManager(), "SimpleProgressDialog");
                final String redirectPath = intent
                        .getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                // Unchecked cast. startViewLogin leaves the extra out when it got null params, so
                // redirectParams can be null here; redirectLoginActivity skips copying params in
                // that case.
                final Map<String, String> redirectParams = (HashMap<String, String>)
                        intent.getSerializableExtra(EXTRA_NAME_REDIRECT_PARAMS);
                Facebook.loginToFacebook(LoginActivity.this, new Facebook.OnLoginListener() {
                    @Override
                    public void onSuccess(LoginResult loginResult, Profile profile) {
                        String facebookAccessToken = loginResult
                                .getAccessToken().getToken();
                        String facebookUserName = profile.getName();

                        // remember the Facebook login
                        Facebook.saveAsLogin(LoginActivity.this, facebookUserName);

                        // The status starts as "200", the string form of HTTP_OK. It is replaced
                        // only if the API call throws, and on success it is passed on as the
                        // apiStatus extra of the redirect.
                        AsyncGetAccessTokenTask task = new AsyncGetAccessTokenTask(
                                String.valueOf(HttpURLConnection.HTTP_OK),
                                redirectPath,
                                redirectParams,
                                facebookUserName,
                                facebookAccessToken
                        );
                        task.setDialog(dialog);
                        task.execute();
                    }

                    @Override
                    public void onCancel() {
                        backToPreviousScreen();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        failedToLoginToast.show();
                        backToPreviousScreen();
                    }

                    private void backToPreviousScreen() {
                        // getDialog() is null when the fragment has no live dialog, so the dismiss
                        // call is skipped then. dismissAllowingStateLoss avoids an
                        // IllegalStateException if the activity state has already been saved.
                        if (dialog != null && dialog.getDialog() != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        finish();
                    }
                });
            } else if (LoginSns.WEIBO.equals(sns)) {
                final String redirectPath = intent
                        .getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                // redirectPath must be set here, because Uri.parse rejects null. The image file
                // name comes from the SPHERE_IMAGE_FILENAME query parameter and is null when that
                // parameter is absent.
                Uri parseUri = Uri.parse(redirectPath);
                String imageFileName = parseUri.getQueryParameter("SPHERE_IMAGE_FILENAME");

                WeiboActivity.WeiboAuthenticationAsyncTask weiboTask = new WeiboActivity.WeiboAuthenticationAsyncTask(this,
                        CALLED_FROM_LOGIN,
                        imageFileName,
                        new WeiboActivity.WeiboAuthenticationAsyncTaskCallback() {
                    @Override
                    public void onComplete(String url) {

                        if (webview == null) {
                            return;
                        }
                        // Loads the authorization page that the task produced. The WebViewClient
                        // set below then sees each navigation that page makes.
                        webview.loadUrl(url);
                        webview.getSettings().setJavaScriptEnabled(true);
                        webview.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {

                                // Cookies, third-party ones included, are turned on again at every
                                // navigation while the provider's login pages run inside this
                                // WebView.
                                CookieManager.getInstance().setAcceptCookie(true);
                                CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);

                                // Returning false lets the WebView load any URL that has no
                                // "code=" itself. The first URL that carries a code is handed to
                                // WeiboActivity in the SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL
                                // extra. For example, a login form URL stays in the view, while a
                                // redirect ending in "?code=abc" is intercepted.
                                if (url == null || !url.contains("code=")) {
                                    return false;
                                }
                                final Intent intentSub = new Intent();
                                intentSub.putExtra("SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL", url);
                                intentSub.setClass(LoginActivity.this, WeiboActivity.class);

                                // All cookies are cleared before leaving, so the next Weibo login
                                // does not reuse this session.
                                CookieManager.getInstance().removeAllCookie();

                                startActivity(intentSub);
                                finish();
                                // Returning true stops the WebView from loading the code URL
                                // itself, and this activity has already finished.
                                return true;
                            }
                        });
                    }

                    @Override
                    public String getAfterLoingActivityPath() {
                        return redirectPath;
                    }

                    @Override
                    public void onFailToShare() {
                        failedToLoginToast.show();
                        finish();
                    }

                    @Override
                    public boolean isWithPersist() {
                        return false;
                    }
                });
                weiboTask.execute();
            } else {
                final String redirectPath = intent
                        .getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                Uri parseUri = Uri.parse(redirectPath);
                String imageFileName = parseUri.getQueryParameter("SPHERE_IMAGE_FILENAME");

                TwitterActivity.TwitterAuthenticationAsyncTask twitterTask = new TwitterActivity.TwitterAuthenticationAsyncTask(
                        this, CALLED_FROM_LOGIN, imageFileName,
                        new TwitterActivity.TwitterAuthenticationAsyncTaskManager() {

                    @Override
                    public void onComplete(String url) {
                        // The authorization URL goes to whatever handles ACTION_VIEW for it, such
                        // as a browser, and this activity finishes. Any login result therefore has
                        // to come back as a new launch of an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public String getAfterLoingActivityPath() {
                        return redirectPath;
                    }

                    @Override
                    public void onFailToShare() {
                        failedToLoginToast.show();
                        finish();
                    }

                    @Override
                    public boolean isWithPersist() {
                        return false;
                    }
                });
                twitterTask.execute();
            }
        } else if ("ACTION_LOGIN_COMPLETE".equals(intent.getAction())) {
            // This launch does not come from startViewLogin. The redirect target is read from
            // INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN rather than from
            // EXTRA_NAME_REDIRECT_PATH, and any params are built below.
            twitter4j.auth.AccessToken receivedAccessToken =
                    (twitter4j.auth.AccessToken) intent.getSerializableExtra("INTENT_KEY_ACCESS_TOKEN");
            if (receivedAccessToken != null) {
                final String callbackCallApiUrl = intent.getStringExtra("INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN");
                final String twitterScreenName = intent.getStringExtra("INTENT_KEY_SCREEN_NAME");
                final String twitterName =
                        intent.getStringExtra("twitter_name");

                Map<String, String> paramMap = new HashMap<>();
                if (callbackCallApiUrl.startsWith(getScheme() + "://sphere")) { // share
                    paramMap.put("redirectTo", "post");
                    paramMap.put("SPHERE_IMAGE_FILENAME",
                            intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME"));
                }
                // The six-argument constructor, with a twitter4j token as its last argument, sets
                // sns to TWITTER. Facebook's settings are not touched.
                AsyncGetAccessTokenTask task = new AsyncGetAccessTokenTask(
                        String.valueOf(HttpURLConnection.HTTP_OK),
                        callbackCallApiUrl,
                        paramMap,
                        twitterScreenName,
                        twitterName,
                        receivedAccessToken);
                task.execute();
            } else {
                // With no token there is nothing to exchange, so the activity closes without
                // redirecting or showing a toast.
                Timber.e("error occurred when access token is nothing.");
                finish();
            }
        } else if ("ACTION_LOGIN_COMPLETE_WEIBO".equals(intent.getAction())) {
            // Same steps as the Twitter completion branch, but with the Weibo library token and no
            // separate display name.
            com.galvitro.weibolibrary.http.AccessToken receivedAccessToken =
                    (com.galvitro.weibolibrary.http.AccessToken) intent.getSerializableExtra("INTENT_KEY_ACCESS_TOKEN");
            if (receivedAccessToken != null) {
                final String callbackCallApiUrl = intent.getStringExtra("INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN");
                final String weiboScreenName = intent.getStringExtra("INTENT_KEY_SCREEN_NAME");

                Map<String, String> paramMap = new HashMap<>();
                if (callbackCallApiUrl.startsWith(getScheme() + "://sphere")) { // share
                    paramMap.put("redirectTo", "post");
                    paramMap.put("SPHERE_IMAGE_FILENAME",
                            intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME"));
                }
                // The five-argument overload whose last argument is a Weibo AccessToken sets sns
                // to WEIBO. The overload with a String last is the Facebook one.
                AsyncGetAccessTokenTask task = new AsyncGetAccessTokenTask(
                        String.valueOf(HttpURLConnection.HTTP_OK),
                        callbackCallApiUrl,
                        paramMap,
                        weiboScreenName,
                        receivedAccessToken);
                task.execute();
            } else {
                Timber.e("error occurred when access token is nothing.");
                finish();
            }
        }
    }


    @Override
    protected void makeToast() {
        super.makeToast();
        failedToLoginToast = Toast.makeText(getApplicationContext(),
                getString(R.string.text_failed_to_login), Toast.LENGTH_LONG);
    }
    /*
     * private method
     */

    /**
     * execute redirect and finish this activity.
     * @param status the api status of the login.
     * @param loginResult the result of the login.
     * @param path the new activity path to redirect
     * @param params parameters added to new activity Uri
     */
    private void redirect(
            String status,
            String loginResult,
            String path,
            Map<String, String> params) {
        // In the background, the redirect is stored in onActivityStartListener instead of being
        // started now. That is a single field, so a later deferred action replaces an earlier one
        // that has not run yet.
        if (isApplicationForeground(this)) {
            redirectLoginActivity(status, loginResult, path, params);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    redirectLoginActivity(status, loginResult, path, params);
                }
            };
        }

    }

    private void redirectLoginActivity(String status,
                                       String loginResult,
                                       String path,
                                       Map<String, String> params) {
        // path must parse to a URI that some activity handles for ACTION_VIEW. setFlags replaces
        // any earlier flags, then addFlags adds SINGLE_TOP and CLEAR_TOP, so an existing instance
        // of the target is reused and the screens above it are removed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("calledFrom", CALLED_FROM_LOGIN);
        intent.putExtra(EXTRA_NAME_API_STATUS, status);
        intent.putExtra(EXTRA_NAME_LOGIN_RESULT, loginResult);
        // Each param becomes a string extra under its own key. Because these are put last, a param
        // named calledFrom, apiStatus or loginResult overwrites the value set just above.
        if (params != null) {
            for (String key : params.keySet()) {
                Timber.d("%s = %s", key, params.get(key));
                intent.putExtra(key, params.get(key));
            }
        }
        startActivity(intent);
        // By this point onPostExecute has already saved the new access token. The session is
        // cleared after the redirect is started and before this activity finishes.
        app.setUserSession(null);
        finish();
    }

    /**
     * start this activity, or defer it until the app comes to the foreground.
     * @param activity the activity of caller.
     * @param sns the kind of SNS.
     * @param redirectPath the new activity path to redirect
     * @param redirectParams parameters added to new activity Uri
     */
    public static void startView(final Activity activity,
                                 final LoginSns sns,
                                 final String redirectPath,
                                 final HashMap<String, String> redirectParams) {
        // Launching straight away needs the app in the foreground. Otherwise the launch waits in
        // onActivityStartListener, as in redirect, and replaces any earlier pending action.
        if (isApplicationForeground(activity)) {
            LoginActivity.startViewLogin(activity, sns, redirectPath, redirectParams);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    LoginActivity.startViewLogin(activity, sns, redirectPath, redirectParams);
                }
            };
        }
    }

    public static void startViewLogin(final Activity activity,
                                      final LoginSns sns,
                                      final String redirectPath,
                                      final HashMap<String, String> redirectParams) {
        // The explicit target still gets ACTION_VIEW, because onCreate starts an SNS flow only for
        // that action.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_NAME_LOGIN_WITH_SNS, sns);
        intent.putExtra(EXTRA_NAME_REDIRECT_PATH, redirectPath);
        if (redirectParams != null) {
            intent.putExtra(EXTRA_NAME_REDIRECT_PARAMS, redirectParams);
        }
        // Started for a result with RESULT_FIRST_USER as the request code. redirectParams is put
        // only when it is not null, so onCreate reads null in that case.
        activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
    }

    /**
     * the result of the AsyncGetAccessTokenTask.
     * @see AsyncGetAccessTokenTask
     */
    public enum GetAccessTokenResult {
        /**
         * SUCCESS when the API returned a token, NOT_REGISTERED when it returned null, and FAILED
         * when it threw ThetaApiException. No other exception is caught in doInBackground.
         */
        SUCCESS, NOT_REGISTERED, FAILED
    }

    /**
     * Get the access token
     */
    protected class AsyncGetAccessTokenTask extends
            AsyncTask<Void, Void, GetAccessTokenResult>{
        /**
         * Holds the value passed in and is overwritten with the exception's status on failure. It
         * leaves this task only through redirect, and that happens only on SUCCESS.
         */
        private String status;
        private String redirectPath;
        private Map<String, String> redirectParams;
        private String twitterScreenName;
        private String twitterName;
        private AccessToken twitterAccessToken;
        private String weiboScreenName;
        private com.galvitro.weibolibrary.http.AccessToken weiboAccessToken;
        private String facebookUserName;
        private String facebookAccessToken;
        /**
         * Stays null unless the API call returns a token. A null after a normal return means the
         * SNS account has no registered user.
         */
        private com.galvitro.api.entity.AccessToken accessToken = null;
        private String errorCode;
        /**
         * Set by whichever constructor ran. doInBackground and onPostExecute branch on it, so only
         * that SNS's fields are filled and the others stay null.
         */
        private LoginSns sns;
        /**
         * Null until setDialog or onPreExecute assigns it.
         */
        SimpleProgressDialog dialog;

        public AsyncGetAccessTokenTask(String status, String redirectPath, Map<String, String> redirectParams,
                                       String twitterScreenName, String twitterName, AccessToken accessToken) {
            this.status = status;
            this.redirectPath = redirectPath;
            this.redirectParams = redirectParams;
            this.twitterAccessToken = accessToken;
            this.twitterScreenName = twitterScreenName;
            this.twitterName = twitterName;
            this.sns = LoginSns.TWITTER;
        }


        public AsyncGetAccessTokenTask(String status, String redirectPath, Map<String, String> redirectParams,
                                       String weiboScreenName, com.galvitro.weibolibrary.http.AccessToken weiboAccessToken) {
            this.status = status;
            this.redirectPath = redirectPath;
            this.redirectParams = redirectParams;
            this.weiboAccessToken = weiboAccessToken;
            this.weiboScreenName = weiboScreenName;
            this.sns = LoginSns.WEIBO;
        }

        public AsyncGetAccessTokenTask(String status, String redirectPath, Map<String, String> redirectParams,
                                       String facebookUserName, String facebookAccessToken) {
            this.status = status;
            this.redirectPath = redirectPath;
            this.redirectParams = redirectParams;
            this.facebookAccessToken = facebookAccessToken;
            this.facebookUserName = facebookUserName;
            this.sns = LoginSns.FACEBOOK;
        }

        public void setDialog(SimpleProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            // Only the Facebook path supplies a dialog. The Twitter and Weibo completion paths get
            // one created here on the main thread, before the background work starts.
            if (dialog == null) {
                dialog = new SimpleProgressDialog();
                dialog.show(getFragmentManager(), "SimpleProgressDialog");
            }
        }
        @Override
        protected GetAccessTokenResult doInBackground(Void... params) {
            // Opened in private mode. The only thing this task writes to it is the account name.
            SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences(
                    "RICOH_THETA", Context.MODE_PRIVATE);

            try {
                if (LoginSns.FACEBOOK.equals(sns)) {
                    // get theta api access token
                    accessToken = ThetaApiConnector.postAccessToken(facebookAccessToken);

                } else if (LoginSns.TWITTER.equals(sns)){  // twitter
                    accessToken = ThetaApiConnector.postAccessToken(twitterAccessToken);

                } else if (LoginSns.WEIBO.equals(sns)) {  // weibo
                    // Weibo sends only the token string through its own API call. Facebook sends
                    // its token string and Twitter sends the whole twitter4j token, each through a
                    // postAccessToken overload.
                    accessToken = ThetaApiConnector.postWeiboAccessToken(weiboAccessToken.getAccessToken());
                }
                if (accessToken == null) {
                    // Because you are not a registered user, go to SignUp.
                    Timber.d("Not registered users.");
                    return GetAccessTokenResult.NOT_REGISTERED;
                } else {
                    // save user name to Shared Preference.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SHARED_PREFERENCE_KEY_ACCOUNT_NAME", accessToken.getUserName());
                    // commit writes synchronously, which is fine on this background thread. It
                    // ensures the name is stored before SUCCESS reaches onPostExecute.
                    editor.commit();
                    return GetAccessTokenResult.SUCCESS;
                }
            } catch (ThetaApiException e) {
                // For example, an exception status of 500 becomes the string "500". FAILED ends in
                // the failure branch of onPostExecute, so this status is only logged.
                status = String.valueOf(e.getStatus());
                errorCode = e.getCode();
                Timber.d("error occurred when get access token.");
                Timber.d(e, "%s : %s", status, errorCode);
                return GetAccessTokenResult.FAILED;
            }
        }
        @Override
        protected void onPostExecute(GetAccessTokenResult result) {
            // remove waiting
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            // Each SNS hands its own credentials to SignUpActivity together with this activity's
            // launch intent, which still holds the redirect extras. This activity then finishes.
            if (GetAccessTokenResult.NOT_REGISTERED == result) {
                // Because it is unregistered, go to the sign-up screen
                if (LoginSns.TWITTER.equals(sns)) {
                    Intent intent = LoginActivity.this.getIntent();
                    SignUpActivity.startView(LoginActivity.this, twitterAccessToken, intent);
                    redirectPath = "setting/share";
                } else if (LoginSns.WEIBO.equals(sns)) {
                    Intent intent = LoginActivity.this.getIntent();
                    SignUpActivity.startView(LoginActivity.this,
                            weiboAccessToken, weiboScreenName, intent);
                    redirectPath = "setting/share";
                } else {
                    Intent intent = LoginActivity.this.getIntent();
                    SignUpActivity.startView(LoginActivity.this,
                            facebookAccessToken, facebookUserName, intent);
                }

                finish();
            } else if (GetAccessTokenResult.SUCCESS == result){
                // save the access token
                saveAccessToken(accessToken);
                if (LoginSns.TWITTER.equals(sns)) {
                    // save twitter share setting
                    setTwitterShareSetting(twitterAccessToken, twitterScreenName, twitterName);
                    // The SNS name is saved as a fixed lowercase string. Facebook covers every
                    // remaining sns value.
                    saveLoginWithSNS("twitter");
                } else if (LoginSns.WEIBO.equals(sns)) {
                    setWeiboShareSetting(weiboAccessToken, weiboScreenName);
                    saveLoginWithSNS("weibo");
                } else {
                    saveLoginWithSNS("facebook");
                }
                // After obtaining the access token, call the originally called API.
                redirect(status, LOGIN_RESULT_OK, redirectPath, redirectParams);
            } else {
                // A FAILED result shows failedToShareSNSToast and closes without redirecting or
                // opening sign-up.
                failedToShareSNSToast.show();
                finish();
            }
        }
    }

    /**
     * Serialized into the loginWithSNS extra. onCreate treats any value other than FACEBOOK or
     * WEIBO as TWITTER.
     */
    public enum LoginSns {
        TWITTER, FACEBOOK, WEIBO
    }
}
