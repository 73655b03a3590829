/*
 * Shows the connected camera's settings and lets the user change them: sleep delay, power-off
 * delay, shutter volume, transfer mode, whether location is written, plugins, device info and
 * license. onCreate needs ThetaController.info. From it, it builds a CameraFirmVersion that
 * decides which rows appear and which choices the dialogs offer. Each onResume reads the settings
 * again: it asks for plugin status when plugins are supported, then fetches sleepDelay, offDelay
 * and shutterVolume. The results are stored in fields that the dialogs get as their starting
 * selection. The dialogs send SetOptionsAsyncTask requests and call back into the activity to
 * refresh rows, and most connection errors close the activity.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppOffDelay;
import com.galvitro.camera.settingvalue.AppShutterVolume;
import com.galvitro.camera.settingvalue.AppSleepDelay;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.GetPluginStatusTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.SetShutterVolumeDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.dialog.TransferSettingDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps the last values read from the camera so each row's dialog opens on the current choice, and
 * routes every failed camera request to a toast followed by finish().
 */
public class ThetaSettingActivity extends SettingTabBaseActivity {
    /**
     * Stays null until a GetOptionsAsyncTask completes or a SleepDialog change succeeds; it is
     * passed to SleepDialog as the initial selection.
     */
    private AppSleepDelay currentSleepDelay;
    /**
     * Set only by updateOffDelayStatus, from a fetch in onResume or from an OffDelayDialog result.
     */
    private AppOffDelay currentOffDelay;
    /**
     * Set only by updateShutterVolume and handed to SetShutterVolumeDialog as its starting value.
     */
    private AppShutterVolume currentShutterVolume;
    private SharedPreferences sharedPreferences;
    /**
     * Mirrors the stored transfer preference: true shows the move status, false the copy status.
     * It is read once in onCreate and then kept in step by updateTransferModeStatus.
     */
    private boolean deleteCameraPhoto;
    /**
     * Kept as a field because updateTransferModeStatus is a public override and may run after
     * onCreate, when it needs the row without another lookup.
     */
    private SettingRow transferModeRow;
    /**
     * Built once in onCreate from the camera info. It is put into dialog argument bundles as a
     * Serializable, so each dialog gets its own copy of the firmware checks.
     */
    private CameraFirmVersion cameraFirmVersion;

    private static final String PLUGIN_URL = "/plugin";
    /**
     * Status text shown on the plugin row when the firmware supports plugins but cannot change
     * them.
     */
    private static final String REMOTE_PLAYBACK = "Remote Playback";
    private static final String QUERY_ID = "?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_theta_setting);
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Same preferences file that the location methods below open again by name.
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        InfoResponseBody info = ThetaController.info;
        // Every firmware check below depends on this info, so without it the screen cannot be
        // built. The return stops the rest of onCreate from running after finish().
        if(info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }
        this.cameraFirmVersion = new CameraFirmVersion(info);

        SettingRow row;

        row = (SettingRow) findViewById(R.id.row_sleep_delay);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sleep dialog with whatever value the last fetch stored. The firmware
                // object lets the dialog decide whether to send the off delay together with the
                // sleep delay.
                SleepDialog.newInstance(currentSleepDelay, cameraFirmVersion).showAllowingStateLoss(getFragmentManager());
            }
        });
        row = (SettingRow) findViewById(R.id.row_power_off_delay);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OffDelayDialog.newInstance(currentOffDelay, cameraFirmVersion).showAllowingStateLoss(getFragmentManager());
            }
        });
        // The row is only made visible here. Its hidden state otherwise comes from the layout, and
        // updateThetaSetting later decides visibility with isOsc2 when no plugin is running.
        if (cameraFirmVersion.canDoOffDelay()) {
            row.setVisibility(View.VISIBLE);
        }
        row = (SettingRow) findViewById(R.id.row_shutter_vol);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetShutterVolumeDialog.newInstance(currentShutterVolume, cameraFirmVersion).showAllowingStateLoss(getFragmentManager());
            }
        });
        // Defaults to false, so a user who never chose a mode sees copy.
        deleteCameraPhoto = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
        transferModeRow = (SettingRow) findViewById(R.id.row_transfer_mode);
        transferModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferSettingDialog.newInstance(deleteCameraPhoto).showAllowingStateLoss(getFragmentManager());
            }
        });
        // Also rewrites the preference and sends an analytics event on every onCreate, even when
        // the value did not change.
        updateTransferModeStatus(deleteCameraPhoto);
        row = (SettingRow) findViewById(R.id.row_write_location);
        // This listener type receives the toggle's new checked state rather than a View.
        row.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean isChecked) {
                // Turning on goes through up to two gates. If neither the GPS nor the network
                // provider is enabled, GpsDialog asks the user to open the system location
                // settings. Otherwise the fine-location permission is checked.
                if (isChecked) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(locationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER)) {

                        GpsDialog.newInstance(ThetaSettingActivity.this).showAllowingStateLoss(getFragmentManager());

                    } else {
                        checkGpsPermission();
                    }
                } else {
                    // Turning off needs no checks: it clears both GPS preferences and stops
                    // LocationService.
                    turnOffWriteLocation();
                }
            }
        });

        SettingRow pluginRow = (SettingRow) findViewById(R.id.row_plugin);
        // The plugin row has three states: hidden when the firmware has no plugins, shown but
        // disabled with the remote-playback status when plugins cannot be changed, and clickable
        // otherwise.
        if(this.cameraFirmVersion.canUsePlugin()) {
            if(this.cameraFirmVersion.canChangePlugin()) {
                pluginRow.setVisibility(View.VISIBLE);
                pluginRow.setEnabled(true);
                pluginRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is fetched again on each click instead of reusing the
                        // onResume result, so the action matches what the camera is doing now.
                        new GetPluginStatusTask(getApplicationContext(), getFragmentManager(), new GetPluginStatusTask.CallBack() {
                            @Override
                            public void onComplete(boolean isPluginRunning, boolean isPluginWebServer, ArrayList<Plugins> plugins, ArrayList<String> pluginNames) {
                                if(isPluginRunning) {
                                    if(isPluginWebServer) {
                                        String url = ThetaController.getIpAddress();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url + PLUGIN_URL));
                                        startActivity(intent);
                                        FirebaseTracking.track(getApplicationContext(),"plugin_open_webui",null);
                                    }
                                } else {
                                    if (pluginNames != null) {
                                        PluginSettingActivity.startView(ThetaSettingActivity.this, plugins, pluginNames);
                                    } else {
                                        PluginSettingActivity.startView(ThetaSettingActivity.this, plugins);
                                    }
                                }
                            }
                            @Override
                            public void onError(ThetaCommandResult thetaCommandResult) {
                                // A failed status request closes the whole screen, not just the
                                // click.
                                finishWithErrorMessage();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            } else {
                pluginRow.setVisibility(View.VISIBLE);
                pluginRow.setEnabled(false);
                pluginRow.setStatus(REMOTE_PLAYBACK);
            }
        } else {
            pluginRow.setVisibility(View.GONE);
        }

        row = (SettingRow) findViewById(R.id.row_camera_info);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfoActivity.startView(ThetaSettingActivity.this);
            }
        });

        row = (SettingRow) findViewById(R.id.row_camera_license);
        // Only firmware that can show a license gets this row and its click handler.
        if(this.cameraFirmVersion.canShowLicense()) {
            row.setVisibility(View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThetaLicenseActivity.startView(ThetaSettingActivity.this);
                }
            });
        } else {
            row.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only refreshes the location toggle, which can change while the activity is paused, for
        // example in system settings.
        updateCurrentSettingValues();
        // With plugin support the plugin status comes first. When a plugin is running, no options
        // are fetched and the setting rows are hidden. Otherwise the options fetch runs next, and
        // the plugin row, row visibility and values are all updated together when it completes.
        if(this.cameraFirmVersion.canUsePlugin()) {
            new GetPluginStatusTask(getApplicationContext(), getFragmentManager(), new GetPluginStatusTask.CallBack() {
                @Override
                public void onComplete(boolean isPluginRunning, boolean isPluginWebServer, ArrayList<Plugins> plugins, ArrayList<String> pluginNames) {
                    if(isPluginRunning) {
                        updatePluginStatus(isPluginRunning, isPluginWebServer);
                        updateThetaSetting(isPluginRunning);
                    } else {
                        // isPluginRunning and isPluginWebServer are captured by this inner
                        // callback, so here they are always false and true-or-false respectively
                        // at the time of the status result.
                        new GetOptionsAsyncTask(getApplicationContext(), new OptionNames()
                                .sleepDelay().offDelay().shutterVolume(), new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options) {
                                updatePluginStatus(isPluginRunning, isPluginWebServer);
                                updateThetaSetting(isPluginRunning);
                                updateShutterVolume(options.getShutterVolume());
                                // getFromValue maps the camera's raw number to the enum that
                                // supplies both the display text and the dialog's checked item.
                                updateSleepDelayStatus(AppSleepDelay.getFromValue(options.getSleepDelay()));
                                updateOffDelayStatus(AppOffDelay.getFromValue(options.getOffDelay()));
                            }

                            @Override
                            public void onError(ThetaCommandResult thetaCommandResult) {
                                finishWithErrorMessage();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                @Override
                public void onError(ThetaCommandResult thetaCommandResult) {
                    finishWithErrorMessage();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Firmware without plugins skips the status request. Row visibility is left as the
            // layout and onCreate set it, and only the values are filled in.
            new GetOptionsAsyncTask(getApplicationContext(), new OptionNames()
                    .sleepDelay().offDelay().shutterVolume(), new GetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options options) {
                    updateShutterVolume(options.getShutterVolume());
                    updateSleepDelayStatus(AppSleepDelay.getFromValue(options.getSleepDelay()));
                    updateOffDelayStatus(AppOffDelay.getFromValue(options.getOffDelay()));
                }

                @Override
                public void onError(ThetaCommandResult thetaCommandResult) {
                    finishWithErrorMessage();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Each resume registers a fresh receiver, so the one from an earlier resume is destroyed
        // first to keep a single active callback.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                // Losing Wi-Fi shows the firmware-update notification from the base class before
                // closing with the connection error.
                showFirmupNotification();
                finishWithErrorMessage();
            }

            // Bluetooth events and Wi-Fi reconnects do not change this screen.
            @Override
            public void onBleConnect() {
            }

            @Override
            public void onBleDisconnect() {
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus ip) {
            }

            @Override
            public void onDisconnect() {
               finishWithErrorMessage();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result comes back from the system location settings that GpsDialog opened. If both
        // providers are still off, the toggle is forced off. Otherwise the flow continues to the
        // permission check.
        if (requestCode == REQUEST_CODE_GPS_SETTING) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(locationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER)) {
                turnOffWriteLocation();
            } else {
                checkGpsPermission();
            }
        }
    }

    @Override
    public void updateTransferModeStatus(boolean isDeleteCameraPhoto) {
        if (isDeleteCameraPhoto) {
            transferModeRow.setStatus(getString(R.string.text_move));
            FirebaseTracking.track(getApplicationContext(), "transfer_method_move", null);
        } else {
            transferModeRow.setStatus(getString(R.string.text_copy));
            FirebaseTracking.track(getApplicationContext(), "transfer_method_copy", null);
        }

        this.deleteCameraPhoto = isDeleteCameraPhoto;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", isDeleteCameraPhoto);
        editor.commit();
    }

    /**
     * When the app is not in the foreground, the launch is stored in the shared static
     * onActivityStartListener instead of starting an activity from the background. The screen
     * opens only when that listener's onStartActivity is invoked.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startThetaSettingView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startThetaSettingView(activity);
                }
            };
        }
    }

    private static void startThetaSettingView(Activity activity) {
        Intent intent = new Intent(activity, ThetaSettingActivity.class);
        // Used together, SINGLE_TOP and CLEAR_TOP remove any activities above an existing instance
        // and reuse it, so repeated launches do not stack copies of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Common failure exit for onResume tasks, the event receiver and the dialogs. It shows the
     * connection-failed toast and closes the screen.
     */
    private void finishWithErrorMessage() {
        failedToConnectToast.show();
        finish();
    }

    private void updateCurrentSettingValues() {
        updateLocationSetting();
    }

    /**
     * Public so the shutter volume dialog can report a new value. The raw camera integer is turned
     * into an AppShutterVolume that is both displayed and kept for the next dialog.
     */
    public void updateShutterVolume(int volume) {
        currentShutterVolume = AppShutterVolume.getFromValue(volume);
        SettingRow row = (SettingRow) findViewById(R.id.row_shutter_vol);
        row.setStatus(currentShutterVolume.toString(getApplicationContext()));
    }

    private void updateSleepDelayStatus(AppSleepDelay sleepDelay) {
        this.currentSleepDelay = sleepDelay;
        SettingRow row = (SettingRow) findViewById(R.id.row_sleep_delay);
        row.setStatus(this.currentSleepDelay.toString(getApplicationContext()));
    }

    private void updateOffDelayStatus(AppOffDelay offDelay) {
        this.currentOffDelay = offDelay;
        SettingRow row = (SettingRow) findViewById(R.id.row_power_off_delay);
        row.setStatus(this.currentOffDelay.toString(getApplicationContext()));
    }

    /**
     * The toggle is checked only when at least one location provider is on and the stored flag is
     * true. The flag defaults to true, so with the network provider on and nothing stored yet, the
     * row shows checked.
     */
    private void updateLocationSetting() {
        SettingRow row = (SettingRow) findViewById(R.id.row_write_location);
        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if ((locationManager.isProviderEnabled(locationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER))
                && sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) {
            row.setChecked(true);
        } else {
            row.setChecked(false);
        }
    }

    /**
     * The status is reset to 0 first, so that only the web-server case leaves the open_in_browser
     * drawable on the row. No plugin running gives the plain title and an enabled row. A running
     * web-server plugin gives the started title, the icon and an enabled row. Any other running
     * plugin gives the started title and a disabled row.
     */
    private void updatePluginStatus(boolean isPluginRunning, boolean isPluginWebServer) {
        SettingRow pluginRow = (SettingRow) findViewById(R.id.row_plugin);
        pluginRow.setStatus(0);
        if(!isPluginRunning ) {
            pluginRow.setTitle(getString(R.string.text_plugin));
            pluginRow.setEnabled(true);
        } else {
            if(isPluginWebServer) {
                pluginRow.setTitle(getString(R.string.text_plugin_started));
                pluginRow.setStatus(R.drawable.open_in_browser);
                pluginRow.setEnabled(true);
            } else {
                pluginRow.setTitle(getString(R.string.text_plugin_started));
                pluginRow.setEnabled(false);
            }
        }
    }
    
    /**
     * While a plugin runs, every camera setting row is hidden. When none runs, the rows are shown
     * again, except that off delay depends on isOsc2 and license on canShowLicense; rows failing
     * those checks keep their current visibility.
     */
    private void updateThetaSetting(boolean isPluginRunning) {
        SettingRow offDelayRow = (SettingRow) findViewById(R.id.row_power_off_delay);
        SettingRow sleepDelayRow = (SettingRow) findViewById(R.id.row_sleep_delay);
        SettingRow shutterVolRow = (SettingRow) findViewById(R.id.row_shutter_vol);
        SettingRow transferRow = (SettingRow) findViewById(R.id.row_transfer_mode);
        SettingRow licenseRow = (SettingRow) findViewById(R.id.row_camera_license);
        SettingRow locationRow = (SettingRow) findViewById(R.id.row_write_location);
        if(isPluginRunning) {
            offDelayRow.setVisibility(View.GONE);
            sleepDelayRow.setVisibility(View.GONE);
            shutterVolRow.setVisibility(View.GONE);
            transferRow.setVisibility(View.GONE);
            licenseRow.setVisibility(View.GONE);
            locationRow.setVisibility(View.GONE);
        } else {
            if(this.cameraFirmVersion.isOsc2()) { offDelayRow.setVisibility(View.VISIBLE); }
            sleepDelayRow.setVisibility(View.VISIBLE);
            shutterVolRow.setVisibility(View.VISIBLE);
            transferRow.setVisibility(View.VISIBLE);
            if(this.cameraFirmVersion.canShowLicense()) { licenseRow.setVisibility(View.VISIBLE); }
            locationRow.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only fine location counts. If it is not granted, the request is made and the answer arrives
     * in onRequestPermissionsResult with PERMISSION_REQUEST_FINE_LOCATION.
     */
    private void checkGpsPermission() {
        if (ContextCompat.checkSelfPermission(ThetaSettingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            turnOnWriteLocation();
        } else {
            ActivityCompat.requestPermissions(ThetaSettingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on this screen's request code, with non-empty result arrays and fine location
        // as the first permission. A cancelled request with empty arrays therefore leaves the
        // toggle as it is. super is still called for every request.
        if (requestCode == PERMISSION_REQUEST_FINE_LOCATION && permissions.length > 0 && grantResults.length > 0
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                turnOnWriteLocation();
            } else {
                turnOffWriteLocation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the flag as true and checks the row. It does not start LocationService itself.
     */
    private void turnOnWriteLocation() {
        SettingRow row = (SettingRow) findViewById(R.id.row_write_location);
        row.setChecked(true);
        getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit().putBoolean("SHARED_PREFERENCE_KEY_GPS", true).commit();
    }

    /**
     * Clears both the GPS flag and the always-send flag, so both come back off. It then stops
     * LocationService and runs the base class's GPS property reset.
     */
    private void turnOffWriteLocation() {
        SettingRow row = (SettingRow) findViewById(R.id.row_write_location);
        row.setChecked(false);

        SharedPreferences.Editor editor = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false);
        editor.commit();

        LocationService.stopService(getApplicationContext());
        resetGpsPropertyTask();
    }

    /**
     * Asks the user to enable location. The activity is held in a static field set by newInstance,
     * which the negative button uses to turn the toggle off.
     */
    public static class GpsDialog extends ThetaDialogFragment {
        public static ThetaSettingActivity thetaSettingActivity;

        public static GpsDialog newInstance(ThetaSettingActivity activity) {
            thetaSettingActivity = activity;
            GpsDialog dialog = new GpsDialog();
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getText(R.string.text_gps_dialog_message))
                    .setPositiveButton(getResources().getText(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // startActivityForResult is called on the host activity, so the result
                            // reaches ThetaSettingActivity.onActivityResult with
                            // REQUEST_CODE_GPS_SETTING.
                            getActivity().startActivityForResult(intent, REQUEST_CODE_GPS_SETTING);
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.btn_label_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            thetaSettingActivity.turnOffWriteLocation();
                        }
                    });

            AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Reads the capture mode on a background thread before opening MySettingActivity. Either
     * library exception is logged and yields null, which the post step treats as a lost
     * connection.
     */
    private class StartMySettingViewTask extends AsyncTask<Void, Void, Options> {

        @Override
        protected Options doInBackground(Void... params) {
            Options options = null;
            try {
                options = ThetaController.getInstance(getApplicationContext()).getOptions(new OptionNames().captureMode());
            } catch (ThetaException e) {
                Timber.e(e, "error occurred when get captureMode");
            } catch (ThetaIOException e) {
                Timber.e(e, "error occurred when get captureMode");
            }

            return options;
        }

        @Override
        protected void onPostExecute(Options options) {
            if (options == null) {
                finishWithErrorMessage();
            } else if (!"image".equals(options.getCaptureMode())) {
                canNotChangeMySetting.show();
            } else {
                MySettingActivity.startView(ThetaSettingActivity.this);
            }
        }
    }

    /**
     * Single-choice dialog for the power-off delay. Its arguments travel in a Bundle so the
     * fragment can be rebuilt through the public no-argument constructor.
     */
    public static class OffDelayDialog extends ThetaDialogFragment {
        private ThetaSettingActivity activity;
        private static final String OFF_DELAY = "OFF_DELAY";
        private static final String FIRM_VERSION = "FIRM_VERSION";

        public OffDelayDialog() {
        }

        public static OffDelayDialog newInstance(AppOffDelay offDelay, CameraFirmVersion cameraFirmVersion) {
            OffDelayDialog fragment = new OffDelayDialog();
            Bundle args = new Bundle();
            args.putSerializable(OFF_DELAY, offDelay);
            args.putSerializable(FIRM_VERSION, cameraFirmVersion);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);
            // The host must be ThetaSettingActivity, or this cast throws. The dialog later calls
            // the host's private update and finish methods.
            this.activity = (ThetaSettingActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CameraFirmVersion firm = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            AppOffDelay currentOffDelay = (AppOffDelay) getArguments().getSerializable(OFF_DELAY);
            // The labels depend on the firmware. getListIndex finds the current value's position
            // in that filtered list for the checked item.
            final List<String> offDelayList = AppOffDelay.getStringList(getActivity().getApplicationContext(), firm);

            int index = AppOffDelay.getListIndex(currentOffDelay, firm);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThetaDialog));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.title_power_off);
            builder.setSingleChoiceItems(offDelayList.toArray(new String[offDelayList.size()]), index, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // getEnableList with the same firmware must keep the same order as
                    // getStringList, so the tapped position id selects the matching AppOffDelay.
                    List<AppOffDelay> list = AppOffDelay.getEnableList(activity.getApplicationContext(), firm);
                    final AppOffDelay selectedOffDelay = list.get(id);
                    new SetOptionsAsyncTask(activity.getApplicationContext(), getFragmentManager(), new Options().setOffDelay(selectedOffDelay.getValue()), new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options options, boolean result) {
                            // The row shows the off delay echoed back in the returned options, not
                            // the value that was sent.
                            activity.updateOffDelayStatus(AppOffDelay.getFromValue(options.getOffDelay()));
                            Bundle bundle = new Bundle();
                            bundle.putInt("offDelay", options.getOffDelay());
                            FirebaseTracking.track(activity.getApplicationContext(),"change_off_delay", bundle);
                            OffDelayDialog.this.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // A busy camera only shows a toast and keeps the screen open. Any
                            // other error closes the activity. In both cases the dialog is
                            // dismissed.
                            if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                deviceBusyToast.show();
                            } else {
                                activity.finishWithErrorMessage();
                            }
                            OffDelayDialog.this.dismissAllowingStateLoss();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            return builder.create();
        }
    }

    /**
     * Single-choice dialog for the sleep delay, built the same way as OffDelayDialog but with a
     * list that does not depend on the firmware.
     */
    public static class SleepDialog extends ThetaDialogFragment {
        private ThetaSettingActivity activity;
        private static final String SLEEP = "SLEEP";
        private static final String FIRM_VERSION = "FIRM_VERSION";

        public SleepDialog() {
        }

        public static SleepDialog newInstance(AppSleepDelay sleepDelay, CameraFirmVersion cameraFirmVersion) {
            SleepDialog fragment = new SleepDialog();
            Bundle args = new Bundle();
            // Stores the raw sleep value instead of the enum, and onCreateDialog turns it back
            // into an AppSleepDelay with getFromValue.
            args.putInt(SLEEP, sleepDelay.getSleepDelay());
            args.putSerializable(FIRM_VERSION, cameraFirmVersion);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);
            this.activity = (ThetaSettingActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<String> sleepDelayList = AppSleepDelay.getStringList(getActivity().getApplicationContext());
            final AppSleepDelay sleepDelay = AppSleepDelay.getFromValue(getArguments().getInt(SLEEP));
            final CameraFirmVersion firm = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.title_sleep);
            // The checked item is the enum's ordinal and the tap is mapped back with values()[id],
            // so getStringList must list every AppSleepDelay in declaration order.
            builder.setSingleChoiceItems(sleepDelayList.toArray(new String[sleepDelayList.size()]), sleepDelay.ordinal(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // set sleepdelay, offdelay
                    final AppSleepDelay sleepDelay = AppSleepDelay.values()[id];
                    Options setOptions = new Options();
                    // On firmware that accepts both together, the enum's paired off delay is sent
                    // in the same request; otherwise only the sleep delay is sent.
                    if(firm.canSetSleepAndOffDelayOnSynchronous()) {
                        setOptions.setSleepDelay(sleepDelay.getSleepDelay()).setOffDelay(sleepDelay.getOffDelay());
                    } else {
                        setOptions.setSleepDelay(sleepDelay.getSleepDelay());
                    }

                    new SetOptionsAsyncTask(activity.getApplicationContext(), getFragmentManager(), setOptions, new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options options, boolean result) {
                            // Only the sleep row is refreshed here. A paired off delay change
                            // appears in its row after the next onResume fetch.
                            activity.updateSleepDelayStatus(AppSleepDelay.getFromValue(options.getSleepDelay()));
                            SleepDialog.this.dismissAllowingStateLoss();

                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // Same error split as the off delay dialog: a busy camera gives a
                            // toast, other failures close the screen, and the dialog is dismissed
                            // either way.
                            if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                deviceBusyToast.show();
                            } else {
                                activity.finishWithErrorMessage();
                            }
                            SleepDialog.this.dismissAllowingStateLoss();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            return builder.create();
        }
    }
}
