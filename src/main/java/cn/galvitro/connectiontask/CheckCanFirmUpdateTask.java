/*
 * Decides whether a firmware package may be sent to the connected camera, running the camera
 * queries off the main thread behind a progress dialog that the constructor shows. doInBackground
 * checks the transport, reads camera info, state and free space, and then compares the model,
 * current version, required update type, battery and storage. It returns the first failing
 * condition as a CheckResult. onPostExecute dismisses the dialog and maps that result to exactly
 * one CallBackTask method. firmVersion is shared between the two so the different-firm and
 * different-model callbacks can report the camera's details.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.api.util.FirmUpManager;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

public class CheckCanFirmUpdateTask extends AsyncTask<Void, Void, CheckCanFirmUpdateTask.CheckResult> {
    /**
     * Three gibibytes: the int product 1024*1024*1024 is 1073741824, which fits, and the final
     * factor 3L widens the result to a long of 3221225472 bytes.
     */
    private static final long CAPACITY_AVAILABLE_FOR_FIRMWARE = 1024 * 1024 * 1024 * 3L;

    /**
     * Each value is delivered through its own CallBackTask method in onPostExecute.
     */
    public enum CheckResult {
        LATEST,
        UPLOAD,
        DIFFERENT_FIRM,
        CANNOT,
        DISCONNECT,
        DIFFERENT_MODEL,
        UNSUPPORTED_MODEL,
        BATTERY_LOW,
        INSUFFICIENT_CAPACITY,
        CONNECT_BLUETOOTH_ONLY
    }

    public interface CallBackTask {
        void onLatest();

        void onUpload();

        void onDifferentFirmType(CameraFirmVersion firmVersion);

        void onCannot();

        void onDisconnectedTheta();

        void onDifferentModel(String modelName);

        void onUnsupportedModel();

        void onBatteryLow();

        void onInsufficientCapacity();

        void onConnectBluetoothOnly();
    }

    private ThetaController theta = null;
    private Context applicationContext;
    /**
     * Update catalogue for one model, searched by the camera's current firmware version to find
     * the entry that applies.
     */
    private FirmwareUpdateInfo firmwareUpdateInfo;
    /**
     * The package the caller intends to send; its update type must match the type the camera
     * needs.
     */
    private Firmware updateFirmInfo;
    private CallBackTask callbacktask;
    private SimpleProgressDialog progress;
    private CameraFirmVersion firmVersion;

    public CheckCanFirmUpdateTask(Context applicationContext, FragmentManager fragmentManager,
                                  FirmwareUpdateInfo firmwareUpdateInfo, Firmware updateFirmInfo,
                                  CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.firmwareUpdateInfo = firmwareUpdateInfo;
        this.updateFirmInfo = updateFirmInfo;
        this.callbacktask = callbacktask;
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected CheckResult doInBackground(Void... params) {
        try {
            // The transfer needs Wi-Fi: no Wi-Fi gives DISCONNECT, and a Bluetooth-only link gets
            // its own result before any request is made.
            if (!ThetaController.isConnectedWiFi()) {
                return CheckResult.DISCONNECT;
            } else if (ThetaController.isConnectedOnlyBle()) {
                return CheckResult.CONNECT_BLUETOOTH_ONLY;
            }

            theta = ThetaController.getInstance(applicationContext);
            InfoResponseBody info = theta.getInfo(true);

            firmVersion = new CameraFirmVersion(info);

            // Models that cannot update stop here without reading state or free space.
            if (firmVersion.canDoFirmwareUpdate()) {
                // State and free space are read up front, before the model and version checks that
                // may end the task without using them.
                State state = theta.getState().getState();
                Options options = theta.getOptions(new OptionNames().remainingSpace());
                long remainingSpace = options.getRemainingSpace();

                if (!firmwareUpdateInfo.getModelName()
                                       .equals(firmVersion.getModelName())) {
                    return CheckResult.DIFFERENT_MODEL;
                }
                Firmware firmware = firmwareUpdateInfo.getFromVersion(
                        firmVersion.getFirmwareVersion());
                // No update entry for the camera's current firmware version
                if (firmware == null) {
                    return CheckResult.CANNOT;
                }

                FirmwareUpdateInfo.FirmUpType needFirmUpType = firmwareUpdateInfo.checkUpdateType(firmware);
                FirmwareUpdateInfo.FirmUpType targetFirmUpType = updateFirmInfo.getUpdateType();
                // Worked cases: if FULL is needed and the package is DIFF, the result is
                // DIFFERENT_FIRM. If FULL is needed and the package is FULL, there is no break, so
                // control falls into the DIFF branch and both share the battery and capacity
                // checks.
                switch (needFirmUpType) {
                    case FULL:
                        if (targetFirmUpType.equals(FirmwareUpdateInfo.FirmUpType.DIFF)) {
                            return CheckResult.DIFFERENT_FIRM;
                        }

                    case DIFF:
                        // Battery level is compared as a fraction: 0.70 passes on to the capacity
                        // check, while 0.60 gives BATTERY_LOW.
                        if (state.getBatteryLevel() >= 0.67f) {
                            return capacityCheck(firmware, remainingSpace);
                        } else {
                            return CheckResult.BATTERY_LOW;
                        }
                    case LATEST:
                        return CheckResult.LATEST;
                    case CANNOT:
                    default:
                        return CheckResult.CANNOT;
                }
            } else {
                return CheckResult.UNSUPPORTED_MODEL;
            }
        } catch (ThetaException e) {
            return CheckResult.DISCONNECT;
        } catch (ThetaIOException e) {
            return CheckResult.DISCONNECT;
        }
    }

    @Override
    protected void onPostExecute(CheckResult result) {
        progress.dismissAllowingStateLoss();
        switch (result) {
            case CANNOT:
                callbacktask.onCannot();
                break;
            case LATEST:
                callbacktask.onLatest();
                break;
            case UPLOAD:
                callbacktask.onUpload();
                break;
            case DIFFERENT_FIRM:
                callbacktask.onDifferentFirmType(firmVersion);
                break;
            case DISCONNECT:
                callbacktask.onDisconnectedTheta();
                break;
            case BATTERY_LOW:
                callbacktask.onBatteryLow();
                break;
            case DIFFERENT_MODEL:
                callbacktask.onDifferentModel(firmVersion.getModelName());
                break;
            case UNSUPPORTED_MODEL:
                callbacktask.onUnsupportedModel();
                break;
            case INSUFFICIENT_CAPACITY:
                callbacktask.onInsufficientCapacity();
                break;
            case CONNECT_BLUETOOTH_ONLY:
                callbacktask.onConnectBluetoothOnly();
                break;
        }
    }

    /**
     * Free space matters only when FirmUpManager says this firmware needs the check. For example,
     * 2147483648 bytes free is below 3221225472 and gives INSUFFICIENT_CAPACITY, while any amount
     * at or above it gives UPLOAD.
     */
    private CheckResult capacityCheck(Firmware firmware, long remainingSpace) {
        if (FirmUpManager.capacityCheckRequired(firmware)) {
            if (remainingSpace >= CAPACITY_AVAILABLE_FOR_FIRMWARE) {
                return CheckResult.UPLOAD;
            } else {
                return CheckResult.INSUFFICIENT_CAPACITY;
            }
        } else {
            return CheckResult.UPLOAD;
        }
    }
}
