/*
 * Hosts the login screen and the launch and redirect steps around it. startView and startViewLogin
 * open this screen for a result, passing a redirect path and an optional string map; when the app
 * is not in the foreground, the launch is parked in the shared onActivityStartListener.
 * AsyncGetAccessTokenTask shows a progress dialog and produces an AccessToken in doInBackground.
 * On a non-null token it hands status, path and params to redirect. redirectLoginActivity sends
 * those values to the path as a VIEW intent, clears the user session and closes this screen.
 */
package cn.galvitro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.galvitro.api.entity.AccessToken;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.view.SimpleProgressDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends ThetaBaseActivity {

    public static final String ACTIVITY_PATH = "login";
    public static final String EXTRA_NAME_API_STATUS = "apiStatus";
    public static final String EXTRA_NAME_LOGIN_RESULT = "loginResult";
    public static final String LOGIN_RESULT_OK = "ok";

    public static final String CALLED_FROM_LOGIN = "login";
    protected static final String EXTRA_NAME_LOGIN_WITH_SNS = "loginWithSNS";
    protected static final String EXTRA_NAME_REDIRECT_PATH = "redirectPath";
    protected static final String EXTRA_NAME_REDIRECT_PARAMS = "redirectParams";

    /**
     * The field is static and built in makeToast, so onPostExecute can only show it after
     * makeToast has run at least once; each call replaces the previous toast.
     */
    private static Toast failedToLoginToast;

    private ThetaApplication app;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        app = (ThetaApplication) getApplication();
    }

    @SuppressLint("ShowToast")
    @Override
    protected void makeToast()
    {
        // The base toasts are prepared first, then the login-failure toast is added using the
        // application context.
        super.makeToast();
        failedToLoginToast = Toast.makeText(getApplicationContext(), getString(R.string.text_failed_to_login), Toast.LENGTH_LONG);
    }

    private void redirect(final String apiStatus, final String loginResult, final String path, final Map<String, String> redirectParams)
    {
        onActivityStartListener = new OnActivityStartListener() {
            @Override
            public void onStartActivity()
            {
            }
        };
    }

    /**
     * Opens the redirect path as an ACTION_VIEW URI rather than a class, so whichever activity
     * handles that URI receives the login outcome in its extras.
     */
    private void redirectLoginActivity(final String apiStatus, final String loginResult, final String path, final Map<String, String> redirectParams)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        // setFlags replaces any existing flags with NEW_TASK, and the two addFlags calls then add
        // to it; changing this line to addFlags keeps the same set only because the intent is new.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("calledFrom", CALLED_FROM_LOGIN);
        intent.putExtra(EXTRA_NAME_API_STATUS, apiStatus);
        intent.putExtra(EXTRA_NAME_LOGIN_RESULT, loginResult);
        if (redirectParams != null)
        {
            // Every redirect parameter becomes a string extra after the fixed ones. A key such as
            // "calledFrom" or "apiStatus" therefore overwrites the value set above, and a null map
            // adds nothing.
            for (String key : redirectParams.keySet())
            {
                Log.d(LoginActivity.class.getSimpleName(), key + " = " + redirectParams.get(key));
                intent.putExtra(key, redirectParams.get(key));
            }
        }
        startActivity(intent);
        // The session is cleared only after the target has been started, and finish removes this
        // screen so Back does not return to it.
        app.setUserSession(null);

        finish();
    }

    public static void startView(final Activity activity, final String redirectPath
            , final HashMap<String, String> redirectParams)
    {
        if (isApplicationForeground(activity))
        {
            startViewLogin(activity, redirectPath, redirectParams);
        }
        else
        {
            onActivityStartListener = new OnActivityStartListener()
            {
                @Override
                public void onStartActivity()
                {
                    startViewLogin(activity, redirectPath, redirectParams);
                }
            };
        }
    }

    /**
     * Launches with request code 1. The params map is added only when non-null, and it is passed
     * as a HashMap because putExtra needs a Serializable here.
     */
    public static void startViewLogin(final Activity activity, final String redirectPath
            , final HashMap<String, String> redirectParams)
    {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_NAME_REDIRECT_PATH, redirectPath);
        if (redirectParams != null)
        {
            intent.putExtra(EXTRA_NAME_REDIRECT_PARAMS, redirectParams);
        }
        activity.startActivityForResult(intent, 1);
    }

    /**************************************************************************************************
     * AsyncGetAccessTokenTask class
     *
     **************************************************************************************************/
    protected class AsyncGetAccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
        /**
         * The constructor captures the status, path and params for use on the UI thread in
         * onPostExecute once the background step returns.
         */
        private String status;
        private String redirectPath;
        private Map<String, String> redirectParams;
        SimpleProgressDialogFragment dialog;

        public AsyncGetAccessTokenTask(String status, String redirectPath, Map<String, String> redirectParams)
        {
            this.status = status;
            this.redirectPath = redirectPath;
            this.redirectParams = redirectParams;
        }

        public void setDialog(SimpleProgressDialogFragment dialog)
        {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute()
        {
            // A dialog supplied through setDialog is used as is and not shown here; only when none
            // was given does the task create and show its own.
            if (this.dialog == null)
            {
                this.dialog = new SimpleProgressDialogFragment();
                this.dialog.show(getFragmentManager(), "SimpleProgressDialog");
            }
        }

        @Override
        protected AccessToken doInBackground(Void... params)
        {
            AccessToken accessToken = null;

            return accessToken;
        }


        @Override
        protected void onPostExecute(AccessToken accessToken)
        {
            if (this.dialog != null)
            {
                // dismissAllowingStateLoss lets the dialog close even if the activity state was
                // already saved while the task ran.
                this.dialog.dismissAllowingStateLoss();
            }
            // A null token means failure: the toast is shown and no redirect happens; any other
            // token redirects with LOGIN_RESULT_OK.
            if (accessToken == null)
            {
                failedToLoginToast.show();
                return;
            }
            redirect(status, LOGIN_RESULT_OK, redirectPath, redirectParams);
        }
    }

}
