/*
 * Builds and drives the share settings screen. Each time the activity resumes, drawView fills
 * three rows: the app account, Twitter and Weibo. Each row shows either the linked name or an
 * "off" status, and gets a click handler that opens a sign-in flow or a confirmation dialog. The
 * nested dialog fragments clear the chosen link through methods inherited from the base activity,
 * then call drawView so the rows match the new state. startView opens the screen at once only when
 * the app is in the foreground; otherwise it leaves a listener in the shared static field to open
 * it later.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import cn.galvitro.R;
import com.galvitro.entity.Facebook;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

import timber.log.Timber;

/**
 * Activity of share setting.
 */
public class ShareSettingActivity extends SettingTabBaseActivity {

    public static final String ACTIVITY_PATH = "setting/share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_share_setting);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redrawing here, not in onCreate, refreshes every row when the user returns from a
        // sign-in activity or a dialog changes the stored state.
        drawView();
    }

    /**
     * Rebuilds the status text, click handler and enabled state of each row from the current
     * sign-in state. The dialogs call it again after they change that state, so it must stay safe
     * to run repeatedly.
     */
    protected void drawView() {
        SettingRow row;
        row = (SettingRow) findViewById(R.id.row_theta_com);
        row.setIcon(R.drawable.appicon_theta360);
        if (isLoggedIn()) {
            SharedPreferences preferences = getSharedPreferences(
                    "RICOH_THETA", MODE_PRIVATE);
            // The stored account name falls back to null when the key is absent, and the row is
            // then given a null status.
            String accountName = preferences.getString(
                    "SHARED_PREFERENCE_KEY_ACCOUNT_NAME", null);
            row.setStatus(accountName);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogoutDialog dialog = new LogoutDialog();
                    dialog.show(getFragmentManager(), null);
                }
            });
        } else {
            row.setStatus(getString(R.string.text_share_status_off));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign-in screen starts only in onSuccess, after any needed network switch
                    // has finished, so nothing opens if the switch fails. The account sign-in gets
                    // a full URI of scheme plus "://" plus ACTIVITY_PATH, while the Twitter and
                    // Weibo screens get only ACTIVITY_PATH.
                    switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                        @Override
                        public void onSuccess() {
                            LoginStartActivity.startView(ShareSettingActivity.this, getScheme() + "://" + ACTIVITY_PATH, null);
                        }
                    });
                }
            });
        }

        row = (SettingRow) findViewById(R.id.row_twitter);
        // Under the China localization the Twitter row is hidden and no listener is set, but the
        // enable step further down still runs on it.
        if (LocalizationUtil.isChina()) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            row.setIcon(R.drawable.appicon_tw);
            if (isTwitterLogin()) {
                row.setStatus("@" + getTwitterScreenName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwitterShareOffDialog dialog = new TwitterShareOffDialog();
                        dialog.show(getFragmentManager(), null);
                    }
                });
            } else {
                row.setStatus(getString(R.string.text_share_status_off));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                            @Override
                            public void onSuccess() {
                                TwitterActivity.startView(ShareSettingActivity.this, ACTIVITY_PATH, null);
                            }
                        });
                    }
                });
            }
        }

        row = (SettingRow) findViewById(R.id.row_weibo);
        row.setIcon(R.drawable.appicon_wb);
        if (isWeiboLogin()) {
            String name = getWeiboScreenName();
            row.setStatus("@" + name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeiboShareOffDialog dialog = new WeiboShareOffDialog();
                    dialog.show(getFragmentManager(), null);
                }
            });
        } else {
            row.setStatus(getString(R.string.text_share_status_off));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                        @Override
                        public void onSuccess() {
                            WeiboActivity.startView(ShareSettingActivity.this, ACTIVITY_PATH, null);
                        }
                    });
                }
            });
        }

        // When the app account was created through Twitter or Weibo, that row is disabled. Its
        // click handler from above stays attached but cannot fire while the row is disabled.
        if(isThetaAccountCreatedByTwitterAccount()){
            row = (SettingRow) findViewById(R.id.row_twitter);
            row.setEnabled(false);
        } else {
            row = (SettingRow) findViewById(R.id.row_twitter);
            row.setEnabled(true);
        }

        if(isThetaAccountCreateByWeiboAccount()) {
            row = (SettingRow) findViewById(R.id.row_weibo);
            row.setEnabled(false);
        } else {
            row = (SettingRow) findViewById(R.id.row_weibo);
            row.setEnabled(true);
        }
    }

    /**
     * Signs in through the Facebook helper. On success it stores the profile name as the logged-in
     * state and redraws. On cancel or error it shows the shared failure toast, and errors are also
     * logged.
     */
    private void loginToFacebook() {
        Facebook.loginToFacebook(this, new Facebook.OnLoginListener() {
            @Override
            public void onSuccess(LoginResult loginResult, Profile profile) {
                Facebook.saveAsLogin(ShareSettingActivity.this, profile.getName());
                drawView();
            }

            @Override
            public void onCancel() {
                failedToShareSNSToast.show();
            }

            @Override
            public void onError(FacebookException error) {
                Timber.e(error);
                failedToShareSNSToast.show();
            }
        });
    }

    /**
     * Start activity.
     *
     * @param context {@link Activity} to start activity
     */
    public static void startView(final Activity context) {
        // In the foreground the screen opens at once. Otherwise the start is parked in the static
        // onActivityStartListener, which replaces any start already waiting there, and the screen
        // opens only when that listener is invoked.
        if (isApplicationForeground(context)) {
            startShareSettingView(context);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startShareSettingView(context);
                }
            };
        }
    }

    /**
     * Together, SINGLE_TOP and CLEAR_TOP reuse an existing instance of this screen in the task and
     * remove the activities above it, instead of stacking a second copy.
     */
    private static void startShareSettingView(Activity context) {
        Intent intent = new Intent(context, ShareSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Twitter Dialog to clear share setting for twitter.
     */
    public static class TwitterShareOffDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_choose_twitter_share_off);
            builder.setPositiveButton(R.string.text_share_status_clear,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast requires that this fragment is shown only from a
                            // ShareSettingActivity. Any other host throws a ClassCastException.
                            ShareSettingActivity activity = (ShareSettingActivity) getActivity();
                            activity.clearTwitterShareSetting();
                            // The redraw comes right after the clear, so the row already reads as
                            // off. The Twitter post flag is turned off only after that.
                            activity.drawView();
                            activity.setTwitterPost(false);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Alert dialog to clear share setting for facebook.
     */
    public static class FacebookShareOffDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_choose_facebook_share_off);
            builder.setPositiveButton(R.string.text_share_status_clear,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareSettingActivity activity = (ShareSettingActivity) getActivity();
                            // The Facebook session is logged out before the stored share setting
                            // is cleared. The redraw then runs before the post flag is reset, as
                            // in the Twitter dialog.
                            Facebook.logout();
                            activity.clearFacebookShareSetting();
                            activity.drawView();
                            activity.setFacebookPost(false);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Alert dialog to logout.
     */
    public static class LogoutDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_logout_confirm_dialog);
            builder.setPositiveButton(R.string.title_logout,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareSettingActivity activity = (ShareSettingActivity) getActivity();
                            // Saving a null token comes first, so that isLoggedIn reports false
                            // when drawView runs at the end and the account row switches to its
                            // off state.
                            activity.saveAccessToken(null);
                            // Facebook logout is called only when the stored setting says Facebook
                            // is signed in.
                            if (activity.isShareSettingsOfFacebookLogedin()) {
                                Facebook.logout();
                            }
                            // Facebook, Twitter and privacy settings are cleared here. Weibo
                            // settings are not touched in this step.
                            activity.clearFacebookShareSetting();
                            activity.clearTwitterShareSetting();
                            activity.clearPrivacySetting();
                            activity.drawView();
                        }
                    });
            // The cancel listener is empty, so the button only dismisses the dialog and leaves
            // every setting unchanged.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Weibo dialog to clear share setting.
     */
    public static class WeiboShareOffDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_choose_weibo_share_off);
            builder.setPositiveButton(R.string.text_share_status_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Like the other dialogs, this needs a ShareSettingActivity host. It
                            // clears the Weibo link, redraws so the row shows off, and then turns
                            // off Weibo posting.
                            ShareSettingActivity activity = (ShareSettingActivity) getActivity();
                            activity.clearWeiboShareSetting();
                            activity.drawView();
                            activity.setWeiboPost(false);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }
}
