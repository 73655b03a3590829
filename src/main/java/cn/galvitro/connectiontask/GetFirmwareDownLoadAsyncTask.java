/*
 * Downloads one firmware file in the background and reports the outcome to a FirmUpListener on the
 * UI thread. onPreExecute resets the progress listener to 0. doInBackground hands the url, the
 * file name taken from it, the progress listener and the shared FirmWareCancel to
 * ThetaApiConnector.request. onPostExecute then picks exactly one of cancel, complete or error.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.util.FirmUpManager;
import cn.galvitro.util.FileUtil;

import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

import java.io.IOException;

import timber.log.Timber;

public class GetFirmwareDownLoadAsyncTask extends AsyncTask<Void, Void, String> {

    private Context applicationContext;
    private String url;
    private FirmUpListener downloadFirmListener;
    private FirmProgressListener listener;
    private FirmWareCancel firmWareCancel;

    public GetFirmwareDownLoadAsyncTask(Context context, String url,
                                        FirmUpListener downloadFirmListener,
                                        FirmProgressListener listener, FirmWareCancel cancel) {

        this.applicationContext = context;
        this.url = url;
        this.downloadFirmListener = downloadFirmListener;
        this.listener = listener;
        this.firmWareCancel = cancel;
    }

    @Override
    protected void onPreExecute() {
        listener.onProgress(0);
    }

    @Override
    protected String doInBackground(Void... param) {
        try {
            // The name is derived from the url path and is returned, so onComplete can tell the
            // caller which file was saved.
            String fileName = FileUtil.getFileNameForPath(url);
            ThetaApiConnector.request(applicationContext, url, fileName, listener, firmWareCancel);
            return fileName;
        } catch (IOException e) {
            Timber.e(e, "GetFirmwareDownLoadAsyncTask");
            // A null result is what onPostExecute reads as a failed download.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        // Cancellation is checked first, so a cancelled download reports onCancel even when a file
        // name came back.
        if (firmWareCancel.isCancelFlg()) {
            downloadFirmListener.onCancel();
        } else if (fileName != null) {
            downloadFirmListener.onComplete(fileName);
        } else {
            // On failure the firmware files are cleared through FirmUpManager before onError is
            // called.
            FirmUpManager.deleteAllFirmFile(applicationContext);
            downloadFirmListener.onError();
        }
    }

    public interface FirmUpListener {
        void onComplete(String fileName);

        void onError();

        void onCancel();
    }
}
