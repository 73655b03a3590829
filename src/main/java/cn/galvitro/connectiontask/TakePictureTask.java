/*
 * Takes a still picture on a connected camera in the background, timing the request and handing
 * back the captured file's URL. On success the timing and file-URL callbacks are called from the
 * worker thread, and onPostExecute calls onError on the UI thread only for failures. A
 * ThetaException triggers a second request that reads the capture mode, so a camera in a video
 * mode reports a mode mismatch ahead of storage or busy errors. An I/O failure is split by whether
 * the Bluetooth link is still up.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.util.ThetaLibUtil;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;

import java.util.Arrays;

public class TakePictureTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context context;
    private TakePictureCallBack takePictureCallBack;

    public TakePictureTask(Context context, TakePictureCallBack takePictureCallBack) {
        this.context = context;
        this.takePictureCallBack = takePictureCallBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(context);
            if (theta != null&&ThetaController.isConnectTheta()) {
                // The preview event service is stopped before the shutter command and is not
                // restarted here.
                PreviewEventListeningService.stop();
                long imageUploadStartTimeMills = System.currentTimeMillis();
                String fileUrl = theta.takePicture();
                // Elapsed wall-clock milliseconds around takePicture alone: started at 1000 and
                // returning at 3500 gives 2500.
                long communicationTime = System.currentTimeMillis() - imageUploadStartTimeMills;
                takePictureCallBack.onReceiveCommunicationTime(communicationTime);
                takePictureCallBack.onComplete(fileUrl);
                return ThetaCommandResult.SUCCESS;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            try {
                ThetaController theta = ThetaController.getInstance(context);
                if (theta != null && ThetaController.isConnectTheta()) {
                    OptionNames optionNames = new OptionNames();
                    optionNames.captureMode();
                    Options options = theta.getOptions(optionNames);
                    // The mode check runs first, so a camera in a video mode gets
                    // FAIL_MODE_MISMATCH whatever the exception status.
                    if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(options.getCaptureMode())) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    } else if ((1006 == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())
                            && e.getErrors() != null && Arrays.asList(e.getErrors()).contains("NO_MEMORY")) {
                        // Storage-full needs both a status of 1006 or service-unavailable and a
                        // NO_MEMORY entry in the error list; service-unavailable without that
                        // entry falls through to FAIL_DEVICE_BUSY below.
                        return ThetaCommandResult.FAIL_STORE_FULL;
                    } else if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        return ThetaCommandResult.FAIL_DEVICE_BUSY;
                    } else {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } else {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaException | ThetaIOException ex) {
                // Failure while checking the capture mode is treated as a disconnect
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            // A Bluetooth link that is no longer connected is reported first; otherwise the I/O
            // failure is put down to Wi-Fi.
            if (!ThetaController.isConnectedBle()) {
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            } else {
                return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
            }
        }
    }

    protected void onPostExecute(ThetaCommandResult result){
        // Success was already delivered from doInBackground, so only failures are reported here.
        if(!ThetaCommandResult.SUCCESS.equals(result)) {
            takePictureCallBack.onError(result);
        }
    }

    public interface TakePictureCallBack {
        void onComplete(String fileUrl);
        void onError(ThetaCommandResult result);
        void onReceiveCommunicationTime(long communicationTime);
    }
}
