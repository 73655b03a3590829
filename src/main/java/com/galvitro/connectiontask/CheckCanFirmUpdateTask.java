/*
 * Decides whether a firmware update can go ahead on the connected camera and reports the outcome
 * through one CallBackTask method per CheckResult. The checks in doInBackground run in a fixed
 * order: Wi-Fi connection, Bluetooth-only connection, model support, matching model, a known
 * source version, update type, battery level, and finally storage space. The first failing check
 * decides the result. firmVersion is filled in the background and read again in onPostExecute for
 * the model and firmware-type callbacks.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.view.dialog.SimpleProgressDialog;

/**
 * Asynchronous check of firmware update
 */
public class CheckCanFirmUpdateTask extends AsyncTask<Void, Void, CheckCanFirmUpdateTask.CheckResult> {

    /**
     * 3 × 1024³ = 3,221,225,472, compared directly with the remaining space the camera reports.
     */
    private static final long CAPACITY_AVAILABLE_FOR_FIRMWARE = 3L * 1024 * 1024 * 1024; // 3GB

    private CallBackTask callbacktask;

    public enum CheckResult {
        LATEST, UPLOAD, DIFFERENT_FIRM, CANNOT, DISCONNECT, DIFFERENT_MODEL, UNSUPPORTED_MODEL, BATTERY_LOW, INSUFFICIENT_CAPACITY, CONNECT_BLUETOOTH_ONLY
    }

    private Context applicationContext;
    /**
     * Describes the available update paths for one model; it is consulted for the model name, the
     * source version and the update type.
     */
    private FirmwareUpdateInfo firmwareUpdateInfo;
    /**
     * Null if doInBackground returns before getInfo, as on the DISCONNECT paths; those paths'
     * callbacks do not read it.
     */
    private CameraFirmVersion firmVersion;
    private ThetaController theta = null;

    /**
     * The firmware the user picked; only its update type is read, and it is checked only when the
     * camera needs a FULL update.
     */
    private Firmware updateFirmInfo;

    private SimpleProgressDialog progress;

    /**
     * Constructor
     */
    public CheckCanFirmUpdateTask(
            Context applicationContext
            , FragmentManager fragmentManager
            , FirmwareUpdateInfo firmwareUpdateInfo
            , Firmware updateFirmInfo
            , CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.firmwareUpdateInfo = firmwareUpdateInfo;
        this.updateFirmInfo = updateFirmInfo;

        this.callbacktask = callbacktask;

        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Execute processing
     */
    @Override
    protected CheckResult doInBackground(Void... params) {
        try {

            // Wi-Fi is checked before the Bluetooth-only test, so with no Wi-Fi the result is
            // always DISCONNECT.
            if (!ThetaController.isConnectedWiFi()) {
                return CheckResult.DISCONNECT;
            }

            if (ThetaController.isConnectedOnlyBle()) {
                return CheckResult.CONNECT_BLUETOOTH_ONLY;
            }

            theta = ThetaController.getInstance(applicationContext);
            firmVersion = new CameraFirmVersion(theta.getInfo(true));

            if (firmVersion.canDoFirmwareUpdate()) {

                // State and remaining space are fetched here, before the model comparison, so
                // these camera calls run even when the result ends up DIFFERENT_MODEL.
                State state = theta.getState().getState();
                long remainingSpace = theta.getOptions(new OptionNames().remainingSpace()).getRemainingSpace();

                if (!firmwareUpdateInfo.getModelName().equals(firmVersion.getModelName())) {
                    return CheckResult.DIFFERENT_MODEL;
                }

                // A firmware version that firmwareUpdateInfo has no entry for ends the check with
                // CANNOT.
                Firmware updateFromFirmWare = firmwareUpdateInfo.getFromVersion(this.firmVersion.getFirmwareVersion());
                if (updateFromFirmWare == null) {
                    return CheckResult.CANNOT;
                }

                FirmwareUpdateInfo.FirmUpType updateType = firmwareUpdateInfo.checkUpdateType(updateFromFirmWare, this.firmVersion);
                FirmwareUpdateInfo.FirmUpType firmType = updateFirmInfo.getUpdateType();

                // Only DIFF and FULL continue to the battery and space checks. Any other update
                // type ends the check here.
                switch (updateType) {
                    case CANNOT:
                        return CheckResult.CANNOT;

                    case LATEST:
                        return CheckResult.LATEST;

                    case DIFF:
                        break;

                    // The camera needs a full update, so picking a DIFF package gives
                    // DIFFERENT_FIRM. Any other picked type continues.
                    case FULL:
                        if (firmType.equals(FirmwareUpdateInfo.FirmUpType.DIFF)) {
                            return CheckResult.DIFFERENT_FIRM;
                        }
                        break;

                    default:
                        return CheckResult.CANNOT;
                }


                // The battery level must be at least 0.34. A level of 0.33 gives BATTERY_LOW even
                // with enough space.
                if (state.getBatteryLevel() >= 0.34f) {
                    CheckResult result = capacityCheck(updateFromFirmWare, remainingSpace);
                    return result;
                }

                return CheckResult.BATTERY_LOW;
            }

            return CheckResult.UNSUPPORTED_MODEL;


        } catch (ThetaException e) {
            return CheckResult.DISCONNECT;
        } catch (ThetaIOException e) {
            return CheckResult.DISCONNECT;
        }
    }

    /**
     * Callback processing after execution
     */
    @Override
    protected void onPostExecute(CheckResult result) {
        // The dialog is dismissed before dispatch. Every CheckResult value has a case, so the
        // default branch does nothing.
        progress.dismissAllowingStateLoss();
        switch (result) {
            case DISCONNECT:
                callbacktask.onDisconnectedTheta();
                break;
            case LATEST:
                callbacktask.onLatest();
                break;
            case CANNOT:
                callbacktask.onCannot();
                break;
            case DIFFERENT_FIRM:
                callbacktask.onDifferentFirmType(firmVersion);
                break;
            case DIFFERENT_MODEL:
                callbacktask.onDifferentModel(firmVersion.getModelName());
                break;
            case UNSUPPORTED_MODEL:
                callbacktask.onUnsupportedModel();
                break;
            case BATTERY_LOW:
                callbacktask.onBatteryLow();
                break;
            case INSUFFICIENT_CAPACITY:
                callbacktask.onInsufficientCapacity();
                break;
            case UPLOAD:
                callbacktask.onUpload();
                break;
            case CONNECT_BLUETOOTH_ONLY:
                callbacktask.onConnectBluetoothOnly();
                break;
            default:
                break;
        }
    }

    /**
     * Space matters only when FirmUpManager says this firmware needs a capacity check. For
     * example, 2,000,000,000 remaining gives INSUFFICIENT_CAPACITY, while 3,221,225,472 or more
     * gives UPLOAD. Without a required check the result is always UPLOAD.
     */
    private CheckResult capacityCheck(Firmware updateFirmware, long remainingSpace) {
        if (FirmUpManager.capacityCheckRequired(updateFirmware)) {
            if (remainingSpace >= CAPACITY_AVAILABLE_FOR_FIRMWARE) {
                return CheckResult.UPLOAD;
            }
            return CheckResult.INSUFFICIENT_CAPACITY;
        }
        return CheckResult.UPLOAD;
    }

    /**
     * Exactly one method is called per task run, chosen by the CheckResult from doInBackground.
     */
    public interface CallBackTask {
        void onDisconnectedTheta();

        void onCannot();

        void onLatest();

        void onDifferentFirmType(CameraFirmVersion firmVersion);

        /**
         * Receives the camera's model name, although the parameter is named firmVersion.
         */
        void onDifferentModel(String firmVersion);

        void onUnsupportedModel();

        void onBatteryLow();

        void onInsufficientCapacity();

        void onUpload();

        void onConnectBluetoothOnly();
    }
}
