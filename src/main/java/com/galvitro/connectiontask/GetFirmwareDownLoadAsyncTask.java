/*
 * Downloads one firmware file in the background and reports completion, cancellation or error
 * through FirmUpListener, while progress goes to a separate FirmProgressListener. The shared
 * FirmWareCancel object lets the caller stop the download, and onPostExecute checks its flag
 * before it looks at the result.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;
import com.galvitro.util.FileUtil;

import java.io.IOException;

import timber.log.Timber;

public class GetFirmwareDownLoadAsyncTask extends AsyncTask<Void, Void, String> {

    private String url;
    private FirmUpListener downloadFirmListener;
    private FirmProgressListener listener;
    private FirmWareCancel firmWareCancel;
    private Context applicationContext;

    public GetFirmwareDownLoadAsyncTask(Context applicationContext,
                                        String url,
                                        FirmUpListener downloadFirmListener,
                                        FirmProgressListener listener,
                                        FirmWareCancel firmWareCancel) {
        this.applicationContext = applicationContext;
        this.url = url;
        this.downloadFirmListener = downloadFirmListener;
        this.listener = listener;
        this.firmWareCancel = firmWareCancel;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the progress listener always starts from
        // 0.
        listener.onProgress(0);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The file name is taken from the URL before the tracking parameter string is
            // appended, so the saved name does not contain the appended text.
            String fileName = FileUtil.getFileNameForPath(url);
            url = url + applicationContext.getString(R.string.param_utm_source_and_medium);
            ThetaApiConnector.request(applicationContext, url, fileName, listener, firmWareCancel);
            return fileName;
        } catch (IOException e) {
            Timber.e(e, "GetFirmwareDownLoadAsyncTask");
            return null;
        }

    }

    @Override
    protected void onPostExecute(String fileName) {
        // The cancel flag wins over the result: a cancelled run calls onCancel even if a file name
        // was returned.
        if (firmWareCancel.isCancelFlg()) {
            downloadFirmListener.onCancel();
        } else {
            if (fileName != null) {
                downloadFirmListener.onComplete(fileName);
            } else {
                // On failure every firmware file is removed, not only this download, before
                // onError is reported.
                FirmUpManager.deleteAllFirmFile(applicationContext);
                downloadFirmListener.onError();
            }
        }
    }

    public interface FirmUpListener {
        void onComplete(String fileName);

        void onError();

        void onCancel();
    }
}
