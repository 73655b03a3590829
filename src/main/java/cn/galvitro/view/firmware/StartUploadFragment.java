/*
 * Shows the screen before a firmware upload: the camera's current version, the offered version
 * with its size, and buttons for the change log and for starting. newInstance packs the update
 * info, camera version, chosen firmware and a progress flag into the arguments, onCreate reads
 * them back, and onCreateView renders them. Pressing start runs CheckCanFirmUpdateTask. Its
 * callback either hands off to the listener, shows an error dialog or opens FirmUploadDialog. The
 * OK button of that dialog passes the update info and chosen firmware to the listener's
 * onStartFirmUpload.
 */
package cn.galvitro.view.firmware;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.api.util.FirmUpManager;
import cn.galvitro.connectiontask.CheckCanFirmUpdateTask;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.view.dialog.ThetaDialogFragment;

public class StartUploadFragment extends FirmBaseFragment {

    /**
     * Argument keys for newInstance; KEY_FIRM_LIST is also reused by FirmUploadDialog for its own
     * arguments.
     */
    private static final String KEY_FIRM_LIST = "KEY_FIRM_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";
    private static final String KEY_UPDATE_FIRM = "KEY_UPDATE_FIRM";
    private static final String KEY_SHOW_PROGRESS = "KEY_SHOW_PROGRESS";

    private FirmwareUpdateInfo firmwareUpdateInfo;
    private CameraFirmVersion cameraFirmVersion;
    private Firmware updateFirmInfo;
    /**
     * File size of updateFirmInfo, cached in onCreate and turned into display text with
     * FirmUpManager.convertUnitSize.
     */
    private int firmSize;
    /**
     * When true, onCreateView shows the progress area as a full bar; when false, the area is
     * removed from the layout.
     */
    private boolean isShowProgress;

    public StartUploadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this rather than the constructor: the values travel in the arguments bundle, so they are
     * read again when the system recreates the fragment through the empty constructor.
     */
    public static StartUploadFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo, CameraFirmVersion cameraFirmVersion, Firmware updateFirmInfo, boolean isShowProgress) {
        StartUploadFragment fragment = new StartUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_LIST, firmwareUpdateInfo);
        args.putSerializable(KEY_CAMERA_FIRM, cameraFirmVersion);
        args.putParcelable(KEY_UPDATE_FIRM, updateFirmInfo);
        args.putBoolean(KEY_SHOW_PROGRESS, isShowProgress);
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

            // newInstance must receive a non-null updateFirmInfo, since its size is read here.
            firmSize = updateFirmInfo.getFileSize();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_start_upload, container, false);

        View progressArea = view.findViewById(R.id.firmup_progress_area);
        // Converted once and reused for the progress labels and the latest-version line.
        String convertedSize = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmSize);

        if (isShowProgress) {
            ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Max and progress are both 1, so the bar is drawn full, and both labels show the
            // whole firmware size.
            mProgressBar.setMax(1);
            mProgressBar.setProgress(1);
            TextView updateProgress = (TextView) view.findViewById(R.id.update_progress);
            updateProgress.setText(convertedSize);
            TextView firmTotalSize = (TextView) view.findViewById(R.id.firm_total_size);
            firmTotalSize.setText(convertedSize);
        } else {
            // GONE rather than INVISIBLE, so the hidden area takes no space.
            progressArea.setVisibility(View.GONE);
        }

        TextView version = (TextView) view.findViewById(R.id.firm_current_version);
        // The format string is filled with the model name first, then the camera's firmware
        // version.
        version.setText(String.format(getString(R.string.text_firm_current_version), firmwareUpdateInfo.getModelName(), cameraFirmVersion.getFirmwareVersion()));

        TextView latestVersion = (TextView) view.findViewById(R.id.firm_latest_version);
        // Three values fill this format: the model name, the offered version and the converted
        // size.
        latestVersion.setText(String.format(getString(R.string.text_firm_latest_version), firmwareUpdateInfo.getModelName(), updateFirmInfo.getVersion(), convertedSize));

        View changeLog = view.findViewById(R.id.setting_row_detail_info);
        changeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped while no listener is set.
                if (mListener != null) {
                    mListener.onClickDetailInfoButton(firmwareUpdateInfo.getModelName());
                }
            }
        });

        View startUpload = view.findViewById(R.id.start_upload);
        startUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirmUp();
            }
        });
        return view;
    }


    /**
     * Starts the pre-upload check in the background, and the task reports through one of the
     * callbacks below. Each call creates a new task, so repeated taps start separate checks.
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks instead of
     * queuing behind them serially.
     */
    public void checkFirmUp() {
        new CheckCanFirmUpdateTask(getActivity().getApplicationContext(), getFragmentManager(), firmwareUpdateInfo, updateFirmInfo, new CheckCanFirmUpdateTask.CallBackTask() {
            @Override
            public void onLatest() {
                if (mListener != null) {
                    mListener.onFirmLatest(firmwareUpdateInfo);
                }
            }

            @Override
            public void onUpload() {
                // The dialog gets the listener directly and is targeted at this fragment, so its
                // OK button can still find a listener after recreation.
                FirmUploadDialog uploadDialog = FirmUploadDialog.newInstance(mListener, updateFirmInfo, firmwareUpdateInfo);
                uploadDialog.setTargetFragment(StartUploadFragment.this, 0);
                uploadDialog.showAllowingStateLoss(getFragmentManager());
            }

            @Override
            public void onDifferentFirmType(CameraFirmVersion currentCameraFirmVersion) {
                mListener.onDifferentFirmTypeError(firmwareUpdateInfo, currentCameraFirmVersion);
            }

            @Override
            public void onCannot() {
                // The cannot-update result is shown with the different-firmware dialog.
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
                if (mListener != null) {
                    // The title is passed as a resource id, while the message is formatted here
                    // with the model name.
                    mListener.onThetaConnectError(R.string.text_warning_connect_theta_title, String.format(getString(R.string.text_failed_to_send_firmware_message), firmwareUpdateInfo.getModelName()));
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

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirmation shown before the transfer begins. OK forwards the update info and the chosen
     * firmware to the listener, and cancelling does nothing.
     */
    public static class FirmUploadDialog extends ThetaDialogFragment {
        /**
         * This field is static, so the most recent newInstance call overwrites it for every
         * instance. A dialog recreated by the system still sees the last value; the update info is
         * restored from the arguments and the listener from the target fragment.
         */
        private static Firmware firmInfo;

        private OnFragmentInteractionListener listener;
        private FirmwareUpdateInfo firmwareUpdateInfo;

        /**
         * listener and firmwareUpdateInfo are set on the instance, but only firmwareUpdateInfo is
         * also written to the arguments, so it alone can be read back from the bundle.
         */
        public static FirmUploadDialog newInstance(OnFragmentInteractionListener mListener, Firmware firmInfo, FirmwareUpdateInfo firmwareUpdateInfo) {
            FirmUploadDialog dialog = new FirmUploadDialog();
            dialog.listener = mListener;
            FirmUploadDialog.firmInfo = firmInfo;
            dialog.firmwareUpdateInfo = firmwareUpdateInfo;
            Bundle args = new Bundle();
            args.putParcelable(KEY_FIRM_LIST, firmwareUpdateInfo);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // newInstance sets this directly; a recreated dialog falls back to the arguments.
            if (firmwareUpdateInfo == null && getArguments() != null) {
                firmwareUpdateInfo = getArguments().getParcelable(KEY_FIRM_LIST);
            }
            // The ContextThemeWrapper applies the ThetaDialog style to the built dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setTitle(getString(R.string.text_start_upload_title));
            builder.setMessage(R.string.text_start_upload_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After recreation the listener is taken from the target fragment.
                    if (listener == null && getTargetFragment() instanceof StartUploadFragment) {
                        listener = ((StartUploadFragment) getTargetFragment()).mListener;
                    }
                    if (listener != null) {
                        listener.onStartFirmUpload(firmwareUpdateInfo, firmInfo);
                    }
                }
            });


            return builder.create();
        }

        /**
         * Cancelling sends nothing to the listener.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

}
