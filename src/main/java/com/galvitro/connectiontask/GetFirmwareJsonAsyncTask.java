/*
 * Fetches the firmware update description for one connected camera's model and passes it, as a
 * one-element list, to a FirmwareInfoListener. The constructor takes the model name and info URL
 * from the CameraFirmVersion and always shows a progress dialog. doInBackground parses the JSON
 * with Gson and adds the full file size and, when there is a patch, the patch size. onPostExecute
 * maps the RESULT to a listener call and dismisses the dialog.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.firmware.FirmwareInfoListener;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import timber.log.Timber;

public class GetFirmwareJsonAsyncTask extends AsyncTask<Void, Void, GetFirmwareJsonAsyncTask.RESULT> {
    public enum RESULT {
        SUCCESS,
        FAILURE,
        UNKNOWN_HOST,
    }

    /**
     * Underscore naming lets JSON keys such as patch_file_path fill fields such as patchFilePath.
     */
    private final Gson GSON = new GsonBuilder().setFieldNamingPolicy
        (FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private SimpleProgressDialog progress;

    private URL url;
    private String modelName;
    private ArrayList<FirmwareUpdateInfo> updateInfoList = new ArrayList<>();
    private FirmwareInfoListener firmwareInfoListener;
    private Context context;

    /**
     * Model name and URL are read at once on the caller's thread, so cameraFirmVersion must be
     * non-null and is not kept afterwards.
     */
    public GetFirmwareJsonAsyncTask(Context context, FragmentManager fragmentManager, CameraFirmVersion cameraFirmVersion, FirmwareInfoListener firmwareInfoListener) {
        this.context = context;
        this.modelName = cameraFirmVersion.getModelName();
        this.url = cameraFirmVersion.getFirmwareInfoUrl(context);

        this.firmwareInfoListener = firmwareInfoListener;
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected RESULT doInBackground(Void... params) {

        if (WifiController.isConnectedToInternet(context)) {
            try {
                FirmwareUpdateInfo updateInfo = GSON.fromJson(
                    ThetaApiConnector.getFirmwareUpdateJson(url),
                    FirmwareUpdateInfo.class);
                updateInfo.setModelName(modelName);
                updateInfo.setFullFirmFileSize(ThetaApiConnector
                    .getFirmwareSize(context, updateInfo.getLatestFirmInfo().getFilePath()));
                String patchFile = updateInfo.getLatestFirmInfo().getPatchFilePath();
                // Firmware without a patch has a null patch path, and the diff size is then left
                // unset instead of being requested for a null path.
                if (patchFile != null) {
                    updateInfo.setDiffFirmFileSize(ThetaApiConnector
                        .getFirmwareSize(context, patchFile));
                }

                updateInfoList.add(updateInfo);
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

        if (RESULT.SUCCESS == result) {
            firmwareInfoListener.onComplete(updateInfoList);
        } else if (RESULT.UNKNOWN_HOST == result) {
            firmwareInfoListener.onCancel();
        } else {
            firmwareInfoListener.onError();
        }
        progress.dismissAllowingStateLoss();
    }
}
