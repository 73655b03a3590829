/*
 * Shows a license title and its text, both read from intent extras in onCreate. startView is the
 * entry point. It starts the activity at once when isApplicationForeground reports true. Otherwise
 * it stores a listener in onActivityStartListener that starts the activity when the listener is
 * invoked.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnActivityStartListener;

public class LicenseActivity extends ThetaBaseActivity {
    private static final String INTENT_KEY_LICENSE_TEXT  = "INTENT_KEY_LICENSE_TEXT";
    private static final String INTENT_KEY_LICENSE_TITLE = "INTENT_KEY_LICENSE_TITLE";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing extra gives null, so the matching TextView shows no text.
        String licenseTitle = getIntent().getStringExtra(INTENT_KEY_LICENSE_TITLE);
        String licenseText = getIntent().getStringExtra(INTENT_KEY_LICENSE_TEXT);
        TextView text = findViewById(R.id.license_title);
        text.setText(licenseTitle);
        text = findViewById(R.id.license_text);
        text.setText(licenseText);
    }

    /**
     * license画面を表示します。
     * 
     * @param activity コンテキスト
     * @param licenseTitle タイトル
     * @param licenseText ライセンス本文
     */
    public static void startView(Activity activity, String licenseTitle, String licenseText) {
        if (isApplicationForeground(activity)) {
            startViewLicense(activity, licenseTitle, licenseText);
        } else {
            // The listener keeps the caller's activity and the strings until it is invoked, and a
            // later call replaces a listener that has not run yet.
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewLicense(activity, licenseTitle, licenseText);
                }
            };
        }
    }

    private static void startViewLicense(Activity activity, String licenseTitle, String licenseText) {
        Intent intent = new Intent(activity, LicenseActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of LicenseActivity that is already in the
        // task, and clears the activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_KEY_LICENSE_TITLE, licenseTitle);
        intent.putExtra(INTENT_KEY_LICENSE_TEXT, licenseText);
        activity.startActivity(intent);
    }

}
