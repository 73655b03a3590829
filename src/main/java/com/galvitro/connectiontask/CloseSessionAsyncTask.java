/*
 * Ends the camera session in the background, then broadcasts a disconnect to the app whatever the
 * result.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

public class CloseSessionAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

  private Context applicationContext;

  public CloseSessionAsyncTask(Context context) {
    this.applicationContext = context;
  }

  @Override
  protected ThetaCommandResult doInBackground(Void... params) {
    try {
      // Closes the session only while connected; the recheck after getInstance returns a
      // disconnect result if the link dropped in between.
      if (ThetaController.isConnectTheta()) {
        ThetaController theta = ThetaController.getInstance(applicationContext);
        if (theta == null || !ThetaController.isConnectTheta()) {
          return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        theta.closeSession();
      } else {
        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
      }
    } catch (ThetaException | ThetaIOException e) {
      return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
    } finally {
      // Runs on every path, including the early return and exceptions, so the controller always
      // ends marked unconnected.
      ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
    }

    return ThetaCommandResult.SUCCESS;
  }

  @Override
  protected void onPostExecute(ThetaCommandResult result) {
    // Ignores the result. With BLE still linked only Wi-Fi loss is broadcast; otherwise a full
    // disconnect is sent.
    if (!ThetaController.isConnectedBle()) {
      ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
    } else {
      ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
    }
  }

}
