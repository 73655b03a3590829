/*
 * Downloads a firmware file to the phone and shows its progress along with the current and latest
 * versions. onCreate rebuilds the update info and the camera version from the arguments. It picks
 * the Firmware entry that matches the camera, and builds the download URL from three string
 * resources plus either the full-image path or the patch path. onCreateView fills in the texts,
 * creates GetFirmwareDownLoadAsyncTask with a result listener and a progress listener, and starts
 * it. Results and cancel requests go to the host through mListener. The shared FirmWareCancel
 * token is set by the host's cancel flow or by onDestroy.
 */
package com.galvitro.view.firmware;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.connectiontask.GetFirmwareDownLoadAsyncTask;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

/**
 * It is a fragment that downloads the firmware and shows the download progress
 * together with the current and latest version information.
 *
 */
public class DownloadingFragment extends FirmBaseFragment {

    private static final String KEY_INFO_LIST = "KEY_INFO_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";

    private FirmwareUpdateInfo firmwareUpdateInfo;
    private String url;
    /**
     * Human-readable size of the file to download, computed once in onCreate and shown in two text
     * views.
     */
    private String firmSize;
    /**
     * Firmware entry in the update info that matches the camera's version, while firmVersion holds
     * the version the camera reported.
     */
    private Firmware cameraFirmVersion;
    private CameraFirmVersion firmVersion;
    private final FirmWareCancel firmWareCancel = new FirmWareCancel();
    /**
     * Instance field, so it stays true while this same fragment instance rebuilds its view.
     */
    private boolean isDownloadStarted;

    public DownloadingFragment() {
    }

    public static DownloadingFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo,
                                                  CameraFirmVersion firmVersion) {
        DownloadingFragment fragment = new DownloadingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
        args.putSerializable(KEY_CAMERA_FIRM, firmVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_INFO_LIST);
            firmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_CAMERA_FIRM);
            cameraFirmVersion = firmwareUpdateInfo.getFromCameraFirmVersion(firmVersion);
            // Base URL without a file part. If checkUpdateType returns neither FULL nor DIFF, the
            // default branch leaves the URL as this base.
            url = new String(getString(R.string.server_protocol)
                    + getString(R.string.server_firmware)
                    + getString(R.string.server_download_firmware));
            // FULL appends the complete image path, and DIFF appends the patch path for the latest
            // firmware.
            switch (firmwareUpdateInfo.checkUpdateType(cameraFirmVersion, firmVersion)) {

                case FULL:
                    url += firmwareUpdateInfo.getLatestFirmInfo().getFilePath();
                    break;
                case DIFF:
                    url += firmwareUpdateInfo.getLatestFirmInfo().getPatchFilePath();
                    break;
                default:
                    break;

            }
            // Uses getActivity here, so this code runs only while the fragment is attached, as it
            // is during onCreate.
            firmSize = FirmUpManager.convertUnitSize(
                    getActivity().getApplicationContext(),
                    firmwareUpdateInfo.getDownloadFirmFileSize());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmup_downloading, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final TextView updateProgress = (TextView) view.findViewById(R.id.update_progress);
        TextView totalSize = (TextView) view.findViewById(R.id.firm_total_size);
        totalSize.setText(firmSize);
        String modelName;
        // Same display-name rule as the camera info screen. Otherwise the update info's model name
        // is used, not the camera's.
        if (firmVersion.isSC2B()) {
            modelName = "RICOH THETA SC2 for Business";
        } else {
            modelName = firmwareUpdateInfo.getModelName();
        }
        ((TextView) view.findViewById(R.id.firm_current_version)).setText(
                String.format(getString(R.string.text_firm_current_version), modelName,
                        cameraFirmVersion.getVersion()));
        ((TextView) view.findViewById(R.id.firm_latest_version)).setText(
                String.format(getString(R.string.text_firm_latest_version),
                modelName, firmwareUpdateInfo.getLatestFirmInfo().getVersion(), firmSize));

        // The detail button passes the update info's model name, even when the SC2B display name
        // is shown above.
        view.findViewById(R.id.setting_row_detail_info).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickDetailInfoButton(
                                    firmwareUpdateInfo.getModelName());
                        }
                    }
                });
        // One cancel token is shared by the download task and the cancel button, so the button can
        // stop this particular download.
        // The download starts only with the first view, so a recreated view keeps the running
        // task and its cancel token.
        final GetFirmwareDownLoadAsyncTask downloadTask = new GetFirmwareDownLoadAsyncTask(
                getActivity().getApplicationContext(), url,
                new GetFirmwareDownLoadAsyncTask.FirmUpListener() {
                    @Override
                    public void onError() {
                        // When the fragment is detached the listener is null, and then no error
                        // dialog is shown either, because showDownLoadErrorDialog itself calls
                        // mListener.
                        if (null != mListener) {
                            showDownLoadErrorDialog();
                            mListener.onFirmDownLoadError(firmwareUpdateInfo);
                        }
                    }

                    @Override
                    public void onComplete(String fileName) {
                        // The file name from the task is mapped back to its Firmware entry in the
                        // update info, which is handed to the host.
                        Firmware firmware = firmwareUpdateInfo.getFromFileName(fileName);
                        if (null != mListener) {
                            mListener.onFirmDownLoadComplete(firmwareUpdateInfo, firmware);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mListener != null) {
                            mListener.onFirmDownLoadCancelButton(firmwareUpdateInfo);
                        }
                    }
                }, new FirmProgressListener() {
            @Override
            public void onStart(int contentLength) {
                // The bar's maximum becomes the content length, so onProgress values in the same
                // units fill it proportionally.
                progressBar.setMax(contentLength);
            }

            @Override
            public void onProgress(final int currentProgress) {

                // Progress comes from the download thread, so view updates are posted to the UI
                // thread. They are skipped once the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(currentProgress);
                            // The same unit conversion as the total size, so the two texts can be
                            // compared directly.
                            updateProgress.setText(
                                    FirmUpManager.convertUnitSize(
                                            getActivity().getApplicationContext(),
                                            currentProgress));
                        }
                    });
                }
            }
        }, firmWareCancel);
        if (!isDownloadStarted) {
            isDownloadStarted = true;
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        view.findViewById(R.id.start_download).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click does not stop the download itself. It hands the token and a
                        // cancel message to the host through showCanDownLoad, and the task stops
                        // once the token's cancel flag is set.
                        showCanDownLoad(firmWareCancel);
                    }
                });

        return view;
    }

    @Override
    public void onDestroy() {
        // The download belongs to this fragment: a recreated fragment starts its own, so this one
        // is stopped here like a confirmed cancel.
        firmWareCancel.setCancelFlg(true);
        super.onDestroy();
    }
}
