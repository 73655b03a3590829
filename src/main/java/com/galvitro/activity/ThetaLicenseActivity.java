/*
 * Shows the open-source license page served by the camera in a WebView and closes itself when the
 * camera connection drops. onCreate reads the camera IP address into a static field. That field
 * builds the page URL and also limits which host HTTP auth challenges are answered for. onResume
 * swaps in a new event receiver whose WiFi-disconnect and general disconnect callbacks show a
 * toast and finish the activity.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvitro.R;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.util.ClModeAuthManager;

public class ThetaLicenseActivity extends SettingTabBaseActivity {

    /**
     * Static, so it is shared by all instances and overwritten by each onCreate. The auth callback
     * compares the challenging host against it.
     */
    private static String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_theta_license);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final WebView licenseWebView = (WebView) findViewById(R.id.license_webView);

        ipAddress = ThetaController.getIpAddress();

        licenseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page is hidden while it loads and shown again when loading finishes.
                licenseWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                licenseWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm){
                // HTTP auth requests are answered with the service name as the user and the stored
                // digest password. This is done only for the camera's host, with no prompt to the
                // user; requests from other hosts are cancelled.
                if (host == null || !host.equals(ipAddress)) {
                    handler.cancel();
                    return;
                }
                // A new auth manager is made for each challenge, so the password is read afresh
                // each time.
                ClModeAuthManager clModeAuthManager = new ClModeAuthManager(getApplicationContext());
                String pass = clModeAuthManager.getDigestAuthPass();
                // The user name comes from ThetaController.getServiceName(), and the challenge
                // realm is not checked.
                handler.proceed(ThetaController.getServiceName(), pass);
            }
        });

        licenseWebView.getSettings().setJavaScriptEnabled(true);
        // The page is fetched over plain HTTP from the camera address read above, so it needs an
        // active connection to the camera.
        licenseWebView.loadUrl("http://"+ ipAddress +"/legal-information/open-source-licenses");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any receiver held from before is destroyed before a new one is obtained with this
        // activity's callbacks.
        if (eventReceiver != null) eventReceiver.destroy();
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {

            // Connect events are ignored, and only the disconnect callbacks act.
            @Override
            public void onBleConnect() {
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus status) {
            }

            @Override
            public void onBleDisconnect() {
            }

            @Override
            public void onWifiDisconnect() {
                // A WiFi drop also calls showFirmupNotification before finishing, which the
                // general disconnect does not.
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }
        });

    }

    /**
     * Same pattern as Theta360Activity.startView: the start happens at once when
     * isApplicationForeground is true, and otherwise is held in the shared static listener,
     * replacing any earlier one.
     */
    public static void startView(Activity activity) {
        if (isApplicationForeground(activity)) {
            ThetaLicenseActivity.startLicenseView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    ThetaLicenseActivity.startLicenseView(activity);
                }
            };
        }
    }
    /**
     * Unlike the Theta360 start, no extra is added. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance and finishes the activities above it.
     */
    private static void startLicenseView(Activity activity) {
        Intent intent = new Intent(activity, ThetaLicenseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
