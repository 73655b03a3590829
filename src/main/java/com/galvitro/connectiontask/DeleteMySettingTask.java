/*
 * Deletes the camera's stored setting for one mode, then switches the function option back to
 * normal, with a progress dialog shown meanwhile. The dialog appears as soon as the task is
 * constructed. onPostExecute dismisses it before calling back with success or an error code.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class DeleteMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {

  private ThetaController theta = null;

  private Context applicationContext;

  private AppMySettingMode mode;

  private CallBack callBack;

  private SimpleProgressDialog simpleProgressDialog = null;

  public interface CallBack {

    void onComplete();

    void onError(ThetaCommandResult result);

  }

  public DeleteMySettingTask(Context applicationContext, FragmentManager fragmentManager, AppMySettingMode mode, CallBack callBack) {
    this.applicationContext = applicationContext;
    this.mode = mode;
    this.callBack = callBack;
    this.simpleProgressDialog = new SimpleProgressDialog();
    // Shown here at construction, so the dialog is visible before execute is called.
    simpleProgressDialog.showAllowingStateLoss(fragmentManager);
  }

  @Override
  protected ThetaCommandResult doInBackground(Void... params) {
    try {
      theta = ThetaController.getInstance(applicationContext);
      if (theta == null || !ThetaController.isConnectTheta()) {
        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
      }
      theta.deleteMySetting(mode.getMode());
      // Runs only if the deletion succeeded; a failure in either call returns an error code.
      theta.setOptions(new Options().setFunction(AppFunction.NORMAL.getValue()));
    } catch (ThetaException e) {
      // Missing parameter and invalid session ID keep their own codes; other camera statuses
      // become invalid parameter, and I/O errors a disconnect.
      if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
        return ThetaCommandResult.FAIL_MISSING_PARAMETER;
      } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
        return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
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
    // Dismissed first, so the dialog closes on both success and error.
    if (simpleProgressDialog != null) {
      simpleProgressDialog.dismissAllowingStateLoss();
    }
    if (ThetaCommandResult.SUCCESS.equals(result)) {
      callBack.onComplete();
    } else {
      callBack.onError(result);
    }
  }

}
