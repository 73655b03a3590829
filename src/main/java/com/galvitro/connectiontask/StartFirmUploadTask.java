/*
 * Uploads a firmware file from the app's files directory to the camera on a background thread.
 * Progress goes to the FirmProgressListener, and the shared FirmWareCancel object lets the write
 * be cancelled. The upload method is picked from the camera's info, and onPostExecute reports
 * cancel, success or a failure code to UploadFirmListener.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

/**
 * Write file to camera.
 */

public class StartFirmUploadTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context context;
    private UploadFirmListener uploadFirmListener;
    private FirmProgressListener listener;
    private String fileName;
    private FirmWareCancel firmWareCancel;

    public StartFirmUploadTask(Context context, String fileName,
            UploadFirmListener uploadFirmListener, FirmProgressListener listener,
            FirmWareCancel firmWareCancel) {
        this.context = context;
        this.uploadFirmListener = uploadFirmListener;
        this.listener = listener;
        this.fileName = fileName;
        this.firmWareCancel = firmWareCancel;
    }

    @Override
    protected void onPreExecute() {
        // Progress is reset to 0 on the UI thread before any camera call begins.
        listener.onProgress(0);

    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(context);

            // Use writeFileWithContentLength() when the camera firmware supports it.
            CameraFirmVersion cameraFirmVersion = null;
            // The info query sits inside the same try, so if it fails the upload is never
            // attempted and the error is mapped below.
            cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
            if (cameraFirmVersion.canWriteFileWithContentLength()) {
                // Both write variants read fileName from getFilesDir() and report progress to the
                // same listener and cancel object.
                theta.writeFileWithContentLength(context.getFilesDir(),
                        fileName, listener, firmWareCancel);
            } else {
                theta.writeFile(context.getFilesDir(), fileName, listener, firmWareCancel);
            }
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException e) {
            // Busy statuses give FAIL_DEVICE_BUSY; any other camera error becomes
            // FAIL_ILLEGAL_STATE, not disconnection.
            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND ||
                    e.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
            return ThetaCommandResult.FAIL_ILLEGAL_STATE;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // The cancel flag is checked first, so a cancelled upload always reports onCancel, even if
        // the write returned SUCCESS or an error.
        if(firmWareCancel.isCancelFlg()) {
            uploadFirmListener.onCancel();
        }else if (result == ThetaCommandResult.SUCCESS) {
            uploadFirmListener.onComplete();
        } else {
            uploadFirmListener.onError(result);
        }
    }

    public interface UploadFirmListener {

        public void onComplete();

        public void onCancel();

        public void onError(ThetaCommandResult commandResult);
    }
}
