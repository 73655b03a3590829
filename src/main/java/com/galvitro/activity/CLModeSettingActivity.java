/*
 * Shows the CL mode settings menu, whose two rows open the access point setting screen and the
 * digest authentication setting screen through their startView methods. While resumed, it holds an
 * event receiver that closes it when the camera connection drops. Its own startView defers the
 * launch through onActivityStartListener when the app is in the background.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.view.SettingRow;

public class CLModeSettingActivity extends SettingTabBaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cl_mode_setting);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each row only forwards to the target screen's startView, which makes its own foreground
        // check.
        SettingRow settingRowAPSetting = (SettingRow) findViewById(R.id.setting_row_cl_ap_setting);
        settingRowAPSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLModeAPSettingActivity.startView(CLModeSettingActivity.this);
            }
        });

        SettingRow settingRowDigestSetting = (SettingRow) findViewById(R.id.setting_row_cl_digest_setting);
        settingRowDigestSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DigestAuthenticationSettingActivity.startView(CLModeSettingActivity.this);
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The receiver from an earlier resume is destroyed before a new one is obtained, so the
        // old callbacks do not run alongside the new ones.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        eventReceiver = ThetaEventReceiver
                .getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onBleConnect() {

                    }

                    @Override
                    public void onBleDisconnect() {

                    }

                    @Override
                    public void onWifiDisconnect() {
                        // A Wi-Fi drop shows the failure toast and the firmware-update
                        // notification before closing; a general disconnect only shows the toast.
                        failedToConnectToast.show();
                        showFirmupNotification();
                        CLModeSettingActivity.this.finish();
                    }

                    @Override
                    public void onDisconnect() {
                        failedToConnectToast.show();
                        CLModeSettingActivity.this.finish();
                    }

                    @Override
                    public void onWifiConnect(ThetaConnectStatus status) {

                    }
                });
    }

    /**
     * Start CLModeSettingActivity.
     *
     * @param activity Activity
     */
    public static void startView(final Activity activity) {
        // Launches at once when the app is in the foreground; otherwise the launch is kept in
        // onActivityStartListener to run when that listener is called.
        if (isApplicationForeground(activity)) {
            startViewCLModeSettingSelect(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewCLModeSettingSelect(activity);
                }
            };
        }
    }

    private static void startViewCLModeSettingSelect(Activity activity) {
        Intent intent = new Intent(activity, CLModeSettingActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings back an existing instance and clears activities above
        // it rather than adding another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


}
