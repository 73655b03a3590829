/*
 * Sends an ordered list of plugin entries to the camera in the background while a progress dialog
 * is shown. The task requires a Wi-Fi connection. A null list is rejected with
 * FAIL_INVALID_PARAMETER before any command is sent. On success the same list reference is handed
 * back through CallBack.onComplete. Failures are mapped to busy or disconnected results.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

import java.util.ArrayList;

public class SetPluginOrdersTask extends AsyncTask<Void, Void, ThetaCommandResult>{

    private Context applicationContext;

    private SimpleProgressDialog simpleProgressDialog = null;
    private ThetaController theta = null;
    private ArrayList<String> ordersList;
    private CallBack callBack;

    public SetPluginOrdersTask(Context context, FragmentManager fragmentManager, ArrayList<String> ordersList,
                               CallBack callBack) {
        this.applicationContext = context;
        this.ordersList = ordersList;
        this.callBack = callBack;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            // Both exception types from getInstance become FAIL_CAMERA_DISCONNECTED, so setup
            // errors cannot be told apart from a lost link.
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            // A camera reachable only by another link, without Wi-Fi, is treated as disconnected
            // here.
            if (theta == null || !ThetaController.isConnectedWiFi()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                if (ordersList == null) {
                    return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                }
                theta.setPluginOrders(ordersList);
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // Only the disabled-command and service-unavailable statuses map to FAIL_DEVICE_BUSY;
            // every other status and every IO error map to disconnected.
            if ((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        // callBack is called without a null check, so it must be supplied.
        if (result == ThetaCommandResult.SUCCESS) {
            // This is the constructor's list reference, so any change the caller made to it while
            // the task ran shows up here.
            callBack.onComplete(ordersList);
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {

        void onComplete(ArrayList<String> ordersList);

        void onError(ThetaCommandResult error);
    }
}
