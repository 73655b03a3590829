/*
 * Downloads one video over HTTP and imports it into the app's timeline. The URL comes from the
 * launching intent's data path. Once write-storage permission is held, three tasks run in a chain,
 * each started from the previous one's success callback. PrepareDownloadVideoTask checks Wi-Fi,
 * reads the content length and checks free space; a dialog then asks the user to confirm the size.
 * DownloadVideoTask streams the body to a temp file behind a progress dialog. RegisterVideoTask
 * renames that file, has the media scanner index it, then saves it to the database with a poster
 * frame. Every failure shows a toast and falls back to showAlbum, which finishes the activity.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.DualfisheyeParametersReader;
import com.galvitro.dualfisheye.PosterFrameCreator;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StorageLocation;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.opengl.SightPosition;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.service.LittlePlanet;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.util.FileUtil;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.util.StorageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class VideoDownloadActivity extends ThetaBaseActivity {

    /**
     * Photo records live here; registerVideoAndThumbnails uses it both to skip titles already
     * imported and to save new ones.
     */
    private DBAdapter dbAdapter;
    private ContentResolver resolver;

    private Uri mUri;
    private ProgressDialog waitDialog;
    private AlertDialog mDialog;
    /**
     * Kept in a field so the wait dialog's cancel button can reach the running download.
     */
    private DownloadVideoTask mDownloadVideoTask;
    /**
     * Fixed once in onCreate; it later chooses between the SD card helpers and plain File checks
     * for the existence test, the rename and the scan path.
     */
    private boolean isSaveToSdCard;
    /**
     * Shared across threads: PrepareDownloadVideoTask resets and sets it, createAvailableFileName
     * overwrites it while probing names, and DownloadVideoTask reads it to decide whether a
     * numbered name is needed.
     */
    private boolean isAlreadyStored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = new DBAdapter(getApplicationContext());
        resolver = getApplicationContext().getContentResolver();
        // Read only here, so a storage setting changed while this screen is open is not picked up.
        isSaveToSdCard = StorageLocationUtil.isSaveToSdCard(getApplicationContext(), StorageLocation.getInstance(getApplicationContext()));
        setContentView(R.layout.activity_title);
        // Both the download URL and the saved file name are derived from this URI, in
        // getDownloadFileName and the two tasks.
        this.mUri = getIntent().getData();
        waitDialog = new ProgressDialog(this);
        // Request code 2 is matched in onRequestPermissionsResult; the download only starts once
        // the permission is granted.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            downloadVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity never outlives being stopped; finish also tears down the event receiver.
        finish();
    }

    @Override
    public void finish() {
        // eventReceiver is inherited; destroying it stops the Wi-Fi-loss callback, which would
        // otherwise call showAlbum and finish again.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        super.finish();
    }

    private void downloadVideo() {

        // A URI without a path gives no URL to fetch, so the user goes straight back to the album.
        if (mUri == null || mUri.getPath() == null) {
            showToast(Toasts.DOWNLOAD_ERROR);
            showAlbum();
        } else {
            try {
                PrepareDownloadVideoTask mPrepareDownloadTask = new PrepareDownloadVideoTask(
                        new PrepareDownloadVideoCallback() {
                            @Override
                            public void onSuccess(Integer length) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(VideoDownloadActivity.this, R.style.ThetaDialog));
                                // The title shows the byte count in readable units, such as
                                // megabytes, for the user to confirm.
                                builder.setTitle(String.format(getString(R.string.video_download_dialog), Formatter.formatFileSize(new ContextThemeWrapper(VideoDownloadActivity.this, R.style.ThetaDialog), length)));
                                builder.setPositiveButton(R.string.button_text_start_download, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Assigned before it runs, because setupWaitDialog's
                                        // cancel handler dereferences this field.
                                        mDownloadVideoTask = new DownloadVideoTask(
                                                new DownloadVideoCallback() {
                                                    @Override
                                                    public void onSuccess(String[] filePathNames) {
                                                        // filePathNames holds the temp file path at index 0
                                                        // and the final file name at index 1.
                                                        RegisterVideoTask mRegisterVideoTask = new RegisterVideoTask(filePathNames, new RegisterVideoTaskCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // Both dialogs close only after registration reports
                                                                // success.
                                                                if (waitDialog != null) {
                                                                    waitDialog.dismiss();
                                                                }
                                                                if (mDialog != null) {
                                                                    mDialog.dismiss();
                                                                }
                                                            }
                                                        });
                                                        mRegisterVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    }

                                                    @Override
                                                    public void onError(Toasts toast) {
                                                        showToast(toast);
                                                        showAlbum();
                                                    }
                                                });
                                        mDownloadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining the size prompt returns to the album without
                                        // downloading.
                                        showAlbum();
                                    }
                                });
                                // Prepare only reports lengths above zero, so the else branch is a
                                // fallback for an unexpected size.
                                if (length > 0) {
                                    mDialog = builder.create();
                                    mDialog.show();
                                } else {
                                    showToast(Toasts.DOWNLOAD_ERROR);
                                    showAlbum();
                                }
                            }

                            @Override
                            public void onError(Toasts toast) {
                                showToast(toast);
                                showAlbum();
                            }
                        }
                );
                mPrepareDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                showToast(Toasts.DOWNLOAD_ERROR);
                showAlbum();
                Timber.e(e);
            }
        }

        // Replacing any earlier receiver keeps a single callback; from now on, losing Wi-Fi at any
        // stage returns to the album.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiConnect(ThetaConnectStatus latestYuvPhotoDownloadStatus) {
            }

            @Override
            public void onWifiDisconnect() {
                // failedToConnectToast is inherited from the base activity.
                failedToConnectToast.show();
                showAlbum();
                finish();
            }

            @Override
            public void onBleConnect() {
            }

            @Override
            public void onBleDisconnect() {
            }

            @Override
            public void onDisconnect() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == 2) {
            // An interrupted request has empty arrays and counts as a refusal.
            if (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only an explicit grant starts the download; any other result returns to the
                    // album.
                    downloadVideo();
                } else {
                    showAlbum();
                }
            }
        }

        // The base class always sees the result, whatever this request code handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finds the media-store row for the scanned file and imports at most one row. Rows must be
     * video MIME types in a fixed camera folder pattern, with a title matching the file name minus
     * its extension. Each row must pass, in order: 360 shape, not already in the database,
     * supported model with a serial, readable duration, poster frame written, database save. Any
     * failed check moves on to the next row. Returns the path of the imported row, else of the
     * last row examined, or an empty string when nothing matched.
     */
    private String registerVideoAndThumbnails(String title) throws Exception {

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String model;
        String serialNumber;
        String path = "";
        long size = 0L;
        Date createAt;
        String title_media = "";
        int width;
        int height;
        long dateAdded;
        // Stored in seconds, not milliseconds; see the division below.
        int duration = 0;

        try {
            String[] proj = {MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.DATE_ADDED};
            // These three values fill the three LIKE placeholders of the selection in order.
            String[] args = {"video/%", "%RICOH_THETA/%", FileUtil.getRemoveExtentionForFileName(title)};
            cursor = resolver.query(uri, proj, MediaStore.Video.Media.MIME_TYPE + " LIKE ? AND " + MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.TITLE + " LIKE ?", args, null);
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                title_media = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                // DATE_ADDED is in seconds since the epoch, so it is scaled to milliseconds; this
                // is the fallback time when the file carries no date.
                createAt = new Date(dateAdded * 1000);
                // A 2:1 frame such as 3840x1920 counts as 360 footage; other shapes count only if
                // dual-fisheye parameters can be read from the file.
                boolean isTheta360 = width == 2 * height;

                if (DualfisheyeParametersReader.readOrNull(new File(path)) != null) {
                    isTheta360 = true;
                }

                if (!isTheta360) {
                    Timber.d("This is Not Theta Photo : %s", path);
                    continue;
                }

                // A title already in the database is a duplicate and is skipped, not imported
                // again.
                if (dbAdapter.check(title_media)) {
                    Timber.d("This is already imported : %s", path);
                    continue;
                }

                try (Box2 box2 = new Box2(path)) {
                    String model_box = box2.getModel();
                    // Spaces are removed only for the membership test; the stored model keeps
                    // them, so a model "AB C" is tested as "ABC" but saved as "AB C".
                    if (ThetaController.ALL_MODELS.contains(model_box.replace(" ", ""))) {
                        model = model_box;
                        String serial = box2.getSerialNumber();
                        if (serial == null || serial.isEmpty()) {
                            Timber.d("Broken BOX Info. : %s", path);
                            continue;
                        }
                        // Keeps the last 8 characters. A serial shorter than 8 makes substring
                        // throw, and the catch below skips the row.
                        serialNumber = serial.substring(serial.length() - 8);
                        String date = box2.getDateTime();
                        if (date != null && !date.isEmpty()) {
                            String formatDate = "yyyy:MM:dd HH:mm:ss";
                            // Two layouts are accepted: colon-separated date parts with a space,
                            // or dash-separated parts with a literal T before the time.
                            if (date.contains("T")) {
                                formatDate = "yyyy-MM-dd'T'HH:mm:ss";
                            }
                            SimpleDateFormat format = new SimpleDateFormat(formatDate);
                            // The date string is read as Tokyo time whatever the device zone is,
                            // replacing the DATE_ADDED fallback.
                            format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                            createAt = format.parse(date);
                        }
                    } else {
                        Timber.d("This model is NOT supported. : %s", path);
                        continue;
                    }
                } catch (Exception e) {
                    Timber.e(e, "Broken BOX Info. : %s", path);
                    continue;
                }

                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(path)));
                    // The duration metadata is in milliseconds and integer division truncates, so
                    // 12999 becomes 12. Missing metadata makes parseInt throw, and the row is
                    // skipped.
                    duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                } catch (Exception e) {
                    Timber.e(e, "Duration getting failed : %s", path);
                    continue;
                } finally {
                    if (retriever != null) {
                        retriever.release();
                    }
                }

                Photo photo = new Photo(
                        0,
                        null,
                        null,
                        null,
                        "MP4",
                        size,
                        createAt,
                        title_media,
                        path,
                        duration,
                        null,
                        serialNumber,
                        false,
                        model);

                try {
                    // The poster file name comes from the Photo itself plus ".JPG", and is stored
                    // on the photo before the frame is written.
                    photo.setImageFilePath(String.format("%s%s", photo.createMoviePosterFrameFileName(), ".JPG"));
                    createMoviePosterFrame(photo.getVideoFileName(), photo.getImageFilePath());
                } catch (Exception e) {
                    Timber.e(e, "Timeline thumbnail creating failed : %s", path);
                    continue;
                }

                try {
                    // The record is saved only after its poster frame exists, so a saved record
                    // always has its thumbnail file.
                    dbAdapter.save(photo);
                } catch (Exception e) {
                    Timber.e(e, "Import Failure -> %s", path);
                    continue;
                }

                // Stopped first if already running, then started, so the service is always started
                // fresh after an import.
                if (isServiceRunning(LittlePlanet.class.getName())) {
                    Timber.i("LittlePlanet Service Stop.");
                    stopService(new Intent(getBaseContext(), LittlePlanet.class));
                }
                startService(new Intent(getBaseContext(), LittlePlanet.class));

                Timber.d("Imported video -> %s", path);
                // Stops at the first import, so at most one row is imported per call.
                break;
            }
        } catch (Exception e) {
            Timber.e(e);
            // Rethrown after logging; the caller in RegisterVideoTask catches it, and the cursor
            // is still closed in finally.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Builds a frame bitmap from the movie and writes it as a quality-100 JPEG into app-private
     * storage under destFileName. openFileOutput takes a bare name, not a path. A failed compress
     * becomes an IOException, and the bitmap is recycled on every path.
     */
    protected void createMoviePosterFrame(String moviePath, String destFileName) throws PosterFrameCreator.PosterFrameCreatingFailedException, IOException {
        Bitmap bBitmap = PosterFrameCreator.create(new File(moviePath));

        try (FileOutputStream bos = getApplicationContext().openFileOutput(destFileName, MODE_PRIVATE)) {
            if (!bBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                Timber.d("%s is failed compress.", destFileName);
                throw new IOException();
            }
        } finally {
            bBitmap.recycle();
        }
    }

    private void setupWaitDialog(ProgressDialog progressDialog) {
        progressDialog.setMessage(getString(R.string.video_download_loading));
        // Back is disabled, so the negative button is the only way to stop a running download.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Calls the task's cleanup directly: it closes the output, deletes the temp file
                // and returns to the album.
                mDownloadVideoTask.onCancelled();
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty number format hides the count, leaving only the percentage, which matches the 0
        // to 100 values the task publishes.
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }

    /**
     * The common exit for errors and cancels: it closes whichever dialogs exist, opens the
     * timeline album and ends this activity.
     */
    private void showAlbum() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        TimelineAlbumActivity.startView(this);
        finish();
    }

    /**
     * Posts to the UI thread because callers include background doInBackground code.
     */
    private void showToast(final Toasts toast) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (toast) {
                    case NO_WIFI:
                        failedToConnectToast.show();
                        break;
                    case NO_STORAGE:
                        noSmartPhoneFreeSpaceToast.show();
                        break;
                    case CHECK_PERMISSION:
                        checkPermission.show();
                        break;
                    case DOWNLOAD_ERROR:
                        failedToDownloadVideo.show();
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Inserts "_N" before the last dot and recurses until the name is free. For "clip.mp4" with
     * nextNumber 0 it tries "clip_1.mp4", and if that exists, "clip_2.mp4". The name must contain
     * a dot, since lastIndexOf returns -1 otherwise and insert throws. As a side effect it leaves
     * isAlreadyStored false when it returns.
     */
    private String createAvailableFileName(String orgFileName, int nextNumber) {
        ++nextNumber;
        String replacedFileName = orgFileName;
        StringBuilder sb = new StringBuilder(replacedFileName);
        // Each call starts again from orgFileName, so suffixes never pile up as "clip_1_2.mp4".
        replacedFileName = sb.insert(replacedFileName.lastIndexOf("."), "_" + nextNumber).toString();
        if (isSaveToSdCard) {
            isAlreadyStored = StorageLocationUtil.isOnSdCard(getApplicationContext(), StorageLocation.getInstance(getApplicationContext()), Photo.EXTERNAL_MOVIE_DIR + replacedFileName);
        } else {
            isAlreadyStored = new File(Photo.EXTERNAL_MOVIE_DIR + replacedFileName).exists();
        }

        if (isAlreadyStored) {
            replacedFileName = createAvailableFileName(orgFileName, nextNumber);
        }
        return replacedFileName;
    }

    /**
     * Keeps only the final name component. For a last segment of "clip.mp4" it returns "clip.mp4".
     * It returns null for empty, "." or "..", so callers treat these as a download error instead
     * of building a file path from them.
     */
    private String getDownloadFileName() {
        String lastSegment = mUri.getLastPathSegment();
        if (lastSegment == null) {
            return null;
        }
        String name = new File(lastSegment).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Each value selects one inherited toast in showToast.
     */
    private enum Toasts {
        NO_WIFI,
        NO_STORAGE,
        CHECK_PERMISSION,
        DOWNLOAD_ERROR
    }

    /**
     * Runs off the UI thread to check Wi-Fi, the content length, free space and whether the name
     * is taken. Every failure is reported through callback.onError from the background thread and
     * returns null; only a usable length reaches onPostExecute.
     */
    public class PrepareDownloadVideoTask extends AsyncTask<Void, Integer, Integer> {
        private boolean isConnectedWifi = false;
        private PrepareDownloadVideoCallback callback;

        public PrepareDownloadVideoTask(PrepareDownloadVideoCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                // Called before the static getConnectionStatus and its return value is unused; if
                // either call throws, isConnectedWifi stays false and NO_WIFI is reported.
                ThetaController.getInstance(getApplicationContext());
                isConnectedWifi = ThetaController.getConnectionStatus().isConnectedWiFi();
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e);
            }

            int length = 0;
            // Reset first, so an early failure cannot leave a stale true from a previous run.
            isAlreadyStored = false;
            HttpURLConnection connection = null;
            try {
                if (isConnectedWifi) {
                    String fileName = getDownloadFileName();
                    if (fileName == null) {
                        callback.onError(Toasts.DOWNLOAD_ERROR);
                        return null;
                    }
                    // Drops the leading slash, so the rest of the URI path is used as the full
                    // URL.
                    URL url = new URL(mUri.getPath().substring(1));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // getContentLength returns -1 when the length is unknown or larger than an
                    // int.
                    length = connection.getContentLength();
                    if (length <= 0 || !StorageUtility.canSavedToDevice(length)) {
                        // -1 is reported as a connection problem; 0 or too little free space is
                        // reported as a storage problem.
                        if (length == -1) {
                            callback.onError(Toasts.NO_WIFI);
                        } else {
                            callback.onError(Toasts.NO_STORAGE);
                        }
                        return null;
                    }
                    // Only records whether the name is taken; DownloadVideoTask chooses the
                    // numbered name.
                    if (isSaveToSdCard) {
                        isAlreadyStored = StorageLocationUtil.isOnSdCard(getApplicationContext(), StorageLocation.getInstance(getApplicationContext()), fileName);
                    } else {
                        isAlreadyStored = new File(Photo.EXTERNAL_MOVIE_DIR + fileName).exists();
                    }
                    return length;
                } else {
                    callback.onError(Toasts.NO_WIFI);
                    return null;
                }
            } catch (IOException e) {
                callback.onError(Toasts.DOWNLOAD_ERROR);
                Timber.e(e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // null means onError has already been called, so only a success is forwarded.
            if (result != null) {
                callback.onSuccess(result);
            }
        }
    }

    public interface PrepareDownloadVideoCallback {
        void onSuccess(Integer size);

        void onError(Toasts toast);
    }

    /**
     * SUCCESS forwards the file paths, FAILED is reported as NO_WIFI, and CANCEL produces no
     * callback.
     */
    private enum RESULTS {
        SUCCESS,
        FAILED,
        CANCEL
    }

    /**
     * Streams the video into a temp file, publishing percent progress to waitDialog; on success it
     * hands [temp path, final name] to the callback.
     */
    private class DownloadVideoTask extends AsyncTask<Void, Integer, RESULTS> {
        private InputStream input;
        private OutputStream output;
        private String tempFilePath;
        private String[] tempFilePathName;
        private DownloadVideoCallback callback;

        public DownloadVideoTask(DownloadVideoCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Shows the wait dialog on the UI thread before the background work starts.
            setupWaitDialog(waitDialog);
        }

        @Override
        protected RESULTS doInBackground(Void... args) {
            String originalFileName = getDownloadFileName();
            if (originalFileName == null) {
                return RESULTS.FAILED;
            }
            String fileName = originalFileName;
            // Relies on the isAlreadyStored value left by PrepareDownloadVideoTask.
            if (isAlreadyStored) {
                fileName = createAvailableFileName(fileName, 0);
            }
            // The body goes to a temp path first, and RegisterVideoTask moves it to the final
            // name.
            tempFilePath = FileUtil.generateTempFilePath(fileName);
            HttpURLConnection connection = null;
            try {
                // Opens a second connection; the one used in prepare was closed after reading the
                // length.
                URL url = new URL(mUri.getPath().substring(1));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                input = connection.getInputStream();
                output = FileUtil.prepareToSavePhoto(tempFilePath);
                byte[] data = new byte[3 * 1024];
                double total = 0;
                int count;
                int length = connection.getContentLength();
                while ((count = input.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // Computed in double so small counts don't truncate to 0 before scaling: 1536
                    // of 3072 bytes gives 50.
                    publishProgress((int) (total / length * 100.0));
                }
                // Set only after the whole body is written, so onSuccess never receives a partial
                // download.
                tempFilePathName = new String[]{tempFilePath, fileName};
                return RESULTS.SUCCESS;
            } catch (IOException e) {
                // 入出力エラーはキャンセル扱い
                return RESULTS.CANCEL;
            } catch (Exception e) {
                Timber.e(e);
                return RESULTS.FAILED;
            } finally {
                // Output is flushed before closing; close errors are only printed, and the result
                // already chosen stands.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(RESULTS result) {
            switch (result) {
                case SUCCESS:
                    callback.onSuccess(tempFilePathName);
                    break;
                case FAILED:
                    callback.onError(Toasts.NO_WIFI);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress values run 0 to 100, matching the ProgressDialog's default maximum.
            waitDialog.setProgress(progress[0]);
        }

        /**
         * Cleanup for a user cancel: the partial temp file is deleted and the user returns to the
         * album even if closing the stream failed.
         */
        @Override
        public void onCancelled() {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                output = null;
            } finally {
                FileUtil.deleteFile(tempFilePath);
                showAlbum();
            }
        }

    }

    public interface DownloadVideoCallback {
        void onSuccess(String[] filePathNames);

        void onError(Toasts toast);
    }

    /**
     * Moves the downloaded file to its final name, asks the media scanner to index it, then in the
     * scan callback imports it and opens the timeline and the viewer.
     */
    private class RegisterVideoTask extends AsyncTask<Void, Void, Void> {
        private String[] filePathName;
        private RegisterVideoTaskCallback callback;

        public RegisterVideoTask(String[] filePathName, RegisterVideoTaskCallback callback) {
            this.filePathName = filePathName;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // 一時ファイルをリネーム
            final String fileName = filePathName[0];
            // Despite the variable names, fileName holds the temp path and fileNameTemp holds the
            // final file name.
            final String fileNameTemp = filePathName[1];
            // The target is the temp path with every "temp" replaced by the final name, so the
            // rename depends on that substring being in the temp path.
            FileUtil.renameFile(fileName, fileName.replace("temp", fileNameTemp), getApplicationContext(), isSaveToSdCard);

            // Galleryに登録
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{isSaveToSdCard ? StorageLocationUtil.getPath(getApplicationContext(), fileNameTemp) :fileName.replace("temp", fileNameTemp)}, FileUtil.VIDEO_EXTENTION_LIST, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        // Imported by final name; the viewer then opens on the path the scanner
                        // reported.
                        registerVideoAndThumbnails(fileNameTemp);
                        TimelineAlbumActivity.startView(VideoDownloadActivity.this);
                        MovieSphereViewActivity.startView(VideoDownloadActivity.this, path, new SightPosition(), SplitPattern.FullScreen);
                        callback.onSuccess();
                    } catch (Exception e) {
                        Timber.e(e);
                    } finally {
                        // The activity ends whether or not the import succeeded.
                        finish();
                    }
                }
            });
            // Returns right away; the rest of the work happens in the scan callback.
            return null;
        }
    }

    public interface RegisterVideoTaskCallback {
        void onSuccess();
    }

}
