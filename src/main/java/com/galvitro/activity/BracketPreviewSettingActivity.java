/*
 * Lets the user edit the camera options for one bracket-shooting entry and hands them back as the
 * activity result. With "optionsForEdit" in the intent, the options are shown at once while a
 * background task writes them to the camera. Without them, a second task writes a full-manual
 * default set and shows it only if the write succeeds. The settings fragment, chosen by firmware
 * capability, is rebuilt on each onChangeOptions call, which also replaces currentOptions. Camera
 * failures mostly close the connection and finish the screen.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnChangeCameraStatusListener;
import com.galvitro.eventlistener.OnPreviewErrorListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.bracketSetting.BracketPreviewSettingFragment;
import com.galvitro.view.bracketSetting.BracketSettingFullParamFragment;
import com.galvitro.view.dialog.SimpleProgressDialog;

import timber.log.Timber;

/**
 * Receives option edits through the onChangeOptions callback of OnChangeCameraStatusListener.
 */
public class BracketPreviewSettingActivity extends PreviewSettingBaseActivity implements OnChangeCameraStatusListener {

    /**
     * Stays null until the options are taken from the intent, the default write succeeds, or an
     * edit arrives. While it is null the add button returns RESULT_CANCELED.
     */
    private Options currentOptions;
    private CameraFirmVersion firmVersion;
    /**
     * Built in the makeToast override. Shown when the preview reports a capture-mode change and
     * when the default write finds the camera busy.
     */
    private Toast failedToCameraSettingToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_preview_setting);
        setSupportActionBar(toolbar);

        // A preview connection error shows the connect-failure toast. A capture-mode change is
        // reported as a setting failure instead. Both paths leave the screen.
        equiPreviewSurfaceView.setPreviewErrorListener(
            new OnPreviewErrorListener() {
            @Override
            public void onError() {
                failedToConnectToast.show();
                BracketPreviewSettingActivity.this.finish();
            }

            @Override
            public void onCaptureModeChange(String captureMode) {
                failedToCameraSettingToast.show();
                BracketPreviewSettingActivity.this.finish();
            }
        });

        // The firmware capabilities read here decide three things: which fragment is shown,
        // whether an aperture default is written, and whether exposure and white balance are
        // forced on return.
        firmVersion = new CameraFirmVersion(ThetaController.info);
        Options optionsForEdit = getIntent().getParcelableExtra("optionsForEdit");
        // Editing path: the view is built straight from the passed options without waiting for the
        // camera write. The defaults path builds the view only in the task's onPostExecute.
        if (optionsForEdit != null) {
            currentOptions = optionsForEdit;
            new setOptionsForBracketSettingClickTask().execute(currentOptions);
            changeView(currentOptions);
        } else {
            new getOptionsForBracketSettingTask().execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView btn_send = findViewById(R.id.btn_send);
        btn_send.setText(R.string.text_add);
        btn_send.setEnabled(true);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the launching intent, so the caller's extras travel back together with
                // the result.
                Intent intent = getIntent();
                if (currentOptions == null) {
                    setResult(RESULT_CANCELED, intent);
                } else {
                    // On full-param or V3-param firmware, the returned options always carry
                    // full-manual exposure and colour-temperature white balance, whatever the
                    // fragment set.
                    if (firmVersion.canSetFullParamBracket() || firmVersion.canSetV3ParamBracket()) {
                        currentOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                        currentOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    }
                    intent.putExtra("addedOptions", currentOptions);
                    // -1 is the default used when the caller gave no position. The position is
                    // echoed back only if it was present.
                    int clickedPosition = intent.getIntExtra("clickedPosition", -1);
                    if (clickedPosition != -1) {
                        intent.putExtra("clickedPosition", clickedPosition);
                    }
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    private void changeView(Options options) {
        // Checked because async task callbacks can arrive after finish(). Starting a fragment
        // transaction on a finishing activity would be pointless.
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction= getFragmentManager().beginTransaction();
            // Full-param firmware gets BracketSettingFullParamFragment; every other firmware gets
            // BracketPreviewSettingFragment. Either way the fragment replaces whatever is in
            // setting_rows_container.
            if (firmVersion.canSetFullParamBracket()) {
                fragmentTransaction.replace(
                        R.id.setting_rows_container, BracketSettingFullParamFragment.newInstance(options));
            } else {
                fragmentTransaction.replace(R.id.setting_rows_container, BracketPreviewSettingFragment.newInstance(options));
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * If the app is in the background, the launch is stored in the shared static
     * onActivityStartListener instead of running now. A second call before that listener fires
     * overwrites the first.
     */
    public static void startView(Activity activity) {
        if (isApplicationForeground(activity)) {
            startBracketPreviewSetting(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startBracketPreviewSetting(activity);
                }
            };
        }
    }

    private static void startBracketPreviewSetting(Activity activity){
        Intent intent = new Intent(activity, BracketPreviewSettingActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance is brought forward instead of being
        // recreated. No extras are added, so a fresh instance started this way takes the defaults
        // path.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void makeToast() {
        failedToCameraSettingToast = Toast.makeText(getApplicationContext(), getString(R.string.text_capture_mode_setting_fail_by_device_busy), Toast.LENGTH_LONG);
    }

    @Override
    public void onChangeOptions(Options nextOptions) {
        changeView(nextOptions);
        currentOptions = nextOptions;
    }


    /**
     * Writes the options being edited to the camera. On failure it finishes the screen without
     * showing a toast.
     */
    private class setOptionsForBracketSettingClickTask extends AsyncTask<Options, Void, ThetaCommandResult> {

        private SimpleProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SimpleProgressDialog();
            progressDialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ThetaCommandResult doInBackground(Options... params) {
            ThetaController mThetaController = null;
            ThetaCommandResult resultCode = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;

            try {
                // params[0] is the same object as currentOptions. Any change made to it here is
                // visible to the returned result.
                Options thetaParams = params[0];
                mThetaController = ThetaController.getInstance(getApplicationContext());
                // When the camera is UNCONNECTED nothing is written, yet the task still reports
                // SUCCESS.
                if (ThetaController.getConnectionStatus() != ConnectOscApiStatus.UNCONNECTED) {
                    thetaParams.cleanToGetOnlyParameters();
                    mThetaController.setOptions(thetaParams);
                }

                resultCode = ThetaCommandResult.SUCCESS;

            } catch (final ThetaException e) {
                try {
                    if (mThetaController != null) {
                        Options nowOptions = mThetaController.getOptions(new OptionNames().captureMode());
                        String captureMode = nowOptions.getCaptureMode();
                        if ("_liveStreaming".equals(captureMode)) {
                            closeIllegalConnection();
                            finish();
                            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        }
                    } else {
                        closeIllegalConnection();
                        finish();
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException ex) {
                    closeIllegalConnection();
                    finish();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException ex) {
                    closeIllegalConnection();
                    finish();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                // These error statuses are treated as the camera being busy
                if ((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus())
                        || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
                    Timber.d("deviceBusyFinish");
                    // finish() is called here in the background as well as in onPostExecute.
                    // Callers therefore see the screen close even on the busy path.
                    finish();
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                }
                closeIllegalConnection();
                finish();
                resultCode = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                finish();
                resultCode = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }

            // Only the disconnect result finishes again here. Busy and success need no further
            // action at this point.
            switch (result) {
                case FAIL_CAMERA_DISCONNECTED:
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                case SUCCESS:
                default:
                    break;
            }
        }
    }

    /**
     * Builds a default bracket option set, writes it to the camera, and shows it only when the
     * write succeeds.
     */
    private class getOptionsForBracketSettingTask extends AsyncTask<String, Void, ThetaCommandResult> {
        private SimpleProgressDialog progressDialog;
        private Options options;

        getOptionsForBracketSettingTask() {
            super();
            // Created in the constructor so the same instance is written in the background and
            // then displayed in onPostExecute.
            options = new Options();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SimpleProgressDialog();
            progressDialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ThetaCommandResult doInBackground(String... params) {
            ThetaController mThetaController = null;

            try {
                mThetaController = ThetaController.getInstance(getApplicationContext());
                options.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                options.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                options.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                options.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
                options.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                // Aperture is explicitly nulled on firmware without aperture support, so no
                // aperture value is sent with the defaults.
                if (firmVersion.canUseAperture()) {
                    options.setApertureValue(AppApertureValue.DEFAULT.getValue());
                } else {
                    options.setApertureValue(null);
                }
                mThetaController.setOptions(options);

            } catch (ThetaException e) {
                // Same classification as the edit task, with two differences: nothing is finished
                // here, and a null controller falls through to the status check instead of
                // closing. The toast and finish() are left to onPostExecute, which runs on the UI
                // thread.
                try {
                    if (mThetaController != null) {
                        Options nowOptions = mThetaController.getOptions(new OptionNames().captureMode());
                        String captureMode = nowOptions.getCaptureMode();
                        if ("_liveStreaming".equals(captureMode)) {
                            closeIllegalConnection();
                            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        }
                    }
                } catch (ThetaException ex) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException ex) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                // These error statuses are treated as the camera being busy
                if ((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus())
                        || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                }
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return ThetaCommandResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }

            // SUCCESS is the only result that makes currentOptions non-null on this path. Both
            // failure results show their own toast before finishing.
            switch (result) {
                case SUCCESS:
                    changeView(options);
                    currentOptions = options;
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    failedToCameraSettingToast.show();
                    Timber.d("deviceBusyFinish");
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
