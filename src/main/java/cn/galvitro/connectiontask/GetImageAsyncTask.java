/*
 * Copies an image from the camera to local storage, records it in the database and reports
 * progress and outcome through CallBack. doInBackground works out the capture date according to
 * the connection mode, builds a Photo, picks a local path and starts theta.getImage with a
 * DataReceivingListener that writes the bytes to a FileOutputStream. The listener's callbacks
 * report progress, completion, full storage and save or disconnect failures. Errors thrown before
 * or while starting the transfer become a ThetaCommandResult that onPostExecute reports. After a
 * successful save it may delete the camera copy and it restarts the LittlePlanet service.
 */
package cn.galvitro.connectiontask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;
import cn.galvitro.service.LittlePlanet;
import cn.galvitro.util.FileUtil;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.http.entity.Entry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class GetImageAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    /**
     * Camera-side path of the image; both the local file name and the camera file URL are derived
     * from it.
     */
    private String latestFileUri;

    /**
     * When true, the camera copy is deleted only after the local save and the database insert have
     * succeeded.
     */
    private boolean deleteCameraPhoto;

    private CallBack callBack;

    /**
     * Content length announced in onStart; it stays 0 until the transfer starts.
     */
    private long totalLength = 0L;

    /**
     * Bytes written so far, the numerator of the progress percentage; onPostExecute sets it back
     * to 0.
     */
    private long receiveLength = 0L;

    private Photo photo = null;

    /**
     * Starts as SUCCESS and is changed only by the catch blocks of doInBackground.
     */
    private ThetaCommandResult result = ThetaCommandResult.SUCCESS;

    public GetImageAsyncTask(Context applicationContext, String latestFileUri,
                             boolean deleteCameraPhoto, CallBack callBack) {
        this.applicationContext = applicationContext;
        this.latestFileUri = latestFileUri;
        this.deleteCameraPhoto = deleteCameraPhoto;
        this.callBack = callBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... v) {
        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);

            String fileName = FileUtil.getFileNameForPath(latestFileUri);

            String fileUrl = FileUtil.getFileUriForPath(latestFileUri);

            Date captureDate;
            // The date source depends on the protocol: OSC1 reads the Exif DateTime from the
            // file's metadata, OSC2 the first entry listFiles returns for this file, and otherwise
            // the current time is used.
            if (ThetaController.getConnectionStatus().isConnectedOsc1()) {
                captureDate = theta.getMetadata(fileUrl).getResults().getExif().getDateTime();
            } else if (ThetaController.getConnectionStatus().isConnectedOsc2()) {
                Entry entry = (Entry) theta.listFiles(1,false,"image",latestFileUri,0).getResults().getEntries().get(0);
                captureDate = entry.getDateTime();
            } else {
                captureDate = new Date();
            }

            // Formatting and parsing again rounds the date to the precision of
            // CAPTURE_DATE_FORMAT, so stored dates compare equal to parsed ones. A copy is used,
            // because the shared SimpleDateFormat is not safe across threads.
            DateFormat format = (DateFormat) ThetaController.CAPTURE_DATE_FORMAT.clone();
            captureDate = format.parse(format.format(captureDate));

            // totalLength is still 0 at this point; the received size is stored later through
            // setObjectCompressedSize.
            this.photo = new Photo(0, null, null, null,
                    "JPG",
                    totalLength, captureDate, fileName, null, 0,
                    fileUrl, theta.getInfo().getSerialNumber());

            // Local target path derived from the Photo's object path.
            final String imageFilePath = FileUtil.generateAvailableFilePath(
                    photo.generateObjectFilePath(), 0);

            final String finalFileUrl = fileUrl;

            theta.getImage(finalFileUrl, new DataReceivingListener() {
                // Opened when the listener object is created; if the file cannot be created, the
                // FileNotFoundException reaches the outer catch and yields FAIL_SAVE_IMAGE.
                FileOutputStream output = prepareToSavePhoto(imageFilePath);

                @Override
                public void onComplete() {
                    try {
                        // The stream is flushed and closed before the path is set, passed to
                        // updateExternalMedia and saved, so the file is complete before it is
                        // registered.
                        output.flush();
                        output.close();
                        photo.setImageFilePath(imageFilePath);
                        photo.setObjectCompressedSize(totalLength);
                        FileUtil.updateExternalMedia(applicationContext, imageFilePath);
                        DBAdapter dbAdapter = new DBAdapter(applicationContext);
                        dbAdapter.save(photo);
                        // The camera copy is removed only after the local copy is stored; a
                        // ThetaException or ThetaIOException here reports FAIL_CAMERA_DISCONNECTED
                        // and skips onComplete.
                        if (deleteCameraPhoto) {
                            theta.delete(finalFileUrl);
                        }
                        reStartLittlePlanetService();
                        callBack.onComplete(imageFilePath);
                    } catch (IOException e) {
                        callBack.onError(ThetaCommandResult.FAIL_SAVE_IMAGE);
                    } catch (ThetaException | ThetaIOException e) {
                        callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
                    }
                }

                @Override
                public void onStart(long contentsLength) {
                    // Compares the announced length with free space on external storage; e.g.
                    // 8,000,000 bytes with 5,000,000 free cancels the transfer and reports
                    // FAIL_STORE_FULL.
                    totalLength = contentsLength;
                    File externalStorageDir = new File(Environment.getExternalStorageDirectory().getPath());
                    if (totalLength > externalStorageDir.getFreeSpace()) {
                        theta.cancelTransfer(finalFileUrl);
                        callBack.onError(ThetaCommandResult.FAIL_STORE_FULL);
                    }
                }

                @Override
                public void onDataReceive(byte[] data) {
                    try {
                        output.write(data);
                        receiveLength += data.length;
                        // The percentage is computed in long, multiplying before dividing; e.g.
                        // 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
                        callBack.onProgress((int) (receiveLength * 100 / totalLength));
                    } catch (IOException e) {
                        // A write failure cancels the transfer, and the exception message decides
                        // whether it is reported as full storage or as a save failure.
                        theta.cancelTransfer(finalFileUrl);
                        if (-1 != e.getMessage().indexOf("No space left on device")) {
                            callBack.onError(ThetaCommandResult.FAIL_STORE_FULL);
                        } else {
                            callBack.onError(ThetaCommandResult.FAIL_SAVE_IMAGE);
                        }
                        try {
                            output.close();
                        } catch (IOException ioException) {
                            // If closing also fails, the reference is dropped, and the null checks
                            // in onCancelled and onException then skip the close.
                            output = null;
                        }
                    }
                }

                @Override
                public void onCancelled() {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        output = null;
                    } finally {
                        // The partial local file is deleted whether or not closing succeeded, and
                        // only then is the caller told about the cancel.
                        File saveFile = new File(imageFilePath);
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        callBack.onCancelled();
                    }
                }

                @Override
                public void onException(Exception e) {
                    // Logs the error, closes the stream if it is still held and deletes the
                    // partially written file.
                    Timber.e(e,"onException");
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e1) {
                        output = null;
                    }finally {
                        File saveFile = new File(imageFilePath);
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                    }
                }
            });

        } catch (ThetaException e) {
            Timber.e(e, "failed to get image object");
            // Disabled command, service unavailable and device busy are all treated as a busy
            // camera; any other status counts as disconnected.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() ||
                    ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() ||
                    ThetaException.STATUS_DEVICE_BUSY == e.getStatus()) {
                result = ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException | ParseException e) {
            // A ParseException from the date round trip is reported the same way as an I/O failure
            // with the camera.
            Timber.e(e, "failed to get image object");
            result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (FileNotFoundException e) {
            Timber.e(e, "failed to get image object");
            // Raised when the local output file cannot be opened for writing.
            result = ThetaCommandResult.FAIL_SAVE_IMAGE;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        receiveLength = 0;
        // Only failures are reported here; a successful transfer is reported by the listener's
        // onComplete.
        if (result != ThetaCommandResult.SUCCESS) {
            callBack.onError(result);
        }
    }

    /**
     * Creates any missing parent directories, then opens the file for writing, which replaces
     * existing content.
     */
    private FileOutputStream prepareToSavePhoto(String filePath) throws FileNotFoundException {
        File dirPath = new File(filePath).getParentFile();
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return new FileOutputStream(filePath);
    }

    /**
     * A running LittlePlanet service is stopped first, so the following startService starts it
     * again instead of only delivering another start request to the running instance.
     */
    private void reStartLittlePlanetService(){
        if (isServiceRunning(LittlePlanet.class.getName())) {
            Timber.i("LittlePlanet Service Stop.");
            Intent intent = new Intent(applicationContext, LittlePlanet.class);
            applicationContext.stopService(intent);
        }
        Intent intent = new Intent(applicationContext, LittlePlanet.class);
        applicationContext.startService(intent);
    }

    /**
     * Scans the running services and matches when a class name contains serviceName as a
     * substring; an empty list yields false.
     */
    private boolean isServiceRunning(String serviceName) {
        ActivityManager manager =
                (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);

        boolean isRunning = false;
        for (int i = 0, size = serviceList.size(); i < size; i++) {
            if (-1 < serviceList.get(i).service.getClassName().indexOf(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * onProgress receives a percentage from 0 to 100, and onError receives the ThetaCommandResult
     * that describes the failure.
     */
    public interface CallBack {
        void onStart(long totalLength);
        void onProgress(int progress);
        void onComplete(String filePath);
        void onCancelled();
        void onError(ThetaCommandResult error);
    }

}
