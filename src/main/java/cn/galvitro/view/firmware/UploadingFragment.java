/*
 * Runs the firmware transfer and shows its progress. newInstance stores the update info, camera
 * version and firmware in the arguments. onCreateView renders the versions and size, then starts
 * StartFirmUploadTask. Its progress listener moves the bar and the transferred-size label, and its
 * result callbacks report completion, error or cancel to the listener. One FirmWareCancel links
 * the cancel dialog to the running task, and isUploadStarted keeps a recreated view from starting
 * a second transfer.
 */
package cn.galvitro.view.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.connectiontask.StartFirmUploadTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;
import com.galvitro.view.firmware.FirmBaseFragment;

public class UploadingFragment extends FirmBaseFragment {

    private static final String KEY_UPDATE_INFO = "KEY_UPDATE_INFO";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";
    private static final String KEY_UPDATE_FIRM = "KEY_UPDATE_FIRM";
    private FirmwareUpdateInfo firmwareUpdateInfo;
    private CameraFirmVersion cameraFirmVersion;
    private Firmware updateFirmInfo;
    private int firmSize;
    /**
     * final, so every view of this fragment instance works with the same cancel object.
     */
    private final FirmWareCancel firmWareCancel = new FirmWareCancel();
    /**
     * Set just before the first execute and stays true for the life of this fragment instance.
     */
    private boolean isUploadStarted;


    public UploadingFragment() {
        // Required empty public constructor
    }

    public static UploadingFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo, CameraFirmVersion cameraFirmVersion, Firmware updateFirmInfo) {
        UploadingFragment fragment = new UploadingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_UPDATE_INFO, firmwareUpdateInfo);
        args.putSerializable(KEY_CAMERA_FIRM, cameraFirmVersion);
        args.putParcelable(KEY_UPDATE_FIRM, updateFirmInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_UPDATE_INFO);
            cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_CAMERA_FIRM);
            updateFirmInfo = getArguments().getParcelable(KEY_UPDATE_FIRM);
            // The Firmware argument must be non-null, since its size is read here.
            firmSize = updateFirmInfo.getFileSize();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_uploading, container, false);

        String convertedSize = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmSize);

        // final, so the progress callbacks below can update these views.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final TextView update = (TextView) view.findViewById(R.id.update_progress);
        TextView firmTotalSize = (TextView) view.findViewById(R.id.firm_total_size);
        firmTotalSize.setText(convertedSize);

        TextView version = (TextView) view.findViewById(R.id.firm_current_version);
        version.setText(String.format(getString(R.string.text_firm_current_version), firmwareUpdateInfo.getModelName(), cameraFirmVersion.getFirmwareVersion()));

        TextView latestVersion = (TextView) view.findViewById(R.id.firm_latest_version);
        latestVersion.setText(String.format(getString(R.string.text_firm_latest_version), firmwareUpdateInfo.getModelName(), updateFirmInfo.getVersion(), convertedSize));

        // The same cancel object is passed to the task and to the cancel dialog, so confirming
        // cancel can stop this particular transfer.
        // The task starts only with the first view. A view recreated, for example after returning
        // from the back stack, keeps the running upload and its cancel object.
        final StartFirmUploadTask uploadTask = new StartFirmUploadTask(getActivity().getApplicationContext(), updateFirmInfo.getFileName(), new StartFirmUploadTask.UploadFirmListener() {
            @Override
            public void onComplete() {
                // Completion is only reported; moving to the next screen is left to the listener.
                if (mListener != null) {
                    mListener.onFirmUploadComplete(updateFirmInfo);
                }

            }

            @Override
            public void onError(ThetaCommandResult result) {
                // A busy device gets only a toast, while other failures get an error dialog while
                // attached. The listener is told about the error in both cases.
                if(ThetaCommandResult.FAIL_DEVICE_BUSY == result){
                    Toast.makeText(progressBar.getContext().getApplicationContext(), R.string.text_common_fail_by_device_busy,
                            Toast.LENGTH_LONG).show();
                } else if (mListener != null) {
                    showUploadErrorDialog();
                }
                if (mListener != null) {
                    mListener.onFirmUploadError(firmwareUpdateInfo, updateFirmInfo);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onFirmUpLoadCancelButton(firmwareUpdateInfo, updateFirmInfo);
                }
            }

        }, new FirmProgressListener() {
            @Override
            public void onStart(int total) {
                // total uses the same unit as the values later passed to onProgress. For example,
                // a total of 1000 followed by a progress of 250 draws a quarter-filled bar.
                progressBar.setProgress(0);
                progressBar.setMax(total);
            }

            @Override
            public void onProgress(final int progress) {
                // The bar is set from the callback's thread, while the label text is posted
                // through runOnUiThread.
                progressBar.setProgress(progress);

                // With no activity there is nothing to post the label update to, so only the bar
                // update above takes effect.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view's context is used here, since getActivity() can be null if the
                        // fragment detached after the runnable was posted.
                        String progressText = FirmUpManager.convertUnitSize(update.getContext().getApplicationContext(), progress);
                        update.setText(progressText);
                    }
                });
            }
        }, firmWareCancel);
        if (!isUploadStarted) {
            isUploadStarted = true;
            uploadTask.execute();
        }

        View startUpload = view.findViewById(R.id.start_upload);
        startUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cancel confirmation with the same cancel object the task received.
                showCanUpLoad(firmWareCancel);
            }
        });

        return view;
    }
}
