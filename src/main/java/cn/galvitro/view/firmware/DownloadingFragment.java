/*
 * Downloads firmware for one camera model and shows its progress. onCreate resolves the camera's
 * Firmware from the arguments, builds the download URL from three string resources plus either the
 * full or the patch file path, and formats the expected size. onCreateView then fills in the
 * version texts, starts a GetFirmwareDownLoadAsyncTask on the thread pool and reports its results
 * to the host activity through mListener. A FirmWareCancel object is shared by the task and the
 * cancel button, and onDestroyView cancels the task.
 */
package cn.galvitro.view.firmware;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.api.util.FirmUpManager;
import cn.galvitro.connectiontask.GetFirmwareDownLoadAsyncTask;
import cn.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

public class DownloadingFragment extends FirmBaseFragment {

    private static final String KEY_INFO_LIST = "KEY_INFO_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";
    private FirmwareUpdateInfo firmwareUpdateInfo;
    /**
     * The camera's current version as a Firmware entry of firmwareUpdateInfo; it decides between
     * full and patch download and fills the current-version text.
     */
    private Firmware cameraFirmVersion;
    private String url;
    private String firmSize;
    private GetFirmwareDownLoadAsyncTask downloadTask;
    public static DownloadingFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo, CameraFirmVersion cameraFirmVersion) {
        DownloadingFragment fragment = new DownloadingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
        args.putSerializable(KEY_CAMERA_FIRM, cameraFirmVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_INFO_LIST);
            cameraFirmVersion = firmwareUpdateInfo.getFromCameraFirmVersion((CameraFirmVersion) getArguments().getSerializable(KEY_CAMERA_FIRM));
            // Base URL made of the protocol, host and download path resources joined in that
            // order; the file path is appended below.
            url = new String(
                    getActivity().getApplicationContext().getString(R.string.server_protocol) + getActivity().getApplicationContext().getString(R.string.server_webhost) + getActivity().getApplicationContext().getString(R.string.server_download_firmware)
            );
            // A FULL update downloads the complete image from getFilePath, a DIFF update only the
            // patch from getPatchFilePath.
            switch (firmwareUpdateInfo.checkUpdateType(cameraFirmVersion)) {
                case FULL:
                    url += firmwareUpdateInfo.getLatestFirmInfo().getFilePath();
                    break;
                case DIFF:
                    url += firmwareUpdateInfo.getLatestFirmInfo().getPatchFilePath();
                    break;
            }
            // The size is the value stored with setDownloadFirmFileSize, as StartDownloadFragment
            // does before offering the download, converted to a unit string for display.
            firmSize = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmwareUpdateInfo.getDownloadFirmFileSize());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmup_downloading, container, false);

        final ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
        final TextView updateProgress = (TextView) rootView.findViewById(R.id.update_progress);
        ((TextView)rootView.findViewById(R.id.firm_total_size)).setText(
                firmSize);
        ((TextView)rootView.findViewById(R.id.firm_current_version)).setText(String.format(getString(R.string.text_firm_current_version),
                firmwareUpdateInfo.getModelName(),cameraFirmVersion.getVersion()));
        ((TextView)rootView.findViewById(R.id.firm_latest_version)).setText(String.format(getString(R.string.text_firm_latest_version),
                firmwareUpdateInfo.getModelName(),firmwareUpdateInfo.getLatestFirmInfo().getVersion(), firmSize));
        rootView.findViewById(R.id.setting_row_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickDetailInfoButton(firmwareUpdateInfo.getModelName());
                }
            }
        });
        final GetFirmwareDownLoadAsyncTask.FirmUpListener firmUpListener = new GetFirmwareDownLoadAsyncTask.FirmUpListener() {
            @Override
            public void onError() {
                // showDownLoadErrorDialog also goes through mListener, so this path expects the
                // fragment to still be attached.
                showDownLoadErrorDialog();
                if(mListener!=null){
                    mListener.onFirmDownLoadError(firmwareUpdateInfo);
                }
            }

            @Override
            public void onComplete(String fileName) {
                // The downloaded file name is mapped back to the Firmware it holds, which the host
                // receives as the version the camera will have after the update.
                Firmware afterCameraFirmVersion = firmwareUpdateInfo.getFromFileName(fileName);

                if(mListener!=null){
                    mListener.onFirmDownLoadComplete(firmwareUpdateInfo, afterCameraFirmVersion);
                }
            }

            @Override
            public void onCancel() {
                if(mListener!=null){
                    mListener.onFirmDownLoadCancelButton(firmwareUpdateInfo);
                }
            }

        };
        // The same FirmWareCancel goes to the task and, through showCanDownLoad, to the host's
        // cancel prompt, so the host can stop this download.
        final FirmWareCancel firmWareCancel = new FirmWareCancel();
        final GetFirmwareDownLoadAsyncTask asyncTask = new GetFirmwareDownLoadAsyncTask(
                getActivity().getApplicationContext(),
                url,
                firmUpListener,
                new FirmProgressListener() {
                    @Override
                    public void onStart(int progress) {
                        // onStart receives the total, which becomes the bar's maximum so later
                        // onProgress values fill it proportionally.
                        pb.setMax(progress);
                    }
                    @Override
                    public void onProgress(final int progress) {
                        // Progress is posted to the UI thread because views may only be touched
                        // there; a null activity means the fragment is detached and the update is
                        // dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb.setProgress(progress);
                            updateProgress.setText(FirmUpManager.convertUnitSize(updateProgress.getContext().getApplicationContext(), progress));
                                }
                            });
                        }
                    }
                }, firmWareCancel
        );

        // The thread pool executor lets this download run beside other AsyncTasks instead of
        // queueing behind them on the default serial executor. The task starts as soon as the view
        // is built, so each recreated view starts a new download.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        downloadTask = asyncTask;

        View startDownload = rootView.findViewById(R.id.start_download);
        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCanDownLoad(firmWareCancel);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) may interrupt the worker thread; clearing the field keeps a second call
        // from touching the old task.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        super.onDestroyView();
    }
}
