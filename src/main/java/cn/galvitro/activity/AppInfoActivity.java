/*
 * "About" settings screen. onCreate shows the app version, wires the update row, and builds one
 * row per bundled license. Each license row reads a text file from assets/license when tapped and
 * opens it in LicenseActivity. If the static UpdateCheckVersionTask.isNewVersion flag is already
 * set, the update row is restyled at once; otherwise, when the network is up, checkIsNewVersion
 * fetches version info on a worker thread and posts UPDATA_CLIENT to handler. Handling that
 * message restyles the row and sets the flag. Tapping the row requests storage permission and,
 * once the flag is set and the network is up, runs UpdateCheckVersionTask on a new thread.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import cn.galvitro.eventlistener.OnActivityStartListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppInfoActivity extends SettingTabBaseActivity{

    /**
     * Subfolder of the app's assets that holds the license text files named below.
     */
    private static final String LICENSE_FOLDER_NAME = "license";
    private static final String LICENSE_FILE_MP4PARSER = "mp4parser.txt";
    private static final String LICENSE_FILE_ASPECTJ = "aspectj.txt";
    private static final String LICENSE_FILE_GSON = "gson.txt";
    private static final String LICENSE_FILE_TIMBER = "timber.txt";
    private static final String LICENSE_FILE_JODA = "joda.txt";
    private static final String LICENSE_FILE_SANSELAN = "sanselan.txt";
    private static final String LICENSE_FILE_AWS_MOBILE_SDK = "awsSDK.txt";
    private static final String LICENSE_FILE_FACEBOOK_SDK = "facebookSDK.txt";
    private static final String LICENSE_FILE_TWITTER4J = "twitter4j.txt";

    private static final String LICENSE_FILE_SUPPORT_MULTIDEX = "support-multidex.txt";
    private static final String LICENSE_FILE_SUPPORT_APPCOMPAT_V7 = "support-appcompat-v7.txt";

    /**
     * Returned instead of text when a license asset can't be read; LicenseActivity then receives
     * it as the license body.
     */
    private static final String NO_LICENSE_FILE = "no-license-file";

    private LinearLayout updateAppLinearLayout;
    private TextView checkUpdateTextView;
    private ImageView checkUpdateIcon;
    /**
     * Message codes sent to handler from the worker thread in checkIsNewVersion. UPDATA_CLIENT
     * means the server version differs from the installed one.
     */
    private final static int UPDATA_CLIENT = 1;
    private final static int GET_UNDATAINFO_ERROR = 2;
    private final int DOWN_ERROR = 4;
    private OnUpdateAppLinearLayoutClickListener updateAppLinearLayoutClickListener;
    /**
     * Request code passed with the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write storage are requested together, though only the write grant is checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Only the write permission is checked; if it is missing, both are requested. The request is
     * asynchronous, so this returns before the user answers.
     */
    public static void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookups made there run
        // against this layout.
        setContentView(R.layout.activity_app_info);

        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        TextView tv = (TextView) findViewById(R.id.version);
        tv.setText(ThetaApplication.getInstance().getVersionName());

        checkUpdateTextView = (TextView) findViewById(R.id.check_update_text_view);
        checkUpdateIcon = (ImageView) findViewById(R.id.check_update_icon);

        updateAppLinearLayout = (LinearLayout) findViewById(R.id.update_app_linearLayout);
        updateAppLinearLayoutClickListener = new OnUpdateAppLinearLayoutClickListener(AppInfoActivity.this);
        updateAppLinearLayout.setOnClickListener(updateAppLinearLayoutClickListener);
        // The flag is static, so once one check has found a new version, later openings restyle
        // the row without another network request.
        if(UpdateCheckVersionTask.isNewVersion == true){
            updateStateUI();
        }else{
            if(UpdateCheckVersionTask.isNetworkConnected(AppInfoActivity.this)==true){
                checkIsNewVersion();
            }
        }

        // Every license row follows this pattern: a title string plus a file name, with the asset
        // read on the main thread only when the row is tapped.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_mp4parser);
                String license = getLicenseText(LICENSE_FILE_MP4PARSER);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_mp4parser, getString(R.string.text_mp4parser),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_aspectj);
                String license = getLicenseText(LICENSE_FILE_ASPECTJ);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_aspectj, getString(R.string.text_aspectj),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_gson);
                String license = getLicenseText(LICENSE_FILE_GSON);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_gson, getString(R.string.text_gson),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_timber);
                String license = getLicenseText(LICENSE_FILE_TIMBER);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_timber, getString(R.string.text_timber),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_joda);
                String license = getLicenseText(LICENSE_FILE_JODA);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_joda, getString(R.string.text_joda),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_sanselan);
                String license = getLicenseText(LICENSE_FILE_SANSELAN);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_sanselan, getString(R.string.text_sanselan),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_aws_sdk);
                String license = getLicenseText(LICENSE_FILE_AWS_MOBILE_SDK);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_aws_sdk, getString(R.string.text_aws_sdk),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_support_appcompat_v7);
                String license = getLicenseText(LICENSE_FILE_SUPPORT_APPCOMPAT_V7);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_support_appcompat_v7, getString(R.string.text_support_appcompat_v7),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.text_support_multidex);
                String license = getLicenseText(LICENSE_FILE_SUPPORT_MULTIDEX);
                LicenseActivity.startView(AppInfoActivity.this, title, license);
            }
        };
        makeSettingRow(R.id.license_row_support_multidex, getString(R.string.text_support_multidex),
                null, listener, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
    }

    /**
     * If the app is in the foreground, the screen opens now. Otherwise a listener is stored in the
     * shared onActivityStartListener to open it later, replacing any listener stored earlier.
     */
    public static void startView(final Activity activity) {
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

    private static void startViewAppInfo(Activity activity) {
        Intent intent = new Intent(activity, AppInfoActivity.class);
        // With SINGLE_TOP plus CLEAR_TOP, an existing AppInfoActivity in the task is reused and
        // the activities above it are removed, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Reads the asset line by line and appends "\n" after each line, so every line, including the
     * last, ends in a newline. Any exception, including a missing file, returns NO_LICENSE_FILE.
     * An empty file returns "".
     */
    private String getLicenseText(String fileName) {
        InputStream is = null;
        BufferedReader reader = null;
        String license = "";
        try {
            try {
                is = getAssets().open(LICENSE_FOLDER_NAME + "/" + fileName);
                reader = new BufferedReader(new InputStreamReader(is));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    license += (tempString + "\n");
                };
            } finally {
                // Both the stream and the reader are closed in the finally block, whether reading
                // succeeded or threw; a close failure also ends in NO_LICENSE_FILE.
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e) {
            return NO_LICENSE_FILE;
        }
        return license;
    }

    /**
     * Created as a field, so it binds to the looper of the thread constructing the activity, the
     * main thread. Its messages can therefore touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    updateStateUI();
                    // Setting the flag lets later openings and the row's click listener act on the
                    // detected update.
                    UpdateCheckVersionTask.isNewVersion = true;
                    break;
                case GET_UNDATAINFO_ERROR:
                    // A failed check changes nothing on screen.
                    break;
                case DOWN_ERROR:
                    Toast.makeText(AppInfoActivity.this, getResources().getString(R.string.update_app_download_error) , Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private class OnUpdateAppLinearLayoutClickListener implements View.OnClickListener{
        private Context context;

        public OnUpdateAppLinearLayoutClickListener(Context context){
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The permission request does not wait for an answer, so the update task below may
            // start before permission is granted.
            verifyStoragePermissions(AppInfoActivity.this);
            // Unless a newer version was detected, a tap does nothing beyond the permission
            // request.
            if(UpdateCheckVersionTask.isNewVersion == true){
                if(UpdateCheckVersionTask.isNetworkConnected(this.context)==true){
                    UpdateCheckVersionTask task = new UpdateCheckVersionTask(this.context);
                    final Thread thread = new Thread(task);
                    thread.start();
                }
            }
        }
    }

    //检测是否最新版本
    public void checkIsNewVersion() {
        // Network I/O runs on a new thread because Android forbids it on the main thread. Results
        // return through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = getResources().getString(R.string.update_app_serverurl);
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, to 5000 ms.
                    conn.setConnectTimeout(5000);
                    InputStream is = conn.getInputStream();
                    UpdateInfo info = UpdateAPP.getUpdataInfo(is);
                    String version = ThetaApplication.getInstance().getVersionName();
                    // Versions are compared by string equality only. Any difference, such as
                    // server "1.3" against installed "1.2", posts UPDATA_CLIENT, and equal strings
                    // post nothing.
                    if (!info.getVersion().equals(version)) {
                        Log.i("ContentValues", "版本号不同 ,提示用户升级 ");
                        Message msg = new Message();
                        msg.what = UPDATA_CLIENT;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any failure (bad URL, connection, parsing, or a null version) posts
                    // GET_UNDATAINFO_ERROR, which the handler ignores.
                    Message msg = new Message();
                    msg.what = GET_UNDATAINFO_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Makes the update icon visible and turns the row's text into a red "update now" prompt; it
     * must run on the main thread.
     */
    private void updateStateUI(){
        checkUpdateIcon.setVisibility(View.VISIBLE);
        checkUpdateTextView.setText(getResources().getString(R.string.update_app_immediately));
        checkUpdateTextView.setTextColor(Color.RED);
    }
}
