/*
 * Takes a still picture on the camera from a background thread, times the request and sorts
 * failures into ThetaCommandResult values. On success, the callback gets the elapsed time and the
 * file URL directly from doInBackground. Failures reach onError through onPostExecute on the main
 * thread. Sorting a ThetaException may contact the camera again to read its capture mode.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;
import com.galvitro.util.ThetaLibUtil;

import java.util.Arrays;

public class TakePictureTask extends AsyncTask<Void, Void, ThetaCommandResult> {


    private Context context = null;
    private TakePictureCallBack takePictureCallBack = null;

    public TakePictureTask(Context context, TakePictureCallBack takePictureCallBack) {
        this.context = context;
        this.takePictureCallBack = takePictureCallBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController controller = ThetaController.getInstance(context);
            if (controller == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            // The preview event service is stopped before the shutter command and is not restarted
            // here.
            PreviewEventListeningService.stop();
            long tempTimeStart = System.currentTimeMillis();
            String fileUrl = controller.takePicture();
            long tempTimeEnd = System.currentTimeMillis();
            // This callback and onComplete run on the background thread, before onPostExecute. The
            // time covers only the takePicture call; for example, a start of 1000 ms and an end of
            // 1750 ms gives 750.
            takePictureCallBack.onReceiveCommunicationTime(tempTimeEnd - tempTimeStart);
            takePictureCallBack.onComplete(fileUrl);

            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException e) {
            /*
             * A no-memory error is reported as a full store right away,
             * without asking the camera for its capture mode.
             */
            try {
                // The errors array is null-checked before searching it for NO_MEMORY.
                if ((1006 == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) && e.getErrors() != null
                        && Arrays.asList(e.getErrors()).contains("NO_MEMORY")) {

                    return ThetaCommandResult.FAIL_STORE_FULL;

                } else {
                    ThetaController controller = ThetaController.getInstance(context);
                    if (controller == null || !ThetaController.isConnectTheta()) {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                    Options options = controller.getOptions(new OptionNames().captureMode());
                    // A video capture mode makes the failure a mode mismatch, and this check comes
                    // before the busy case.
                    if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(options.getCaptureMode())) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        return ThetaCommandResult.FAIL_DEVICE_BUSY;
                    } else {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                }
            } catch (ThetaException | ThetaIOException thetaException) {
                // If the capture-mode query itself fails, the camera is treated as disconnected.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException e) {
            // An I/O failure maps to FAIL_BLUETOOTH_DISCONNECTED when no BLE link exists, and to
            // FAIL_WIFI_DISCONNECTED otherwise.
            if (!ThetaController.isConnectedBle()) {
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            } else {
                return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
            }
        }

    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        // Success is not reported here because onComplete already ran in doInBackground.
        if (!ThetaCommandResult.SUCCESS.equals(result)) {
            takePictureCallBack.onError(result);
        }
    }

    public interface TakePictureCallBack {
        void onComplete(String fileUrl);

        void onError(ThetaCommandResult result);
        void onReceiveCommunicationTime(long communicationTime);
    }

}
