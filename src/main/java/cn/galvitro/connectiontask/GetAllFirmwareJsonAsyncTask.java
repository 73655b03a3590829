/*
 * Downloads firmware update descriptions for two camera models from web URLs, along with the sizes
 * of their full and patch firmware files, and hands the collected list to a FirmwareInfoListener.
 * A progress dialog is shown from the constructor and dismissed in onPostExecute after the
 * listener runs. The three RESULT values route to onComplete, onCancel and onError respectively.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.api.entity.FirmwareInfoUrl;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.firmware.FirmwareInfoListener;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.UnknownHostException;
import java.util.ArrayList;

import timber.log.Timber;

public class GetAllFirmwareJsonAsyncTask extends AsyncTask<Void, Void, GetAllFirmwareJsonAsyncTask.RESULT> {

    public enum RESULT {
        SUCCESS, FAILURE, UNKNOWN_HOST
    }

    /**
     * Maps snake_case JSON keys onto camelCase fields, so a field named latestFirmInfo is read
     * from the key latest_firm_info.
     */
    private final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private ArrayList<FirmwareUpdateInfo> updateInfoList = new ArrayList<>();
    private SimpleProgressDialog progress;
    private FirmwareInfoListener firmwareInfoListener;
    private Context context;

    public GetAllFirmwareJsonAsyncTask(Context context, FragmentManager fragmentManager, FirmwareInfoListener firmwareInfoListener) {
        this.context = context;
        this.firmwareInfoListener = firmwareInfoListener;
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);

    }


    @Override
    protected RESULT doInBackground(Void... voids) {

        // Without internet access FAILURE is returned before any request, so the listener sees
        // onError, not onCancel.
        if (!WifiController.isConnectedToInternet(context)) {
            return RESULT.FAILURE;
        }

        try {

            // The model name is set in code rather than read from the JSON, and both file sizes
            // come from separate requests using the paths inside the parsed latest firmware entry.
            FirmwareUpdateInfo thetaV = GSON.fromJson(ThetaApiConnector.getFirmwareUpdateJson(FirmwareInfoUrl.getM29Url(context)),FirmwareUpdateInfo.class);
            thetaV.setModelName("RICOH THETA V");
            thetaV.setFullFirmFileSize(ThetaApiConnector.getFirmwareSize(context,thetaV.getLatestFirmInfo().getFilePath()));
            thetaV.setDiffFirmFileSize(ThetaApiConnector.getFirmwareSize(context,thetaV.getLatestFirmInfo().getPatchFilePath()));
            updateInfoList.add(thetaV);
            // The second model is fetched only if the first succeeded; if it then fails, the first
            // entry stays in updateInfoList but the listener receives no list.
            FirmwareUpdateInfo thetaZ1 = GSON.fromJson(ThetaApiConnector.getFirmwareUpdateJson(FirmwareInfoUrl.getM30Url(context)), FirmwareUpdateInfo.class);
            thetaZ1.setModelName("RICOH THETA Z1");
            thetaZ1.setFullFirmFileSize(ThetaApiConnector.getFirmwareSize(context,thetaZ1.getLatestFirmInfo().getFilePath()));
            thetaZ1.setDiffFirmFileSize(ThetaApiConnector.getFirmwareSize(context,thetaZ1.getLatestFirmInfo().getPatchFilePath()));
            updateInfoList.add(thetaZ1);

        } catch (UnknownHostException e) {
            // An unresolvable host is reported as a cancel rather than an error.
            return RESULT.UNKNOWN_HOST;

        } catch (ThetaApiException e) {
            return RESULT.FAILURE;
        }

        return RESULT.SUCCESS;

    }

    @Override
    protected void onPostExecute(GetAllFirmwareJsonAsyncTask.RESULT result) {
        Timber.d("GetFirmwareJsonAsyncTask:%s",result);
        if (result == RESULT.SUCCESS) {
            firmwareInfoListener.onComplete(updateInfoList);
        } else if (result == RESULT.UNKNOWN_HOST) {
            firmwareInfoListener.onCancel();
        } else {
            firmwareInfoListener.onError();
        }

        progress.dismissAllowingStateLoss();
    }
}
