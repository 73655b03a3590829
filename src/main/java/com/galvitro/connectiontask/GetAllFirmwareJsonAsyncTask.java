/*
 * Fetches firmware update descriptions for several camera models in the background and hands them
 * to a FirmwareInfoListener on the UI thread. The constructor can show a progress dialog.
 * doInBackground checks internet access, parses each model's JSON with Gson, stamps a fixed model
 * name and the file sizes on it, and appends it to updateInfoList. onPostExecute then picks the
 * listener callback from the RESULT and dismisses the dialog if it was shown.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.FirmwareInfoUrl;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.firmware.FirmwareInfoListener;

import java.net.UnknownHostException;
import java.util.ArrayList;

import timber.log.Timber;

public class GetAllFirmwareJsonAsyncTask extends AsyncTask<Void, Void, GetAllFirmwareJsonAsyncTask.RESULT> {
    /**
     * Outcome of doInBackground; UNKNOWN_HOST is kept apart from FAILURE so the listener can treat
     * an unresolvable server as a cancel rather than an error.
     */
    public enum RESULT {
        SUCCESS,
        FAILURE,
        UNKNOWN_HOST,
    }

    /**
     * LOWER_CASE_WITH_UNDERSCORES maps JSON keys such as file_path onto Java fields such as
     * filePath.
     */
    private final Gson GSON = new GsonBuilder().setFieldNamingPolicy
            (FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private SimpleProgressDialog progress;

    /**
     * Filled only by doInBackground and passed on only after SUCCESS; entries added before an
     * exception stay in the list but never reach the listener.
     */
    private ArrayList<FirmwareUpdateInfo> updateInfoList = new ArrayList<>();
    private FirmwareInfoListener firmwareInfoListener;
    private Context context;
    /**
     * Kept so that onPostExecute dismisses the dialog only when the constructor showed it.
     */
    private boolean showProgress;

    public GetAllFirmwareJsonAsyncTask(Context context, FragmentManager fragmentManager, boolean showProgress, FirmwareInfoListener firmwareInfoListener) {
        this.context = context;
        this.firmwareInfoListener = firmwareInfoListener;

        this.showProgress = showProgress;

        // The dialog object is created even when showProgress is false, and showing it from the
        // constructor means it is requested before execute() is called.
        progress = new SimpleProgressDialog();
        if (showProgress) {
            progress.showAllowingStateLoss(fragmentManager);
        }
    }

    @Override
    protected RESULT doInBackground(Void... params) {

        // Without internet access no request is made and the task ends as FAILURE.
        if (WifiController.isConnectedToInternet(context)) {
            try {
                // The first two models are mandatory: an UnknownHostException or ThetaApiException
                // from any of their calls ends the whole run.
                FirmwareUpdateInfo updateInfoM29 = GSON.fromJson(
                        ThetaApiConnector.getFirmwareUpdateJson(FirmwareInfoUrl.getM29Url(context)),
                        FirmwareUpdateInfo.class);

                updateInfoM29.setModelName("RICOH THETA V");

                // Both sizes are looked up by path from getLatestFirmInfo(), one call for the full
                // image and one for the patch.
                updateInfoM29.setFullFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM29
                                .getLatestFirmInfo().getFilePath()));

                updateInfoM29.setDiffFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM29
                                .getLatestFirmInfo().getPatchFilePath()));

                updateInfoList.add(updateInfoM29);

                FirmwareUpdateInfo updateInfoM30 = GSON.fromJson(
                        ThetaApiConnector.getFirmwareUpdateJson(FirmwareInfoUrl.getM30Url(context)),
                        FirmwareUpdateInfo.class);

                updateInfoM30.setModelName("RICOH THETA Z1");
                updateInfoM30.setFullFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM30
                                .getLatestFirmInfo().getFilePath()));
                updateInfoM30.setDiffFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM30
                                .getLatestFirmInfo().getPatchFilePath()));

                updateInfoList.add(updateInfoM30);

                // Optional model: getFirmwareUpdateJson22 is called once for the emptiness test
                // and again for parsing. A null or empty reply skips this model without failing
                // the task, and only the full file size is recorded, no patch size.
                if (!TextUtils.isEmpty(ThetaApiConnector.getFirmwareUpdateJson22(FirmwareInfoUrl.getM22Url(context)))) {
                    FirmwareUpdateInfo updateInfoM22 = GSON.fromJson(
                            ThetaApiConnector.getFirmwareUpdateJson22(FirmwareInfoUrl.getM22Url(context)),
                            FirmwareUpdateInfo.class);

                    updateInfoM22.setModelName("RICOH THETA SC2");
                    updateInfoM22.setFullFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM22
                            .getLatestFirmInfo().getFilePath()));

                    updateInfoList.add(updateInfoM22);
                }

                // Same optional pattern for the business variant; when both optional replies are
                // empty the list holds just the two mandatory entries.
                if (!TextUtils.isEmpty(ThetaApiConnector.getFirmwareUpdateJson22(FirmwareInfoUrl.getM22BUrl(context)))) {
                    FirmwareUpdateInfo updateInfoM22bus = GSON.fromJson(
                            ThetaApiConnector.getFirmwareUpdateJson22(FirmwareInfoUrl.getM22BUrl(context)),
                            FirmwareUpdateInfo.class);

                    updateInfoM22bus.setModelName("RICOH THETA SC2 for Business");
                    updateInfoM22bus.setFullFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, updateInfoM22bus
                            .getLatestFirmInfo().getFilePath()));

                    updateInfoList.add(updateInfoM22bus);
                }

                return RESULT.SUCCESS;
            } catch (UnknownHostException e) {
                return RESULT.UNKNOWN_HOST;
            } catch (ThetaApiException e) {
                return RESULT.FAILURE;
            }
        } else {
            return RESULT.FAILURE;
        }
    }

    @Override
    protected void onPostExecute(RESULT result) {
        Timber.d("GetFirmwareJsonAsyncTask:%s", result);

        // Runs on the UI thread; UNKNOWN_HOST goes to onCancel, and both FAILURE paths go to
        // onError.
        if (RESULT.SUCCESS == result) {
            firmwareInfoListener.onComplete(updateInfoList);
        } else if (RESULT.UNKNOWN_HOST == result) {
            firmwareInfoListener.onCancel();
        } else {
            firmwareInfoListener.onError();
        }

        if (showProgress) {
            progress.dismissAllowingStateLoss();
        }
    }
}
