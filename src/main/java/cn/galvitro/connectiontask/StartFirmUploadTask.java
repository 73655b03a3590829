/*
 * Writes a file from the app's internal files directory to the camera on a background thread and
 * reports the outcome to a listener. onPreExecute reports zero progress, doInBackground passes the
 * directory, file name, progress listener and cancel holder to the controller's writeFile and maps
 * its exceptions to command results, and onPostExecute checks the shared cancel flag before
 * looking at that result.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

/**
 * Task that specializes upload of file to camera.
 * <p/>
 * automatically handles checks of various exceptions, and operations to camera.
 */
public class StartFirmUploadTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private Context context;
    private UploadFirmListener uploadFirmListener;
    private FirmProgressListener listener;
    private String fileName;
    /**
     * Shared with the caller and with writeFile; its cancel flag decides which listener method
     * onPostExecute calls.
     */
    private FirmWareCancel firmWareCancel;

    public StartFirmUploadTask(Context context, String fileName, UploadFirmListener uploadFirmListener
            , FirmProgressListener listener, FirmWareCancel firmWareCancel) {
        this.context = context;
        this.uploadFirmListener = uploadFirmListener;
        this.listener = listener;
        this.fileName = fileName;
        this.firmWareCancel = firmWareCancel;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the write starts, so the progress display begins at zero.
        listener.onProgress(0);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(context);
            // The file must already exist under fileName in context.getFilesDir(), since that is
            // the only directory passed.
            theta.writeFile(context.getFilesDir(), fileName, listener, firmWareCancel);
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException e) {
            // Disabled-command and service-unavailable statuses are reported as a busy camera;
            // every other status becomes FAIL_ILLEGAL_STATE.
            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND
                    || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else {
                return ThetaCommandResult.FAIL_ILLEGAL_STATE;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // Cancellation takes precedence: after a cancel only onCancel is called, even if the write
        // returned SUCCESS.
        if (firmWareCancel.isCancelFlg()) {
            uploadFirmListener.onCancel();
        } else {
            if (result == ThetaCommandResult.SUCCESS) {
                uploadFirmListener.onComplete();
            } else {
                uploadFirmListener.onError(result);
            }

        }

    }

    public interface UploadFirmListener {
        void onError(ThetaCommandResult result);

        void onComplete();

        void onCancel();
    }
}
