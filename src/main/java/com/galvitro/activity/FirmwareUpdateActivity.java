/*
 * Runs the firmware update screen: it gathers the camera's firmware version (when on camera Wi-Fi)
 * and the published firmware list (when online), then decides which single step fragment to show
 * in R.id.view_container. checkUpdate is the decision point: it compares the camera firmware, the
 * newest published firmware and the first file already downloaded, and picks the latest,
 * start-download or start-upload view. Fragments report back through the
 * FirmBaseFragment.OnFragmentInteractionListener callbacks, which move the flow between views,
 * update the state field and log analytics events. The state field decides what the Back key does.
 * The static progress dialog is shared with the nested dialogs: FirmUpCancelDialog opens it, and
 * the cancel handlers, ErrorDialog and onThetaConnectError close it.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.connectiontask.GetAllFirmwareJsonAsyncTask;
import com.galvitro.connectiontask.GetCameraInfoAsyncTask;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.GetFirmwareJsonAsyncTask;
import com.galvitro.connectiontask.StartSessionTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.NetworkStateReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.firmware.CameraFirmFragment;
import com.galvitro.view.firmware.DownloadingFragment;
import com.galvitro.view.firmware.FirmBaseFragment;
import com.galvitro.view.firmware.FirmwareInfoListener;
import com.galvitro.view.firmware.LatestFragment;
import com.galvitro.view.firmware.LatestInfoFragment;
import com.galvitro.view.firmware.NoInfoFragment;
import com.galvitro.view.firmware.StartDownloadFragment;
import com.galvitro.view.firmware.StartUploadFragment;
import com.galvitro.view.firmware.UploadCompleteFragment;
import cn.galvitro.view.firmware.UploadingFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Activity class for firmware update screen.
 */
public class FirmwareUpdateActivity extends SettingTabBaseActivity
        implements FirmBaseFragment.OnFragmentInteractionListener {


    /**
     * Static so the nested dialog classes can reach it: FirmUpCancelDialog creates and shows it,
     * and the cancel handlers, onThetaConnectError and ErrorDialog dismiss it when it is still
     * showing. It may be null or already dismissed, so every use checks both.
     */
    private static SimpleProgressDialog progress;

    /**
     * Version read from the connected camera; it stays null until onCreate's Wi-Fi branch or a
     * camera info lookup sets it, and onClickGetFirmInfoListButton branches on that null.
     */
    private CameraFirmVersion cameraFirmVersion;
    /**
     * Kept so firmUpCancelDialogDismiss can close an open cancel prompt once a transfer ends or
     * fails, because the prompt no longer applies then.
     */
    private FirmUpCancelDialog firmUpCancelDialog;
    /**
     * Last firmware list fetched. onClickCheckCameraFirmButton reuses it so a later camera check
     * can run checkUpdate without fetching the list again.
     */
    private ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList;

    /**
     * Phases of the update flow that are held in the state field and read by dispatchKeyEvent.
     */
    public enum FirmUpState {
        NO_DATA,
        ONLY_CAM_FW,
        ONLY_FW_INFO,
        CAN_DOWNLOAD,
        CAN_UPLOAD,
        DOWNLOADING,
        UPLOADING,
        LATEST,
        BEFORE_DL,
        AFTER_DL,
        BEFORE_UL,
        AFTER_UL,
    }

    /**
     * Begins as BEFORE_DL, which makes Back show the finish confirmation until a transfer or the
     * latest view changes it.
     */
    private FirmUpState state = FirmUpState.BEFORE_DL;

    /**
     * Chooses the data source by connection: on camera Wi-Fi it reads the camera version and
     * fetches the list for it, otherwise it fetches the full list for display. Both tasks run on
     * the thread pool so they don't wait on other AsyncTasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware_update);
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Camera Wi-Fi branch: the camera version is known here, so a fetched list can go straight
        // to checkUpdate.
        if (ThetaController.isConnectedWiFi()) {
            cameraFirmVersion = new CameraFirmVersion();
            // For a camera that can't be updated no task starts, and the screen stays on the
            // no-info view committed at the end of onCreate.
            if (cameraFirmVersion.canDoFirmwareUpdate()) {
                new GetFirmwareJsonAsyncTask(getApplicationContext(), getFragmentManager(),
                        cameraFirmVersion, new FirmwareInfoListener() {
                    @Override
                    public void onError() {
                        // When the list can't be fetched or the fetch is cancelled, only the
                        // camera's own firmware view is shown, and checkUpdate is skipped.
                        changeCameraFirmView(cameraFirmVersion);
                    }

                    @Override
                    public void onComplete(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfos) {
                        firmwareUpdateInfoList = firmwareUpdateInfos;
                        checkUpdate(firmwareUpdateInfoList, cameraFirmVersion);
                    }

                    @Override
                    public void onCancel() {
                        changeCameraFirmView(cameraFirmVersion);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Off camera Wi-Fi there is no camera version, so a fetched list is shown as a plain
            // list of latest firmware, and a failure falls back to the no-info view.
            new GetAllFirmwareJsonAsyncTask(getApplicationContext(),
                    getFragmentManager(), true, new FirmwareInfoListener() {
                @Override
                public void onError() {
                    changeNoInfoView();
                }

                @Override
                public void onComplete(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfos) {
                    firmwareUpdateInfoList = firmwareUpdateInfos;
                    changeLatestFirmView(firmwareUpdateInfoList);
                }

                @Override
                public void onCancel() {
                    changeNoInfoView();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Commits the no-info view at once so the container is never empty; a listener callback
        // from the task started above replaces it when the lookup ends.
        changeNoInfoView();
    }

    /**
     * Picks the next view for one camera. It takes the first list entry whose model name equals
     * the camera's, then goes to the latest view, to start-download or to start-upload, depending
     * on whether the camera and the first downloaded file are already the newest firmware.
     */
    private void checkUpdate(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList,
                             CameraFirmVersion cameraFirmVersion) {
        Firmware cameraFirm = null;
        FirmwareUpdateInfo firmwareUpdateInfo = null;
        // Only the first entry with a matching model is used, because the loop breaks at once;
        // later entries with the same model are ignored.
        for (FirmwareUpdateInfo info : firmwareUpdateInfoList) {
            if (info.getModelName().equals(cameraFirmVersion.getModelName())) {
                firmwareUpdateInfo = info;
                cameraFirm = info.getFromCameraFirmVersion(cameraFirmVersion);
                break;
            }
        }

        // Reached when no entry matches the model or the matching entry can't map the camera's
        // version. When cameraFirm is non-null, firmwareUpdateInfo is non-null too, so the calls
        // below can't meet a null entry.
        if (cameraFirm == null) {
            showDifferentFirmwareDialog();
            return;
        }

        // Camera already runs the newest firmware, so nothing needs to be downloaded;
        // changeLatestView also deletes any stored firmware files.
        if (firmwareUpdateInfo.isLatestVersion(cameraFirm)) {
            changeLatestView(firmwareUpdateInfo);
        } else {
            // Only the first stored file is examined. A file the entry can't recognise
            // (getFromFileName returns null) is treated like having no file, and the download
            // starts over.
            List<File> downloadedFiles = FirmUpManager.getFirmFiles(getApplicationContext());
            if (downloadedFiles.isEmpty()) {
                changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
            } else {
                Firmware downloadFirm = firmwareUpdateInfo.getFromFileName(downloadedFiles.get(0).getName());
                if (downloadFirm == null) {
                    changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
                } else {
                    // A stored file that is older than the newest published firmware is not
                    // offered for upload; the user starts a fresh download, and
                    // changeDownloadingView deletes the old files first.
                    if (firmwareUpdateInfo.isLatestVersion(downloadFirm)) {
                        // Example: the camera is behind and the stored file is the newest
                        // firmware, and checkFirmUpType returns DIFF, so the start-upload view
                        // opens with isDownloaded false and canUpload true. If it returns LATEST,
                        // the latest view opens instead.
                        switch (cameraFirm.checkFirmUpType(downloadFirm, cameraFirmVersion)) {
                            // FULL and DIFF lead to the same view and flags; the type does not
                            // change what this activity passes on.
                            case FULL:
                                changeStartUploadView(firmwareUpdateInfo,cameraFirmVersion,
                                        downloadFirm,false,true);
                                break;
                            case DIFF:
                                changeStartUploadView(firmwareUpdateInfo,cameraFirmVersion,
                                        downloadFirm,false,true);
                                break;
                            case LATEST:
                                changeLatestView(firmwareUpdateInfo);
                                break;
                            // Any other update type sends the user back to downloading.
                            default:
                                changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
                                break;
                        }
                    } else {
                        changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
                    }

                }
            }
        }
    }

    /**
     * Reads the camera version, then either runs checkUpdate with the cached list or shows the
     * camera firmware view. It needs fine location permission and at least one location provider
     * (GPS or network) turned on; otherwise it shows ShowPermissionDialog and goes no further.
     */
    @Override
    public void onClickCheckCameraFirmButton() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
           boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Permission alone is not enough: if both the GPS and network providers are off, the
            // same ShowPermissionDialog appears as when permission is missing.
            if(!gpsEnabled && !networkEnabled) {
                ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
            } else {
                new GetCameraInfoAsyncTask(getApplicationContext(), getFragmentManager(),
                        new GetCameraInfoAsyncTask.CallBackTask() {

                    @Override
                    public void onComplete(CameraFirmVersion returnCameraFirmVersion) {
                        // The new version replaces the stored one even when the model turns out to
                        // be unsupported, so later calls that pass cameraFirmVersion see this
                        // camera.
                        cameraFirmVersion = returnCameraFirmVersion;
                        if (cameraFirmVersion.canDoFirmwareUpdate()) {
                            // The list is null until a fetch succeeds; in that case only the
                            // camera's firmware is shown, and the list must be fetched separately.
                            if (firmwareUpdateInfoList != null) {
                                checkUpdate(firmwareUpdateInfoList, returnCameraFirmVersion);
                            } else {
                                changeCameraFirmView(returnCameraFirmVersion);
                            }
                        } else {
                            // Models that canDoFirmwareUpdate rejects get an error dialog and no
                            // view change.
                            showUnsupportedModelDialog();
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure, offers to switch Wi-Fi to the camera. After a successful
                        // switch it confirms the connection, then reruns this whole method,
                        // permission and provider checks included. A switch that fails, or a
                        // status that is not connected, ends with failedToConnectToast.
                        switchNetworkToCamera(R.string.text_warning_connect_theta_title,
                                R.string.text_failed_to_get_camera_version_message,
                                new NetworkSwitcher.SimpleListener() {
                                    @Override
                                    public void onSuccess() {
                                        new GetConnectStatusAsyncTask(getApplicationContext(),
                                                new GetConnectStatusAsyncTask.CallBack() {
                                                    @Override
                                                    public void onComplete(
                                                            ThetaConnectStatus thetaConnectStatus) {
                                                        // Rerunning the method starts a new camera info
                                                        // lookup; if that also fails, the user gets the
                                                        // network switch prompt again.
                                                        if (thetaConnectStatus.isConnectedWiFi()) {
                                                            onClickCheckCameraFirmButton();
                                                        } else {
                                                            failedToConnectToast.show();
                                                        }

                                                    }
                                                }).executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    @Override
                                    public void onFailure() {
                                        failedToConnectToast.show();
                                    }
                                });
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        }
    }

    /**
     * Fetches the firmware list for the stored camera version, which may still be null here.
     * Errors offer a switch to an internet network, and a successful switch reruns this method.
     */
    @Override
    public void onClickGetFirmInfoListButton() {
        new GetFirmwareJsonAsyncTask(getApplicationContext(), getFragmentManager(),
                cameraFirmVersion, new FirmwareInfoListener() {
            @Override
            public void onError() {
                // The error path asks the user to move to an internet network; a switch that fails
                // only shows the internet-unavailable toast, and the current view stays.
                WifiController.switchNetworkToInternet(getApplicationContext(),
                        getFragmentManager(), R.string.text_connect_internet_title,
                        R.string.text_failed_to_get_json_message,
                        new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        // Reruns the fetch from the start; every new error brings back the same
                        // switch prompt.
                        onClickGetFirmInfoListButton();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(getApplicationContext(), R.string.text_internet_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onComplete(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfos) {
                firmwareUpdateInfoList = firmwareUpdateInfos;
                // Runs checkUpdate only when a camera version is known; otherwise it shows the
                // list without comparing it to a camera.
                if (cameraFirmVersion != null) {
                    checkUpdate(firmwareUpdateInfoList, cameraFirmVersion);
                } else {
                    changeLatestFirmView(firmwareUpdateInfos);
                }
            }

            // A cancelled fetch shows the same toast as a failed network switch and leaves the
            // view as it is.
            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), R.string.text_internet_unavailable,
                        Toast.LENGTH_LONG).show();
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts downloading only when an internet connection is present, switching networks first if
     * needed. state turns DOWNLOADING right before the view changes, so the Back key is blocked
     * while the download runs.
     */
    @Override
    public void onClickFirmDownloadButton(final FirmwareUpdateInfo firmwareUpdateInfo) {
        if (WifiController.isConnectedToInternet(getApplicationContext())) {
            state = FirmUpState.DOWNLOADING;
            changeDownloadingView(firmwareUpdateInfo,cameraFirmVersion);
        } else {
            // On this path state and the view change only if the switch succeeds; if it doesn't,
            // the current view and state stay.
            switchNetworkToGeneralNetworkIfConnectedOsc(R.string.text_connect_internet_title,
                    R.string.text_failed_to_download_firmware_message,
                    new NetworkSwitcher.SimpleListener() {
                        @Override
                        public void onSuccess() {
                            state = FirmUpState.DOWNLOADING;
                            changeDownloadingView(firmwareUpdateInfo,cameraFirmVersion);
                        }
                    });
        }
        // The start event is logged on both paths, even when the network switch later fails and no
        // download begins.
        FirebaseTracking.track(this, "fw_download_start", null);
    }

    /**
     * UPLOADING blocks the Back key in dispatchKeyEvent until a completion, error or cancel
     * callback changes state.
     */
    @Override
    public void onStartFirmUpload(FirmwareUpdateInfo firmwareUpdateInfo, Firmware firmware) {
        state = FirmUpState.UPLOADING;
        changeUploadingView(firmwareUpdateInfo,cameraFirmVersion,firmware);
        FirebaseTracking.track(this, "fw_upload_start", null);
    }

    /**
     * Returns to the start-download view after a cancel. The progress dialog that
     * FirmUpCancelDialog opened when cancel was confirmed is closed first, if it is still showing.
     */
    @Override
    public void onFirmDownLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo) {
        state = FirmUpState.BEFORE_DL;
        // Both checks are needed: progress may never have been created, or it may already be
        // dismissed.
        if (progress != null && progress.getShowsDialog()) {
            progress.dismissAllowingStateLoss();
        }
        changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
        FirebaseTracking.track(this, "fw_download_cancelled", null);
    }

    /**
     * Returns to the start-upload view after a cancel, with isDownloaded and canUpload both false,
     * the same flags as onFirmUploadError.
     */
    @Override
    public void onFirmUpLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo, Firmware firmware) {
        state = FirmUpState.BEFORE_UL;
        if (progress != null && progress.getShowsDialog()) {
            progress.dismissAllowingStateLoss();
        }
        changeStartUploadView(firmwareUpdateInfo,cameraFirmVersion,firmware,false,false);
        FirebaseTracking.track(this, "fw_upload_cancelled", null);
    }

    /**
     * Asks the user to confirm a cancel. The FirmWareCancel object goes to the dialog, which sets
     * its cancel flag on OK, and the dialog is kept in firmUpCancelDialog so later callbacks can
     * close it.
     */
    @Override
    public void onCancel(String message,FirmWareCancel firmWareCancel) {
        firmUpCancelDialog = FirmUpCancelDialog.newInstance(null, message, firmWareCancel);
        firmUpCancelDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Opens the firmware detail web page for the model once a general (non-camera) network is
     * reached. Only four exact model-name strings are matched; any other name opens nothing, and
     * since each string differs, at most one page opens.
     */
    @Override
    public void onClickDetailInfoButton(final String modelName) {
        switchNetworkToGeneralNetworkIfConnectedOsc(
                new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        // Uses exact equals matching, so case or spacing differences in modelName
                        // match nothing.
                        if (modelName.equals("RICOH THETA V")) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(createUriWithParamUtm(R.string.uri_theta_v_firmware))));
                        }
                        if (modelName.equals("RICOH THETA Z1")) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(createUriWithParamUtm(R.string.uri_theta_z1_firmware))));
                        }
                        if (modelName.equals("RICOH THETA SC2")) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(createUriWithParamUtm(R.string.uri_theta_sc2_firmware))));
                        }
                        if (modelName.equals("RICOH THETA SC2 for Business")) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(createUriWithParamUtm(R.string.uri_theta_sc2_b2b_firmware))));
                        }
                    }
                });
    }

    /**
     * A download failure resets state to BEFORE_DL and shows the start-download view again so the
     * user can retry.
     */
    @Override
    public void onFirmDownLoadError(FirmwareUpdateInfo firmwareUpdateInfo) {
        state = FirmUpState.BEFORE_DL;
        changeStartDownloadView(firmwareUpdateInfo,cameraFirmVersion);
        FirebaseTracking.track(this, "fw_download_failed", null);
    }

    /**
     * Closes any open cancel prompt, because a finished download can't be cancelled, then opens
     * start-upload with isDownloaded true and canUpload true.
     */
    @Override
    public void onFirmDownLoadComplete(FirmwareUpdateInfo firmwareUpdateInfo, Firmware firmware) {
        firmUpCancelDialogDismiss();
        state = FirmUpState.AFTER_DL;
        changeStartUploadView(firmwareUpdateInfo,cameraFirmVersion,firmware,true,true);
        FirebaseTracking.track(this, "fw_download_succeeded", null);
    }

    /**
     * An upload failure goes back to start-upload with both flags false and state BEFORE_UL.
     */
    @Override
    public void onFirmUploadError(FirmwareUpdateInfo firmwareUpdateInfo, Firmware firmware) {
        state = FirmUpState.BEFORE_UL;
        changeStartUploadView(firmwareUpdateInfo,cameraFirmVersion,firmware,false,false);
        FirebaseTracking.track(this, "fw_upload_failed", null);
    }

    /**
     * Closes any cancel prompt, sets AFTER_UL and shows the completion view;
     * changeUpdateCompleteView also deletes the stored firmware files.
     */
    @Override
    public void onFirmUploadComplete(Firmware firmware) {
        firmUpCancelDialogDismiss();
        state = FirmUpState.AFTER_UL;
        changeUpdateCompleteView(firmware);
        FirebaseTracking.track(this, "fw_upload_succeeded", null);
    }

    /**
     * Resolves the message resource and passes it to the String overload, so both overloads share
     * one flow.
     */
    @Override
    public void onThetaConnectError(int titleId, int messageId) {
        onThetaConnectError(titleId, getString(messageId));
    }

    /**
     * Shows the shared progress dialog while a switch back to camera Wi-Fi is offered. On success,
     * if the container holds a StartUploadFragment, it reruns that fragment's checkFirmUp; any
     * other fragment is left alone.
     */
    @Override
    public void onThetaConnectError(int titleId, String message) {
        // This replaces the static progress reference. An earlier dialog still on screen can no
        // longer be dismissed through progress.
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(getFragmentManager());
        switchNetworkToCamera(titleId, message,  new NetworkSwitcher.SimpleListener() {
            @Override
            public void onSuccess() {
                if (progress != null && progress.getShowsDialog()) {
                    progress.dismissAllowingStateLoss();
                }

                // The fragment is looked up after the switch succeeds, so the check runs against
                // the view showing at that moment, not the one showing when the error was
                // reported.
                Fragment fragment = getFragmentManager().findFragmentById(R.id.view_container);
                if (fragment != null && fragment instanceof StartUploadFragment) {
                    ((StartUploadFragment) fragment).checkFirmUp();
                }
            }

            @Override
            public void onFailure() {
                if (progress != null && progress.getShowsDialog()) {
                    progress.dismissAllowingStateLoss();
                }
                failedToConnectToast.show();
            }

            // A cancelled switch only removes the progress dialog, with no toast and no view
            // change.
            @Override
            public void onCancel() {
                if (progress != null && progress.getShowsDialog()) {
                    progress.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Shows an error, adopts the camera version passed in (replacing the stored one) and returns
     * to start-download with it. The dialog's finish flag is false, so the activity stays open.
     */
    @Override
    public void onDifferentFirmTypeError(FirmwareUpdateInfo firmwareUpdateInfo,
                                         CameraFirmVersion cameraFirmVersion) {

        ErrorDialog.newInstance(getString(R.string.text_Different_firm_type_title),
                getString(R.string.text_Different_firm_type_message), false)
                .showAllowingStateLoss(getFragmentManager());

        // Stored before the view change so later callbacks that pass cameraFirmVersion use this
        // version as well.
        this.cameraFirmVersion = cameraFirmVersion;
        changeStartDownloadView(firmwareUpdateInfo, cameraFirmVersion);
    }

    /**
     * Closes any cancel prompt before showing the error, so two dialogs don't stack; ErrorDialog
     * also dismisses the shared progress dialog when it is built.
     */
    @Override
    public void onError(String title, String message, boolean isActivityFinish) {
        firmUpCancelDialogDismiss();
        ErrorDialog.newInstance(title, message, isActivityFinish).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Dismisses only when the dialog exists and still shows as a dialog; calling it again, or with
     * no dialog, does nothing.
     */
    private void firmUpCancelDialogDismiss() {
        if (firmUpCancelDialog != null && firmUpCancelDialog.getShowsDialog()) {
            firmUpCancelDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Called when a fragment finds the camera up to date; changeLatestView also sets state to
     * LATEST.
     */
    @Override
    public void onFirmLatest(FirmwareUpdateInfo firmwareUpdateInfo) {
        changeLatestView(firmwareUpdateInfo);
    }

    @Override
    public void onDifferentFirmware() {
        showDifferentFirmwareDialog();
    }

    @Override
    public void onUploadError() {
        showDisconnectToThetaDialog();
    }

    /**
     * Intercepts only the Back key press (ACTION_DOWN); the key release and all other keys go to
     * super. During a transfer Back is swallowed, in LATEST it behaves normally, and in every
     * other state it asks before leaving.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the event keeps the user from leaving in the middle of a download or
            // upload.
            if (state == FirmUpState.DOWNLOADING || state == FirmUpState.UPLOADING) {
                return true;
            }
            // Nothing is in progress and nothing needs doing, so Back gets the default handling
            // with no prompt.
            if (state == FirmUpState.LATEST) {
                return super.dispatchKeyEvent(event);
            }

            // The dialog is created with finish true, so its OK button ends the activity; its
            // cancel button only closes the dialog.
            FirmUpFinishDialog.newInstance(null, getString(R.string.text_finish_frimup_message), true)
                    .showAllowingStateLoss(getFragmentManager());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every change*View method replaces the single fragment in R.id.view_container, so only one
     * step view exists at a time.
     */
    private void changeCameraFirmView(CameraFirmVersion cameraFirmVersion) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container, CameraFirmFragment.newInstance(cameraFirmVersion));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses commitAllowingStateLoss, like the start-download and start-upload views, so a list
     * arriving after the activity has saved its state does not throw.
     */
    private void changeLatestFirmView(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfos) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container, LatestInfoFragment.newInstance(firmwareUpdateInfos));
        transaction.commitAllowingStateLoss();
    }

    private void changeStartDownloadView(FirmwareUpdateInfo firmwareUpdateInfo,
                                         CameraFirmVersion cameraFirmVersion) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,
                StartDownloadFragment.newInstance(firmwareUpdateInfo,cameraFirmVersion));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Deletes every stored firmware file before showing the downloading view, so the new download
     * starts with no old files and checkUpdate later sees only its result. It uses commit(), which
     * throws if called after the activity has saved its state.
     */
    private void changeDownloadingView(FirmwareUpdateInfo firmwareUpdateInfo,
                                       CameraFirmVersion cameraFirmVersion) {
        FirmUpManager.deleteAllFirmFile(getApplicationContext());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,
                DownloadingFragment.newInstance(firmwareUpdateInfo,cameraFirmVersion));
        transaction.commit();
    }

    /**
     * isDownloaded and canUpload go straight to StartUploadFragment. checkUpdate passes false and
     * true, a finished download passes true and true, and upload cancel or error pass false and
     * false.
     */
    private void changeStartUploadView(FirmwareUpdateInfo firmwareUpdateInfo,
                                       CameraFirmVersion cameraFirmVersion,
                                       Firmware firmware,
                                       boolean isDownloaded, boolean canUpload) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,StartUploadFragment.newInstance(firmwareUpdateInfo,
                cameraFirmVersion,firmware,isDownloaded,canUpload));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses commit() like the downloading view, so it must run while the activity's state is not
     * yet saved.
     */
    private void changeUploadingView(FirmwareUpdateInfo firmwareUpdateInfo,
                                     CameraFirmVersion cameraFirmVersion,
                                     Firmware firmware) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,
                UploadingFragment.newInstance(firmwareUpdateInfo,cameraFirmVersion,firmware));
        transaction.commit();
    }

    /**
     * Deletes the stored firmware files once the upload has finished, so a later visit to this
     * screen doesn't offer the same file again.
     */
    private void changeUpdateCompleteView(Firmware firmware) {
        FirmUpManager.deleteAllFirmFile(getApplicationContext());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,
                UploadCompleteFragment.newInstance(firmware));
        transaction.commit();
    }

    /**
     * Sets LATEST first, which lets Back leave without a prompt, and deletes stored files because
     * none are needed.
     */
    private void changeLatestView(FirmwareUpdateInfo firmwareUpdateInfo) {
        state = FirmUpState.LATEST;
        FirmUpManager.deleteAllFirmFile(getApplicationContext());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,LatestFragment.newInstance(firmwareUpdateInfo));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shown at startup and whenever no firmware information could be obtained.
     */
    private void changeNoInfoView() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container,NoInfoFragment.newInstance());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Show Different firmware Dialog.
     */
    public void showDifferentFirmwareDialog() {
        ErrorDialog.newInstance(null, getString(R.string.text_Different_firmware_message), false)
                .showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Show Unsupported model Dialog.
     */
    public void showUnsupportedModelDialog() {
        ErrorDialog.newInstance(null, getString(R.string.text_unsupported_model_message), false)
                .showAllowingStateLoss(getFragmentManager());
    }


    /**
     * Show Failed to connect THETA Dialog.
     */
    public void showDisconnectToThetaDialog() {
        ErrorDialog.newInstance(getString(R.string.text_failed_to_camera_title),
                getString(R.string.text_failed_to_camera_message), false)
                .showAllowingStateLoss(getFragmentManager());
    }


    /**
     * Opens this screen from another activity. If the app is not in the foreground, it stores a
     * listener in the inherited onActivityStartListener field instead, and that listener starts
     * the screen later. A second call before then replaces the stored listener.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startOtherCaptureSetting(activity);
        } else {
            // Captures the calling activity, which the listener later uses to start this screen.
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startOtherCaptureSetting(activity);
                }
            };
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an instance already on top of the task and clears any
     * activities above an existing one, rather than stacking a second copy.
     */
    private static void startOtherCaptureSetting(final Activity activity) {
        Intent intent = new Intent(activity, FirmwareUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller gets the result in its onActivityResult under request code 13.
        activity.startActivityForResult(intent, 13);
    }

    /**
     * Handles the fine location request. When it is granted, the permission is recorded, a session
     * is started if the current Wi-Fi looks like a camera, and then the camera firmware check runs
     * again. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION:
                // An empty grantResults array, which the platform can deliver when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // Permission was granted but both location providers are off, so GpsDialog is
                    // shown and no session is started.
                    if(!gpsEnabled && !networkEnabled) {
                        GpsDialog.newInstance().showAllowingStateLoss(getFragmentManager());
                    } else {
                        // Records the granted state before the SSID is read.
                        FirebaseTracking.trackAuthOfLocation(getApplicationContext(), "whileUsing");
                        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo info = manager.getConnectionInfo();
                        // Without connection info the firmware check runs at once; no session
                        // starts and the connect status is not set.
                        if (info != null) {
                            ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                            // Wi-Fi SSIDs come back wrapped in double quotes, so they are stripped
                            // before suffix or prefix checks; for example "\"CAM1.OSC\"" becomes
                            // "CAM1.OSC" and takes the first branch.
                            String cameraSsid = info.getSSID().replaceAll("\"", "");
                            // The suffix test comes first, so an SSID that also has the prefix
                            // tested next still starts the session with true.
                            if (cameraSsid.endsWith(".OSC")) {
                                NetworkStateReceiver.connectThetaSsid = cameraSsid;
                                new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                                        thetaConnectStatus.getCameraFirmVersion().getFirmwareVersion();
                                        String model = thetaConnectStatus.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", model);
                                        FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                        onClickCheckCameraFirmButton();
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult thetaCommandResult) {

                                    }
                                }).execute();
                            } else if (cameraSsid.startsWith("THETA")) {
                                // The SSID is saved on NetworkStateReceiver before the session
                                // starts, the same as in the branch above; only the boolean passed
                                // to StartSessionTask differs.
                                NetworkStateReceiver.connectThetaSsid = cameraSsid;
                                new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                                        thetaConnectStatus.getCameraFirmVersion().getFirmwareVersion();
                                        String model = thetaConnectStatus.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", model);
                                        FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                        onClickCheckCameraFirmButton();
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult thetaCommandResult) {

                                    }
                                }).execute();
                            } else {
                                // A network that is not a camera network skips the session but
                                // still reruns the camera check, which then follows its own error
                                // path.
                                onClickCheckCameraFirmButton();
                            }
                        } else {
                            onClickCheckCameraFirmButton();
                        }
                    }
                } else {
                    // Denial is recorded and reported with the connection failure toast; the
                    // firmware check does not run.
                    FirebaseTracking.trackAuthOfLocation(getApplicationContext(), "never");
                    failedToConnectToast.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles the return from the location settings screen. If a provider is now on, it repeats
     * the session start used after a permission grant; otherwise it shows the connection failure
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Provider state is read again here because the user may have changed it in settings;
            // the result code is not checked.
            case REQUEST_CODE_GPS_SETTING:
                LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Both providers still off means the camera can't be checked, so only the toast
                // appears.
                if(!gpsEnabled && !networkEnabled) {
                    failedToConnectToast.show();
                } else {
                    //wifiが接続されている場合に自動でstartSessionをする
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo info = manager.getConnectionInfo();
                    // Unlike onRequestPermissionsResult, null connection info here leads to
                    // nothing: no session and no camera check.
                    if (info != null) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                        // Strips the quotes from the SSID as in onRequestPermissionsResult, so the
                        // same suffix and prefix tests match.
                        String cameraSsid = info.getSSID().replaceAll("\"","");
                        if (cameraSsid.endsWith(".OSC")) {
                            NetworkStateReceiver.connectThetaSsid = cameraSsid;
                            new StartSessionTask(getApplicationContext(), true, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                                    thetaConnectStatus.getCameraFirmVersion().getFirmwareVersion();
                                    String model = thetaConnectStatus.getModelName();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model", model);
                                    FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                    onClickCheckCameraFirmButton();
                                }

                                @Override
                                public void onError(ThetaCommandResult thetaCommandResult) {

                                }
                            }).execute();
                        } else if (cameraSsid.startsWith("THETA")) {
                            NetworkStateReceiver.connectThetaSsid = cameraSsid;
                            new StartSessionTask(getApplicationContext(), false, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                                    thetaConnectStatus.getCameraFirmVersion().getFirmwareVersion();
                                    String model = thetaConnectStatus.getModelName();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model", model);
                                    FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                    onClickCheckCameraFirmButton();
                                }

                                @Override
                                public void onError(ThetaCommandResult thetaCommandResult) {

                                }
                            }).execute();
                        } else {
                            // Logs the non-camera case, then runs the camera check anyway, as the
                            // permission handler does.
                            Timber.i("Wifi connection is not THETA");
                            onClickCheckCameraFirmButton();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Confirmation dialog for leaving the screen; the title, message and finish flag travel in the
     * arguments Bundle, so they survive fragment recreation.
     */
    public static class FirmUpFinishDialog extends ThetaDialogFragment {

        private static final String TITLE = "TITLE";
        private static final String MESSAGE = "MESSAGE";
        private static final String FINISH = "FINISH";

        /**
         * A null title is allowed and means the dialog shows no title bar text.
         */
        public static FirmUpFinishDialog newInstance(String title, String message, boolean finish) {
            FirmUpFinishDialog frag = new FirmUpFinishDialog();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putBoolean(FINISH, finish);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);
            final boolean isActivityFinish = getArguments().getBoolean(FINISH);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            // The title is set only when non-null; dispatchKeyEvent always passes null, so only
            // the message shows.
            if (title != null) builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissAllowingStateLoss();
                    // The activity ends only when finish was requested; OK otherwise just closes
                    // the dialog.
                    if (isActivityFinish) {
                        getActivity().finish();
                    }
                }
            });
            // Cancel closes the dialog without finishing, leaving the user on the current step.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return builder.create();
        }
    }

    /**
     * Confirms a cancel request for a running transfer. On OK it shows the shared progress dialog
     * and raises the cancel flag on the FirmWareCancel it was given; the cancel and error handlers
     * in the activity later dismiss that progress dialog.
     */
    public static class FirmUpCancelDialog extends ThetaDialogFragment {

        private static final String TITLE = "TITLE";
        private static final String MESSAGE = "MESSAGE";

        /**
         * Held in a field, not in the arguments, so a fragment rebuilt from saved state has it
         * null; the null check in the OK handler covers that.
         */
        private FirmWareCancel firmWareCancel;

        public static FirmUpCancelDialog newInstance(String title, String message,
                                                     FirmWareCancel firmWareCancel) {
            FirmUpCancelDialog frag = new FirmUpCancelDialog();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            // Set after setArguments on the new instance, before it is shown.
            frag.firmWareCancel = firmWareCancel;
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            builder.setTitle(title);
            builder.setMessage(message);
            // Dismisses itself, then opens the progress dialog, then flags the cancel. Whatever
            // shares the same FirmWareCancel object sees the request.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissAllowingStateLoss();
                    // Writes the activity's static progress, replacing any earlier reference, so
                    // the activity's cancel handlers can dismiss this one.
                    progress = new SimpleProgressDialog();
                    progress.showAllowingStateLoss(getFragmentManager());
                    if (firmWareCancel != null) {
                        firmWareCancel.setCancelFlg(true);
                    }
                }
            });
            // Cancel only closes the prompt; the flag stays unset and the transfer continues.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissAllowingStateLoss();
                }
            });
            return builder.create();
        }
    }

    /**
     * Error dialog with a single Close button. It can't be dismissed by Back or an outside touch,
     * and it can finish the activity when asked.
     */
    public static class ErrorDialog extends ThetaDialogFragment {

        private static final String TITLE = "TITLE";
        private static final String MESSAGE = "MESSAGE";
        private static final String FINISH = "FINISH";

        /**
         * Title and message may be null; a null title is skipped when the dialog is built.
         */
        public static ErrorDialog newInstance(String title, String message, boolean finish) {
            ErrorDialog frag = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putBoolean(FINISH, finish);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Builds the dialog and dismisses the shared progress dialog as a side effect, so a
         * spinner doesn't stay over the error.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);
            final boolean isActivityFinish = getArguments().getBoolean(FINISH);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // Both the builder and the fragment are made non-cancelable, since the DialogFragment
            // setting governs Back for the shown dialog; Close is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (isActivityFinish) {
                        getActivity().finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // Blocks dismissal by touches outside the dialog, in addition to the non-cancelable
            // settings.
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
            // Dismissed here because every error path ends in this dialog, so the progress dialog
            // from a cancel or network switch is removed wherever the failure came from.
            if (progress != null && progress.getShowsDialog()) {
                progress.dismissAllowingStateLoss();
            }
            return dialog;
        }
    }
}
