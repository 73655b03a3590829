/*
 * Pushes a set of saved-setting options to the camera on a background thread while a progress
 * dialog is shown, then reports the outcome through CallBack. onPreExecute shows the dialog on the
 * UI thread, doInBackground checks the firmware-dependent precondition, adjusts the options and
 * sends them, and onPostExecute dismisses the dialog and maps SUCCESS to onComplete and every
 * other ThetaCommandResult to onError. The firmware version picks the setMySetting overload: OSC1
 * firmware takes the options alone, other firmware also receives a capture-mode string derived
 * from settingMode.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class SendMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * Optional; onPostExecute skips notification entirely when it is null.
     */
    private CallBack callback;
    private Context applicationContext;
    private FragmentManager fragmentManager;
    /**
     * The caller's own options object; doInBackground may overwrite its exposure compensation in
     * place before sending, so the caller's instance reflects that change.
     */
    private Options sendSettings;
    private AppMySettingMode settingMode;
    private CameraFirmVersion firmVersion;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    SimpleProgressDialog dialog;

    public SendMySettingTask(Context applicationContext, FragmentManager fragmentManager,
                             Options sendSettings, AppMySettingMode settingMode,
                             CameraFirmVersion firmVersion, CallBack callback) {
        this.applicationContext = applicationContext;
        this.fragmentManager = fragmentManager;
        this.sendSettings = sendSettings;
        this.settingMode = settingMode;
        this.firmVersion = firmVersion;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        dialog = new SimpleProgressDialog();
        dialog.show(fragmentManager, "SimpleProgressDialog");
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);
            // On OSC1 firmware the current capture mode is read first, and any mode other than
            // "image" ends the task with FAIL_INVALID_PARAMETER before anything is sent.
            if (firmVersion.isOsc1()) {
                Options nowSettings = theta.getOptions(new OptionNames().captureMode());
                if (!nowSettings.getCaptureMode().equals("image")) {
                    return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                }
            }
            // With full manual exposure, the exposure compensation is replaced by the default
            // value before sending; the null check leaves options without an exposure program
            // untouched.
            if (sendSettings.getExposureProgram() != null) {
                if (sendSettings.getExposureProgram().equals(AppExposureProgram.FULL_MANUAL.getExposureProgram())) {
                    sendSettings.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
                }
            }
            if (firmVersion.isOsc1()) {
                theta.setMySetting(sendSettings);
            } else {
                // Non-OSC1 firmware gets the target mode passed explicitly, taken from
                // AppCaptureMode for image or video and resolved for this firmware version.
                String mode = settingMode.isImage() ? AppCaptureMode.IMAGE.getValue(firmVersion) :
                        AppCaptureMode.VIDEO.getValue(firmVersion);
                theta.setMySetting(mode, sendSettings);
            }
        } catch (ThetaException e) {
            // Disabled-command and service-unavailable statuses are reported as a busy camera; any
            // other camera status, like an I/O failure, is treated as a lost connection.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // The inner Dialog can be null if the fragment was never attached or is already torn down,
        // so dismissal is skipped then; dismissAllowingStateLoss avoids failing after the activity
        // has saved its state.
        if (dialog != null) {
            if (dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
        if (callback != null) {
            if (ThetaCommandResult.SUCCESS.equals(result)) {
                callback.onComplete();
            } else {
                callback.onError(result);
            }
        }
    }

    /**
     * Called on the UI thread: onComplete for SUCCESS, onError with the failure code otherwise.
     */
    public interface CallBack {
        public void onComplete();

        public void onError(ThetaCommandResult result);
    }
}
