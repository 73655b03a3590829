/*
 * Closes the camera's session on a background thread and then broadcasts a disconnect.
 * doInBackground closes the session only when ThetaController reports a connection. Its finally
 * block marks the shared connect status UNCONNECTED on every path, including the early returns.
 * onPostExecute ignores the result and picks the broadcast by whether Bluetooth is still
 * connected.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.receiver.ThetaEventReceiver;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

public class CloseSessionAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private Context applicationContext;

    public CloseSessionAsyncTask(Context con) {
        this.applicationContext = con;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            if (ThetaController.isConnectTheta()) {
                ThetaController theta = ThetaController.getInstance(applicationContext);
                // The connection is checked again after getInstance, so a link lost in between
                // yields FAIL_CAMERA_DISCONNECTED instead of a close call on a dead session.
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
            ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
        }

        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // With Bluetooth gone a full disconnect is broadcast; with it still up, only the Wi-Fi
        // broadcast is sent.
        if(!ThetaController.isConnectedBle()){
            ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
        }else{
            ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
        }
    }
}
