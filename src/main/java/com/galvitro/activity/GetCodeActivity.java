/*
 * Runs an OAuth authorization-code login inside a WebView and stores the resulting tokens and user
 * name. onCreate loads the authorize page, and the WebView client watches each navigation; when a
 * callback URL appears it pulls out the code into strCode and starts a worker thread. That worker
 * calls getToken, which trades strCode for tokens, then myInfo, which uses the access token to
 * fetch the user name. Both helpers run their HTTP request on another thread, join it, and hand
 * results back through the shared fields. On success the values go into the "youkuData"
 * preferences and ShareMovieActivity is started.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class GetCodeActivity extends Activity {
    private String TAG = "GetCodeActivity";
    private String CLIENT_ID;
    // App Client Secret
    private String CLIENT_SECRET;
    // App redirect url自定义
    private String REDIRECT_URL;
    /**
     * The authorize URL is built by joining these pieces with the client id and redirect URI.
     */
    private String OAUTH_BASE = "https://openapi.youku.com/v2/oauth2/authorize?client_id=";
    private String RESPONSE_TYPE = "&response_type=code&redirect_uri=";
    private String STATE = "&state=xyz"; //自定义参数
    private String M_LOGIN ="http://passport.youku.com/user/mlogin/";
    private String LOGIN ="http://passport.youku.com/user_login";
    private String WAP_LOGIN = "https://account.youku.com/wap/login.htm";
    private WebView webview;
    /**
     * Written by the WebView callback before getToken runs, and sent as the "code" form field.
     */
    private String strCode;
    //获取授权access_token、refresh_token
    private String access_token;
    /**
     * Set alongside access_token by getToken; only the access token is returned, so this is read
     * from the field.
     */
    private String refresh_token;
    /**
     * Set by myInfo when the profile request succeeds; otherwise it keeps any earlier value.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        webview = (WebView) findViewById(R.id.webView1);
        // If the layout has no such view, nothing else in onCreate runs.
        if (webview == null) {
            return;
        }
        CLIENT_ID = getString(R.string.client_id);
        CLIENT_SECRET = getString(R.string.client_secret);
        REDIRECT_URL = getString(R.string.redirect_uri);
        // Gives OAUTH_BASE + id + "&response_type=code&redirect_uri=" + redirect + "&state=xyz";
        // the redirect value is appended as read from resources.
        String url = OAUTH_BASE + CLIENT_ID + RESPONSE_TYPE + REDIRECT_URL +STATE;
        // Without a network only a toast is shown, but the settings and client below are still
        // applied.
        if (isNetworkAvailable(GetCodeActivity.this) == true) {
            webview.loadUrl(url);
            Timber.d(TAG,"load before=" + url);
        } else {
            Toast toast = Toast.makeText(GetCodeActivity.this,
                    (CharSequence) getString(R.string.network_disconnected),
                    Toast.LENGTH_LONG);
            toast.show();
        }
        WebSettings webSettings = webview.getSettings();
        //設定支援Javascript
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            /**
             * 獲取回調URL，然後解析URL獲取Code
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains("response_type=login")) { //獲取Code成功
                    String temp = url.split("=")[1];                    
                    String[] array = temp.split("&");
                    strCode = array[0];

                    // The token and profile requests block on join, so they are started from this
                    // worker rather than from the WebView callback on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // write the key
                            SharedPreferences userInfo = getSharedPreferences("youkuData", 0);
                            SharedPreferences.Editor editor = userInfo.edit();

                            // This local shadows the field of the same name; getToken has also
                            // written the field, which myInfo reads.
                            String access_token = getToken();
                            if (access_token == null) {
                                // The token request failed: nothing is stored and the login ends.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(GetCodeActivity.this, R.string.text_failed_to_login, Toast.LENGTH_LONG).show();
                                    }
                                });
                                finish();
                                return;
                            }
                            editor.putString("access_token", access_token);
                            editor.putString("refresh_token", refresh_token);
                            String name = myInfo();
                            editor.putString("name", name);
                            // commit writes synchronously, which is acceptable here because this
                            // runs off the UI thread.
                            editor.commit();
                            Intent intent = new Intent();
                            // getToken and myInfo run again here, each making a new request, and
                            // the extras carry their new results.
                            intent.putExtra("access_token", getToken());
                            intent.putExtra("name", myInfo());
                            intent.setClass(GetCodeActivity.this, ShareMovieActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).start();
                } else if (url.equals(M_LOGIN)||url.equals(LOGIN)||url.equals(WAP_LOGIN)) {
                    // Landing on one of the three login pages sends the WebView back to the
                    // authorize URL so the flow restarts from authorization.
                    view.loadUrl(OAUTH_BASE + CLIENT_ID + RESPONSE_TYPE + REDIRECT_URL +STATE);
                } else {
                    // Any other URL loads in the same WebView rather than in an outside browser.
                    view.loadUrl(url);
                }
                // Returning true tells the WebView that each navigation has been handled here.
                return true;
            }
        });
    }

    /** 
     * getToken()獲取授權 access_token、refresh_token 
     * 1.傳遞參數 2.獲取返回結果 3.解析返回結果 4.提取access_token 
     */
    private String getToken() {
        // The request runs on its own thread and the caller waits in join below, so this method
        // returns only after the response is handled or has failed.
        Thread thread = new Thread(new Runnable() { 
            public void run() {
               try {
                   String url = "https://openapi.youku.com/v2/oauth2/token";
                   HttpPost post = new HttpPost(url);
                   List<NameValuePair> params = new ArrayList<NameValuePair>();
                   params.add(new BasicNameValuePair("client_id", CLIENT_ID));
                   params.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
                   params.add(new BasicNameValuePair("grant_type", "authorization_code"));
                   params.add(new BasicNameValuePair("code", strCode));
                   params.add(new BasicNameValuePair("redirect_uri", REDIRECT_URL));
                   // Sends the five fields as a UTF-8 form body.
                   post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                   Timber.d(TAG,"getToken () setEntity after");
                   HttpResponse response = new DefaultHttpClient().execute(post);
                   int statusCode = response.getStatusLine().getStatusCode();
                   if (statusCode == 200) { // 返回成功
                       String str = EntityUtils.toString(response.getEntity());
                       Timber.d(TAG,"getToken() result received");
                       JSONObject obj;   // JSON 類封裝 JSON 對象
                       obj = new JSONObject(str);
                       // getString throws if a key is missing; the catch below then leaves
                       // access_token set and refresh_token unchanged.
                       access_token = obj.getString("access_token");
                       refresh_token = obj.getString("refresh_token"); 
                   } else { // 返回失敗
                       // On a non-200 status the fields are not touched, so the value returned is
                       // whatever access_token held before, null on the first attempt.
                       Timber.d(TAG,"getToken() getStatusCode=" + response.getStatusLine().getStatusCode());
                   }
                   }catch (Exception e) {
                   Timber.d(e, "Exception=" + e.toString());
               }
           }
       });

       thread.start();
       try {
           // If the wait is interrupted, the field may be read before the request thread has set
           // it.
           thread.join();
       } catch (InterruptedException e) {
           Timber.e(e, "Exception=" + e.toString());
       }
       Timber.d(TAG,"access_token received=" + (access_token != null));
       // The result comes through the shared field, not from the worker directly.
       return access_token;
    }

    /**
     * Posts client_id and the current access_token field to the profile endpoint and returns the
     * "name" value, waiting on its worker thread the same way getToken does.
     */
    private String myInfo() {
       Thread thread = new Thread(new Runnable() { 
           public void run() {
               try {
                   String url = "https://openapi.youku.com/v2/users/myinfo.json";
                   HttpPost post = new HttpPost(url);
                   List<NameValuePair> params = new ArrayList<NameValuePair>();
                   params.add(new BasicNameValuePair("client_id", CLIENT_ID));
                   params.add(new BasicNameValuePair("access_token", access_token));
                   post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));                      
                   HttpResponse response = new DefaultHttpClient().execute(post);
                   int statusCode = response.getStatusLine().getStatusCode();
                   if (statusCode == 200) { // 返回成功
                       String str = EntityUtils.toString(response.getEntity());
                       JSONObject obj;
                       obj = new JSONObject(str);
                       // Only a 200 response whose JSON has "name" updates the field; otherwise
                       // the earlier value is returned.
                       name = obj.getString("name");                    
                   }
               } catch (Exception e) {
                   Timber.d(e, "Exception=" + e.toString());
               }
           }
       });

       thread.start();
       try {
           thread.join();
        } catch (InterruptedException e) {
           Timber.d(e, "Exception=" + e.toString());
       }
       return name;
   }

    /**
     * True only when there is an active network that reports itself connected and in the CONNECTED
     * state; a missing service or no active network gives false.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    @Override  
    protected void onDestroy() {
        if (webview != null) {
            // Drops the activity's reference to the WebView before the base class finishes
            // destruction.
            webview = null;
        }
        super.onDestroy();
    }
}
