/*
 * Downloads one photo from the connected camera into local storage, records it in the app
 * database, and reports progress and outcome through CallBack. doInBackground first works out the
 * capture date and builds a Photo. It then hands getImage a DataReceivingListener that streams
 * bytes into a temporary file, renames that file to its final place on completion, and deletes it
 * on cancel or exception. totalLength and receiveLength are shared across the listener callbacks
 * to compute progress. Failures inside the listener go straight to CallBack.onError, while
 * exceptions thrown around the transfer are mapped and reported from onPostExecute.
 */
package com.galvitro.connectiontask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.galvitro.db.DBAdapter;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StorageLocation;
import com.galvitro.service.LittlePlanet;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.http.entity.Entry;
import com.galvitro.util.FileUtil;
import com.galvitro.util.StorageLocationUtil;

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
    public interface CallBack {
        void onProgress(int progress);

        void onStart(long totalBytes);

        void onComplete(String filePath);

        void onCancelled();

        void onError(ThetaCommandResult error);
    }

    private String latestFileUri;
    private CallBack callBack;
    private Context applicationContext;
    private boolean deleteCameraPhoto;
    /**
     * Set from the size the camera announces in onStart. It is the divisor for progress and the
     * size stored on the Photo on completion.
     */
    private long totalLength = 0;
    private long receiveLength = 0;
    private Photo photo = null;
    /**
     * Value doInBackground returns after getImage. onPostExecute calls onError only for values
     * other than SUCCESS.
     */
    private ThetaCommandResult result = ThetaCommandResult.SUCCESS;

    public GetImageAsyncTask(Context context, String latestFileUri, boolean deleteCameraPhoto,
            CallBack callBack) {
        this.applicationContext = context;
        this.latestFileUri = latestFileUri;
        this.deleteCameraPhoto = deleteCameraPhoto;
        this.callBack = callBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            final ThetaController theta = ThetaController.getInstance(applicationContext);
            final String originalFileName = FileUtil.getFileNameForPath(latestFileUri);
            final String fileFullPath = FileUtil.getFileUriForPath(latestFileUri);

            Date captureDate = null;
            // The capture date source depends on the connection. OSC1 reads the EXIF date from the
            // file's metadata, OSC2 lists one image entry starting at this file and takes its
            // date, and with neither connection the current time is used.
            if (ThetaController.getConnectionStatus().isConnectedOsc1()) {
                captureDate = theta.getMetadata(fileFullPath).getResults().getExif().getDateTime();
            } else if (ThetaController.getConnectionStatus().isConnectedOsc2()) {
                Entry entries = theta.listFiles(1, false, "image",
                        latestFileUri, 0).getResults().getEntries().get(0);
                captureDate = entries.getDateTime();
            } else {
                captureDate = new Date();
            }

            // The shared format is cloned because DateFormat instances are not thread-safe and
            // this runs off the UI thread. Formatting and then parsing trims the date to what the
            // pattern holds; for example, a pattern without milliseconds turns 10:15:30.750 into
            // 10:15:30.
            DateFormat captureDateFormat = (DateFormat) ThetaController.CAPTURE_DATE_FORMAT.clone();
            captureDate = captureDateFormat.parse(captureDateFormat.format(captureDate));

            // totalLength is still 0 here because onStart has not run yet. The real size is set
            // with setObjectCompressedSize in onComplete.
            this.photo = new Photo(0, null, null, null,
                    "JPG", totalLength, captureDate, originalFileName, null, 0,
                    fileFullPath, theta.getInfo().getSerialNumber(), false,
                    theta.getInfo().getModel());

            final String savedFilePath = FileUtil.generateAvailableFilePath(
                    photo.generateObjectFilePath(), 0);
            final StorageLocation storageLocation = StorageLocation.getInstance(applicationContext);

            // Bytes go to this temporary path, and only onComplete renames the file to its final
            // location, so savedFilePath is only filled from a finished download. onCancelled and
            // onException delete the temporary file.
            final String tempFilePath = FileUtil.generateTempFilePath(savedFilePath);

            theta.getImage(fileFullPath, new DataReceivingListener() {
                // The stream is opened when the listener is created, before getImage starts, and
                // every callback below shares it.
                FileOutputStream output = FileUtil.prepareToSavePhoto(tempFilePath);

                @Override
                public void onStart(long total) {
                    totalLength = total;
                    File file = new File(Environment.getExternalStorageDirectory().getPath());
                    // Compares the announced size with free space on the external storage root. If
                    // the photo will not fit, the transfer is cancelled and FAIL_STORE_FULL is
                    // reported at once.
                    if (totalLength > file.getFreeSpace()) {
                        theta.cancelTransfer(fileFullPath);
                        callBack.onError(ThetaCommandResult.FAIL_STORE_FULL);
                    }
                }

                @Override
                public void onDataReceive(byte[] bytes) {
                    try {
                        output.write(bytes);
                        receiveLength += bytes.length;
                        // Multiplying before dividing keeps the long arithmetic exact to the
                        // percent: 512 of 2048 bytes gives 100*512/2048 = 25.
                        int progress = (int) (100 * receiveLength / totalLength);
                        callBack.onProgress(progress);
                    } catch (IOException error) {
                        theta.cancelTransfer(fileFullPath);
                        // The store-full case is told apart only by the exception's message text;
                        // any other write failure becomes FAIL_SAVE_IMAGE.
                        if (error.getMessage().indexOf("No space left on device") != -1) {
                            callBack.onError(ThetaCommandResult.FAIL_STORE_FULL);
                        } else {
                            callBack.onError(ThetaCommandResult.FAIL_SAVE_IMAGE);
                        }
                        try {
                            output.close();
                        } catch (IOException e) {
                            // A failed close drops the reference, so the null checks in
                            // onCancelled and onException skip closing it again.
                            output = null;
                        }
                    }
                }

                @Override
                public void onComplete() {
                    try {

                        output.flush();
                        output.close();

                        String path = null;

                        // For the SD card, StorageLocationUtil does the move and returns the
                        // resulting path. Otherwise the temporary file is renamed to
                        // savedFilePath, which becomes the path.
                        if (StorageLocationUtil.isSaveToSdCard(applicationContext, storageLocation)) {
                            path = StorageLocationUtil.renameFile(applicationContext, tempFilePath,
                                    FileUtil.getFileNameForPath(savedFilePath), storageLocation);
                        } else {
                            FileUtil.renameFile(tempFilePath, savedFilePath, applicationContext,
                                    false);
                            path = savedFilePath;
                        }

                        // The Photo gets its final path and received size before it is passed to
                        // the media update and saved to the database.
                        photo.setImageFilePath(path);
                        photo.setObjectCompressedSize(totalLength);
                        FileUtil.updateExternalMedia(applicationContext, path);
                        DBAdapter db = new DBAdapter(applicationContext);
                        db.save(photo);

                        // The camera copy is removed only after the local file and the database
                        // record exist, so an earlier failure leaves the photo on the camera.
                        if (deleteCameraPhoto) {

                            theta.delete(fileFullPath);


                        }
                        // The service is stopped and started again before the caller hears of
                        // completion.
                        reStartLittlePlanetService();
                        callBack.onComplete(path);
                    } catch (IOException error) {
                        callBack.onError(ThetaCommandResult.FAIL_SAVE_IMAGE);
                    } catch (ThetaException | ThetaIOException e) {
                        callBack.onError(ThetaCommandResult.FAIL_CAMERA_DISCONNECTED);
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
                        // This deletes tempFilePath, the file the stream was
                        // writing to.
                        File file = new File(tempFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        callBack.onCancelled();
                    }
                }

                @Override
                public void onException(Exception e) {
                    // Logs the error, closes the stream if it is still held, and removes the
                    // partial temporary file.
                    Timber.e(e, "onException");
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException ioCause) {
                        output = null;
                    } finally {
                        File file = new File(tempFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
            return result;
        } catch (ThetaException e) {
            Timber.e(e, "failed to get image object");
            // Disabled-command, service-unavailable and device-busy statuses map to
            // FAIL_DEVICE_BUSY; any other camera status counts as disconnection.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                    || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()
                    || ThetaException.STATUS_DEVICE_BUSY == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException | ParseException e) {
            Timber.e(e, "failed to get image object");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (FileNotFoundException e) {
            Timber.e(e, "failed to get image object");
            return ThetaCommandResult.FAIL_SAVE_IMAGE;
        }
    }

    @Override
    protected void onPostExecute(final ThetaCommandResult result) {
        // Resets the byte counter. A SUCCESS result is not reported here, because completion is
        // reported from the listener's onComplete.
        receiveLength = 0;
        if (result != ThetaCommandResult.SUCCESS) {
            callBack.onError(result);
        }
    }

    /**
     * If the service is already running it is stopped first, and it is then started in either
     * case.
     */
    private void reStartLittlePlanetService() {
        if (isServiceRunning(LittlePlanet.class.getName())) {
            Timber.i("LittlePlanet Service Stop.");
            applicationContext.stopService(new Intent(applicationContext, LittlePlanet.class));
        }
        applicationContext.startService(new Intent(applicationContext, LittlePlanet.class));
    }

    private boolean isServiceRunning(String serviceName){
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks ActivityManager for running services with no practical limit on the count.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (int i = 0, size = runningServices.size(); i < size; i++) {
            // Matching is by substring, so any running service whose class name contains
            // serviceName counts.
            if (0 <= runningServices.get(i).service.getClassName().indexOf(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
