/*
 * Shows the screen that starts the login flow, with an agreement text whose terms-of-use link can
 * be tapped. Its startView follows the same pattern as the other screens: it launches at once when
 * the app is in the foreground, otherwise it stores the launch in onActivityStartListener. The
 * redirect path and params travel as extras for later use.
 */
package cn.galvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.galvitro.eventlistener.OnActivityStartListener;

import java.util.HashMap;

public class LoginStartActivity extends SettingTabBaseActivity {
    /**
     * These keys hold the same strings as LoginActivity's redirect extras, so the two screens read
     * and write identical extra names.
     */
    private static final String EXTRA_NAME_REDIRECT_PATH = "redirectPath";
    private static final String EXTRA_NAME_REDIRECT_PARAMS = "redirectParams";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The content view is set before super.onCreate, so views from this layout already exist
        // while the base class's onCreate runs.
        setContentView(R.layout.activity_login_start);
        super.onCreate(savedInstanceState);

        TextView textTermsConfirm = (TextView) findViewById(R.id.textview_agreement);
        textTermsConfirm.setMovementMethod(LinkMovementMethod.getInstance());
        // The link is built from three string resources as protocol plus host plus path, then
        // formatted into the agreement template. It is rendered as HTML, and LinkMovementMethod
        // makes the link tappable.
        String termsOfUseUrl = getString(R.string.server_protocol) + getString(R.string.server_webhost) +
                getString(R.string.uri_theta_terms_of_use);
        textTermsConfirm.setText(Html.fromHtml(String.format(getString(R.string.text_agreement), termsOfUseUrl)));
    }

    public static void startView(final Activity activity, final String redirectPath, final HashMap<String, String> redirectParams)
    {
        if (isApplicationForeground(activity))
        {
            startViewLogin(activity, redirectPath, redirectParams);
        }
        else
        {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity()
                {
                    startViewLogin(activity, redirectPath, redirectParams);
                }
            };
        }
    }

    public static void startViewLogin(final Activity activity, final String redirectPath, final HashMap<String, String> redirectParams)
    {
        final Intent intent = new Intent(activity, LoginStartActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_NAME_REDIRECT_PATH, redirectPath);
        // Unlike LoginActivity.startViewLogin, the params are put even when null, and they reuse
        // the same request code 1.
        intent.putExtra(EXTRA_NAME_REDIRECT_PARAMS, redirectParams);
        activity.startActivityForResult(intent, 1);
    }
}
