/*
 * Shows the app information screen: the installed version, a row for updating the app, and one row
 * per bundled third-party library that opens that library's license text. onCreate builds the
 * screen; each license row reads a text file from the assets "license" folder through
 * getLicenseText and hands it to LicenseActivity. The update check runs on a worker thread and
 * reports back through a Handler on the UI thread. That Handler repaints the update row and sets
 * the static UpdateCheckVersionTask.isNewVersion flag. Later visits to the screen and the
 * update-row click both read that shared flag.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.sns.update.UpdateAPP;
import com.galvitro.sns.update.UpdateCheckVersionTask;
import com.galvitro.thetalibrary.objects.UpdateInfo;
import com.galvitro.util.LocalizationUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class AppInfoActivity extends SettingTabBaseActivity {
    /**
     * Message codes sent to the handler by the update-check thread and matched in handleMessage.
     */
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private final int DOWN_ERROR = 4;
    private TextView checkUpdateTextView;
    private ImageView checkUpdateIcon;
    private LinearLayout updateAppLinearLayout;
    private OnUpdateAppLinearLayoutClickListener updateAppLinearLayoutClickListener;
    /**
     * Request code passed to requestPermissions for the storage permission prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Asset subfolder holding the license files; getLicenseText prefixes each file name below with
     * this folder and a slash.
     */
    private static final String LICENSE_FOLDER_NAME = "license";
    private static final String LICENSE_FILE_TWITTER4J = "twitter4j.txt";
    private static final String LICENSE_FILE_AWS_MOBILE_SDK = "awsSDK.txt";
    private static final String LICENSE_FILE_COMMONS_HTTPCLIENT = "commons-httpclient.txt";
    private static final String LICENSE_FILE_FACEBOOK_SDK = "facebookSDK.txt";
    private static final String LICENSE_FILE_FIREBASE = "firebase.txt";
    private static final String LICENSE_FILE_GSON = "gson.txt";
    private static final String LICENSE_FILE_HTTPCOMPONENTS = "httpcomponents.txt";
    private static final String LICENSE_FILE_JODA = "joda.txt";
    private static final String LICENSE_FILE_MP4PARSER = "mp4parser.txt";
    private static final String LICENSE_FILE_SANSELAN = "sanselan.txt";
    private static final String LICENSE_FILE_TIMBER = "timber.txt";
    private static final String LICENSE_FILE_TWITTER_TEXT = "twitter-text.txt";
    private static final String LICENSE_FILE_WECHAT_SDK = "wechatSDK.txt";
    /**
     * Returned by getLicenseText when a license asset cannot be opened or read, and then shown as
     * the license text itself.
     */
    private static final String NO_LICENSE_FILE = "no-license-file";

    /**
     * Checks only the write permission but asks for both storage permissions in one prompt, and
     * asks only while write is not yet granted. requestPermissions returns at once; the user's
     * answer arrives later through the activity's permission callback.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(R.layout.activity_app_info);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView version = (TextView) findViewById(R.id.version);
        version.setText(ThetaApplication.getInstance().getVersionName());

        checkUpdateTextView = (TextView) findViewById(R.id.check_update_text_view);
        checkUpdateIcon = (ImageView) findViewById(R.id.check_update_icon);
        updateAppLinearLayout = (LinearLayout) findViewById(R.id.update_app_linearLayout);
        // The update row is shown only when LocalizationUtil.isChina() is true; otherwise it is
        // removed from the layout with GONE. Its click listener is still attached below.
        if (!LocalizationUtil.isChina()) {
            updateAppLinearLayout.setVisibility(View.GONE);
        }

        updateAppLinearLayoutClickListener = new OnUpdateAppLinearLayoutClickListener(this);
        updateAppLinearLayout.setOnClickListener(updateAppLinearLayoutClickListener);

        // A newer version found earlier in this process is remembered in the static flag, so the
        // row is marked at once without another request. Otherwise a check starts only when a
        // network connection is present, and the row stays unmarked if there is none.
        if (UpdateCheckVersionTask.isNewVersion){
            updateStateUI();
        } else {
            if (UpdateCheckVersionTask.isNetworkConnected(this)) {
                checkIsNewVersion();
            }
        }

        // Every license row follows the same pattern: the click reads one asset file and opens
        // LicenseActivity with a title string and that text. A new library needs a file-name
        // constant, a row id in the layout, a title string and one more block like this.
        View.OnClickListener s = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_twitter4j);
                String text = getLicenseText(LICENSE_FILE_TWITTER4J);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_twitter4j, getString(R.string.text_twitter4j), null, s, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_facebook_sdk);
                String text = getLicenseText(LICENSE_FILE_FACEBOOK_SDK);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_facebook_sdk, getString(R.string.text_facebook_sdk), null, s2, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s3 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_mp4parser);
                String text = getLicenseText(LICENSE_FILE_MP4PARSER);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_mp4parser, getString(R.string.text_mp4parser), null, s3, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s4 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_gson);
                String text = getLicenseText(LICENSE_FILE_GSON);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_gson, getString(R.string.text_gson), null, s4, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s5 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_timber);
                String text = getLicenseText(LICENSE_FILE_TIMBER);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_timber, getString(R.string.text_timber), null, s5, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s6 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_joda);
                String text = getLicenseText(LICENSE_FILE_JODA);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_joda, getString(R.string.text_joda), null, s6, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s7 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_sanselan);
                String text = getLicenseText(LICENSE_FILE_SANSELAN);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_sanselan, getString(R.string.text_sanselan), null, s7, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s8 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_aws_sdk);
                String text = getLicenseText(LICENSE_FILE_AWS_MOBILE_SDK);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_aws_sdk, getString(R.string.text_aws_sdk), null, s8, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s9 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_twitter_text);
                String text = getLicenseText(LICENSE_FILE_TWITTER_TEXT);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_twitter_text, getString(R.string.text_twitter_text), null, s9, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s10 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_firebase_text);
                String text = getLicenseText(LICENSE_FILE_FIREBASE);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_firebase, getString(R.string.text_firebase_text), null, s10, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s11 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_wechat_sdk);
                String text = getLicenseText(LICENSE_FILE_WECHAT_SDK);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_wechat_sdk, getString(R.string.text_wechat_sdk), null, s11, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s12 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_commons_httpclient);
                String text = getLicenseText(LICENSE_FILE_COMMONS_HTTPCLIENT);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_commons_httpclient, getString(R.string.text_commons_httpclient), null, s12, null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener s13 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.text_httpcomponents);
                String text = getLicenseText(LICENSE_FILE_HTTPCOMPONENTS);
                LicenseActivity.startView(AppInfoActivity.this, title, text);
            }
        };
        makeSettingRow(R.id.license_row_httpcomponents, getString(R.string.text_httpcomponents), null, s13, null, SettingRowStatus.CHECKBOX_INVISIBLE);
    }

    /**
     * start app info view
     */
    public static void startView(final Activity activity) {
        // If the app is not in the foreground, nothing opens now. A listener is stored in the
        // shared onActivityStartListener field instead, and its callback opens this screen later.
        // A second call in the background replaces the listener stored before it.
        if (isApplicationForeground(activity)) {
            startViewAppInfo(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewAppInfo(activity);
                }
            };
        }
    }

    private static void startViewAppInfo(final Activity activity) {
        Intent intent = new Intent(activity, AppInfoActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an instance of this screen already in the task
        // and removes the activities above it, so repeated calls do not stack copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Builds the text by reading the asset line by line and appending a newline after each line.
     * For example, a file with the lines "A" and "B" gives "A\nB\n", and an empty file gives "".
     * Any failure while opening or reading closes whatever was opened and returns NO_LICENSE_FILE.
     */
    private String getLicenseText(String path) {
        String text = "";
        InputStream isl = null;
        BufferedReader brl = null;
        try {
            isl = getAssets().open(LICENSE_FOLDER_NAME + "/" + path);
            brl = new BufferedReader(new InputStreamReader(isl));
            String lineStringl;
            while ((lineStringl = brl.readLine()) != null) {
                text += lineStringl + "\n";
            }
            isl.close();
            brl.close();

            return text;
        } catch (Exception e) {
            // Errors while closing are swallowed so that the caller still receives the
            // NO_LICENSE_FILE result.
            try {
                if (isl != null) {
                    isl.close();
                }
                if (brl != null) {
                    brl.close();
                }
            } catch (Exception closeError) {
                // fall through to the missing-file result
            }
            return NO_LICENSE_FILE;
        }
    }

    /**
     * Check for update
     */
    public void checkIsNewVersion(){
        // The network request runs on a plain thread because it blocks. Results reach the UI only
        // through handler messages, never by touching views from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server address comes from a string resource; 5000 ms bounds only the
                    // connect phase and does not limit the time spent reading the response.
                    String path = getResources().getString(R.string.update_app_serverurl);
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    InputStream inputStream = conn.getInputStream();
                    UpdateInfo updataInfo = UpdateAPP.getUpdataInfo(inputStream);
                    String msg = ThetaApplication.getInstance().getVersionName();
                    // Any difference between the server version string and the installed version
                    // name counts as an update, compared exactly with equals. When the strings
                    // match, no message is sent and the row stays unchanged.
                    if(!updataInfo.getVersion().equals(msg)){
                        Timber.i("Different version numbers, prompt the user to upgrade");
                        Message message = new Message();
                        message.what = UPDATA_CLIENT;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any failure, including a bad URL, a timeout or a parse error, sends the
                    // GET_UNDATAINFO_ERROR code and logs the exception.
                    Message message = new Message();
                    message.what = GET_UNDATAINFO_ERROR;
                    handler.sendMessage(message);
                    Timber.e(e, "Get Undatainfo error");
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it binds to
     * that thread's looper. handleMessage therefore runs on the UI thread and may change views.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    // Marks the row and then sets the static flag. Later openings of this screen
                    // then take the early branch in onCreate, and clicks on the update row start
                    // the download task.
                    updateStateUI();
                    UpdateCheckVersionTask.isNewVersion = true;
                    break;
                case DOWN_ERROR:
                    Toast.makeText(AppInfoActivity.this, getResources().getString(R.string.update_app_download_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Switches the update row to its "update now" state: the icon becomes visible and the label is
     * set to the resource string in red.
     */
    private void updateStateUI() {
        checkUpdateIcon.setVisibility(View.VISIBLE);
        checkUpdateTextView.setText(getResources().getString(R.string.update_app_immediately));
        checkUpdateTextView.setTextColor(Color.RED);
    }

    /**
     * Handles taps on the update row. It holds the Context it was given so it can check
     * connectivity and build the update task.
     */
    private class OnUpdateAppLinearLayoutClickListener implements View.OnClickListener {

        private Context context;

        public OnUpdateAppLinearLayoutClickListener (Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Storage permissions are requested on every tap, before the flag and network checks,
            // whether or not an update is pending.
            verifyStoragePermissions(AppInfoActivity.this);
            // The task starts only when an earlier check has found a different version and a
            // network connection exists. Otherwise the tap does nothing beyond the permission
            // request.
            if (UpdateCheckVersionTask.isNewVersion == true) {
                if (UpdateCheckVersionTask.isNetworkConnected(context)) {
                    UpdateCheckVersionTask updataTask = new UpdateCheckVersionTask(context);
                    // UpdateCheckVersionTask is run as a Runnable on its own new thread, so each
                    // qualifying tap starts another thread.
                    Thread t = new Thread(updataTask);
                    t.start();
                }
            }
        }
    }

}
