/*
 * Shows the app version and a row for each of four bundled libraries; tapping a row opens its
 * license text in LicenseActivity. onCreate sets the content view before calling super.onCreate,
 * then fills in the version and builds each row with a click listener. Each listener reads its
 * license file from the assets only when the row is clicked. startView launches at once when the
 * app is in the foreground, and otherwise stores a deferred start. getLicenseText returns the
 * NO_LICENSE_FILE marker instead of text when reading or closing fails.
 */
package cn.galvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvitro.eventlistener.OnActivityStartListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Class AppInfoActivity.
 *
 */
public class AppInfoActivity extends SettingTabBaseActivity {

    /**
     * License file names, resolved as assets under LICENSE_FOLDER_NAME, for example
     * "license/gson.txt".
     */
    private static final String LICENSE_FILE_MP4PARSER      = "mp4parser.txt";
    private static final String LICENSE_FILE_ASPECTJ        = "aspectj.txt";
    private static final String LICENSE_FOLDER_NAME         = "license";
    /**
     * Returned in place of the license text when the file cannot be read or closed.
     */
    private static final String NO_LICENSE_FILE             = "no-license-file";
    private static final String LICENSE_FILE_GSON           = "gson.txt";
    private static final String LICENSE_FILE_AWS_MOBILE_SDK = "awsSDK.txt";
    private static final String LICENSE_FILE_TWITTER4J      = "twitter4j.txt";
    private static final String LICENSE_FILE_FACEBOOK_SDK   = "facebookSDK.txt";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_info);
        super.onCreate(savedInstanceState);

        TextView versionText = (TextView)findViewById(R.id.version);
        versionText.setText(ThetaApplication.getInstance().getVersionName());

        // The asset is read on each click, not when the activity is created.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titile = getString(R.string.text_mp4parser);
                String body = getLicenseText(LICENSE_FILE_MP4PARSER);
                LicenseActivity.startView(AppInfoActivity.this, titile, body);
            }
        };

        // Each row has no secondary text and its checkbox is hidden.
        makeSettingRow(R.id.license_row_mp4parser, getString(R.string.text_mp4parser), null, listener,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titile = getString(R.string.text_aspectj);
                String body = getLicenseText(LICENSE_FILE_ASPECTJ);
                LicenseActivity.startView(AppInfoActivity.this, titile, body);
            }
        };

        makeSettingRow(R.id.license_row_aspectj, getString(R.string.text_aspectj), null, listener2,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener listener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titile = getString(R.string.text_gson);
                String body = getLicenseText(LICENSE_FILE_GSON);
                LicenseActivity.startView(AppInfoActivity.this, titile, body);
            }
        };

        makeSettingRow(R.id.license_row_gson, getString(R.string.text_gson), null, listener3,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);

        View.OnClickListener listener4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titile = getString(R.string.text_aws_sdk);
                String body = getLicenseText(LICENSE_FILE_AWS_MOBILE_SDK);
                LicenseActivity.startView(AppInfoActivity.this, titile, body);
            }
        };

        makeSettingRow(R.id.license_row_aws_sdk, getString(R.string.text_aws_sdk), null, listener4,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);
    }

    /**
     * Call this method when you want to start AppInfoActivity
     *
     * @param activity
     *            the caller activity
     */
    public static void startView(final Activity activity) {
        // When the app is not in the foreground, the launch is stored in the shared static
        // listener and replaces any earlier pending start.
        if(isApplicationForeground(activity)){
            startViewAppInfo(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity(){
                    startViewAppInfo(activity);
                }
            };
        }
    }

    private static void startViewAppInfo(final Activity activity){
        Intent intent = new Intent(activity, AppInfoActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance in the task instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Load a license text file
     */
    private String getLicenseText(String licenseFileName) {
        InputStream is = null;
        BufferedReader br = null;
        String str = "";
        // The text is read line by line, with "\n" appended after every line. A file "a", "b"
        // without a final newline returns "a\nb\n", and an empty file returns an empty string.
        try {
            is = getAssets().open(LICENSE_FOLDER_NAME + "/" + licenseFileName);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                str += line + "\n";
            }
        } catch (Throwable t) {
            // On any failure, the streams are closed and the error rethrown inside this inner try,
            // so it always ends in the catch below and returns the marker.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
                throw t;
            } catch (Exception e) {
                return NO_LICENSE_FILE;
            }
        }

        // After a successful read the streams are closed. A failure to close returns the marker
        // instead of the text already read.
        try {
            if (is != null) {
                is.close();
            }

            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            return NO_LICENSE_FILE;
        }

        return str;
    }
}
