/*
 * Reads the camera's release counts in the background and, on success, hands them with the
 * firmware version and the caller's ReleaseCountsDate to FirebaseTracking.sendReleaseCounts on the
 * UI thread. doInBackground fills the firmVersion and releaseCounts fields, which onPostExecute
 * reads only when the result is SUCCESS. There is no callback, so failures are only logged.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ReleaseCountsDate;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.ReleaseCounts;
import com.galvitro.util.FirebaseTracking;

import timber.log.Timber;

public class SendReleaseCountsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    /**
     * Supplied by the caller and passed through unchanged to the tracking call.
     */
    private ReleaseCountsDate releaseCountsDate;
    private ReleaseCounts releaseCounts;
    private CameraFirmVersion firmVersion;

    public SendReleaseCountsAsyncTask(Context applicationContext, ReleaseCountsDate releaseCountsDate) {
        this.applicationContext = applicationContext;
        this.releaseCountsDate = releaseCountsDate;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);
            // Without a controller or an active camera connection the task stops before any
            // request.
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            // Firmware info is fetched before the counts; if either call throws, the result is not
            // SUCCESS and the fields are never sent.
            firmVersion = new CameraFirmVersion(theta.getInfo());
            releaseCounts = theta.getReleaseCounts();
        } catch (ThetaException e) {
            // Only missing-parameter and invalid-session statuses get their own codes; every other
            // camera status collapses into FAIL_INVALID_PARAMETER.
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            } else {
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (Exception e) {
            // Any other exception, including runtime ones, is reported as a disconnect, so the
            // task always ends with a result.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            FirebaseTracking.sendReleaseCounts(applicationContext, releaseCounts, releaseCountsDate, firmVersion);
        } else {
            Timber.e("fails to get release counts");
        }
    }
}
