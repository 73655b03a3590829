/*
 * Presents the pending firmware update for one model before any download: current and latest
 * versions, download size and, for a full update, a warning. onCreate matches the camera's version
 * to a Firmware entry, picks the full or differential file size and writes it back into the
 * FirmwareUpdateInfo, which the start button later reads. The button checks internet access,
 * switching networks through WifiController when needed, then checks phone storage and opens
 * DownloadDialog, whose confirm button asks the host to start the download.
 */
package cn.galvitro.view.firmware;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.util.StorageUtility;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.dialog.ThetaDialogFragment;

public class StartDownloadFragment extends FirmBaseFragment {

    private static final String KEY_INFO_LIST = "KEY_INFO_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";
    private FirmwareUpdateInfo firmwareUpdateInfo;
    /**
     * The camera's current version as a Firmware entry of firmwareUpdateInfo, or a placeholder
     * with an empty version when no entry matches.
     */
    private Firmware cameraFirmVersion;
    /**
     * Download size in bytes, as passed to Formatter.formatFileSize and
     * StorageUtility.canSavedToDevice.
     */
    private int firmSize;

    public static StartDownloadFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo, CameraFirmVersion cameraFirmVersion) {
        StartDownloadFragment fragment = new StartDownloadFragment();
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

            // A matched version selects the full or differential size by update type; any other
            // update type leaves firmSize at 0.
            if (cameraFirmVersion != null) {
                switch (firmwareUpdateInfo.checkUpdateType(cameraFirmVersion)) {
                    case FULL:
                        firmSize = firmwareUpdateInfo.getFullFirmFileSize();
                        break;
                    case DIFF:
                        firmSize = firmwareUpdateInfo.getDiffFirmFileSize();
                        break;
                }
            }else{
                // With no matching entry, a placeholder Firmware with an empty version keeps
                // onCreateView's getVersion call working, and the full image size is used.
                cameraFirmVersion = new Firmware();
                cameraFirmVersion.setVersion("");
                firmSize = firmwareUpdateInfo.getFullFirmFileSize();
            }

            // Storing the size on the info object lets the start button, and later screens that
            // receive this info, read the same value.
            firmwareUpdateInfo.setDownloadFirmFileSize(firmSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmup_start_download, container, false);

        ((TextView)rootView.findViewById(R.id.firm_current_version)).setText(String.format(
                getString(R.string.text_firm_current_version), firmwareUpdateInfo.getModelName(), cameraFirmVersion.getVersion()
        ));
        ((TextView)rootView.findViewById(R.id.firm_latest_version)).setText(String.format(
                getString(R.string.text_firm_latest_version),
                firmwareUpdateInfo.getModelName(),
                firmwareUpdateInfo.getLatestFirmInfo().getVersion(),
                Formatter.formatFileSize(getActivity().getApplicationContext(), firmSize)
        ));
        // checkUpdateType runs again on the resolved or placeholder Firmware; only a FULL result
        // reveals the warning text.
        if( firmwareUpdateInfo.checkUpdateType(cameraFirmVersion) == FirmwareUpdateInfo.FirmUpType.FULL){
            ((TextView)rootView.findViewById(R.id.warning_message)).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.setting_row_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickDetailInfoButton(firmwareUpdateInfo.getModelName());
                }
            }
        });
        View startDownload = rootView.findViewById(R.id.start_download);
        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read back from the info object rather than from firmSize; onCreate set both to
                // the same value.
                final int downloadSize = firmwareUpdateInfo.getDownloadFirmFileSize();
                // Already online: go straight to the storage check. Otherwise WifiController tries
                // to switch to an internet-capable network, and the listener below repeats the
                // same storage check on success.
                if(WifiController.isConnectedToInternet(getActivity().getApplicationContext())){
                    // canSavedToDevice gates the dialog on free phone storage for downloadSize;
                    // failing it shows the storage-shortage error instead.
                    if(StorageUtility.canSavedToDevice(downloadSize)) {
                        DownloadDialog.newInstance(
                                firmwareUpdateInfo,
                                downloadSize,
                                mListener
                        ).showAllowingStateLoss(getFragmentManager());
                    }else{
                        showInsufficientFreeSpaceOfSmartPhone();
                    }
                }else {
                    WifiController.switchNetworkToInternet(
                            getActivity().getApplicationContext(),
                            getFragmentManager(),
                            R.string.text_connect_internet_title,
                            R.string.text_failed_to_download_firmware_message,
                            new NetworkSwitcher.Listener() {
                                @Override
                                public void onSuccess() {
                                    if (StorageUtility.canSavedToDevice(downloadSize)) {
                                        DownloadDialog.newInstance(
                                                firmwareUpdateInfo,
                                                downloadSize,
                                                mListener
                                        ).showAllowingStateLoss(getFragmentManager());
                                    } else {
                                        showInsufficientFreeSpaceOfSmartPhone();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // Switching failed, so only a toast appears and no dialog
                                    // opens; cancelling the switch does nothing at all.
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.text_internet_unavailable, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current info and the resolved Firmware under the same keys the arguments use.
        outState.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
        outState.putParcelable(KEY_CAMERA_FIRM, cameraFirmVersion);
    }

    /**
     * Confirmation dialog that shows the download size in its title and, on confirm, passes the
     * info to the host's onClickFirmDownloadButton.
     */
    public static class DownloadDialog extends ThetaDialogFragment {

        private FirmwareUpdateInfo firmwareUpdateInfo;
        private static final String KEY_SIZE = "KEY_SIZE";
        private FirmBaseFragment.OnFragmentInteractionListener listener;
        private int size;

        /**
         * Info and size are also kept in arguments so they survive recreation; the listener is
         * then taken from the activity when it implements the listener interface.
         */
        public static DownloadDialog newInstance(FirmwareUpdateInfo firmwareUpdateInfo, int size, FirmBaseFragment.OnFragmentInteractionListener listener) {
            DownloadDialog dialogFragment = new DownloadDialog();
            Bundle args = new Bundle();
            args.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
            args.putInt(KEY_SIZE, size);
            dialogFragment.setArguments(args);
            dialogFragment.firmwareUpdateInfo = firmwareUpdateInfo;
            dialogFragment.size = size;
            dialogFragment.listener = listener;
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null field means the system recreated this dialog without newInstance, so info and
            // size are restored from the arguments.
            if (firmwareUpdateInfo == null && getArguments() != null) {
                firmwareUpdateInfo = getArguments().getParcelable(KEY_INFO_LIST);
                size = getArguments().getInt(KEY_SIZE);
            }
            // The listener cannot go into the arguments, so after recreation it is recovered from
            // the activity when the activity implements the interface.
            if (listener == null && getActivity() instanceof FirmBaseFragment.OnFragmentInteractionListener) {
                listener = (FirmBaseFragment.OnFragmentInteractionListener) getActivity();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            // Formatter turns the byte count into a readable size with units, which is placed into
            // the title string.
            builder.setTitle(String.format(getString(R.string.text_start_download_title),
                    Formatter.formatFileSize(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog), size)));
            builder.setMessage(R.string.text_start_download_message);

            builder.setPositiveButton(R.string.button_text_start_download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A null listener makes the confirm button do nothing.
                    if(listener!=null){
                        listener.onClickFirmDownloadButton(firmwareUpdateInfo);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel() leads to onCancel below, which does nothing, so the dialog simply
                    // closes.
                    dialog.cancel();
                }
            });

            return builder.create();
        }

        /**
         * Empty and without a super call, so cancelling sends nothing to the host and skips
         * ThetaDialogFragment's own onCancel.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
