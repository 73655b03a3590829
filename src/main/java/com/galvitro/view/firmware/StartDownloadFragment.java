/*
 * Shows the start screen for a firmware download: the camera's current version, the latest version
 * with its download size, and a start button. onCreate reads the update info and the camera
 * version from the arguments, then picks the full or differential file size. It stores that size
 * back into the update info, and the start button reads it from there. On a click, internet access
 * is checked first (offering a network switch if needed), then phone free space, and only then
 * does DownloadDialog appear. Its positive button hands the update info to the host listener.
 */
package com.galvitro.view.firmware;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.util.StorageUtility;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.ThetaDialogFragment;

public class StartDownloadFragment extends FirmBaseFragment {
    /**
     * Argument keys. newInstance stores the update info under KEY_INFO_LIST as a Parcelable and
     * the camera version under KEY_CAMERA_FIRM as a Serializable.
     */
    private static final String KEY_INFO_LIST = "KEY_INFO_LIST";
    private static final String KEY_CAMERA_FIRM = "KEY_CAMERA_FIRM";

    private FirmwareUpdateInfo firmwareUpdateInfo;
    private CameraFirmVersion firmVersion;
    /**
     * The firmware entry that matches the camera's version, or a placeholder with an empty version
     * when none matches; it supplies the current-version text and the update-type check.
     */
    private Firmware cameraFirmVersion;
    /**
     * Bytes to download, chosen in onCreate; if checkUpdateType returns anything other than FULL
     * or DIFF, it keeps Java's default of 0.
     */
    private int firmSize;

    /**
     * Builds the fragment through its argument bundle so the framework can recreate it with the
     * empty constructor and onCreate can read the same values.
     */
    public static StartDownloadFragment newInstance(FirmwareUpdateInfo firmwareInfo, CameraFirmVersion cameraFirm) {
        StartDownloadFragment fragment = new StartDownloadFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INFO_LIST, firmwareInfo);
        args.putSerializable(KEY_CAMERA_FIRM, cameraFirm);
        fragment.setArguments(args);
        return fragment;
    }

    public StartDownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments every field stays null and onCreateView dereferences them,
        // so the fragment has to be created through newInstance.
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_INFO_LIST);
            firmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_CAMERA_FIRM);

            // Finds the firmware entry for the camera's reported version; a null result leads to
            // the placeholder branch below.
            cameraFirmVersion = firmwareUpdateInfo.getFromCameraFirmVersion(firmVersion);
            if (cameraFirmVersion != null) {
                // A full update uses the full file size and a differential one the diff size, so
                // the size shown and checked matches what will actually be fetched.
                switch (firmwareUpdateInfo.checkUpdateType(cameraFirmVersion, firmVersion)) {
                    case FULL:
                        firmSize = firmwareUpdateInfo.getFullFirmFileSize();
                        break;
                    case DIFF:
                        firmSize = firmwareUpdateInfo.getDiffFirmFileSize();
                        break;
                }
            } else {
                // No matching entry, so the current version is shown as an empty string and the
                // full file size is assumed.
                cameraFirmVersion = new Firmware();
                cameraFirmVersion.setVersion("");
                firmSize = firmwareUpdateInfo.getFullFirmFileSize();
            }
            // Written to the shared update info so the start-button handler and DownloadDialog use
            // this same value instead of recomputing it.
            firmwareUpdateInfo.setDownloadFirmFileSize(firmSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_start_download, container, false);

        String modelName;
        // isSC2B cameras show a fixed model-name string; every other camera uses the model name
        // from the update info.
        if (firmVersion.isSC2B()) {
            modelName = "RICOH THETA SC2 for Business";
        } else {
            modelName = firmwareUpdateInfo.getModelName();
        }

        ((TextView) view.findViewById(R.id.firm_current_version))
                .setText(String.format(getString(R.string.text_firm_current_version),
                        modelName, cameraFirmVersion.getVersion()));

        ((TextView) view.findViewById(R.id.firm_latest_version))
                .setText(String.format(getString(R.string.text_firm_latest_version)
                        , modelName, firmwareUpdateInfo.getLatestFirmInfo().getVersion()
                        , Formatter.formatFileSize(getActivity().getApplicationContext(), firmSize)));

        // The warning is shown only when the update is FULL and the camera is not isSc2; otherwise
        // it keeps the layout's own visibility.
        if (firmwareUpdateInfo.checkUpdateType(cameraFirmVersion, firmVersion) == FirmwareUpdateInfo.FirmUpType.FULL
                && !firmVersion.isSc2()) {
            ((TextView) view.findViewById(R.id.warning_message)).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.setting_row_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickDetailInfoButton(firmwareUpdateInfo.getModelName());
                }
            }
        });

        view.findViewById(R.id.start_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time from the update info that onCreate filled in, and final so
                // the network-switch callback below can capture it.
                final int downloadSize = firmwareUpdateInfo.getDownloadFirmFileSize();
                // Already online, so only the phone's free space has to be checked before the
                // confirmation dialog is shown.
                if (WifiController.isConnectedToInternet(getActivity().getApplicationContext())) {
                    if (StorageUtility.canSavedToDevice(downloadSize)) {
                        DownloadDialog.newInstance(firmwareUpdateInfo, downloadSize, mListener).showAllowingStateLoss(getFragmentManager());
                    } else {
                        showInsufficientFreeSpaceOfSmartPhone();
                    }
                } else {
                    // Not online: asks to switch to an internet network. On success it runs the
                    // same free-space check as the online path, on failure it shows a long toast,
                    // and cancel does nothing.
                    WifiController.switchNetworkToInternet(getActivity().getApplicationContext(), getFragmentManager(),
                            R.string.text_connect_internet_title, R.string.text_failed_to_download_firmware_message,
                            new NetworkSwitcher.Listener() {
                                @Override
                                public void onSuccess() {
                                    if (StorageUtility.canSavedToDevice(downloadSize)) {
                                        DownloadDialog.newInstance(firmwareUpdateInfo, downloadSize, mListener).showAllowingStateLoss(getFragmentManager());
                                    } else {
                                        showInsufficientFreeSpaceOfSmartPhone();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.text_internet_unavailable, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        });


        return view;
    }

    /**
     * Writes the update info and the matched Firmware into the outgoing state; onCreate rebuilds
     * its fields from the arguments, not from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
        outState.putParcelable(KEY_CAMERA_FIRM, cameraFirmVersion);
    }

    /**
     * Confirmation dialog that shows the download size in its title and passes the update info to
     * the listener when the user confirms.
     */
    public static class DownloadDialog extends ThetaDialogFragment {
        private OnFragmentInteractionListener listener;
        private FirmwareUpdateInfo firmwareUpdateInfo;
        private int size;
        private static final String KEY_DOWNLOAD_SIZE = "KEY_DOWNLOAD_SIZE";

        /**
         * Info and size go both into the arguments and into the fields; the listener is kept only
         * in a field, so a recreated dialog relies on the activity fallback in onCreateDialog.
         */
        public static DownloadDialog newInstance(
                FirmwareUpdateInfo firmwareUpdateInfo, int size, OnFragmentInteractionListener listener) {
            StartDownloadFragment.DownloadDialog dialog = new StartDownloadFragment.DownloadDialog();
            Bundle args = new Bundle();
            args.putParcelable(KEY_INFO_LIST, firmwareUpdateInfo);
            args.putInt(KEY_DOWNLOAD_SIZE, size);
            dialog.setArguments(args);
            dialog.firmwareUpdateInfo = firmwareUpdateInfo;
            dialog.size = size;
            dialog.listener = listener;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Values from the arguments replace the ones set directly, so a dialog rebuilt by the
            // framework still has the info and size.
            if (args != null) {
                firmwareUpdateInfo = args.getParcelable(KEY_INFO_LIST);
                size = args.getInt(KEY_DOWNLOAD_SIZE);
            }
            // Uses the activity as the listener only when none was passed in and the activity
            // implements the interface; otherwise the positive button does nothing.
            if (listener == null && getActivity() instanceof OnFragmentInteractionListener) {
                listener = (OnFragmentInteractionListener) getActivity();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // Formatter.formatFileSize turns the raw byte count into readable text, for example
            // about 1.5 MB for 1,536,000 bytes, and that text is placed into the title format.
            builder.setTitle(
                    String.format(getString(R.string.text_start_download_title),
                            Formatter.formatFileSize(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog), size)));
            builder.setMessage(R.string.text_start_download_message);
            builder.setPositiveButton(R.string.button_text_start_download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onClickFirmDownloadButton(firmwareUpdateInfo);
                    }
                }
            });
            // Cancel only cancels the dialog; the onCancel override below adds no further action.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            return builder.create();
        }

        /**
         * Left empty and does not call the superclass, so cancelling runs no extra handling here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }
}
