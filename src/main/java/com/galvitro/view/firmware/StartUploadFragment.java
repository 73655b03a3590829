/*
 * Shows the start screen for sending firmware to the camera: current and new versions, the file
 * size, an optional full progress bar, and a start button. The start button runs
 * CheckCanFirmUpdateTask on the thread pool. Each of its callbacks routes one outcome to the host
 * listener, to an error dialog from the base fragment, or to FirmUploadDialog for the final
 * confirmation. When isEnabledStart is false and the camera is isSc2, the button stays disabled
 * for ten seconds. A main-looper Handler posts that delay; onPause removes it, and onResume posts
 * a new full delay while the re-enable runnable has not yet run.
 */
package com.galvitro.view.firmware;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.connectiontask.CheckCanFirmUpdateTask;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.view.dialog.ThetaDialogFragment;

public class StartUploadFragment extends FirmBaseFragment {
    private static final String KEY_FIRM_LIST = "KEY_FIRM_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";
    private static final String KEY_UPDATE_FIRM = "KEY_UPDATE_FIRM";
    /**
     * Whether the screen shows a completed progress bar under the file size.
     */
    private static final String KEY_SHOW_PROGRESS = "KEY_SHOW_PROGRESS";
    /**
     * When false on an isSc2 camera, the start button begins disabled and turns on after the
     * delay.
     */
    private static final String KEY_ENABLED_START = "KEY_ENABLED_START";

    private FirmwareUpdateInfo firmwareUpdateInfo;
    private CameraFirmVersion cameraFirmVersion;
    private Firmware updateFirmInfo;
    /**
     * Copied from updateFirmInfo in onCreate and shown both in the version line and the progress
     * area.
     */
    private int firmSize;
    private boolean isShowProgress;
    private boolean isEnabledStart;
    /**
     * Non-null only while a re-enable post may be pending; onPause clears it so onResume knows to
     * post again.
     */
    private Handler disabledHandler;
    /**
     * Stays non-null until the re-enable has run, and clears itself when it runs, so onResume
     * never reposts once the button is enabled.
     */
    private Runnable enableStartRunnable;

    public StartUploadFragment() {
        // Required empty public constructor
    }

    /**
     * Packs all five inputs into the arguments so onCreate can rebuild the fields after the
     * framework recreates the fragment.
     */
    public static StartUploadFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfoList, CameraFirmVersion cameraFirmVersion
            , Firmware updateFirmInfo, boolean isShowProgress, boolean isEnabledStart) {
        StartUploadFragment fragment = new StartUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_LIST, firmwareUpdateInfoList);
        args.putSerializable(KEY_CAMERA_FIRM, cameraFirmVersion);
        args.putParcelable(KEY_UPDATE_FIRM, updateFirmInfo);
        args.putBoolean(KEY_SHOW_PROGRESS, isShowProgress);
        args.putBoolean(KEY_ENABLED_START, isEnabledStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_FIRM_LIST);
            cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_CAMERA_FIRM);
            updateFirmInfo = getArguments().getParcelable(KEY_UPDATE_FIRM);
            isShowProgress = getArguments().getBoolean(KEY_SHOW_PROGRESS);
            isEnabledStart = getArguments().getBoolean(KEY_ENABLED_START);

            // Needs KEY_UPDATE_FIRM in the arguments, since the size is read straight from that
            // Firmware.
            firmSize = updateFirmInfo.getFileSize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_start_upload, container, false);
        View progressArea = view.findViewById(R.id.firmup_progress_area);

        // One size string is shared by the progress texts and the latest-version line.
        String sizeString = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmSize);

        if (isShowProgress) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Max 1 with progress 1 draws the bar as full, and the same size string is shown as
            // both the sent amount and the total.
            progressBar.setMax(1);
            progressBar.setProgress(1);

            ((TextView) view.findViewById(R.id.update_progress)).setText(sizeString);
            ((TextView) view.findViewById(R.id.firm_total_size)).setText(sizeString);
        } else {
            // Without progress the whole area is removed from layout, not just hidden.
            progressArea.setVisibility(View.GONE);
        }

        String modelName;
        // isSC2B cameras show a fixed model-name string; others use the model name from the update
        // info.
        if (cameraFirmVersion.isSC2B()) {
            modelName = "RICOH THETA SC2 for Business";
        } else {
            modelName = firmwareUpdateInfo.getModelName();
        }

        ((TextView) view.findViewById(R.id.firm_current_version))
                .setText(String.format(getString(R.string.text_firm_current_version),
                        modelName, cameraFirmVersion.getFirmwareVersion()));

        ((TextView) view.findViewById(R.id.firm_latest_version))
                .setText(String.format(getString(R.string.text_firm_latest_version)
                        , modelName, updateFirmInfo.getVersion(), sizeString));


        view.findViewById(R.id.setting_row_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickDetailInfoButton(firmwareUpdateInfo.getModelName());
                }
            }
        });

        // Final so the delayed re-enable runnable can capture the button.
        final Button startBtn = (Button) view.findViewById(R.id.start_upload);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirmUp();
            }
        });

        // The button starts disabled and greyed only on isSc2 cameras when isEnabledStart is
        // false; in every other case it is clickable at once.
        if (!isEnabledStart && cameraFirmVersion.isSc2()) {
            startBtn.setEnabled(false);
            startBtn.setTextColor(getResources().getColor(R.color.text_color_disabled));

            disabledHandler = new Handler(Looper.getMainLooper());
            enableStartRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the button is touched, so a later onResume sees no pending
                    // work and posts nothing.
                    enableStartRunnable = null;
                    if (startBtn != null) {
                        startBtn.setEnabled(true);
                        startBtn.setTextColor(getResources().getColor(R.color.clickable_text_color));
                    }
                }
            };
            // 10 * 1000 milliseconds, so the button is re-enabled ten seconds after the post.
            disabledHandler.postDelayed(enableStartRunnable, 10 * 1000);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts only if onPause dropped the handler while the runnable was still pending. On the
        // first resume after onCreateView the handler is already set, so nothing is posted twice.
        // A repost restarts the full ten seconds, not the remaining time.
        if (disabledHandler == null && enableStartRunnable != null) {
            disabledHandler = new Handler(Looper.getMainLooper());
            disabledHandler.postDelayed(enableStartRunnable, 10 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disabledHandler != null) {
            // Passing null removes every pending callback and message on this handler. onResume
            // posts the pending re-enable again.
            disabledHandler.removeCallbacksAndMessages(null);
            disabledHandler = null;
        }
    }


    /**
     * Runs the pre-send check in the background; exactly which callback fires is decided inside
     * CheckCanFirmUpdateTask.
     */
    public void checkFirmUp() {
        CheckCanFirmUpdateTask task = new CheckCanFirmUpdateTask(
                getActivity().getApplicationContext(), getFragmentManager(), firmwareUpdateInfo, updateFirmInfo,
                new CheckCanFirmUpdateTask.CallBackTask() {

                    @Override
                    public void onLatest() {
                        if (mListener != null) {
                            mListener.onFirmLatest(firmwareUpdateInfo);
                        }
                    }

                    @Override
                    public void onUpload() {
                        // Check passed, so the user is asked to confirm before onStartFirmUpload
                        // is sent to the listener.
                        FirmUploadDialog.newInstance(mListener, updateFirmInfo, firmwareUpdateInfo).showAllowingStateLoss(getFragmentManager());
                    }

                    @Override
                    public void onDifferentFirmType(CameraFirmVersion cameraFirmVersion) {
                        mListener.onDifferentFirmTypeError(firmwareUpdateInfo ,cameraFirmVersion);
                    }

                    @Override
                    public void onCannot() {
                        showDifferentFirmware();
                    }

                    @Override
                    public void onDifferentModel(String modelName) {
                        showDifferentModelErrorDialog(modelName);
                    }

                    @Override
                    public void onUnsupportedModel() {
                        showUnsupportedErrorDialog();
                    }

                    @Override
                    public void onDisconnectedTheta() {
                        // Reports the lost camera connection through the listener, with the model
                        // name placed into the failure message.
                        if (mListener != null) {
                            mListener.onThetaConnectError(R.string.text_warning_connect_theta_title,
                                    String.format(getString(R.string.text_failed_to_send_firmware_message), firmwareUpdateInfo.getModelName()));
                        }
                    }

                    @Override
                    public void onBatteryLow() {
                        showBatteryLowDialog();
                    }

                    @Override
                    public void onInsufficientCapacity() {
                        showInsufficientCapacity();
                    }

                    @Override
                    public void onConnectBluetoothOnly() {
                        showConnectBluetoothOnly();
                    }
                }
        );
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so other
        // queued tasks do not hold it up.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirmation dialog for the send, with only a positive button, which calls onStartFirmUpload
     * with the update info and firmware.
     */
    public static class FirmUploadDialog extends ThetaDialogFragment {
        private OnFragmentInteractionListener listener;
        /**
         * Static, so one value is shared by every FirmUploadDialog and holds the Firmware from the
         * latest newInstance call.
         */
        private static Firmware firmInfo;
        private FirmwareUpdateInfo firmwareUpdateInfo;

        /**
         * Nothing is put into arguments; the listener and update info live only in the instance
         * fields set here.
         */
        public static FirmUploadDialog newInstance(
                OnFragmentInteractionListener listener
                , Firmware updateFirmInfo, FirmwareUpdateInfo firmwareUpdateInfo) {
            FirmUploadDialog dialog = new FirmUploadDialog();
            dialog.listener = listener;
            firmInfo = updateFirmInfo;
            dialog.firmwareUpdateInfo = firmwareUpdateInfo;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(getString(R.string.text_start_upload_title));
            builder.setMessage(R.string.text_start_upload_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onStartFirmUpload(firmwareUpdateInfo, firmInfo);
                    }
                }
            });
            return builder.create();
        }

        /**
         * Left empty without a superclass call, so cancelling only closes the dialog.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }

    }
}
