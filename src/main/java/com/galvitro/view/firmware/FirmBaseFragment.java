package com.galvitro.view.firmware;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

/**
 * It is a fragment of basic with the firmware update .
 *
 */
public class FirmBaseFragment extends Fragment {

    /**
     * Host activity cast to the listener; it is set in onAttach and cleared in onDetach, so it is
     * null while detached.
     */
    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once instead of
            // failing later on the first callback.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Older platforms call only onAttach(Activity), so the listener is assigned here for API 22
     * and lower only; newer ones use onAttach(Context).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        // An unchecked cast, so here a host that does not implement the listener throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The battery is worsening to notify the user .
     */
    public void showBatteryLowDialog() {
        // The show methods call mListener without a null check, so they must only be called while
        // the fragment is attached.
        mListener.onError(
                getString(R.string.text_battery_low_title),
                getString(R.string.text_battery_low_message),
                false
        );
    }

    /**
     * When you can not connect to the camera to notify the user .
     */
    public void showFailedToTheta() {
        mListener.onError(
                getString(R.string.text_failed_to_camera_title),
                getString(R.string.text_failed_to_camera_message),
                false
        );
    }

    /**
     * You try to connect with a different firmware to notify the user .
     */
    public void showDifferentFirmware() {
        mListener.onDifferentFirmware();
    }

    /**
     * I failed in the Download to notify the user .
     */
    public void showDownLoadErrorDialog() {
        mListener.onError(
                getString(R.string.text_dl_fail_title),
                getString(R.string.text_dl_fail_message),
                false
        );
    }

    /**
     * I failed in the Upload to notify the user .
     */
    public void showUploadErrorDialog() {
        mListener.onUploadError();
    }

    /**
     * Camera is not host wifi connection to notify the user .
     */
    public void showConnectBluetoothOnly() {
        // 0 is passed as paramId together with a string resource id, which selects the int
        // overload of onThetaConnectError.
        mListener.onThetaConnectError(0, R.string.text_failed_to_wifi_connect);
    }

    /**
     * When the capacity of the camera is insufficient to notify the user .
     */
    public void showInsufficientCapacity() {
        // The last argument marks this as a storage error; only the two free-space messages pass
        // true.
        mListener.onError(
                getString(R.string.text_no_free_space_title),
                getString(R.string.text_no_free_space),
                true
        );
    }

    /**
     * When smartphone is insufficient capacity to notify the user .
     */
    public void showInsufficientFreeSpaceOfSmartPhone() {
        mListener.onError(
                getString(R.string.text_no_free_space_title),
                getString(R.string.text_error_storage_shortage),
                true
        );
    }

    /**
     * It is the case that get to Model Information and that the Model Information differ .
     */
    public void showDifferentModelErrorDialog(String fileName) {
        mListener.onError(
                getString(R.string.text_different_camera_title),
                String.format(getString(R.string.text_different_model_for_firmware_update),
                        fileName),
                false
        );
    }

    /**
     * Models are not supported to notify the user .
     */
    public void showUnsupportedErrorDialog() {
        // A null title is passed, so the listener must accept a message with no title.
        mListener.onError(
                null,
                getString(R.string.text_unsupported_model_message),
                false
        );
    }

    /**
     * Download to notify the user is able to cancel .
     */
    public void showCanDownLoad(FirmWareCancel firmWareCancel) {
        mListener.onCancel(
                getString(R.string.text_download_cancel),
                firmWareCancel
        );
    }

    /**
     * Upload to notify the user is able to cancel .
     */
    public void showCanUpLoad(FirmWareCancel firmWareCancel) {
        mListener.onCancel(
                getString(R.string.text_upload_cancel),
                firmWareCancel
        );
    }

    public interface OnFragmentInteractionListener {
        /**
         * Listener error has occurred.
         */
        void onError(String title, String message, boolean isStorageError);

        void onDifferentFirmware();

        void onDifferentFirmTypeError(FirmwareUpdateInfo firmwareUpdateInfo,
                                      CameraFirmVersion cameraFirmVersion);

        void onUploadError();

        void onThetaConnectError(int paramId, String errorMsg);

        void onThetaConnectError(int paramId, int errorMsg);

        void onClickGetFirmInfoListButton();

        void onClickCheckCameraFirmButton();

        void onClickFirmDownloadButton(FirmwareUpdateInfo firmwareUpdateInfo);

        void onFirmDownLoadComplete(FirmwareUpdateInfo firmwareUpdateInfo,
                                    Firmware firmware);

        void onFirmDownLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo);

        void onFirmDownLoadError(FirmwareUpdateInfo firmwareUpdateInfo);

        void onStartFirmUpload(FirmwareUpdateInfo firmwareUpdateInfo,
                               Firmware updateFirmware);

        void onFirmUploadComplete(Firmware updateFirmware);

        void onFirmUploadError(FirmwareUpdateInfo firmwareUpdateInfo, Firmware updateFirmware);

        void onFirmUpLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo, Firmware
                updateFirmware);

        void onFirmLatest(FirmwareUpdateInfo firmwareUpdateInfo);

        void onClickDetailInfoButton(String modelName);

        void onCancel(String message, FirmWareCancel firmWareCancel);
    }
}
