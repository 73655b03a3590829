/*
 * Fetches the list of access points saved on the camera in the background. It hands the list to
 * CallBackTask on the UI thread, or a disconnect code on any failure.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.AccessPoint;
import com.galvitro.thetalibrary.http.entity.ListAccessPointResponseBody;

public class GetAccessPointAsyncTask extends
    AsyncTask<Void, Void, ThetaCommandResult> {

  public interface CallBackTask {

    void onComplete(ListAccessPointResponseBody lacrb);

    void onError(ThetaCommandResult result);

  }

  private ThetaController theta = null;

  private Context applicationContext;

  /**
   * Holds the list passed in until a successful fetch replaces it with the camera's list;
   * onComplete receives whichever is held.
   */
  private ListAccessPointResponseBody lacrb = null;

  private AccessPoint accessPoint;

  private CallBackTask callbacktask;

  public GetAccessPointAsyncTask(Context applicationContext,
      ListAccessPointResponseBody lacrb, CallBackTask callbacktask) {
    this.applicationContext = applicationContext;
    this.lacrb = lacrb;
    this.callbacktask = callbacktask;
  }

  @Override
  protected ThetaCommandResult doInBackground(Void... params) {
    try {
      theta = ThetaController.getInstance(applicationContext);
      if (theta == null || !ThetaController.isConnectTheta()) {
        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
      }
      lacrb = theta.listAccessPoints();

    } catch (ThetaException | ThetaIOException e) {
      // Camera errors and I/O errors alike are reported as a disconnect.
      return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
    }
    return ThetaCommandResult.SUCCESS;
  }

  @Override
  protected void onPostExecute(ThetaCommandResult result) {
    // On failure onError gets the code and the list is not delivered.
    if (ThetaCommandResult.SUCCESS.equals(result)) {

      callbacktask.onComplete(lacrb);

    } else {
      callbacktask.onError(result);
    }
  }

}
