/*
 * Waits for a still capture to finish by polling the camera for the command named by responseId,
 * then reports the outcome. doInBackground only starts the polling on a new single-thread executor
 * and returns SUCCESS at once. The real result therefore reaches the CallBack from that executor
 * thread, not through onPostExecute or the main thread.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.StatusResponseBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckTakePictureResponse extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * Milliseconds between status polls; for example, a capture that takes 3 seconds is polled
     * about six times.
     */
    private static final long SLEEP_TIME = 500;

    public interface CallBack {
        void onComplete(String imageUrl);

        void onCancel();

        void onError(ThetaCommandResult result);
    }

    private Context context;
    private String responseId;
    private CallBack callBack;

    public CheckTakePictureResponse(Context context, String responseId, CallBack callBack) {
        this.context = context;
        this.responseId = responseId;
        this.callBack = callBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            ThetaController theta = ThetaController.getInstance(context);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String status = null;
                        StatusResponseBody statusResponseBody = null;
                        // Polling stops only on "done". An "error" state is turned into a
                        // canceled-shooting exception so it reaches onCancel rather than onError.
                        while (!"done".equals(status)) {
                            statusResponseBody = theta.getStatus(responseId);
                            status = statusResponseBody.getState();
                            if ("error".equals(status)) {
                                throw new ThetaException(ThetaException.STATUS_CANCELED_SHOOTING, "");
                            }
                            try {
                                Thread.sleep(SLEEP_TIME);
                            } catch (InterruptedException e) {

                            }
                        }
                        String fileUri = null;
                        // Which result field holds the file location depends on the connection's
                        // OSC API level; if neither level is set, onComplete receives null.
                        if (ThetaController.getConnectionStatus().isConnectedOsc1()) {
                            fileUri = statusResponseBody.getResults().getFileUri();
                        } else if (ThetaController.getConnectionStatus().isConnectedOsc2()) {
                            fileUri = statusResponseBody.getResults().getFileUrl();
                        }

                        callBack.onComplete(fileUri);
                    } catch (ThetaException e) {
                        if (e.getStatus() == ThetaException.STATUS_CANCELED_SHOOTING) {
                            callBack.onCancel();
                        } else {
                            callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
                        }
                    } catch (ThetaIOException e) {
                        callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
                    }
                }
            });
        } catch (ThetaException e) {
            callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
        } catch (ThetaIOException e) {
            callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
        }
        return ThetaCommandResult.SUCCESS;
    }
}
