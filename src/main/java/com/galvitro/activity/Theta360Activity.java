/*
 * Shows a web gallery in a WebView and decides, for each navigation, whether it stays in the
 * WebView or goes to an external app. shouldOverrideUrlLoading checks in a fixed order. The
 * sign-out URL clears cookies and then falls through. Movie URLs and two Facebook button URLs open
 * externally with the tracking parameter appended. URLs starting with a whitelist prefix load in
 * place, and anything else is stopped and handed to an external viewer. The top page is loaded in
 * onCreate and again in onStart when the launching intent carries SHOULD_ROAD_TOP_PAGE, and
 * onNewIntent stores a new intent so onStart sees its extra.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.NetworkSwitcher;

public class Theta360Activity extends Theta360TabBaseActivity {

    private WebView theta360WebView;
    /**
     * Intent extra key. When it is true, onStart clears cache and history and reloads the top
     * page, then removes the extra so it acts only once.
     */
    static final String SHOULD_ROAD_TOP_PAGE = "should_load_top_page";
    /**
     * Prefixes allowed to load inside the WebView. The first two are built from string resources,
     * so this and the other URL fields are filled in onCreate rather than at declaration, where
     * getString cannot yet be called.
     */
    String[] URL_WHITE_LIST;
    /**
     * Page prefixes on which the floating shooting button is hidden while the page loads.
     */
    String[] URL_SINGLEVIEW_LIST;
    String URL_MOVIE;
    String URL_SIGN_OUT;
    String URL_FACEBOOK_LIKE_BUTTON;
    String URL_FACEBOOK_TOP_BOTTOM_ICON_BUTTON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        URL_WHITE_LIST = new String[] {
                getString(R.string.server_protocol) + getString(R.string.server_webhost),
                getString(R.string.server_protocol) + getString(R.string.server_thetalab),
                "https://platform.twitter.com/widgets/",
                "https://www.facebook.com/",
                "https://m.facebook.com/",
                "https://staticxx.facebook.com/",
                "https://api.twitter.com/oauth/",
                "https://twitter.com/intent/",
                "https://api.twitter.com/login/error"
        };
        URL_SINGLEVIEW_LIST = new String[] {
                getString(R.string.server_protocol) + getString(R.string.server_webhost) + "/spheres",
                getString(R.string.server_protocol) + getString(R.string.server_webhost) + "/s",
        };
        URL_MOVIE = getString(R.string.server_protocol) + getString(R.string.server_webhost) + "/m";
        URL_SIGN_OUT = getString(R.string.server_protocol) + getString(R.string.server_webhost) + "/sign_out";
        URL_FACEBOOK_LIKE_BUTTON = "https://m.facebook.com/dialog/plugin.optin";
        URL_FACEBOOK_TOP_BOTTOM_ICON_BUTTON = "https://www.facebook.com/examplecam.page";

        setContentView(R.layout.activity_theta360);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        theta360WebView = (WebView) findViewById(R.id.theta360_webView);
        final ImageView floatingShootingButton = (ImageView) findViewById(R.id.imageView_floating_shooting_button);
        final ProgressBar theta360LoadBar = (ProgressBar) findViewById(R.id.theta360_load_bar);

        // Progress reaches the bar only once the WebView reports both a current and an original
        // URL, so callbacks that arrive before a URL is set leave the bar unchanged.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(view.getUrl() != null
                    && view.getOriginalUrl() != null) {
                    theta360LoadBar.setProgress(progress);
                }
            }
        };

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sign-out does not return here. After the cookies are cleared, the URL, which
                // lies on the whitelisted web host, still reaches the whitelist loop and loads in
                // the WebView.
                if(url.startsWith(URL_SIGN_OUT)) {
                    clearCookie();
                }

                // Checked before the whitelist because movie URLs share the whitelisted web host
                // and would otherwise load in place. The parameter string is appended directly to
                // the URL.
                if (url.startsWith(URL_MOVIE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + getString(R.string.param_utm_source_and_medium)));
                    startActivity(intent);
                    return true;
                }

                // Facebook buttons: open the current page in the external browser instead
                if (url.startsWith(URL_FACEBOOK_LIKE_BUTTON) ||
                    url.startsWith(URL_FACEBOOK_TOP_BOTTOM_ICON_BUTTON)) {
                    // The current history entry is taken to be the page showing the button. Its URL,
                    // not the Facebook URL, is what opens externally. The reload then puts the
                    // WebView back on that page.
                    WebBackForwardList webBackForwardList = theta360WebView.copyBackForwardList();
                    WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
                    // With no current entry there is no page to open externally, so the click is
                    // just swallowed.
                    if (webHistoryItem == null) {
                        return true;
                    }

                    String beforeFacebookUri = webHistoryItem.getUrl();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(beforeFacebookUri +
                                                                             getString(R.string.param_utm_source_and_medium)));
                    startActivity(intent);
                    theta360WebView.reload();
                    return true;
                }
                for(String validUrl: URL_WHITE_LIST) {
                    if(url.startsWith(validUrl)) {
                        return false;
                    }
                }
                // Anything not whitelisted is stopped in the WebView and given to whichever app
                // handles ACTION_VIEW. startActivity throws ActivityNotFoundException if no app
                // does.
                theta360WebView.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // On a single-view page the floating button is hidden, and on any other page it is
                // shown. The load bar is shown in both cases and hidden again in onPageFinished.
                for (String urlSingle : URL_SINGLEVIEW_LIST) {
                    if (url.startsWith(urlSingle)) {
                        floatingShootingButton.setVisibility(View.INVISIBLE);
                        theta360LoadBar.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                floatingShootingButton.setVisibility(View.VISIBLE);
                theta360LoadBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Also undoes the hiding done by the nav bar touch listeners below.
                theta360WebView.setVisibility(View.VISIBLE);
                theta360LoadBar.setVisibility(View.GONE);
            }
        };
        theta360WebView.setWebChromeClient(webChromeClient);
        theta360WebView.setWebViewClient(webViewClient);
        theta360WebView.getSettings().setJavaScriptEnabled(true);
        theta360WebView.loadUrl(createWebViewUri());

        LinearLayout linear_layout_nav_bar_device_image = (LinearLayout) findViewById(R.id.linear_layout_nav_bar_device_image);
        // Touching the device-image tab hides the WebView at once. Returning false leaves the
        // touch to the view's normal click handling.
        linear_layout_nav_bar_device_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                theta360WebView.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        RelativeLayout  linear_layout_nav_bar_setting = (RelativeLayout) findViewById(R.id.linear_layout_nav_bar_setting);
        // Same as the device-image tab: the WebView is hidden and the touch is not consumed.
        linear_layout_nav_bar_setting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                theta360WebView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the extra from a repeat start through startViewTheta360
        // reaches the check in onStart.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent().getBooleanExtra(SHOULD_ROAD_TOP_PAGE, false)) {
            theta360WebView.clearCache(true);
            theta360WebView.clearHistory();
            theta360WebView.loadUrl(createWebViewUri());
            // Removing the extra stops a later onStart, for example after returning from an
            // external browser, from reloading the top page again.
            getIntent().removeExtra(SHOULD_ROAD_TOP_PAGE);
        }
        // Undoes any hiding done by the nav bar touch listeners.
        theta360WebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The superclass onResume resets the tab icons. Here every tab is enabled except this
        // activity's own, so it cannot be clicked again while shown.
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(false);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(true);
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including when an external app opened from the WebView covers this
        // screen.
        NetworkSwitcher.bindProcessToWiFi((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also deletes the on-disk cache files, not only the in-memory cache.
        theta360WebView.clearCache(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is no earlier page does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(theta360WebView.canGoBack()) {
                theta360WebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From Lollipop on, removeAllCookies runs asynchronously with no callback, and flush writes
     * the cookie store to storage. Older versions go through CookieSyncManager to remove all
     * cookies and session cookies, then sync.
     */
    private void clearCookie() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Starts the activity at once if isApplicationForeground says so. Otherwise it stores a
     * listener in the shared static onActivityStartListener, replacing any stored earlier, and
     * that listener's onStartActivity performs the start.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            Theta360Activity.startViewTheta360(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    Theta360Activity.startViewTheta360(activity);
                }
            };
        }
    }
    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task, finishing the
     * activities above it and delivering the intent to onNewIntent. The extra then makes onStart
     * reload the top page.
     */
    private static void startViewTheta360(Activity activity) {
        Intent intent = new Intent(activity, Theta360Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SHOULD_ROAD_TOP_PAGE, true);
        activity.startActivity(intent);
    }

    /**
     * Top page URL: protocol, gallery host, gallery path and the tracking parameter string, joined
     * with no separators added.
     */
    private String createWebViewUri(){
        return getString(R.string.server_protocol) + getString(R.string.theta360_host)
                + getString(R.string.theta360_gallery_top) + getString(R.string.param_utm_source_and_medium);
    }
}
