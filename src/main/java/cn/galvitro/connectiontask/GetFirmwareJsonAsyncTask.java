/*
 * Fetches firmware update information for the connected camera's model and hands it to a
 * FirmwareInfoListener. The constructor records the model name and info url from CameraFirmVersion
 * and shows a progress dialog right away. doInBackground checks internet access, downloads and
 * parses the JSON, then asks for the sizes of the full and patch firmware files. onPostExecute
 * maps the RESULT to one listener call and dismisses the dialog.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.firmware.FirmwareInfoListener;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import timber.log.Timber;

public class GetFirmwareJsonAsyncTask extends AsyncTask<Void, Void, GetFirmwareJsonAsyncTask.RESULT> {
    /**
     * Maps camelCase fields to snake_case JSON keys, e.g. a field latestFirmInfo is read from the
     * key latest_firm_info.
     */
    private final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * SUCCESS means updateInfoList was filled, UNKNOWN_HOST marks a failed host lookup, and
     * FAILURE covers both no internet and a ThetaApiException.
     */
    public enum RESULT {
        SUCCESS,
        FAILURE,
        UNKNOWN_HOST
    }

    /**
     * Holds at most one entry, added only on success, and is passed as a whole to onComplete.
     */
    private ArrayList<FirmwareUpdateInfo> updateInfoList = new ArrayList<>();

    private Context context;

    private URL url;

    private FirmwareInfoListener firmwareInfoListener;
    private SimpleProgressDialog progress;
    private String modelName;


    public GetFirmwareJsonAsyncTask(Context context, FragmentManager fragmentManager,CameraFirmVersion cameraFirmVersion,
                                    FirmwareInfoListener listener) {
        this.context = context;
        this.modelName=cameraFirmVersion.getModelName();
        this.url = cameraFirmVersion.getFirmwareInfoUrl(context);
        this.firmwareInfoListener = listener;
        this.progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected RESULT doInBackground(Void... voids) {
        // Without an internet connection the task returns FAILURE and makes no network call.
        if (WifiController.isConnectedToInternet(context)) {

            FirmwareUpdateInfo firmwareUpdateInfo;
            try {
                String json = ThetaApiConnector.getFirmwareUpdateJson(url);
                firmwareUpdateInfo = GSON.fromJson(json, FirmwareUpdateInfo.class);

                // The model name is not read from the JSON; it comes from the camera version given
                // to the constructor.
                firmwareUpdateInfo.setModelName(modelName);

                // Two separate size requests are made, one for the full firmware file path and one
                // for the patch file path of the latest firmware info.
                firmwareUpdateInfo.setFullFirmFileSize(
                        ThetaApiConnector.getFirmwareSize(context,
                                firmwareUpdateInfo.getLatestFirmInfo().getFilePath())
                );

                firmwareUpdateInfo.setDiffFirmFileSize(
                        ThetaApiConnector.getFirmwareSize(context,
                                firmwareUpdateInfo.getLatestFirmInfo().getPatchFilePath())
                );

                updateInfoList.add(firmwareUpdateInfo);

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
        Timber.d("GetFirmwareJsonAsyncTask:%s",result);
        if (RESULT.SUCCESS == result) {
            firmwareInfoListener.onComplete(updateInfoList);
        } else if (RESULT.UNKNOWN_HOST == result) {
            // A failed host lookup is reported to the listener as a cancel, not as an error.
            firmwareInfoListener.onCancel();
        } else {
            firmwareInfoListener.onError();
        }
        // The dialog is dismissed after the listener call, in every branch.
        progress.dismissAllowingStateLoss();
    }

}
