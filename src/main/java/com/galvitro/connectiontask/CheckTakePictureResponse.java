/*
 * Waits for a take-picture command to finish by polling its status on a single-thread executor,
 * then reports the file location, a cancel or an error through CallBack. doInBackground only
 * submits the polling job and returns SUCCESS at once, so the outcome arrives later, on the
 * executor thread, through the callback.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.StatusResponseBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckTakePictureResponse extends AsyncTask<Void, Void, ThetaCommandResult> {

  private static final long SLEEP_TIME = 500;

  private Context context;

  private CallBack callBack;

  private String responseId;

  private boolean timeShift;

  public interface CallBack {
    void onComplete(String value);
    void onCancel();
    void onError(ThetaCommandResult result);
  }

  public CheckTakePictureResponse(Context context, String responseId, boolean timeShift, CallBack callBack) {
    this.context = context;
    this.responseId = responseId;
    this.timeShift = timeShift;
    this.callBack = callBack;
  }

  @Override
  protected ThetaCommandResult doInBackground(Void... params) {

    // Time-shift captures skip polling and report completion at once with an empty string.
    if ( timeShift ){
      callBack.onComplete("");
      return ThetaCommandResult.SUCCESS;
    }

    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      ThetaController theta = ThetaController.getInstance(context);
      executor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            StatusResponseBody info = null;
            String state = null;

            // Polls every 500 ms until the status reads done; an error status becomes a
            // canceled-shooting exception so that it reaches onCancel.
            while (!"done".equals(state)) {
              info = theta.getStatus(responseId);

              state = info.getState();
              if ("error".equals(state)) {
                throw new ThetaException(ThetaException.STATUS_CANCELED_SHOOTING, "");
              }

              try {
                Thread.sleep(CheckTakePictureResponse.SLEEP_TIME);
              } catch (InterruptedException e) {
                // IGNORE
              }
            }

            // OSC 1 connections report a file URI and OSC 2 connections a file URL; with neither,
            // onComplete receives null.
            callBack.onComplete((ThetaController.getConnectionStatus().isConnectedOsc1()
                ? info.getResults().getFileUri()
                : (ThetaController.getConnectionStatus().isConnectedOsc2()
                    ? info.getResults().getFileUrl()
                    : null)));

          } catch (ThetaException e) {
            // Only the canceled-shooting status maps to onCancel; every other camera failure and
            // any I/O failure is reported as a disconnect.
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
      // Reached when getting the controller fails before the job is submitted.
      callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);

    } catch (ThetaIOException e) {
      callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
    }

    // This value does not reflect how polling ends.
    return ThetaCommandResult.SUCCESS;
  }
}
