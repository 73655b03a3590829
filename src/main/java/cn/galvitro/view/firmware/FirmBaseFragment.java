/*
 * Base for the firmware-update screens: it binds the host activity as an
 * OnFragmentInteractionListener while the fragment is attached and offers show* helpers that turn
 * each error or confirmation case into a call on that listener, with title and message taken from
 * string resources. Subclasses use mListener to report clicks and download or upload outcomes, and
 * the host activity shows the dialogs and moves between screens. Every helper dereferences
 * mListener directly, so they are only usable between onAttach and onDetach.
 */
package cn.galvitro.view.firmware;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import cn.galvitro.R;
import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

public class FirmBaseFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; subclasses check it for null in click handlers that
     * can fire after detach.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Fails fast with a RuntimeException when the host does not implement the interface.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if(context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach(Context) exists from API 23; below it the platform calls only this overload, so
        // mListener is set here and a host lacking the interface fails with ClassCastException.
        // From API 23 the Context overload does the assignment.
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT > 22) {
            return;	//できるだけonAttachedToContextで処理させてonAttachedToActivityは飛ばす
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks the host activity implements to react to the firmware screens: navigation clicks,
     * download and upload results, cancellations and error dialogs.
     */
    public interface OnFragmentInteractionListener {
        void onClickCheckCameraFirmButton();
        void onClickGetFirmInfoListButton();
        void onStartFirmUpload(FirmwareUpdateInfo firmwareUpdateInfo, Firmware afterCameraFirmVersion);
        void onClickDetailInfoButton(String modelName);
        void onClickFirmDownloadButton(FirmwareUpdateInfo firmwareUpdateInfo);
        void onFirmDownLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo);
        void onError(String title, String message, boolean camera);
        void onUploadError();
        void onFirmDownLoadError(FirmwareUpdateInfo firmwareUpdateInfo);
        void onFirmDownLoadComplete(FirmwareUpdateInfo firmwareUpdateInfo, Firmware afterCameraFirmVersion);
        void onFirmUploadComplete(Firmware afterCameraFirmVersion);
        void onFirmUpLoadCancelButton(FirmwareUpdateInfo firmwareUpdateInfo, Firmware afterCameraFirmVersion);
        void onDifferentFirmware();
        void onCancel(String message, FirmWareCancel firmWareCancel);
        void onThetaConnectError(int c, int resId);
        void onThetaConnectError(int c, String message);
        void onFirmUploadError(FirmwareUpdateInfo firmwareUpdateInfo, Firmware afterCameraFirmVersion);
        void onFirmLatest(FirmwareUpdateInfo firmwareUpdateInfo);
        void onDifferentFirmTypeError(FirmwareUpdateInfo firmwareUpdateInfo, CameraFirmVersion cameraFirmVersion);
    }

    public void showBatteryLowDialog(){
        mListener.onError(
                getString(R.string.text_battery_low_title),
                getString(R.string.text_battery_low_message),
                false
        );
    }

    public void showFailedToTheta(){
        mListener.onError(
                getString(R.string.text_failed_to_camera_title),
                getString(R.string.text_failed_to_camera_message),
                false
        );
    }

    public void showDifferentFirmware(){
        mListener.onDifferentFirmware();
    }

    public void showDownLoadErrorDialog(){
        mListener.onError(
                getString(R.string.text_dl_fail_title),
                getString(R.string.text_dl_fail_message),
                false
        );
    }

    public void showUploadErrorDialog(){
        mListener.onUploadError();
    }

    public void showConnectBluetoothOnly(){
        mListener.onThetaConnectError(0, R.string.text_failed_to_wifi_connect);
    }

    /**
     * Both storage-shortage helpers share one title and differ in message; they pass true as the
     * last onError argument, where the other error helpers pass false.
     */
    public void showInsufficientCapacity(){
        mListener.onError(
                getString(R.string.text_no_free_space_title),
                getString(R.string.text_no_free_space),
                true
        );
    }

    public void showInsufficientFreeSpaceOfSmartPhone(){
        mListener.onError(
                getString(R.string.text_no_free_space_title),
                getString(R.string.text_error_storage_shortage),
                true
        );
    }

    public void showDifferentModelErrorDialog(String modelName){
        mListener.onError(
                getString(R.string.text_different_camera_title),
                String.format(getString(R.string.text_different_model_for_firmware_update), modelName),
                false
        );
    }


    /**
     * Passes null as the title, so only the message is supplied.
     */
    public void showUnsupportedErrorDialog(){
        mListener.onError(
                null,
                getString(R.string.text_unsupported_model_message),
                false
        );
    }


    /**
     * Hands the task's FirmWareCancel to the host together with the prompt text, so the host
     * decides whether to stop the running download; showCanUpLoad does the same for uploads.
     */
    public void showCanDownLoad(FirmWareCancel firmWareCancel){
        mListener.onCancel(
                getString(R.string.text_download_cancel),
                firmWareCancel
        );
    }

    public void showCanUpLoad(FirmWareCancel firmWareCancel){
        mListener.onCancel(
                getString(R.string.text_upload_cancel),
                firmWareCancel
        );
    }
}
