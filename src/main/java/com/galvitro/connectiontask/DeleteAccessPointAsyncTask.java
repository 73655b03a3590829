/*
 * Deletes a saved access point on the camera by SSID in the background, then reports success or a
 * failure code to CallBackTask on the UI thread.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.util.ClModeAuthManager;

public class DeleteAccessPointAsyncTask extends
    AsyncTask<Void, Void, ThetaCommandResult> {

  public interface CallBackTask {

    void onComplete();

    void onError(ThetaCommandResult result);

  }

  private ThetaController theta = null;

  private Context applicationContext;

  private String ssid = null;

  private CallBackTask callbacktask;

  public DeleteAccessPointAsyncTask(Context applicationContext, String ssid,
      CallBackTask callbacktask) {
    this.applicationContext = applicationContext;
    this.ssid = ssid;
    this.callbacktask = callbacktask;
  }

  @Override
  protected ThetaCommandResult doInBackground(Void... params) {
    try {
      theta = ThetaController.getInstance(applicationContext);
      if (theta == null || !ThetaController.isConnectTheta()) {
        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
      }
      // The stored digest password and authenticate header are cleared only after the camera
      // accepts the deletion; if it fails, they are left in place.
      theta.deleteAccessPoint(ssid);
      ClModeAuthManager authManager = new ClModeAuthManager(applicationContext);
      authManager.deleteDigestAuthPass();
      authManager.deleteAuthenticateHeader();
    } catch (ThetaException e) {
      // Missing parameter gets its own code; every other camera status is reported as an invalid
      // parameter, and I/O errors as a disconnect.
      if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
        return ThetaCommandResult.FAIL_MISSING_PARAMETER;
      } else {
        return ThetaCommandResult.FAIL_INVALID_PARAMETER;
      }
    } catch (ThetaIOException e) {
      return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
    }
    return ThetaCommandResult.SUCCESS;
  }

  @Override
  protected void onPostExecute(ThetaCommandResult result) {
    // onPostExecute runs on the UI thread, so both callbacks are invoked there.
    if (ThetaCommandResult.SUCCESS.equals(result)) {

      callbacktask.onComplete();

    } else {
      callbacktask.onError(result);
    }
  }

}
