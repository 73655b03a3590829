/*
 * Shows a license title and body on their own screen. Callers use startView, which launches the
 * screen at once when isApplicationForeground reports true. Otherwise it stores a listener in the
 * shared onActivityStartListener field, so a later onStartActivity call performs the same launch.
 * onCreate then reads both strings back from the intent extras.
 */
package cn.galvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.galvitro.eventlistener.OnActivityStartListener;

public class LicenseActivity extends ThetaBaseActivity {

    /**
     * startViewLicense writes these extras and onCreate reads them, so renaming a key on one side
     * only leaves the text views empty.
     */
    private static final String INTENT_KEY_LICENSE_TITLE = "INTENT_KEY_LICENSE_TITLE";
    private static final String INTENT_KEY_LICENSE_TEXT = "INTENT_KEY_LICENSE_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        final String licenseTitle = getIntent().getStringExtra(INTENT_KEY_LICENSE_TITLE);
        final String licenseText = getIntent().getStringExtra(INTENT_KEY_LICENSE_TEXT);

        final TextView title = (TextView) findViewById(R.id.license_title);
        title.setText(licenseTitle);

        final TextView text = (TextView) findViewById(R.id.license_text);
        text.setText(licenseText);
    }

    public static void startView(final Activity activity, final String licenseTitle, final String licenseText)
    {
        if (isApplicationForeground(activity))
        {
            startViewLicense(activity, licenseTitle, licenseText);
        }
        else
        {
            // Assigning the static field replaces any launch deferred earlier, so only the latest
            // deferred request is kept.
            onActivityStartListener = new OnActivityStartListener()
            {
                @Override
                public void onStartActivity()
                {
                    startViewLicense(activity, licenseTitle, licenseText);
                }
            };
        }
    }

    private static void startViewLicense(final Activity activity, final String licenseTitle, final String licenseText)
    {
        final Intent intent = new Intent(activity, LicenseActivity.class);
        // Together these flags clear activities stacked above an existing LicenseActivity instead
        // of adding another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_KEY_LICENSE_TITLE, licenseTitle);
        intent.putExtra(INTENT_KEY_LICENSE_TEXT, licenseText);
        activity.startActivity(intent);
    }
}
