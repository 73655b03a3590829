/*
 * Runs a two-pass Weibo OAuth login inside a WebView. On the first pass, with no login URL extra,
 * WeiboAuthenticationAsyncTask builds an authorize URL whose state parameter carries the return
 * route, persist flag, image name and a random nonce. The WebView then loads that URL and watches
 * for a redirect carrying a code. When it sees one, it starts a second instance of this activity
 * with that URL. The second pass parses the state, checks the nonce against the static
 * authorizationNonce, and runs WeiboGetTokenAsyncTask to exchange the code for a token and screen
 * name. It then saves or clears the share settings and routes to the activity named by
 * returnActivity.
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
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.weibolibrary.Oauth;
import com.galvitro.weibolibrary.Users;
import com.galvitro.weibolibrary.http.AccessToken;
import com.galvitro.weibolibrary.model.WeiboException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import timber.log.Timber;
import cn.galvitro.activity.PostActivity;

public class WeiboActivity extends ThetaBaseActivity {

    private static final String CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY = "CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY";
    private static final String CALLBACK_PARAMETER_STATE_NONCE = "stateNonce";
    /**
     * Written on the background thread of the first pass and read by the onCreate of the second
     * instance, so it is static and volatile rather than an instance field; a fresh value replaces
     * any earlier one each time an authorize URL is built.
     */
    private static volatile String authorizationNonce;
    public static final String CALLBACK_PARAMETER_WITH_PERSIST = "withPersist";
    public static final String ACTION_LOGIN_COMPLETE = "ACTION_LOGIN_COMPLETE_WEIBO";
    public static final String INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN = "INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN";
    public static final String INTENT_KEY_ACCESS_TOKEN = "INTENT_KEY_ACCESS_TOKEN";
    public static final String INTENT_KEY_SCREEN_NAME = "INTENT_KEY_SCREEN_NAME";
    public static final String INTENT_KEY_EXPIRE_IN = "INTENT_KEY_EXPIRE_IN";

    /**
     * SPLITTER separates key=value segments inside the state parameter and CONCAT joins each key
     * to its value, e.g. "returnActivity=post@withPersist=true@stateNonce=abc".
     */
    public static final String SPLITTER = "@";
    public static final String CONCAT = "=";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_STATE = "state";

    private WebView webview;

    /**
     * SUCCESS and FAILED come from a finished token exchange; NO_REQUEST_CODE means the exchange
     * was never attempted because no code was present.
     */
    public enum CallBackResult {
        SUCCESS, FAILED, NO_REQUEST_CODE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);

        webview = (WebView) findViewById(R.id.webView1);

        // A non-null value means this instance was started by the WebView redirect below, so the
        // code is already in hand and the second pass runs instead of the first.
        String loginUrl = getIntent().getStringExtra("SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL");
        if (loginUrl == null) {
            // Step1 get request_code
            final Intent intent = getIntent();
            final String returnActivity = intent.getStringExtra("returnActivity");
            final String imageFileName = intent.getStringExtra("CALLBACK_IMAGE_FILE_NAME");
            // The anonymous callback overrides neither isWithPersist nor
            // getAfterLoingActivityPath, so the state built here always carries withPersist=true
            // and never an after-login segment.
            new WeiboAuthenticationAsyncTask(this, returnActivity, imageFileName,
                    new WeiboAuthenticationAsyncTaskCallback() {

                        @Override
                        public void onFailToShare() {
                            ThetaBaseActivity.failedToShareSNSToast.show();
                            redirect(returnActivity, imageFileName, null, null, null, null);
                        }

                        @Override
                        public void onComplete(String url) {
                            // The task may finish after the view has gone; without a WebView there
                            // is nothing to load into.
                            if (webview == null) {
                                return;
                            }
                            webview.loadUrl(url);
                            webview.getSettings().setJavaScriptEnabled(true);
                            webview.setWebViewClient(new WebViewClient() {

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Cookie acceptance is turned on at every navigation so the
                                    // provider's login session survives across its pages inside
                                    // this WebView.
                                    CookieManager.getInstance().setAcceptCookie(true);
                                    CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
                                    // Only a URL containing "code=" is taken as the OAuth
                                    // redirect. That whole URL is handed to a new instance of this
                                    // activity, and returning true stops the WebView from loading
                                    // it.
                                    if (url != null && url.contains(PARAM_CODE + CONCAT)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("SHARED_PREFERENCE_KEY_WEIBO_LOGIN_URL", url);
                                        intent.setClass(WeiboActivity.this, WeiboActivity.class);
                                        // Cookies are cleared once the code is captured, so the
                                        // next login in this WebView starts without the previous
                                        // session.
                                        CookieManager.getInstance().removeAllCookie();

                                        startActivity(intent);
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                        }
                    }).execute();
        } else {
            // Step2 get access_token
            String code = Uri.parse(loginUrl).getQueryParameter(PARAM_CODE);
            String state = Uri.parse(loginUrl).getQueryParameter(PARAM_STATE);
            // A missing state gives an empty array, leaving every field null; the nonce check
            // below then rejects the code.
            String[] splits = state != null ? state.split(SPLITTER) : new String[0];
            String returnActivity = null;
            String afterLoginActivity = null;
            String imageFileName = null;
            String withPersist = null;
            String nonce = null;
            // Each segment fills the first branch whose key text it contains, so the order of
            // these checks decides which field a segment lands in. Only the nonce branch requires
            // the key at the start of the segment.
            for (int i = 0; i < splits.length; i++) {
                if (splits[i].contains(CALLBACK_PARAMETER_WITH_PERSIST)) {
                    // The value is everything after the first '='. For "returnActivity=post", '='
                    // sits at index 14 and the value is "post". A segment without '=' gives
                    // indexOf -1 and keeps the whole segment.
                    withPersist = splits[i].substring(splits[i].indexOf(CONCAT) + 1);
                } else if (splits[i].contains(CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY)) {
                    afterLoginActivity = splits[i].substring(splits[i].indexOf(CONCAT) + 1);
                } else if (splits[i].contains("CALLBACK_IMAGE_FILE_NAME")) {
                    imageFileName = splits[i].substring(splits[i].indexOf(CONCAT) + 1);
                } else if (splits[i].contains("returnActivity")) {
                    returnActivity = splits[i].substring(splits[i].indexOf(CONCAT) + 1);
                } else if (splits[i].startsWith(CALLBACK_PARAMETER_STATE_NONCE + CONCAT)) {
                    nonce = splits[i].substring(splits[i].indexOf(CONCAT) + 1);
                }
            }

            // The nonce is copied once into a local so that the null check and the comparison see
            // the same value.
            String expectedNonce = authorizationNonce;
            if (expectedNonce == null || !expectedNonce.equals(nonce)) {
                Timber.e("state does not match the authorization request");
                // Clearing the code skips the token exchange entirely and falls through to a plain
                // redirect with no token.
                code = null;
            }

            if (code != null) {
                boolean persist = false;
                if (withPersist != null) {
                    // Any value other than the exact text "true" leaves persistence off.
                    persist = "true".equals(withPersist);
                }
                new WeiboGetTokenAsyncTask(code, returnActivity, persist, afterLoginActivity,
                        imageFileName).execute();
            } else if (afterLoginActivity != null) {
                redirect(afterLoginActivity, imageFileName, null, null, null, null);
            } else {
                redirect(returnActivity, imageFileName, null, null, null, null);
            }
        }
    }


    /**
     * When the app is in the background, the launch is deferred by storing a listener in the
     * shared onActivityStartListener field, replacing any listener held there before.
     */
    public static void startView(final Activity activity, final String returnActivity,
            final String imageFileName) {
        if (isApplicationForeground(activity)) {
            startViewWeibo(activity, returnActivity, imageFileName);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewWeibo(activity, returnActivity, imageFileName);
                }
            };
        }
    }

    /**
     * These extras are exactly what the first pass of onCreate reads back; a null imageFileName is
     * stored as a null extra.
     */
    private static void startViewWeibo(Context context, String returnActivity, String
            imageFileName) {
        Intent intent = new Intent(context, WeiboActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("returnActivity", returnActivity);
        intent.putExtra("CALLBACK_IMAGE_FILE_NAME", imageFileName);
        context.startActivity(intent);
    }

    /**
     * Maps a route string to a target activity. Only "login" forwards the token, screen name,
     * expiry and after-login route. An unknown or null route starts nothing, but the activity
     * still finishes.
     */
    private void redirect(String returnActivity, String imageFileName, AccessToken accessToken,
            String screenName, String expireIn, String afterLoginActivity) {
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
            intent.putExtra(INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN, afterLoginActivity);
            intent.putExtra(INTENT_KEY_ACCESS_TOKEN, accessToken);
            intent.putExtra(INTENT_KEY_SCREEN_NAME, screenName);
            intent.putExtra(INTENT_KEY_EXPIRE_IN, expireIn);
        }

        // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing instance of the target if one
        // is on the stack, rather than stacking a new copy above this login flow.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (imageFileName != null) {
                intent.putExtra("EXTRA_NAME_IMAGE_FILE_NAME", imageFileName);
            }

            startIntent(intent);
        }

        // Finishing here removes the login screen from the back stack in every case, whether or
        // not a target was started.
        finish();
    }

    /**
     * Starts now if the app is in the foreground; otherwise the start is parked in the shared
     * listener field, overwriting any start parked before it.
     */
    private void startIntent(final Intent intent) {
        if (isApplicationForeground(this)) {
            startActivity(intent);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startActivity(intent);
                }
            };
        }
    }

    /**
     * Defaults ask for persistence, carry no after-login route and ignore failure, so a subclass
     * needs to supply only onComplete.
     */
    public abstract static class WeiboAuthenticationAsyncTaskCallback {

        public boolean isWithPersist() {
            return true;
        }

        public String getAfterLoingActivityPath() {
            return null;
        }

        public abstract void onComplete(String url);

        public void onFailToShare() {
        }
    }

    /**
     * Static so it can be built from other screens. It touches the hosting activity only through
     * the activity passed to its constructor.
     */
    public static class WeiboAuthenticationAsyncTask extends AsyncTask<Void, Void, String> {
        private String url;
        private ThetaBaseActivity activity;
        private String returnActivity;
        private WeiboAuthenticationAsyncTaskCallback callback;
        SimpleProgressDialog dialog;
        private String imageFileName;
        private String state;

        public WeiboAuthenticationAsyncTask(ThetaBaseActivity activity, String returnActivity,
                String imageFileName, WeiboAuthenticationAsyncTaskCallback callback) {
            this.imageFileName = imageFileName;
            this.activity = activity;
            this.returnActivity = returnActivity;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(activity.getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected String doInBackground(Void... unused) {
            // The state string is assembled in a fixed order: the return route first, then the
            // optional persist, after-login and image segments, and the nonce last.
            state = "returnActivity" + CONCAT + returnActivity;
            if (callback.isWithPersist()) {
                state += SPLITTER + CALLBACK_PARAMETER_WITH_PERSIST + CONCAT + "true";
            }

            if (callback.getAfterLoingActivityPath() != null) {
                String savedAfterLoginActivity = callback.getAfterLoingActivityPath();
                savedAfterLoginActivity = Uri.encode(savedAfterLoginActivity);
                state += SPLITTER + CALLBACK_PARAMETER_AFTER_LOGIN_ACTIVITY + CONCAT
                        + savedAfterLoginActivity;
            }
            if (imageFileName != null) {
                try {
                    state += SPLITTER + "CALLBACK_IMAGE_FILE_NAME" + CONCAT +
                            URLEncoder.encode(imageFileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "error occurred when encode " +
                            "imageFileName");
                    return null;
                }
            }
            // 130 random bits printed in base 32 give a string of at most 26 characters. It is
            // stored before the URL is built so the second pass can compare against it.
            String nonce = new BigInteger(130, new SecureRandom()).toString(32);
            authorizationNonce = nonce;
            state += SPLITTER + CALLBACK_PARAMETER_STATE_NONCE + CONCAT + nonce;
            try {
                Oauth oauth = new Oauth();
                // Any WeiboException ends the task with null, which onPostExecute reports as a
                // share failure.
                url = oauth.authorize(PARAM_CODE, state);
            } catch (WeiboException e) {
                Timber.e(e, "error occurred when get code");
                return null;
            }

            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            // The dialog is dismissed with state loss allowed, so dismissal does not throw if the
            // activity state has already been saved.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            // A null URL comes either from the encoding failure or from the authorize call.
            if (url == null) {
                Timber.e("failed to get RequestToken");
                callback.onFailToShare();
                return;
            }

            // チェックはするが、リトライはし無い
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The URL is passed on only when an active, connected network exists; otherwise the
            // same failure callback runs as for a null URL.
            if (networkInfo != null && networkInfo.isConnected()) {
                callback.onComplete(url);
            } else {
                Timber.e("connection is notting");
                callback.onFailToShare();
            }
        }
    }

    /**
     * Inner rather than static because it calls this activity's redirect, finish,
     * getFragmentManager and share-setting methods.
     */
    public class WeiboGetTokenAsyncTask extends AsyncTask<Void, Void, CallBackResult> {

        private String code;
        private String imageFilePath;
        private String returnActivity;
        AccessToken accessToken;
        String screenName;
        String expireIn;
        boolean withPersist;
        String afterLoginActivity;
        SimpleProgressDialog dialog;

        public WeiboGetTokenAsyncTask(String code, String returnActivity, boolean withPersist,
                String afterLoginActivity, String imageFilePath) {
            this.code = code;
            this.returnActivity = returnActivity;
            this.withPersist = withPersist;
            this.afterLoginActivity = afterLoginActivity;
            this.imageFilePath = imageFilePath;
        }

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected CallBackResult doInBackground(Void... unused) {

            // The result is decided without any network call when the code is missing.
            if (code == null) {
                Timber.e("code is missing");
                return CallBackResult.NO_REQUEST_CODE;
            }

            Oauth oauth = new Oauth();
            try {
                // The code is exchanged first; the user lookup below then depends on the token and
                // uid it returns.
                accessToken = oauth.getAccessTokenByCode(code);
            } catch (IllegalStateException | WeiboException e) {
                Timber.e(e, "error occurred when get AccessToken");
                return CallBackResult.FAILED;
            }

            if (accessToken != null) {
                try {
                    // The expiry is turned into a string here only after the screen name lookup
                    // succeeds, so a failed lookup leaves expireIn null.
                    screenName = new Users(accessToken.getAccessToken()).showUserById(
                            accessToken.getUid()).getScreenName();
                    expireIn = Long.toString(accessToken.getExpiresTime());
                } catch (IllegalStateException | WeiboException e) {
                    Timber.e(e, "error occurred when get " +
                            "UserName");
                    return CallBackResult.FAILED;
                }
                // Even after both calls return, a missing screen name, token or uid turns the
                // whole login into FAILED.
                if (screenName == null || accessToken.getAccessToken() == null || accessToken
                        .getUid() == null) {
                    Timber.e("error occurred when get user " +
                            "info");
                    return CallBackResult.FAILED;
                }

                return CallBackResult.SUCCESS;
            } else {
                return CallBackResult.FAILED;
            }
        }

        @Override
        protected void onPostExecute(CallBackResult callBackResult) {
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }
            // Settings are written only on success with persistence; a non-persistent success
            // still redirects but leaves stored settings untouched.
            if (callBackResult == CallBackResult.SUCCESS) {
                // 保存して成功
                if (withPersist) {
                    setWeiboShareSetting(accessToken, screenName);
                    if ("post".equals(returnActivity)) {
                        // The post flag is set only when the login came from the post screen; any
                        // other route turns it off.
                        setWeiboPost(true);
                    } else {
                        setWeiboPost(false);
                    }
                }
                redirect(returnActivity, imageFilePath, accessToken, screenName, expireIn,
                        afterLoginActivity);
            } else if (callBackResult == CallBackResult.NO_REQUEST_CODE) {// callbackに失敗
                ThetaBaseActivity.failedToShareSNSToast.show();
                finish();
            } else {// 保存しようとしたが失敗
                // クリア
                clearWeiboShareSetting();
                // On FAILED, the stored share settings are wiped and the user is still redirected,
                // carrying whatever token and name fields were set before the failure.
                setWeiboPost(false);
                ThetaBaseActivity.failedToShareSNSToast.show();
                redirect(returnActivity, imageFilePath, accessToken, screenName, expireIn,
                        afterLoginActivity);
            }
        }
    }
}
