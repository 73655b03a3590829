/*
 * Builds and refreshes a settings screen whose rows depend on whether a camera is reachable, and
 * lets the user change app preferences and camera options from it. drawList is the entry point:
 * when a camera is connected it first reads the camera's sleep delay in GetSleepTask, and that
 * task then calls drawView; otherwise drawView runs at once. drawView rebuilds every row, hiding
 * the camera-only rows when offline. Actions that need a different Wi-Fi network record their goal
 * in processAfterNetworkSwitching before asking the user to switch, and the overridden
 * processAfterNetworkSwitching() carries out and clears that goal. The dialog fragments call back
 * into the hosting activity, and the static currentSleepSecond and context fields are shared
 * between the activity and the dialogs.
 */
package cn.galvitro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.eventlistener.OnOverScrollRefreshListener;
import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.http.entity.OptionNames;
import cn.galvitro.lib.http.entity.Options;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.OverScrollableScrollView;
import cn.galvitro.view.SimpleProgressDialogFragment;
import cn.galvitro.view.ThetaDialogFragment;

import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class SettingTopActivity extends SettingTabBaseActivity {
    /**
     * Offers the four sleep choices as a single-choice list, and starts SetSleepTask on the
     * hosting activity for whichever one is picked. Create it through newInstance, because that
     * method both stores the arguments and fills the shared labels.
     */
    public static class SleepDialog extends ThetaDialogFragment {
        private static final String TITLE = "TITLE";
        private static final String SLEEP = "SLEEP";
        /**
         * The order here fixes both the list order and the index-to-value mapping that onClick
         * uses, so the text array must be filled in the same order.
         */
        private static final int[] sleeps = {
                SLEEP_SHORT,
                SLEEP_MEDIUM,
                SLEEP_LONG,
                NO_SLEEP };
        /**
         * The array is static, so every SleepDialog shares it. Its entries stay null until
         * newInstance fills them, and each later call overwrites them.
         */
        private static final String[] text = new String[sleeps.length];

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Both values come from the Bundle written by newInstance, which lets a recreated
            // fragment rebuild the same dialog.
            int title = getArguments().getInt(TITLE);
            int currentSleepSecond = getArguments().getInt(SLEEP);

            //get checked item
            int cursor = -1;
            // If the camera's current delay matches none of the four values, cursor stays -1 and
            // the list opens with nothing checked.
            for (int i = 0; i < sleeps.length; i++) {
                if (sleeps[i] == currentSleepSecond) {
                    cursor = i;
                }
            }

            //dialog init
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(title);

            // A tap applies the choice right away, with no confirm button. The dialog then closes
            // while the task runs on the activity.
            builder.setSingleChoiceItems(text, cursor, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index of the tapped item maps straight back to the seconds value, for
                    // example which = 1 gives SLEEP_MEDIUM = 300.
                    int sleepSecond = sleeps[which];
                    SettingTopActivity settingTopActivity = (SettingTopActivity) getActivity();
                    // SetSleepTask is an inner, non-static class, so it needs an activity
                    // instance. The cast assumes the host is a SettingTopActivity.
                    settingTopActivity.new SetSleepTask(sleepSecond).execute();
                    dismissAllowingStateLoss();
                }
            });

            final AlertDialog dialog = builder.create();
            return dialog;
        }

        /**
         * Packs the title resource and the current delay into the arguments, then builds the
         * shared labels from context strings. For example, 180 s becomes "3" followed by the
         * minute suffix, and NO_SLEEP becomes the "off" text.
         */
        public static SleepDialog newInstance(int title,
                int currentSleepSecond, Context context) {
            SleepDialog frag = new SleepDialog();
            Bundle args = new Bundle();
            args.putInt(TITLE, title);
            args.putInt(SLEEP, currentSleepSecond);
            frag.setArguments(args);

            String minute = context.getString(R.string.text_sleep_minute);
            String off = context.getString(R.string.text_choice_off);
            // The labels are rebuilt on every call, so they follow the current locale strings each
            // time the dialog opens.
            for (int i = 0; i < sleeps.length; i++) {
                if (NO_SLEEP == sleeps[i]) {
                    text[i] = off;
                } else {
                    text[i]
                            = TimeUnit.SECONDS.toMinutes(sleeps[i]) + minute;
                }
            }

            return frag;
        }
    }

    /**
     * Offers a clear action and a cancel action. Clearing only redraws the hosting activity's
     * rows, and cancel does nothing beyond closing.
     */
    public static class TwitterShareOffDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setPositiveButton(R.string.text_share_status_clear,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingTopActivity settingTopActivity =
                                    (SettingTopActivity) getActivity();
                            settingTopActivity.drawView();
                        }
                    });

            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            final AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Switches the stored transfer mode between copy and move. The mode is kept as one boolean
     * preference, where true means move.
     */
    public static class TransferSettingDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final SharedPreferences pref = getActivity().getSharedPreferences(
                    "RICOH_THETA", MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            // Only the preference is read here; the camera is not contacted. A missing key counts
            // as false, so the default mode is copy.
            boolean setting
                    = pref.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO",
                            false);
            // Maps the boolean to a list index that matches selectArray's order: false gives 0
            // (copy) and true gives 1 (move).
            int defaltSetting;
            if (setting) {
                defaltSetting = 1;
            } else {
                defaltSetting = 0;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            String[] selectArray = {getString(R.string.text_copy),
                    getString(R.string.text_move) };

            builder.setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.text_transfer_setting).setSingleChoiceItems(selectArray,
                            defaltSetting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The written value depends only on the index, so picking the
                                    // mode that is already active simply rewrites the same value.
                                    switch (which) {
                                        case 0:
                                            editor.putBoolean(
                                                    "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO",
                                                    false);
                                            // commit writes synchronously before the dialog closes
                                            // and the rows are redrawn. That way drawView reads
                                            // the new value when it builds the transfer row.
                                            editor.commit();
                                            closeDialog();
                                            // Uses the static application context set in the
                                            // activity's onCreate, so tracking depends on that
                                            // activity having been created first.
                                            GoogleAnalyticsTracking.track(context,
                                                    "uiAction",
                                                    "change_transfer_procedure",
                                                    "copy");
                                            break;
                                        case 1:
                                            editor.putBoolean(
                                                    "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO",
                                                    true);
                                            editor.commit();
                                            closeDialog();
                                            GoogleAnalyticsTracking.track(context,
                                                    "uiAction",
                                                    "change_transfer_procedure",
                                                    "move");
                                            break;
                                    }
                                }

                            });

            final AlertDialog dialog = builder.create();
            return dialog;
        }

        /**
         * Dismisses with state loss allowed, so a dismissal after onSaveInstanceState does not
         * throw. It then calls drawList, which rebuilds the rows so the transfer row shows the new
         * mode.
         */
        private void closeDialog() {
            dismissAllowingStateLoss();
            SettingTopActivity settingTopActivity = (SettingTopActivity) getActivity();
            settingTopActivity.drawList();
        }
    }

    /**
     * Static, so the framework can recreate it; the confirm button calls the activity's logout.
     */
    @SuppressLint("ValidFragment")
    public static class LogoutDialog extends ThetaDialogFragment {
        /**
         * The positive button calls the private logout method on the host activity. A nested class
         * can reach it, but the cast assumes the host is SettingTopActivity.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_logout_confirm_dialog);
            builder.setPositiveButton(R.string.title_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SettingTopActivity) getActivity()).logout();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            final AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Records which action to resume once the user has switched Wi-Fi networks.
     * processAfterNetworkSwitching() reads it and then clears it.
     */
    private enum ProcessAfterNetworkSwitching {
        TO_THETA_SESSION,
        TO_LOGIN,
        TO_NEWS,
        TO_MANUAL
    };

    public static final String ACTIVITY_PATH = "setting/top";

    /**
     * Marks the "no sleep" choice. It is shown as "off" rather than being converted to minutes,
     * and calcAutoPoweroff passes it through unchanged.
     */
    private static final int NO_SLEEP = 65535;
    private static final int SLEEP_SHORT = 180;
    private static final int SLEEP_MEDIUM = 300;
    private static final int SLEEP_LONG = 420;
    /**
     * Added to a real sleep delay to get the camera's power-off delay, so the camera sleeps first
     * and powers off 300 s later.
     */
    private static final int AUTO_POWER_OFF_DELAY = 300;

    /**
     * Static, so the last value read from or written to the camera outlives this activity
     * instance. It is 0 until a read or write succeeds, and drawView uses it to label the sleep
     * row.
     */
    private static int currentSleepSecond;

    /**
     * Set just before a network switch is requested and reset to null after it is handled. A null
     * value means no action is pending.
     */
    private ProcessAfterNetworkSwitching processAfterNetworkSwitching;
    /**
     * Holds the application context, not the activity, so the static field does not keep a
     * finished activity alive. TransferSettingDialog reads it for tracking.
     */
    private static Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_top);
        super.onCreate(savedInstanceState);
        // context must be assigned before any dialog can run, and drawList is what first shows the
        // rows.
        context = getApplicationContext();
        drawList();

        OverScrollableScrollView overScrollableScrollView =
                (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh retries the camera connection. When the phone is off the camera's
        // network, it records TO_THETA_SESSION and asks the user to switch; otherwise it connects
        // straight away.
        overScrollableScrollView.setOnOverScrollRefreshListener(new OnOverScrollRefreshListener() {
            @Override
            public void onRefresh() {
                if (!WifiController.isConnectedToOsc(SettingTopActivity.this)) {
                    processAfterNetworkSwitching = ProcessAfterNetworkSwitching.TO_THETA_SESSION;
                    switchNetworkToCamera(R.string.text_choose_network_to_theta);
                } else {
                    new CameraConnectionTask(true).execute();
                }

            }

        });
    }

    /**
     * Chooses between drawing now and drawing after a camera round trip. When connected,
     * GetSleepTask calls drawView from onPostExecute, so the sleep row can show a fresh value.
     */
    @Override
    protected void drawList() {

        boolean cameraIsConnected = checkCameraIsConnected();
        if (cameraIsConnected) {
            new GetSleepTask()
                    .execute();
        } else {
            drawView();
        }
    }

    /**
     * Rebuilds every row from the current preferences, login state and connection state. It can be
     * called again at any time, for example after logout, a dialog choice or a failed camera
     * command, and each row's listener is replaced each time.
     */
    protected void drawView() {
        OnClickListener listener;

        // news setting
        listener = new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The news feed needs a general network. If the phone is on the camera's network,
                // TO_NEWS is recorded and a switch is requested; otherwise news opens at once.
                if (WifiController.isConnectedToOsc(SettingTopActivity.this)) {
                    processAfterNetworkSwitching = ProcessAfterNetworkSwitching.TO_NEWS;
                    switchNetworkToGeneralNetwork(R.string.text_choose_network_to_get_news);
                } else {
                    NewsActivity.startView(SettingTopActivity.this);
                }
            }
        };
        makeSettingRow(R.id.setting_row_news, getString(R.string.title_news), null, listener, null,
                SettingRowStatus.CHECKBOX_INVISIBLE);

        // change network setting
        String ssid = WifiController.getSSID(wifiManager);
        // getSSID returns null when there is no Wi-Fi connection, and a "disconnected" text is
        // shown in its place.
        if (ssid == null) {
            ssid = getString(R.string.text_wifi_status_disconnected);
        }
        makeSettingRow(R.id.setting_row_wifi, getString(R.string.text_wifi_status), ssid, null, null,
                SettingRowStatus.CHECKBOX_INVISIBLE);

        // login setting
        String loginTitle;
        // The row's title and action depend on login state: logged in opens a logout confirmation,
        // and logged out offers login.
        if (isLoggedIn()) {
            listener =
                    new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            LogoutDialog logoutDialog = new LogoutDialog();
                            logoutDialog.show(getFragmentManager(), null);
                        }
                    };
            loginTitle = getString(R.string.title_logout);
        } else {
            listener =
                    new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // This listener acts only while on the camera's network, where it
                            // records TO_LOGIN and requests a switch.
                            // processAfterNetworkSwitching() starts nothing further for TO_LOGIN.
                            if (WifiController.isConnectedToOsc(SettingTopActivity.this)) {
                                processAfterNetworkSwitching = ProcessAfterNetworkSwitching.TO_LOGIN;
                                switchNetworkToGeneralNetwork(R.string.text_choose_network_to_login);
                            }
                        }
                    };
            loginTitle = getString(R.string.title_login);
        }

        final SharedPreferences pref = getSharedPreferences("RICOH_THETA",
                MODE_PRIVATE);
        // The stored account name is shown as the row's status and may be null.
        String account = pref.getString("SHARED_PREFERENCE_KEY_ACCOUNT_NAME", null);
        makeSettingRow(R.id.setting_row_login, loginTitle, account, listener, null,
                SettingRowStatus.CHECKBOX_INVISIBLE);
        // Checked once and used for the status row and all camera-only rows, so they stay
        // consistent within one redraw.
        final boolean cameraIsConnected = checkCameraIsConnected();

        //connection status
        String connectionStatusStr;
        if (cameraIsConnected) {
            connectionStatusStr = getString(R.string.text_connection_status_online);
        } else {
            connectionStatusStr = getString(R.string.text_connection_status_offline);
        }
        makeSettingRow(R.id.setting_row_connection_status, getString(R.string.text_connection_status),
                connectionStatusStr, null, null,
                SettingRowStatus.CHECKBOX_INVISIBLE);

        // change wifi password
        LinearLayout wifiPassLl = (LinearLayout) findViewById(
                R.id.setting_row_change_wifi_password);
        // Camera-only rows are hidden with GONE instead of left empty, so they take up no space
        // when offline.
        if (cameraIsConnected) {
            wifiPassLl.setVisibility(View.VISIBLE);
            OnClickListener changeWifiPassword =
                    new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The connection is checked again on click, because it may have
                            // dropped since the row was drawn. On failure, drawList redraws and
                            // hides the row.
                            if (checkCameraIsConnected()) {
                                ChangeWifiPasswordActivity.startView(SettingTopActivity.this);
                            } else {
                                failedToConnectToast.show();
                                drawList();
                            }
                        }
                    };
            makeSettingRow(R.id.setting_row_change_wifi_password,
                    getString(R.string.title_change_wifi_password), null, changeWifiPassword, null,
                    SettingRowStatus.CHECKBOX_INVISIBLE);
        } else {
            wifiPassLl.setVisibility(View.GONE);
        }

        // transfer setting
        SharedPreferences pref2 = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        // Same preference file and key as TransferSettingDialog, so the row's status matches what
        // the dialog last committed.
        boolean setting = pref2.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO",
                false);
        String settingStatus;
        if (setting) {
            settingStatus = getString(R.string.text_move);
        } else {
            settingStatus = getString(R.string.text_copy);
        }
        listener =
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        TransferSettingDialog clearSettingDialog = new TransferSettingDialog();
                        clearSettingDialog.showAllowingStateLoss(getFragmentManager());
                    }
                };
        makeSettingRow(R.id.setting_row_transfer_way, getString(R.string.text_transfer_setting),
                settingStatus, listener, null,
                SettingRowStatus.CHECKBOX_INVISIBLE);

        // gps setting
        SettingRowStatus checkBoxStatus;
        // GPS defaults to on when the key has never been written.
        if (pref2.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) {
            checkBoxStatus = SettingRowStatus.CHECKBOX_VISIBLE_CHECKED;
        } else {
            checkBoxStatus = SettingRowStatus.CHECKBOX_VISIBLE_UNCHECKED;
        }
        OnClickListener gpsListener =
                new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The new state is taken as the opposite of the checkbox's current state,
                        // and setGpsStatus is what finally sets the checkbox.
                        boolean currentIsChecked;
                        CheckBox currentCheckBox;
                        currentCheckBox = (CheckBox) v.findViewById(R.id.setting_list_switch);
                        if (!currentCheckBox.isChecked()) {
                            currentIsChecked = true;
                        } else {
                            currentIsChecked = false;
                        }
                        // Turning GPS on without the location permission goes through a permission
                        // request, and onRequestPermissionsResult enables it only if the
                        // permission is granted. Turning it off never needs the permission.
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            setGpsStatus(currentIsChecked);
                        } else {
                            if (currentIsChecked) {
                                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                                        PERMISSION_REQUEST_FINE_LOCATION);
                            } else {
                                setGpsStatus(currentIsChecked);
                            }
                        }
                    }
                };
        makeSettingRow(R.id.setting_row_gps, getString(R.string.text_gps), null, gpsListener, null,
                checkBoxStatus);

        // sleep setting
        LinearLayout sleepRow = (LinearLayout) findViewById(R.id.setting_row_sleep);
        // The sleep row is shown only when connected, and its label uses currentSleepSecond as
        // last stored by GetSleepTask or SetSleepTask.
        if (cameraIsConnected) {
            sleepRow.setVisibility(View.VISIBLE);
            String sleepStatus;
            if (currentSleepSecond == NO_SLEEP) {
                sleepStatus = getString(R.string.text_choice_off);
            } else {
                // toMinutes truncates, for example 420 s gives 7. A value that is not a whole
                // number of minutes would lose its remainder.
                int sleepValueByMinute
                        = (int) (TimeUnit.SECONDS.toMinutes(currentSleepSecond));
                sleepStatus = Integer.toString(sleepValueByMinute)
                        + getString(R.string.text_sleep_minute);
            }
            OnClickListener sleepListener =
                    new OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // Passes the current delay so the dialog can pre-check the matching
                            // choice, and passes the activity so the labels are built from its
                            // strings.
                            SleepDialog sleepDialog =
                                    SleepDialog.newInstance(R.string.title_sleep,
                                            currentSleepSecond, SettingTopActivity.this);
                            sleepDialog.showAllowingStateLoss(getFragmentManager());
                        }

                    };
            makeSettingRow(R.id.setting_row_sleep, getString(R.string.title_sleep), sleepStatus,
                    sleepListener, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        } else {
            sleepRow.setVisibility(View.GONE);
        }

        // camera version
        LinearLayout cameraVersion = (LinearLayout) findViewById(R.id.setting_row_camera_version);
        // Device info is reachable only while a camera is connected.
        if (cameraIsConnected) {
            cameraVersion.setVisibility(View.VISIBLE);
            OnClickListener camVersionListener =
                    new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            DeviceInfoActivity.startView(SettingTopActivity.this);
                        }
                    };
            makeSettingRow(R.id.setting_row_camera_version, getString(R.string.title_cam_info), null,
                    camVersionListener, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        } else {
            cameraVersion.setVisibility(View.GONE);
        }

        // app info
        listener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppInfoActivity.startView(SettingTopActivity.this);
            }
        };
        makeSettingRow(R.id.setting_row_app_version, getString(R.string.title_app_info), null, listener,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);

        // online manual
        listener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The manual is a web page, so the same pattern as news applies: switch away from
                // the camera's network first, or open it directly.
                if (WifiController.isConnectedToOsc(SettingTopActivity.this)) {
                    processAfterNetworkSwitching = ProcessAfterNetworkSwitching.TO_MANUAL;
                    switchNetworkToGeneralNetwork(R.string.text_choose_network_to_change);
                } else {
                    showOnlineManal();
                }
            }
        };
        makeSettingRow(R.id.setting_row_manual, getString(R.string.title_manual), null, listener,
                null, SettingRowStatus.CHECKBOX_INVISIBLE);

        // Runs after all rows are rebuilt, so the scroll view's layout listeners are registered
        // against the redrawn content.
        updateOnScrollStoppedListener();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are checked, because the request at the GPS row
        // asks for fine location alone. A denial leaves the stored setting unchanged.
        if (requestCode == PERMISSION_REQUEST_FINE_LOCATION && permissions.length > 0 && grantResults.length > 0) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                int result = grantResults[0];
                if (result == PackageManager.PERMISSION_GRANTED) {
                    setGpsStatus(true);
                }
            }
        }

        // Always forwarded to the base class, so it can handle request codes it owns.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the GPS preference, then syncs the checkbox to it, so the preference and the UI agree
     * even when the change comes from a permission result.
     */
    private void setGpsStatus(boolean status) {
        SharedPreferences pref2 = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref2.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", status);
        editor.commit();

        LinearLayout gpsRow = (LinearLayout) findViewById(R.id.setting_row_gps);
        CheckBox check = (CheckBox) gpsRow.findViewById(R.id.setting_list_switch);
        check.setChecked(status);
        // Only turning GPS off triggers ResetGpsPropertyTask.
        if (!status) {
            new ResetGpsPropertyTask().execute();
        }

    }

    /**
     * Clears the stored token and privacy setting, then redraws so the login row switches to its
     * logged-out title and listener.
     */
    private void logout() {
        saveAccessToken(null);
        clearPrivacySetting();
        drawView();
    }

    /**
     * Start SettingTopActivity.
     */
    public static void startView(final Activity activity) {
        // When the app is in the background, the start is not done now. A listener is stored
        // instead, so the screen can be opened later by whatever runs onActivityStartListener.
        if (isApplicationForeground(activity)) {
            startSettingTopView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startSettingTopView(activity);
                }
            };

        }
    }

    private static void startSettingTopView(final Activity activity) {
        Intent intent = new Intent(activity, SettingTopActivity.class);
        // Together these flags reuse an existing SettingTopActivity on the task's stack and finish
        // any activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Runs the action recorded before the network switch. The field must be set beforehand, since
     * a switch on a null enum reference throws.
     */
    @Override
    protected void processAfterNetworkSwitching() {
        switch (processAfterNetworkSwitching) {
            case TO_THETA_SESSION: {
                new CameraConnectionTask(false).execute();
                break;
            }
            case TO_LOGIN: {
                break;
            }
            case TO_NEWS: {
                NewsActivity.startView(this);
                break;
            }
            case TO_MANUAL: {
                showOnlineManal();
                break;
            }

            default:
                break;
        }
        // Cleared so the action is not repeated on a later switch.
        processAfterNetworkSwitching = null;
    }

    /**
     * Reads the camera's sleep delay off the main thread. It returns null when either Theta
     * exception occurs, so onPostExecute can tell failure from a real value.
     */
    private class GetSleepTask extends AsyncTask<Void, Void, Integer> {

        public GetSleepTask() {
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            Integer sleepValue = null;
            try {
                ThetaController theta
                        = ThetaController.getInstance(getApplicationContext());
                sleepValue = theta.getOptions(new OptionNames().sleepDelay()).getSleepDelay();
            } catch (ThetaException e) {
                Log.e("GetSleepTask", "error occurred when get sleepValue", e);
            } catch (ThetaIOException e) {
                Log.e("GetSleepTask", "error occurred when get sleepValue", e);
            }
            return sleepValue;
        }

        @Override
        protected void onPostExecute(final Integer sleepValue) {
            // On failure the previous currentSleepSecond is kept and a toast is shown. drawView
            // runs in both cases, so the rows always come back.
            if (sleepValue != null) {
                currentSleepSecond = sleepValue.intValue();
            } else {
                failedToConnectToast.show();
            }
            drawView();
        }
    }

    /**
     * Writes the sleep and power-off delays together as one options update, and shows a progress
     * dialog while it runs. The result is reported as a ThetaCommandResult so onPostExecute can
     * choose the user feedback.
     */
    private class SetSleepTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private int sleepSecond;
        SimpleProgressDialogFragment dialog;

        public SetSleepTask(final int sleepSecond) {
            this.sleepSecond = sleepSecond;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the main thread before the work starts, and
            // onPostExecute closes it again.
            dialog = new SimpleProgressDialogFragment();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");

        }

        @Override
        protected ThetaCommandResult doInBackground(final Void... params) {
            ThetaCommandResult ret;
            try {
                ThetaController theta
                        = ThetaController.getInstance(getApplicationContext());
                // For example, sleepSecond 300 gives an off delay of 600, while NO_SLEEP stays
                // 65535 for both values.
                int autoPowerOff = calcAutoPoweroff(sleepSecond);
                theta.setOptions(
                        new Options().setSleepDelay(sleepSecond).setOffDelay(autoPowerOff));
                ret = ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                Log.e("GetSleepTask", "error occurred when get sleepValue", e);
                // A disabled-command or service-unavailable status means the camera is reachable
                // but busy. Any other Theta status is treated as a lost connection.
                if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    ret = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    ret = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                Log.e("GetSleepTask", "error occurred when get sleepValue", e);
                ret = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final ThetaCommandResult ret) {
            // Dismisses only when the fragment still has a live dialog, and allows state loss in
            // case the activity has already saved its state.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            switch (ret) {
                case SUCCESS: {
                    // On success only the sleep row's text is updated, and the static value is
                    // kept in sync for the next time the dialog opens.
                    currentSleepSecond = sleepSecond;
                    LinearLayout sleepRow
                            = (LinearLayout) findViewById(R.id.setting_row_sleep);
                    TextView value = (TextView) sleepRow.findViewById(R.id.setting_list_status);
                    // NO_SLEEP is labeled "off" and breaks out early, so it is never converted to
                    // minutes.
                    if (NO_SLEEP == sleepSecond) {
                        value.setText(R.string.text_choice_off);
                        break;
                    }
                    value.setText(TimeUnit.SECONDS.toMinutes(sleepSecond)
                            + getString(
                                    R.string.text_sleep_minute));
                    break;
                }
                case FAIL_DEVICE_BUSY: {
                    deviceBusyToast.show();
                    break;
                }
                // A disconnection redraws through drawList, which checks the connection again and
                // hides the camera-only rows if it is gone.
                default: {
                    failedToConnectToast.show();
                    drawList();
                    break;
                }
            }
        }
    }

    /**
     * Adds AUTO_POWER_OFF_DELAY to any real sleep delay, for example 180 gives 480, and passes
     * NO_SLEEP through unchanged.
     */
    private int calcAutoPoweroff(final int sleepSecond) {
        int autoPowerOff = sleepSecond;
        if (NO_SLEEP != sleepSecond) {
            autoPowerOff += AUTO_POWER_OFF_DELAY;
        }

        return autoPowerOff;
    }

    /**
     * Builds the manual URL by joining the protocol, host and path string resources, and opens it
     * with ACTION_VIEW.
     */
    private void showOnlineManal() {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(getString(R.string.server_protocol) + getString(R.string.server_webhost)
                        + getString(R.string.uri_theta_manual)));
        startActivity(openUrlIntent);
    }

    /**
     * Fetches the scroll view again and calls both of its layout-listener setters.
     */
    private void updateOnScrollStoppedListener() {
        OverScrollableScrollView overScrollableScrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        overScrollableScrollView.setGlobalLayoutListener();
        overScrollableScrollView.setChildGlobalLayoutListener();
    }
}
