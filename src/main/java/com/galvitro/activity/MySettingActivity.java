/*
 * Loads the camera's saved still-image "my setting" options, shows an editing fragment chosen by
 * their exposure program, and writes the edited options back to the camera. onCreate starts
 * GetMySettingTask, which reads the stored options, sets the capture mode to image, clears auto
 * and placeholder values, and applies the result to the camera with setOptions. On success it puts
 * up the matching row fragment and keeps the options in currentOptions. The onChangeOptions
 * callback replaces that object, enables the send button and swaps the fragment. The send button
 * runs SendMySettingTask, which writes currentOptions only when the camera is in "image" capture
 * mode. Preview errors, capture-mode changes and disconnects end the activity.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnChangeCameraStatusListener;
import com.galvitro.eventlistener.OnPreviewErrorListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.mySetting.MySettingRowAutoFragment;
import com.galvitro.view.mySetting.MySettingRowIsoFragment;
import com.galvitro.view.mySetting.MySettingRowManualFragment;
import com.galvitro.view.mySetting.MySettingRowShutterFragment;

import timber.log.Timber;

/**
 * Reacts to option edits through OnChangeCameraStatusListener, and uses the preview surface,
 * toasts, event receiver and untouchable flag declared in PreviewSettingBaseActivity.
 */
public class MySettingActivity extends PreviewSettingBaseActivity
        implements OnChangeCameraStatusListener {

    /**
     * Picks which my-setting API call is used (OSC1 or capture-mode based), supplies the
     * capture-mode value, and is handed to every row fragment.
     */
    private CameraFirmVersion firmVersion;

    /**
     * Stays null until GetMySettingTask succeeds or onChangeOptions delivers options; the send
     * button passes this reference as it stands at click time.
     */
    private Options currentOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_preview_setting));

        // Must exist before GetMySettingTask starts, because doInBackground reads it right away.
        firmVersion=new CameraFirmVersion();

        // Both callbacks show their toast on the UI thread but call finish directly from the
        // thread the callback runs on.
        equiPreviewSurfaceView.setPreviewErrorListener(new OnPreviewErrorListener() {

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedToConnectToast.show();
                    }
                });
                finish();
            }

            @Override
            public void onCaptureModeChange(String captureMode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canNotChangeMySetting.show();
                    }
                });
                finish();
            }
        });
              // The thread-pool executor lets the load run next to other AsyncTasks instead of
              // waiting on the default serial executor that SendMySettingTask uses through
              // execute().
              new GetMySettingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        final TextView sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setText(R.string.text_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parameter setting
                new SendMySettingTask(currentOptions).execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old receiver is destroyed before a new one is taken, so repeated resumes do not
        // leave stale callbacks registered.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        // Only Wi-Fi loss and camera disconnect matter here; both close the activity, and Wi-Fi
        // loss also shows the firmware notification. The connect and BLE events are ignored.
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus connectStatus) {
            }

            @Override
            public void onBleConnect() {
            }

            @Override
            public void onBleDisconnect() {
            }
        });

    }

    /**
     * Maps the exposure program to one row fragment and replaces whatever is in
     * setting_rows_container, so only one set of rows is shown. Any other program falls to default
     * and leaves the container as it was.
     */
    private void changeView(Options mySettingOptions) {
        AppExposureProgram ep = AppExposureProgram.getFromValue(mySettingOptions.getExposureProgram());
        FragmentTransaction fragmentTransaction;
        switch (ep) {
            case AUTO:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.setting_rows_container, MySettingRowAutoFragment.newInstance(mySettingOptions,firmVersion));
                fragmentTransaction.commit();
                break;

            case PRIORITY_SHUTTER:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.setting_rows_container, MySettingRowShutterFragment.newInstance(mySettingOptions,firmVersion));
                fragmentTransaction.commit();
                break;

            case PRIORITY_ISO:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.setting_rows_container, MySettingRowIsoFragment.newInstance(mySettingOptions,firmVersion));
                fragmentTransaction.commit();
                break;

            case FULL_MANUAL:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.setting_rows_container, MySettingRowManualFragment.newInstance(mySettingOptions,firmVersion));
                fragmentTransaction.commit();
                break;
            default:
                break;

        }


    }

    /**
     * A released back key with the send button enabled opens CancelDialog and returns false, so
     * the back key does not reach the default handling. Otherwise, such as while the button is
     * disabled, the key is handled normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        TextView sendButton = (TextView) findViewById(R.id.btn_send);

        if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode()) {
            if (KeyEvent.ACTION_UP == keyEvent.getAction() && sendButton.isEnabled()) {
                CancelDialog dialog = new CancelDialog();
                dialog.show(getFragmentManager(), null);
                return false;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * Confirms leaving without sending: the positive button finishes the hosting activity, and the
     * negative button only dismisses the dialog.
     */
    public static class CancelDialog extends ThetaDialogFragment {
        public CancelDialog newInstance() {
            CancelDialog frag = new CancelDialog();
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            final AlertDialog.Builder dlgBuilder =
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            dlgBuilder.setMessage(R.string.label_my_setting_cancel);
            dlgBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog can outlive its activity, so finish is called only while an
                    // activity is still attached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            dlgBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return dlgBuilder.create();
        }
    }

    /**
     * Starts the screen at once if the application is in the foreground. Otherwise it stores a
     * listener in onActivityStartListener that starts the screen when that listener is run later.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startMySettingView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startMySettingView(activity);
                }
            };
        }
    }

    private static void startMySettingView(Activity activity) {
        Intent intent = new Intent(activity, MySettingActivity.class);

        // With CLEAR_TOP and SINGLE_TOP together, if this activity is already in the task, the
        // activities above it are cleared and that existing instance gets the intent instead of a
        // new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
    }

    /**
     * Called with edited options: it enables the send button, which also turns on the back-key
     * confirmation, rebuilds the rows for the options' exposure program, and makes these options
     * the ones to send.
     */
    @Override
    public void onChangeOptions(Options options) {
        TextView sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setEnabled(true);
        Options currentOptions = options;
        changeView(currentOptions);
        this.currentOptions=currentOptions;
    }

    /**
     * In color-temperature mode this returns the temperature as text; for example, a 5000
     * temperature gives "5000". Otherwise it returns the white-balance value itself.
     */
    private String getWhiteBalance(Options currentOptions) {
        String captureMode = currentOptions.getWhiteBalance();

        if (captureMode.equals(AppWhiteBalance.COLOR_TEMPERATURE.getValue())) {
            return currentOptions.getColorTemperature().toString();
        } else {
            return captureMode;
        }
    }
    /**
     * Loads the stored my setting and applies it to the camera off the UI thread, then reports one
     * ThetaCommandResult to onPostExecute.
     */
    private class GetMySettingTask extends AsyncTask<String, Void, PreviewSettingBaseActivity.ThetaCommandResult> {
        private Options currentMySetting;

        @Override
        protected PreviewSettingBaseActivity.ThetaCommandResult doInBackground(String... params) {

            // Set on the worker thread for the length of the load and cleared in onPostExecute,
            // unless the task was cancelled.
            untouchable = true;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                // OSC1 firmware reads a fixed list of option names; other firmware reads the my
                // setting stored for the image capture mode.
                if(firmVersion.isOsc1()) {
                    currentMySetting = thetaController.getMySetting(new OptionNames()

                            .exposureProgram()
                            .exposureCompensation()
                            .filter()
                            .shutterSpeed()
                            .whiteBalance()
                            .iso()
                            .colorTemperature()
                    );
                }
                else {
                    currentMySetting = thetaController.getMySetting(AppCaptureMode.IMAGE.getValue(firmVersion));
                }
                // The capture mode is forced to the firmware's image value so that setOptions
                // applies the values to still capture.
                currentMySetting.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));

                // When ISO or shutter speed comes back as the AUTO value, it is cleared to null
                // instead of being sent back as that value.
                if(AppShootingIsoSpeed.getFromValue(currentMySetting.getIso()) == AppShootingIsoSpeed.AUTO){
                    currentMySetting.setIso(null);
                }

                if(AppShutterSpeed.getFromValue(currentMySetting.getShutterSpeed()) == AppShutterSpeed.AUTO){
                    currentMySetting.setShutterSpeed(null);
                }

                // For firmware that needs it, an exposure delay of -1 and a file format with
                // height 0 count as unset and are cleared before setOptions.
                if(firmVersion.needDealMySettingParameters()) {
                    {
                        int exposureDelay = currentMySetting.getExposureDelay();
                        Timber.d("exposureDelay: %d", exposureDelay);
                        if (exposureDelay == -1) {
                            currentMySetting.setExposureDelay(null);
                        }

                        FileFormat fileFormat = currentMySetting.getFileFormat();
                        Timber.d("fileformat jpeg height: %d", fileFormat.getHeight());
                        if (fileFormat.getHeight() == 0) {
                            currentMySetting.setFileFormat(null);
                        }
                    }
                }
                // Applies the loaded values as the camera's current options before the user starts
                // editing.
                thetaController.setOptions(currentMySetting);

                return PreviewSettingBaseActivity.ThetaCommandResult.SUCCESS;

            } catch (ThetaException e) {

                // A failed load first checks the capture mode: "_liveStreaming" counts as a
                // disconnect and the connection is closed. If even this check throws, the result
                // is the same.
                try {
                    if ("_liveStreaming".equals(thetaController.getOptions(new OptionNames()
                            .captureMode()).getCaptureMode())) {

                        closeIllegalConnection();
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // 1002 / 1007: camera is busy
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() ||
                        ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    // A busy camera does not close the connection; onPostExecute still shows the
                    // busy toast and closes the screen.
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    // Any other camera status is treated as a lost connection and the connection
                    // is closed.
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }


            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(PreviewSettingBaseActivity.ThetaCommandResult result) {
            // A cancelled task touches no views and leaves untouchable set.
            if (isCancelled()) {
                return;
            }

            untouchable = false;
            switch (result) {
                case SUCCESS:
                    // The same object goes to the fragment and to currentOptions, so edits made on
                    // it are what SendMySettingTask sends.
                    changeView(currentMySetting);
                    currentOptions =currentMySetting;
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    deviceBusyToast.show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the edited options as the camera's my setting, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    protected class SendMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options sendSettings;
        SimpleProgressDialog dialog;

        public SendMySettingTask(Options sendSettings) {
            this.sendSettings = sendSettings;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute
            // whatever the result.
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... voids) {
            try {
                    ThetaController thetaController = ThetaController.getInstance(getApplicationContext());

                    // The camera must be in the exact "image" capture mode. Any other mode returns
                    // FAIL_INVALID_PARAMETER, which shows canNotChangeMySetting and closes the
                    // screen.
                    String capturemode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                    if(!capturemode.equals("image")){
                        return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                    }
                    // In full manual, exposure compensation is reset to the default before the
                    // write, and the stored options object changes with it.
                    if(sendSettings.getExposureProgram().equals(AppExposureProgram.FULL_MANUAL.getExposureProgram())) {
                        sendSettings.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
                    }

                    // OSC1 firmware writes the options alone; other firmware writes them under the
                    // image capture mode, as the load did.
                    if(firmVersion.isOsc1()){
                        thetaController.setMySetting(sendSettings);
                    }else{
                        thetaController.setMySetting(AppCaptureMode.IMAGE.getValue(firmVersion),sendSettings);
                    }


                    return ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                // 1002 / 1007: camera is busy
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    // Unlike the load task, no connection is closed here; onPostExecute only shows
                    // the connection toast.
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            // Dismissed only if the dialog is actually showing. Allowing state loss keeps the
            // dismissal from failing after the activity has saved its state.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            // 通信のコマンドの結果処理を行う
            switch (result) {
                case SUCCESS:
                    AppExposureProgram ep = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
                    switch (ep) {
                        case AUTO:
                           AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());
                           AppFilterOption.getFromValue(currentOptions.getFilter());
                            break;

                        case PRIORITY_SHUTTER:
                          AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
                          AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());
                            break;

                        case PRIORITY_ISO:
                            AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
                            AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());
                            break;

                        case FULL_MANUAL:
                            AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
                            AppShootingIsoSpeed.getFromValue(currentOptions.getIso());
                            break;
                        default:
                            break;
                            
                    }
                    // A successful write confirms with a long toast and closes the screen.
                    Toast.makeText(getApplicationContext(), R.string.label_my_setting_success, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    // The screen stays open after a busy result so the user can press send again.
                    deviceBusyToast.show();
                    break;
                case FAIL_INVALID_PARAMETER:
                    canNotChangeMySetting.show();
                    finish();
                    break;
                default:
                    // A lost connection shows the toast but, unlike the load task, does not finish
                    // the activity.
                    failedToConnectToast.show();
                    break;
            }
        }
    }

}
