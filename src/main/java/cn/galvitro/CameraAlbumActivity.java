/*
 * Lists the files stored on the connected camera as circular thumbnails in three tabs (not
 * transferred, already transferred, all), grouped by capture date, and downloads a chosen file
 * before opening it in a sphere or movie viewer. refresh runs GetThumbTask, which pages through
 * the camera listing, caches one thumbnail per file through saveThumb into private storage and the
 * database, then builds the list view. Tapping a thumbnail reaches showSphereView, which opens an
 * already stored file through startCameraSphereTask or downloads it with GetImageTask, asking
 * first when the file is large. The tasks share isTransfer, isTransferCancel and countDownLatch
 * with the UI. The latch must exist before the storage permission request, and
 * onRequestPermissionsResult counts it down so the waiting background thread can go on.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.PosterFrameCreator;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.eventlistener.DataReceivingListener;
import cn.galvitro.lib.http.entity.Entry;
import cn.galvitro.lib.http.entity.InfoResponseBody;
import cn.galvitro.lib.http.entity.ListAllResponseBody;
import cn.galvitro.lib.http.entity.OptionNames;
import cn.galvitro.opengl.OpenGLRenderer;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.ImageUtility;
import cn.galvitro.view.CircleProgressBar;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.ThumbnailFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This activity show thumbnail images from theta.
 * 表示用アクティビティクラス カメラコンテンツ用
 *
 */
public class CameraAlbumActivity extends ThumbListBaseActivity {
    /**
     * Thumbnails per row, returned by getMaxThumbsCountInRow. makeThumbRow sets a weight sum of 4
     * to match, so both must change together.
     */
    private static final int MAX_THUMBS_IN_ROW = 4;
    /**
     * Only getSight() is read from this renderer, to hand a sight position to
     * MovieSphereViewActivity when a movie is opened.
     */
    protected OpenGLRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // changeTab writes both selectedTab and selectedTabinCameraActivity, so copying the latter
        // back here reopens the tab last chosen. 0 is not transferred, 1 already transferred, 2
        // all.
        selectedTab = selectedTabinCameraActivity;

        setContentView(R.layout.activity_camera_album);

        renderer = new OpenGLRenderer();

        TextView tabNotTransferred = (TextView) findViewById(
                R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(
                R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);

        // Each tab passes the index that refreshTab tests for its highlight: left tab 0, centre
        // tab 1, right tab 2.
        tabNotTransferred.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTab(0);
            }
        });
        tabAlreadyTransferred.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTab(1);
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTab(2);
            }
        });

        // Styles the tabs from the selectedTab just restored, before any thumbnails are loaded.
        refreshTab();

        // Clears transfer state so a new screen starts idle: tabs enabled, Select shown instead of
        // Cancel, and changeTab no longer blocked by isTransfer. The button swap is skipped while
        // btnCancel is still null.
        untouchable = false;
        rejectTransition = false;
        if (btnCancel != null) {
            btnCancel.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
        }
        changeTabsButtonEnable(true);
        isTransferCancel = false;
        isTransfer = false;

        getSystemService(LAYOUT_INFLATER_SERVICE);

        super.onCreate(savedInstanceState);
    }

    /**
     * Change thumbnail list.
     *
     *
     * @param newTab タブ
     */
    private void changeTab(int newTab) {
        if (isTransfer) {
            // Tabs are not switched while a transfer is running.
            return;
        }
        // selectedTab drives refreshTab on this screen; selectedTabinCameraActivity is the value
        // onCreate copies back for the next screen.
        selectedTab = newTab;
        selectedTabinCameraActivity = newTab;

        refreshTab();
        // Rebuilds the list from the photos already loaded, without asking the camera again.
        // Select is enabled only when the new tab has photos; when the tab is empty, select-all
        // and clear-all keep their current state.
        List<Photo> thumbs = getLoadedThumbList();
        Map<String, List<Photo>> thumbMap = groupThumbsByCaptureDate(thumbs);
        makeThumbListView(thumbMap);
        if (thumbs.size() > 0) {
            btnSelect.setEnabled(true);
            btnSelectAll.setEnabled(true);
            btnCancelAll.setEnabled(false);
        } else {
            btnSelect.setEnabled(false);
        }
    }

    /**
     * Start the camera album activity.
     *
     *
     * @param activity serves as a Context
     */
    public static void startView(final Activity activity) {
        // When the app is in the foreground the album opens at once. Otherwise the start is parked
        // in onActivityStartListener, whose listener keeps the activity reference and calls
        // startViewCameraAlbum when it is invoked.
        if (isApplicationForeground(activity)) {
            startViewCameraAlbum(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {

                @Override
                public void onStartActivity() {
                    startViewCameraAlbum(activity);
                }

            };
        }
    }

    private static void startViewCameraAlbum(final Activity activity) {
        Intent intent = new Intent(activity, CameraAlbumActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a CameraAlbumActivity already on the back stack and
        // closes the activities above it, instead of stacking a second album.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void refreshTab() {
        TextView tabNotTransferred = (TextView) findViewById(
                R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(
                R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);
        List<TextView> tabList = new ArrayList<TextView>();
        tabList.add(tabNotTransferred);
        tabList.add(tabAlreadyTransferred);
        tabList.add(tabAll);
        LinearLayout linear = (LinearLayout) findViewById(R.id.camera_thumbs_tab);
        for (TextView tab : tabList) {
            if (selectMode) {
                tab.setClickable(false);
                linear.setBackgroundResource(R.drawable.disable);
            } else {
                tab.setClickable(true);
                linear.setBackgroundResource(R.drawable.enable);
            }
            tab.setTextColor(getResources().getColor(R.color.common_green));
            tab.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tab = null;
        if (selectedTab == 0) {
            tab = tabNotTransferred;
            tab.setBackgroundResource(R.drawable.current_left);
        } else if (selectedTab == 1) {
            tab = tabAlreadyTransferred;
            tab.setBackgroundResource(R.drawable.current_center);
        } else if (selectedTab == 2) {
            tab = tabAll;
            tab.setBackgroundResource(R.drawable.current_right);
        }
        // The current tab is made unclickable even outside select mode, so tapping it again does
        // nothing.
        tab.setClickable(false);
        tab.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_SAVE_SPHERE_IMAGE
                && (permissions.length == 0 || "android.permission.WRITE_EXTERNAL_STORAGE"
                .equals(permissions[0]))) {
            // A refused permission during a transfer sets isTransferCancel, so GetImageTask
            // returns result 1 (cancelled) after the latch is released. An interrupted request
            // has empty arrays and counts as a refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isTransferCancel = true;
                checkPermission.show();
                changeTabsButtonEnable(true);
            }
            countDownLatch.countDown();
        } else if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW
                && (permissions.length == 0 || "android.permission.WRITE_EXTERNAL_STORAGE"
                .equals(permissions[0]))) {
            // Viewing only needs the wait released. startCameraSphereTask checks the permission
            // again after the latch and shows checkPermission itself when it is still refused.
            countDownLatch.countDown();
        }
        // The base class also receives every result, including the two handled above.
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
    }

    @Override
    protected void refresh() {
        // Each refresh starts a new GetThumbTask, which clears the thumbnail views and reloads the
        // whole listing from the camera.
        new GetThumbTask().execute();
    }

    @Override
    protected void showSphereView(Photo thumb, View view,
            CircleProgressBar circleProgressBar,
            ThumbnailFrameLayout thumbFrame) {
        DBAdapter dbAdapter = new DBAdapter(this);
        String imageFilePath = thumb.getImageFilePath();

        // A database entry for the local image path marks a file transferred before, so it is
        // opened from storage without a download.
        if (dbAdapter.check(imageFilePath, null, null)) {
            new startCameraSphereTask(thumb).execute();

        } else {
            // check free space
            File storage = new File(Environment.getExternalStorageDirectory().getPath());
            long transferSize = thumb.getObjectCompressedSize();
            // The file size plus a 1024000-byte margin must be free on external storage. A
            // 5,000,000-byte file needs at least 6,024,000 bytes free; otherwise transferSizeOver
            // is shown and nothing downloads.
            if (1024000L + transferSize > storage.getFreeSpace()) {
                transferSizeOver.show();
            } else {
                // Files above 47185920 bytes go through TransferConfirmDialog, whose listener
                // starts the same GetImageTask only when the user confirms. Smaller files download
                // at once.
                if (transferSize > 47185920L) {
                    TransferConfirmDialog confirmDialog = new TransferConfirmDialog();
                    confirmDialog.setTransferSize(transferSize);
                    TransferConfirmListener tfl = new SingleTransferConfirmDialogListener(
                            thumb,
                            view,
                            circleProgressBar,
                            thumbFrame);
                    confirmDialog.setListener(tfl);
                    confirmDialog.show(getFragmentManager(), null);

                } else {
                    new GetImageTask(thumb, (ImageView) view,
                            circleProgressBar, thumbFrame).execute();

                }

            }

        }
    }

    @Override
    protected void deleteObject(Photo photo)
            throws ThetaException, ThetaIOException {
        // The camera object is deleted first, so a ThetaException or ThetaIOException from that
        // call leaves the database and the thumbnail file untouched.
        makeAnalysticTrackAddInvoker(this, "uiAction", "delete",
                "execution");
        String imageFilePath = photo.getImageFilePath();
        String appThumbFileName = photo.getAppThumbFileName();
        String cameraThumbFileName = photo.getCameraThumbFileName();

        DBAdapter dbAdapter = new DBAdapter(this);
        Photo deleteFileInfo =
                dbAdapter.select(imageFilePath, appThumbFileName,
                        cameraThumbFileName);

        ThetaController theta = ThetaController
                .getInstance(getApplicationContext());
        theta.delete(String.valueOf(photo.getFileUri()));

        try {
            // If the database row also records a local image path, the transferred copy is kept
            // and only its camera thumbnail name is cleared. Otherwise the row described nothing
            // but the camera file and is removed.
            if (deleteFileInfo != null
                    && deleteFileInfo.getImageFilePath() != null) {
                deleteFileInfo.setCameraThumbFileName(null);
                dbAdapter.save(deleteFileInfo);
            } else {
                dbAdapter.delete(imageFilePath, appThumbFileName,
                        cameraThumbFileName);
            }
            // The cached circle thumbnail in private storage is removed in both cases. An
            // IOException from the database calls is only logged, and the camera object is already
            // gone by then.
            deleteFile(cameraThumbFileName);
        } catch (IOException e) {
            Log.d("CameraAlbumActivity", "Failed to delete the Photo@" + imageFilePath);
        }
    }

    @Override
    protected int getMaxThumbsCountInRow() {
        return MAX_THUMBS_IN_ROW;
    }

    @Override
    protected LinearLayout makeThumbRow(boolean lastRowInDay) {
        // lastRowInDay is not used here: every row gets the same weight sum of 4, matching
        // MAX_THUMBS_IN_ROW.
        LinearLayout thumbRow = new LinearLayout(CameraAlbumActivity.this);
        // generate thumb row in day
        thumbRow.setWeightSum(4);
        return thumbRow;
    }

    @Override
    protected ThumbnailFrameLayout makeThumbFrame(LinearLayout thumbRow,
                                                  Photo thumb,
                                                  boolean firstThumbInRow,
                                                  boolean lastThumbInRow) {
        ThumbnailFrameLayout thumbFrame;
        // Generate thumbnails
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the caller decides when the frame joins thumbRow.
        thumbFrame = (ThumbnailFrameLayout) inflater.inflate(
                R.layout.camera_circle_thumb,
                thumbRow,
                false);
        thumbFrame.setImage(thumb);

        // Only MP4 entries show the size overlay; its unit and precision depend on the byte count.
        if (thumb.getObjectFormat().equals("MP4")) {
            LinearLayout videoMarkTimeLayout = (LinearLayout) thumbFrame.findViewById(
                    R.id.video_thumb_camera_album);
            TextView videoSizeText = (TextView) thumbFrame.findViewById(R.id.video_size);
            long videoSize = thumb.getObjectCompressedSize();

            String videoSizeFormat;
            // Below 10 MiB one decimal is kept (5,242,880 bytes gives 5.0MB). Below 1 GiB it shows
            // whole megabytes padded to three characters (52,428,800 gives ' 50MB'). Below 10 GiB
            // it shows gigabytes with one decimal (2,147,483,648 gives 2.0GB), and above that
            // whole gigabytes. The 10 GiB bound is computed in long because it exceeds the int
            // range. The decimal separator follows the default locale.
            if (videoSize < 1024 * 1024 * 10) {
                videoSizeFormat = String.format(Locale.getDefault(),
                        "%1.1fMB",
                        videoSize / (float) (1024 * 1024));
            } else if (videoSize < 1024 * 1024 * 1024) {
                videoSizeFormat = String.format(Locale.getDefault(),
                        "%3dMB",
                        Math.round(videoSize / (float) (1024 * 1024)));
            } else if (videoSize < (long) 1024 * 1024 * 1024 * 10) {
                videoSizeFormat = String.format(Locale.getDefault(),
                        "%1.1fGB",
                        videoSize / (float) (1024 * 1024 * 1024));
            } else {
                videoSizeFormat = String.format(Locale.getDefault(),
                        "%3dGB",
                        Math.round(videoSize / (float) (1024 * 1024 * 1024)));
            }

            videoSizeText.setText(videoSizeFormat);
            videoMarkTimeLayout.setVisibility(View.VISIBLE);
        }
        return thumbFrame;
    }

    @Override
    protected GetImageCommandResult saveThumb(Photo key)
            throws IOException, ThetaException, ThetaIOException {
        String cameraThumbFileName =
                key.getCameraThumbFileName();

        DBAdapter dbAdapter = new DBAdapter(this);
        // The thumbnail name is looked up in the database first. A hit means the circle thumbnail
        // was cached earlier, so SUCCESS is returned without asking the camera. When the stored
        // serial number equals the camera's, key is filled from the stored record, keeping the
        // fresh thumbnail name and camera URI.
        Photo photoInDb = dbAdapter.select(null, null, cameraThumbFileName);
        if (photoInDb != null) {
            if (photoInDb.getSerialNumber().equals(key.getSerialNumber())) {
                photoInDb.setCameraThumbFileName(cameraThumbFileName);
                photoInDb.setFileUri(key.getFileUri());
                key.init(photoInDb);
            }
            return GetImageCommandResult.SUCCESS;
        }
        ThetaController controller = ThetaController
                .getInstance(getApplicationContext());

        try {
            // Files of format "DIR" are skipped without a request to the camera.
            if (key.getObjectFormat().equals("DIR")) {
                return GetImageCommandResult.FILE_FORMAT_OTHER;
            } else if (key.getObjectCompressedSize() == 0) {
                // A zero-byte file is deleted on the camera and reported as FAIL_ILLEGAL_FILE,
                // which GetThumbTask drops from the list.
                controller.delete(key.getFileUri());
                return GetImageCommandResult.FAIL_ILLEGAL_FILE;
            }

            Bitmap circleThumb;

            // JPG files use the image thumbnail. Every other format reaching here (MP4 from
            // entryToPhoto) uses the video thumbnail and the dual-fisheye variant of the circle
            // cropper.
            if (key.getObjectFormat().equals("JPG")) {
                circleThumb = ImageUtility.createCircleThumb(
                        controller.getImageThumbnail(
                                key.getFileUri()));
            } else {
                circleThumb = ImageUtility.createCircleThumbForDualfish(
                        controller.getVideoThumbnail(
                                key.getFileUri()));
            }

            // A missing circle image is treated like a zero-byte file: the camera object is
            // deleted and the entry dropped.
            if (circleThumb == null) {
                Log.d("CameraAlbumActivity", "saveThumb() circleThumb is null");
                controller.delete(key.getFileUri());
                return GetImageCommandResult.FAIL_ILLEGAL_FILE;
            }

            File storage = new File(Environment.getExternalStorageDirectory().getPath());
            // Free space on external storage is compared with the bitmap's in-memory byte count.
            // FAIL_STORE_FULL makes GetThumbTask show the no-space dialog and stop listing after
            // the current page.
            if (circleThumb.getByteCount() > storage.getFreeSpace()) {
                return GetImageCommandResult.FAIL_STORE_FULL;
            }

            // The thumbnail is stored as PNG in the app's private files under cameraThumbFileName,
            // the name getThumb later reads. PNG is lossless, so the quality value has no effect.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            circleThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            FileOutputStream thumbFile =
                    openFileOutput(cameraThumbFileName, Context.MODE_PRIVATE);
            thumbFile.write(bytes);
            thumbFile.flush();
            thumbFile.close();

            // Links the camera file to a copy transferred earlier. Database rows whose
            // image_filepath matches the file name without extension, and whose serial number
            // equals the camera's, give key their local image path and app thumbnail name.
            List<Photo> photos = dbAdapter.like(
                    "image_filepath",
                    FileUtil.getRemoveExtentionForFileName(
                            key.getFileName()));
            if (photos != null) {
                for (Photo photo : photos) {
                    if (key.getSerialNumber().equals(photo.getSerialNumber())) {
                        key.setImageFilePath(photo.getImageFilePath());
                        key.setAppThumbFileName(photo.getAppThumbFileName());
                    }
                }

            }
            // The row is saved whether or not a local copy was found, so the next saveThumb for
            // this name takes the database branch at the top.
            dbAdapter.save(key);

            return GetImageCommandResult.SUCCESS;

        } catch (IOException e) {
            // On an I/O failure the partly written thumbnail file is removed before rethrowing. A
            // ThetaException is only logged and rethrown, and GetThumbTask decides whether the
            // file is corrupted or the listing must stop.
            Log.d("CameraAlbumActivity", "Theta connection error", e);
            deleteFile(cameraThumbFileName);
            throw e;
        } catch (ThetaException e) {
            Log.d("CameraAlbumActivity", "Theta connection error", e);
            throw e;
        }
    }

    @Override
    protected Drawable getThumb(Photo photo) {
        // Reads the circle thumbnail that saveThumb wrote into private storage.
        // Drawable.createFromPath returns null when the file is missing or cannot be decoded.
        String cameraThumbFileName = photo.getCameraThumbFileName();
        File cameraThumbPath = getFileStreamPath(cameraThumbFileName);
        return Drawable.createFromPath(
                cameraThumbPath.getAbsolutePath());
    }

    @Override
    protected int getGettingThumbMaxProgress(int allPhotoSize) {
        // The progress maximum is the camera's entry count plus both lists' sizes, each capped at
        // 200 like setThumbToRecentPhotos. While GetThumbTask lists pages, the lists are still the
        // empty ones from its onPreExecute, so 150 entries give a maximum of 150.
        return Math.min(thumbsNotTransferred.size(), 200)
                + allPhotoSize + Math.min(thumbsAlreadyTransferred.size(),
                200);
    }

    @Override
    protected void initEditMenu() {
        // Sets the camera album's own background and its select-all and clear-all icons on the
        // shared edit menu.
        findViewById(R.id.layout_album_menu).setBackgroundResource(R.drawable.bg_menu);
        ((ImageButton) findViewById(R.id.btn_all_on)).setImageResource(R.drawable.selector_camera_album_select_all_on);
        ((ImageButton) findViewById(R.id.btn_all_off)).setImageResource(R.drawable.selector_camera_album_select_all_off);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * close this screen if the camera is no longer connected
         */
        new CheckNeedCloseCameraActivityTask().execute();
    }

    @Override
    void makeAnalysticTrackAddInvoker(Context context, String category,
                                      String action, String label) {
        // Every event sent from this screen has its label suffixed; for example, execution becomes
        // 'execution from camera_album_list'.
        GoogleAnalyticsTracking.track(context, category, action,
                label + " from camera_album_list");
    }

    @Override
    protected void clearObject(Photo thumb)
            throws IOException, ThetaException, ThetaIOException {
        // Resets a photo's local file references; GetThumbTask calls it when the recorded image
        // file no longer exists. For JPG only the image path is cleared. For other formats the
        // video name is cleared, and so is the image path, which holds the poster frame after a
        // download.
        if (thumb.getObjectFormat().equals("JPG")) {
            thumb.setImageFilePath(null);
        } else {
            thumb.setVideoFileName(null);
            String imageFilePath = thumb.getImageFilePath();
            if (imageFilePath != null) {
                File file = getFileStreamPath(imageFilePath);
                if (!file.exists()) {
                    deleteFile(imageFilePath);
                }
                thumb.setImageFilePath(null);
            }
        }

        // The little planet thumbnail name is cleared for every format.
        String littlePlanetFilePath = thumb.getAppThumbFileName();
        if (littlePlanetFilePath != null) {
            File file = getFileStreamPath(littlePlanetFilePath);
            if (!file.exists()) {
                deleteFile(littlePlanetFilePath);
            }
            thumb.setAppThumbFileName(null);
        }
    }

    /**
     * Get list of thumbnails asynchronously and display them.
     * In this task, generate circle thumbnail images
     * from equirectangular thumbnail images got from camera,
     * and add them into thumbnail list.
     *
     */
    protected class GetThumbTask extends
            AsyncTask<Void, Integer, Map<String, List<Photo>>> {
        /**
         * Replaced by a new instance in onPreExecute before it is shown; doInBackground and
         * onPostExecute use that instance.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            // Not cancelable, so the user cannot dismiss it mid-listing; onPostExecute dismisses
            // it on every outcome.
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
            ((ViewGroup) findViewById(R.id.thumb_linear_layout))
                    .removeAllViews();
            // Fresh empty lists for this run, which getGettingThumbMaxProgress and
            // setThumbToRecentPhotos read later.
            thumbsNotTransferred = new ArrayList<Photo>();
            thumbsAlreadyTransferred = new ArrayList<Photo>();
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(
                Void... params) {
            List<Photo> allPhotos = new ArrayList<Photo>();
            try {
                ThetaController controller =
                        ThetaController.getInstance(getApplicationContext());
                // The serial number and model come from one info call and are stamped on every
                // Photo, which ties cached thumbnails and database rows to this camera.
                InfoResponseBody info = controller.getInfo();
                String serialNumber = info.getSerialNumber();
                String deviceModel = info.getModel();
                String continuationToken = null;
                int progress = 0;
                // Pages through the listing 100 entries at a time. Each response's continuation
                // token is sent with the next request, and an empty or null token ends the loop.
                while (true) {
                    ListAllResponseBody body = controller.listAll(
                            100,
                            continuationToken,
                            false);
                    continuationToken = body.getResults().getContinuationToken();
                    // The maximum is set again on every page because the total entry count arrives
                    // with each response.
                    cpDialog.setMaxProgress(
                            getGettingThumbMaxProgress(
                                    body.getResults()
                                            .getTotalEntries()));
                    List<Photo> photoList = new ArrayList<Photo>();
                    for (Entry entry : body.getResults().getEntries()) {
                        photoList.add(entryToPhoto(entry,
                                deviceModel,
                                serialNumber));
                    }

                    List<Photo> ignoredThumbList = new ArrayList<Photo>();
                    for (Photo thumbKey : photoList) {
                        // progress counts photos across all pages, so it climbs toward the entry
                        // total set as the maximum.
                        publishProgress(++progress);
                        try {
                            GetImageCommandResult result = saveThumb(thumbKey);
                            // Illegal files are collected and removed from this page after the
                            // loop. A full store shows the no-space dialog and clears the token,
                            // which ends both loops after this page.
                            if (result == GetImageCommandResult.FAIL_ILLEGAL_FILE) {
                                ignoredThumbList.add(thumbKey);
                            } else if (result == GetImageCommandResult.FAIL_STORE_FULL) {
                                showNoFreeSpaceDialog();
                                continuationToken = null;
                                break;
                            }
                            String imageFilePath = thumbKey.getImageFilePath();

                            // A recorded local copy that has disappeared from storage is passed to
                            // clearObject, so the photo loses its stale local paths.
                            if (imageFilePath != null
                                    && !FileUtil.checkFileExists(getApplicationContext(),
                                    imageFilePath)) {
                                clearObject(thumbKey);
                            }
                        } catch (IOException e) {
                            // A connection failure ends the whole listing: the connection is
                            // closed, and null makes onPostExecute finish the screen.
                            closeIllegalConnection();
                            failMessageToast.show();
                            return null;
                        } catch (ThetaException e) {
                            // Only the corrupted-file status, compared after masking, is recovered
                            // from: that object is deleted on the camera and skipped. Any other
                            // camera error closes the connection and ends the listing with null.
                            if ((e.getStatus() & 0x000003F7) == ThetaException.STATUS_CORRUPTED_FILE) {
                                Log.d("CameraAlbumActivity", "corrupted file error : " + thumbKey.getFileUri());
                                deleteObject(thumbKey);
                                ignoredThumbList.add(thumbKey);
                            } else {
                                closeIllegalConnection();
                                deviceBusyToast.show();
                                return null;
                            }
                        }
                    }
                    // removeAll matches by equals, and only this page's ignored entries are
                    // subtracted before the page joins allPhotos.
                    photoList.removeAll(ignoredThumbList);
                    allPhotos.addAll(photoList);

                    if (continuationToken == null
                            || continuationToken.isEmpty()) {
                        break;
                    }
                }
            } catch (ThetaException e) {
                // These outer errors come from getInfo or listAll. For a disabled command the
                // capture mode is read with a separate controller. In video mode the camera is
                // reported busy; otherwise the connection is closed, and in both cases null
                // finishes the screen.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                    ThetaController controller = new ThetaController();
                    try {
                        String mode = controller.getOptions(
                                new OptionNames().captureMode())
                                .getCaptureMode();
                        if ("_video"
                                .equals(mode)) {
                            deviceBusyToast.show();
                            return null;
                        }
                    } catch (ThetaException e1) {
                        failMessageToast.show();
                    } catch (ThetaIOException e1) {
                        failedToConnectToast.show();
                    }

                }

                closeIllegalConnection();
                return null;
            } catch (ThetaIOException e) {
                failedToConnectToast.show();
                closeIllegalConnection();
                return null;
            }

            // Sorted by Photo's natural order, then handed to categorizeThumbList. Only after that
            // are the two lists given drawables.
            Collections.sort(allPhotos);
            categorizeThumbList(allPhotos);

            setThumbToRecentPhotos(thumbsNotTransferred);
            setThumbToRecentPhotos(thumbsAlreadyTransferred);
            return groupThumbsByCaptureDate(getLoadedThumbList());
        }

        /**
         * Loads drawables for at most the first 200 photos of a list, the same cap as
         * getGettingThumbMaxProgress. With 250 photos, 200 get a thumb here and 50 do not.
         */
        private void setThumbToRecentPhotos(List<Photo> photos) {
            int loadedThumbCount = 0;
            for (Photo photo : photos) {
                if (loadedThumbCount < 200) {
                    photo.setThumb(getThumb(photo));
                    loadedThumbCount++;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the count passed to publishProgress.
            cpDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(
                Map<String, List<Photo>> thumbs) {
            // Every failure path of doInBackground returns null, so the screen closes instead of
            // showing a partial list.
            if (thumbs == null) {
                finish();
            } else {
                makeThumbListView(thumbs);
                invalidateOptionsMenu();
                // Select-all is enabled only when the current tab has photos. Clear-all, transfer
                // and delete start disabled because nothing is selected yet.
                if (getLoadedThumbList().size() < 1) {
                    btnSelectAll.setEnabled(false);
                } else {
                    btnSelectAll.setEnabled(true);
                }
                btnCancelAll.setEnabled(false);
                btnTransfer.setEnabled(false);
                btnDelete.setEnabled(false);
            }
            // dismissAllowingStateLoss avoids an IllegalStateException when the task ends after
            // the activity has saved its state.
            cpDialog.dismissAllowingStateLoss();
        }

        /**
         * Copies listing fields into a Photo. The camera thumbnail name is camera_thumbs_ plus the
         * serial number plus the file name, which keeps files from different cameras apart.
         */
        private Photo entryToPhoto(Entry entry, String deviceModel,
                                   String serialNumber) {
            Photo photo = new Photo();
            photo.setFileUri(entry.getUri());
            photo.setDeviceModel(deviceModel);
            photo.setSerialNumber(serialNumber);
            photo.setObjectCompressedSize(entry.getSize());
            photo.setCaptureDate(entry.getDateTime());
            if (entry.getFileFormat().equals("JPG")) {
                photo.setObjectFormat("JPG");
                photo.setFileName(entry.getName());
                photo.setCameraThumbFileName(
                        "camera_thumbs_" + serialNumber + entry.getName());
            } else if (entry.getFileFormat().equals("MP4")) {
                photo.setObjectFormat("MP4");
                photo.setVideoFileName(entry.getName());
                photo.setFileName(entry.getName());
                // Every MP4 in a movie's name becomes JPG for its thumbnail name, so serial X1 and
                // R0010001.MP4 give camera_thumbs_X1R0010001.JPG.
                String replaceName = entry.getName().replace("MP4", "JPG");
                photo.setCameraThumbFileName(
                        "camera_thumbs_" + serialNumber + replaceName);
                if (entry.getRecordTime() != null) {
                    photo.setVideoPlayTime(entry.getRecordTime());
                }
            } else {
                // Any format other than JPG and MP4 becomes DIR with no file or thumbnail name,
                // and saveThumb skips it.
                photo.setObjectFormat("DIR");
            }
            return photo;
        }

    }

    private class CheckNeedCloseCameraActivityTask
            extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only the value notConnected closes the screen; any other returned mode keeps it
            // open.
            String captureMode = getCaptureMode();

            boolean needReturnAlbumActiviy =
                    "notConnected".equals(captureMode);
            return needReturnAlbumActiviy;
        }

        @Override
        protected void onPostExecute(Boolean needReturnAlbumActiviy) {
            if (needReturnAlbumActiviy) {
                finish();
            }
        }
    }

    /**
     * This class is a listener class for the view
     * which shows file transfer confirm dialog.
     *
     */
    class SingleTransferConfirmDialogListener
            implements TransferConfirmListener {
        /**
         * Keeps the tapped thumbnail and its views until the user confirms, since the dialog
         * answers later.
         */
        Photo thumb;
        View view;
        CircleProgressBar circleProgressBar;
        ThumbnailFrameLayout thumbFrame;

        public SingleTransferConfirmDialogListener(Photo thumb, View view,
                                                   CircleProgressBar circleProgressBar, ThumbnailFrameLayout thumbFrame) {
            this.thumb = thumb;
            this.view = view;
            this.circleProgressBar = circleProgressBar;
            this.thumbFrame = thumbFrame;
        }

        @Override
        public void onTransfer() {
            new GetImageTask(thumb, (ImageView) view,
                    circleProgressBar, thumbFrame).execute();
        }
    }

    /**
     * To start photo sphere view activity from assets.
     *
     */
    private class startCameraSphereTask extends AsyncTask<Void, Void, Void> {

        private Photo thumb;

        private startCameraSphereTask(Photo thumb) {
            this.thumb = thumb;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The latch is created only when the
            // permission is missing, and doInBackground waits only under the same condition.
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {

                countDownLatch = new CountDownLatch(1);
                requestPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    // The latch is created in onPreExecute before the request is sent;
                    // onRequestPermissionsResult releases it.
                    countDownLatch.await();
                }
                // Checked again after the wait because the request may have been refused; a
                // refusal shows checkPermission instead of opening a viewer.
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        == PackageManager.PERMISSION_GRANTED) {
                    // Movies open in MovieSphereViewActivity by video file name with the
                    // renderer's current sight. Photos open in CameraSphereViewActivity by image
                    // path.
                    if (thumb.getObjectFormat().equals("MP4")) {
                        SightPosition pos = renderer.getSight();
                        MovieSphereViewActivity.startView(CameraAlbumActivity.this,
                                thumb.getVideoFileName(),
                                pos);
                        GoogleAnalyticsTracking.track(getApplicationContext(),
                                "uiAction",
                                "view_movie_from_assets",
                                "success");
                    } else {
                        CameraSphereViewActivity.startView(CameraAlbumActivity.this,
                                thumb.getImageFilePath());
                        GoogleAnalyticsTracking.track(getApplicationContext(),
                                "uiAction",
                                "view_photo_from_assets",
                                "success");
                    }
                } else {
                    checkPermission.show();
                }
            } catch (InterruptedException e) {
            }
            return null;
        }

    }

    /**
     * Get image object asynchronously.
     *
     */
    private class GetImageTask extends AsyncTask<Void, Float, Result> {

        /**
         * onStart sets totalLength and each chunk adds to recieveLength. Together they give the
         * percentage, and totalLength later becomes the saved object size.
         */
        private long totalLength = 0;
        private long recieveLength = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "RICOH_THETA",
                Context.MODE_PRIVATE);
        /**
         * Read once when the task is created. When true, the camera copy is deleted after a good
         * download, and the photo is not added to the already transferred list.
         */
        boolean isMove =
                sharedPreferences.getBoolean(
                        "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO",
                        false);

        private Photo thumb;
        private ImageView imageView;
        private ThumbnailFrameLayout thumbFrame;
        private CircleProgressBar circleProgressBar;

        private GetImageTask(Photo thumb,
                             ImageView imageView,
                             CircleProgressBar circleProgressBar,
                             ThumbnailFrameLayout thumbFrame) {
            this.thumb = thumb;
            this.imageView = imageView;
            this.thumbFrame = thumbFrame;
            this.circleProgressBar = circleProgressBar;
        }

        @Override
        protected void onPreExecute() {
            // Marks the transfer as running: dims the thumbnail, swaps Select for Cancel, disables
            // the tabs, and sets isTransfer, which makes changeTab return early. onPostExecute
            // undoes all of it.
            rejectTransition = true;
            imageView.setAlpha(0.5f);
            btnSelect.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            changeTabsButtonEnable(false);
            isTransfer = true;
            circleProgressBar.setProsessing(true);

            // The latch is created here on the UI thread before the request is sent. The
            // background thread, which waits only under the same condition, therefore finds it;
            // onRequestPermissionsResult counts it down.
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {

                countDownLatch = new CountDownLatch(1);
                requestPermissions(
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result gettingImage = new Result(Result.SUCCESS);
            try {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    countDownLatch.await();
                }
                // Set, for example, by a refused permission in onRequestPermissionsResult; in that
                // case nothing is fetched.
                if (isTransferCancel) {
                    gettingImage = new Result(Result.CANCELLED);
                    return gettingImage;
                }
                final ThetaController controller = ThetaController
                        .getInstance(getApplicationContext());

                final String fileUri = thumb.getFileUri();

                final ThetaController thetaController = controller;
                // result is the same object as gettingImage, so setResult calls from the listener
                // callbacks decide the outcome checked after the download call returns.
                final Result result = gettingImage;
                DataReceivingListener dataReceivedListener = new DataReceivingListener() {
                    // The output stream is opened when the listener is created, before any request
                    // goes to the camera.
                    FileOutputStream output = prepareToSavePhoto(thumb);

                    @Override
                    public void onStart(long totalLength) {
                        GetImageTask.this.totalLength = totalLength;
                    }

                    @Override
                    public void onDataReceive(byte[] data) {
                        try {
                            try {
                                // A cancel seen mid-stream asks the camera to stop the transfer
                                // and closes the file. Otherwise each chunk is written and the
                                // percentage published; 500,000 of 2,000,000 bytes gives 25.0.
                                if (isTransferCancel) {
                                    thetaController.cancelTransfer(fileUri);
                                    output.close();
                                } else {
                                    output.write(data);
                                    recieveLength += data.length;
                                    float progress =
                                            recieveLength * 100.0f / totalLength;
                                    publishProgress(progress);
                                }
                            } catch (IOException e) {
                                output.close();
                            }
                        } catch (IOException e) {
                            // If even closing fails, output is dropped.
                            output = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // SUCCESS is set first, and the corrupted branch overrides it.
                        result.setResult(Result.SUCCESS);
                        try {
                            output.flush();
                            output.close();
                            // A sound file is passed to FileUtil.updateExternalMedia and, with
                            // isMove, deleted from the camera. A corrupted one is removed locally
                            // and on the camera, reported by a toast posted to the UI thread, and
                            // marked CORRUPTED_FILE_ERROR.
                            if (!isCorruptedFile(thumb)) {
                                FileUtil.updateExternalMedia(getApplicationContext(),
                                        thumb.getImageFilePath());
                                if (isMove) {
                                    deleteObject(thumb);
                                }
                            } else {
                                try {
                                    deleteFile(thumb.getFileName());
                                    FileUtil.deleteExternalImageFile(getApplicationContext(),
                                            thumb.getImageFilePath());
                                    deleteObject(thumb);
                                } catch (ThetaException e) {
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.text_corrupted_file),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                                result.setResult(Result.CORRUPTED_FILE_ERROR);
                            }
                        } catch (IOException | ThetaIOException | ThetaException e) {
                            // If flushing, closing or a camera delete fails, output is dropped and
                            // the result stays as already set.
                            output = null;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation deletes the partial file and clears imageFilePath, so the
                        // photo keeps no local path.
                        result.setResult(Result.CANCELLED);
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            output = null;
                        } finally {
                            File file = new File(thumb.getImageFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                            thumb.setImageFilePath(null);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d("TransferImageTask", "onException", e);
                        // A service-unavailable status, or a disabled command while in video mode,
                        // means the camera is busy and maps to NEED_TO_RETRY. Every other error,
                        // including a failed mode query, is FATAL_ERROR.
                        if (e instanceof ThetaException) {
                            if (ThetaException.STATUS_SERVICE_UNAVAILABLE == ((ThetaException) e).getStatus()) {
                                result.setResult(Result.NEED_TO_RETRY);
                            } else if (ThetaException.STATUS_DISABLED_COMMAND == ((ThetaException) e).getStatus()) {
                                ThetaController controller = new ThetaController();
                                try {
                                    String mode = controller.getOptions(
                                            new OptionNames().captureMode())
                                            .getCaptureMode();
                                    if ("_video"
                                            .equals(mode)) {
                                        result.setResult(Result.NEED_TO_RETRY);
                                    } else {
                                        result.setResult(Result.FATAL_ERROR);
                                    }
                                } catch (ThetaException e1) {
                                    result.setResult(Result.FATAL_ERROR);
                                } catch (ThetaIOException e1) {
                                    result.setResult(Result.FATAL_ERROR);
                                }
                            } else {
                                result.setResult(Result.FATAL_ERROR);
                            }
                        } else {
                            result.setResult(Result.FATAL_ERROR);
                        }

                        // After any error the stream is closed and the partial file deleted, but
                        // imageFilePath is kept, unlike in onCancelled.
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e1) {
                            output = null;
                        } finally {
                            File file = new File(thumb.getImageFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                    }
                };

                // The listener above receives the data for both images and movies; only the
                // request differs.
                if (thumb.getObjectFormat().equals("JPG")) {
                    controller.getImage(
                            thumb.getFileUri(),
                            dataReceivedListener);
                } else if (thumb.getObjectFormat().equals("MP4")) {
                    controller.getVideo(
                            thumb.getFileUri(),
                            dataReceivedListener);
                }
            } catch (ThetaException e) {
                // Errors thrown by the request itself close the connection first, then map as in
                // onException: NEED_TO_RETRY for a busy camera, otherwise FATAL_ERROR.
                Log.d("GetImageTask", "failed to get image object", e);
                closeIllegalConnection();
                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    gettingImage = new Result(Result.NEED_TO_RETRY);
                    return gettingImage;
                } else if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                    ThetaController controller = new ThetaController();
                    try {
                        String mode = controller.getOptions(
                                new OptionNames().captureMode()).getCaptureMode();
                        if ("_video".equals(mode)) {
                            gettingImage = new Result(Result.NEED_TO_RETRY);
                            return gettingImage;
                        }
                    } catch (ThetaException e1) {
                        gettingImage = new Result(Result.FATAL_ERROR);
                        return gettingImage;
                    } catch (ThetaIOException e1) {
                        gettingImage = new Result(Result.FATAL_ERROR);
                        return gettingImage;
                    }
                }
                gettingImage = new Result(Result.FATAL_ERROR);
                return gettingImage;
            } catch (FileNotFoundException e) {
                // A FileNotFoundException ends with FAIL_SAVE_IMAGE, which makes onPostExecute
                // show failSaveImage and close the screen.
                Log.d("GetImageTask", "failed to get image object", e);
                gettingImage = new Result(Result.FAIL_SAVE_IMAGE);
                return gettingImage;
            } catch (ThetaIOException e) {
                Log.d("GetImageTask", "failed to get image object", e);
                gettingImage = new Result(Result.FATAL_ERROR);
                return gettingImage;
            } catch (InterruptedException e) {
                // An interrupted permission wait counts as fatal.
                gettingImage = new Result(Result.FATAL_ERROR);
                return gettingImage;
            }
            // Movie post-processing runs only on success. The downloaded video, still under
            // imageFilePath here, yields a poster frame and its duration. If either step fails,
            // the video is deleted and the result is FATAL_ERROR.
            if (gettingImage.getResult() == Result.SUCCESS) {
                if (thumb.getObjectFormat().equals("MP4")) {
                    String posterFrameFileName = createMoviePosterFrameFileName(thumb);
                    try {
                        createMoviePosterFrame(
                                thumb.getImageFilePath(),
                                posterFrameFileName);
                    } catch (IOException |
                            PosterFrameCreator.PosterFrameCreatingFailedException e) {
                        Log.d("GetImageTask", "failed to create movie poster frame", e);
                        new File(thumb.getImageFilePath()).delete();
                        deleteFile(posterFrameFileName);
                        gettingImage = new Result(Result.FATAL_ERROR);
                        return gettingImage;
                    }
                    try {
                        thumb.setVideoPlayTime(calcMovieRecordedTimesBySecond(thumb.getImageFilePath()));
                    } catch (IOException e1) {
                        Log.d("GetImageTask", "failed to get movie recoded time.", e1);
                        new File(thumb.getImageFilePath()).delete();
                        gettingImage = new Result(Result.FATAL_ERROR);
                        return gettingImage;
                    }
                    // The paths swap at the end: the video moves to videoFileName and
                    // imageFilePath becomes the poster frame, which the movie viewer and
                    // clearObject then read.
                    thumb.setVideoFileName(thumb.getImageFilePath());
                    thumb.setImageFilePath(posterFrameFileName);
                } else {
                    thumb.setImageFilePath(thumb.getImageFilePath());
                }
                return gettingImage;
            } else {
                return gettingImage;
            }

        }

        @Override
        protected void onProgressUpdate(Float... values) {
            TextView percentText = (TextView) thumbFrame
                    .findViewById(R.id.load_percent_text);
            String percent;
            // Shows a whole percent at 100 or more and one decimal below, as in 25.0%. The circle
            // bar takes the truncated integer, so 99.9 shows as 99.
            if (values[0] >= 100) {
                percent = String.format(Locale.getDefault(), "%.0f%%", values[0]);
            } else {
                percent = String.format(Locale.getDefault(), "%.1f%%", values[0]);
            }
            percentText.setText(percent);
            percentText.bringToFront();
            circleProgressBar.setProgress(values[0].intValue());
            circleProgressBar.invalidate();
        }

        @Override
        protected void onPostExecute(Result gettingImage) {
            try {
                // The cancel dialog, if open, is closed whatever the result.
                if (cancelTransferDialog != null) {
                    cancelTransferDialog.closeDialog();
                }

                // On CORRUPTED_FILE_ERROR the photo leaves the not transferred list. FATAL_ERROR
                // and FAIL_SAVE_IMAGE show a toast and close the screen, NEED_TO_RETRY only shows
                // the busy toast, and CANCELLED rebuilds the list.
                if (gettingImage.getResult() == Result.CORRUPTED_FILE_ERROR) {
                    thumbsNotTransferred.remove(thumb);
                    List<Photo> thumbs = getLoadedThumbList();
                    Map<String, List<Photo>> thumbMap =
                            groupThumbsByCaptureDate(thumbs);
                    makeThumbListView(thumbMap);
                } else if (gettingImage.getResult() == Result.FATAL_ERROR) {
                    failedToConnectToast.show();
                    finish();
                } else if (gettingImage.getResult() == Result.NEED_TO_RETRY) {
                    deviceBusyToast.show();
                } else if (gettingImage.getResult() == Result.FAIL_SAVE_IMAGE) {
                    failSaveImage.show();
                    finish();
                } else if (gettingImage.getResult() == Result.CANCELLED) {
                    List<Photo> thumbs = getLoadedThumbList();
                    Map<String, List<Photo>> thumbMap =
                            groupThumbsByCaptureDate(thumbs);
                    makeThumbListView(thumbMap);
                } else if (gettingImage.getResult() == Result.SUCCESS) {
                    try {
                        DBAdapter dbAdapter = new DBAdapter(CameraAlbumActivity.this);
                        // The camera thumbnail name doubles as the app thumbnail, and the size
                        // becomes the byte count announced by onStart, before the photo is saved
                        // to the database.
                        thumb.setAppThumbFileName(thumb.getCameraThumbFileName());
                        thumb.setObjectCompressedSize(totalLength);
                        dbAdapter.save(thumb);
                        reStartLittlePlanetService();
                        // The photo moves out of the not transferred list. With isMove the camera
                        // copy was deleted, so it is not added to the transferred list either.
                        thumbsNotTransferred.remove(thumb);
                        if (!isMove) {
                            thumbsAlreadyTransferred.add(thumb);
                        }
                        // Re-sorted so the new entry takes its place in Photo's order before the
                        // list is rebuilt.
                        Collections.sort(thumbsAlreadyTransferred);
                        List<Photo> thumbs = getLoadedThumbList();
                        Map<String, List<Photo>> thumbMap =
                                groupThumbsByCaptureDate(thumbs);
                        makeThumbListView(thumbMap);
                        // After a successful download the viewer opens directly, by video file
                        // name for movies and by image path for photos.
                        if (thumb.getObjectFormat().equals("MP4")) {
                            SightPosition pos = renderer.getSight();
                            MovieSphereViewActivity.startView(CameraAlbumActivity.this,
                                    thumb.getVideoFileName(),
                                    pos);
                            GoogleAnalyticsTracking.track(getApplicationContext(),
                                    "uiAction",
                                    "play_movie_from_download",
                                    "success");
                        } else {
                            CameraSphereViewActivity
                                    .startView(CameraAlbumActivity.this,
                                            thumb.getImageFilePath());
                            GoogleAnalyticsTracking.track(getApplicationContext(),
                                    "uiAction",
                                    "view_photo_from_assets",
                                    "success");
                        }
                    } catch (FileNotFoundException e) {
                        // When saving fails, the downloaded files are deleted, and a relative
                        // image path is first resolved against the app's private files directory.
                        // FileNotFoundException and IOException are handled the same way.
                        File imageFile = new File(thumb.getImageFilePath());
                        if (imageFile != null && !imageFile.isAbsolute()) {
                            imageFile = getFileStreamPath(thumb.getImageFilePath());
                        }
                        if (imageFile != null) {
                            imageFile.delete();
                        }
                        if (thumb.getVideoFileName() != null) {
                            File videoFile = new File(thumb.getVideoFileName());
                            videoFile.delete();
                        }
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_save_thumb),
                                Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        File imageFile = new File(thumb.getImageFilePath());
                        if (imageFile != null && !imageFile.isAbsolute()) {
                            imageFile = getFileStreamPath(thumb.getImageFilePath());
                        }
                        if (imageFile != null) {
                            imageFile.delete();
                        }
                        if (thumb.getVideoFileName() != null) {
                            File videoFile = new File(thumb.getVideoFileName());
                            videoFile.delete();
                        }
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_save_thumb),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } finally {
                // Runs for every result: clears the progress display and restores the thumbnail
                // and buttons. It also resets isTransfer and isTransferCancel, so tabs can switch
                // again and the next transfer is not seen as cancelled.
                circleProgressBar.setProgress(0);

                TextView percentText = (TextView) thumbFrame
                        .findViewById(R.id.load_percent_text);
                percentText.setText("");

                circleProgressBar.invalidate();
                imageView.setAlpha(1.0f);
                untouchable = false;
                rejectTransition = false;
                btnCancel.setVisibility(View.GONE);
                btnSelect.setVisibility(View.VISIBLE);
                changeTabsButtonEnable(true);
                isTransferCancel = false;
                isTransfer = false;
                circleProgressBar.setProsessing(false);
            }
        }

    }
}
