/*
 * Lists the photos recorded in the app's own database as thumbnail rows grouped by capture date,
 * and opens a tapped photo in AppSphereViewActivity. GetThumbTask clears the thumbnail container
 * and loads the photo records in the background. It drops records whose image file is gone, sorts
 * and categorizes the rest, loads up to 200 drawables per category list, and passes the
 * date-grouped map to makeThumbListView. When the viewer returns, onActivityResult keeps the last
 * opened path, and the next window-focus gain scrolls that thumbnail to the centre and fades an
 * overlay off it. Opening the viewer may block on a shared CountDownLatch that
 * onRequestPermissionsResult releases.
 */
package cn.galvitro;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.rexif.ExifReadException;
import cn.galvitro.lib.rexif.ExifReader;
import cn.galvitro.lib.rexif.entity.JpegImageData;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.ImageUtility;
import cn.galvitro.view.CircleProgressBar;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.OverScrollableScrollView;
import cn.galvitro.view.ThumbnailFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * <code>AppAlbumActivity</code> shows the thumbnail list of the images stored in the app.
 * When a thumbnail is tapped, the image is opened in the 360 view.
 */
public class AppAlbumActivity extends ThumbListBaseActivity {

    /** The Constant MAX_THUMBS_IN_ROW. */
    private static final int MAX_THUMBS_IN_ROW = 3;

    /**
     * Start alpha, end alpha and duration in milliseconds of the overlay fade in fadeInThumbnail:
     * the overlay goes from 0.9 to fully transparent over one second.
     */
    private static final float FROM_ALPHA = 0.9f;
    private static final float TO_ALPHA = 0.0f;
    private static final int ANIMATION_TIME = 1000;

    /**
     * Set from the viewer's result, read on the next focus gain and then reset to null, so the
     * highlight runs only once per return from the viewer.
     */
    private String lastOpenedImageFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTab = 1;
        setContentView(R.layout.activity_app_album);
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Depth-first search of the view tree for the first ThumbnailFrameLayout whose photo path
     * equals the given path. It returns null when nothing matches, and returns at once when the
     * path is null.
     */
    private ThumbnailFrameLayout getThumbnailFrameLayouts(ViewGroup v, String lastOpenedImageFilePath) {
        if(lastOpenedImageFilePath == null) {
            return null;
        }

        final int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = v.getChildAt(i);
            if (child instanceof ThumbnailFrameLayout) {

                ThumbnailFrameLayout thumbnailFrameLayout = (ThumbnailFrameLayout) child;
                boolean matchPath = thumbnailFrameLayout
                        .getImage().getImageFilePath()
                        .equals(lastOpenedImageFilePath);
                if(matchPath) {
                    return thumbnailFrameLayout;
                }
            }
            // Any child that is a ViewGroup is searched recursively. This includes a thumbnail
            // frame that did not match, if it is a ViewGroup itself.
            if (child instanceof ViewGroup) {
                ThumbnailFrameLayout thumbnailFrameLayout = getThumbnailFrameLayouts(
                        (ViewGroup) child, lastOpenedImageFilePath);
                if (thumbnailFrameLayout != null) {
                    return thumbnailFrameLayout;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the album-photo request that carry data are handled. The path is kept
        // for onWindowFocusChanged, and the whole list is reloaded only when the viewer reports a
        // deletion.
        if (requestCode == REQUEST_CODE_SELECT_ALUBM_PHOTO && data != null) {
            lastOpenedImageFilePath = data.getStringExtra("EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH");
            boolean deletedPhoto = data.getBooleanExtra("EXTRA_NAME_PHOTO_DELETED",false);
            if(deletedPhoto){
                new GetThumbTask().execute();
            }
        }
    }

    private void slideToCenter(ThumbnailFrameLayout thumbnailFrameLayout) {
        OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        ViewGroup thumbRow = (ViewGroup) thumbnailFrameLayout.getParent();
        int thmRowTop = thumbRow.getTop();
        int thmRowHeight = thumbRow.getHeight();
        int scrollViewHeight = scrollView.getHeight();
        // Scrolls so that the row's centre sits at the middle of the scroll view. Example: row top
        // 1200, row height 300 and view height 1000 give 1200 - 500 + 150 = 850, and the row
        // centre 1350 lands at 850 + 500. getTop is measured relative to the row's parent.
        int moveAmount = thmRowTop - scrollViewHeight / 2 + thmRowHeight / 2;

        scrollView.scrollTo(0,moveAmount);
    }

    private void fadeInThumbnail(ThumbnailFrameLayout thumbnailLayout) {
        // The overlay is made visible, then animated from 0.9 to 0 alpha. setFillAfter keeps it
        // transparent after the animation ends, so the thumbnail appears to fade in from under it.
        View dummyLayout = thumbnailLayout.findViewById(R.id.dummy_for_animation);
        dummyLayout.setVisibility(View.VISIBLE);

        AlphaAnimation alphaFadeout =  new AlphaAnimation(FROM_ALPHA,TO_ALPHA);
        alphaFadeout.setDuration(ANIMATION_TIME);
        alphaFadeout.setFillAfter(true);
        dummyLayout.startAnimation(alphaFadeout);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By focus gain the views are laid out, so the sizes slideToCenter reads are real values.
        if(hasFocus) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.thumb_linear_layout);
            ThumbnailFrameLayout thumbnailFrameLayouts = getThumbnailFrameLayouts(linearLayout, lastOpenedImageFilePath);
            if(thumbnailFrameLayouts != null) {
                slideToCenter(thumbnailFrameLayouts);
                fadeInThumbnail(thumbnailFrameLayouts);
            }
            // Cleared even when no thumbnail matched, so later focus changes do not repeat the
            // scroll or the fade.
            lastOpenedImageFilePath = null;
        }
    }

    /**
     * Call this method when you want to start AppAlbumActivity
     *
     * @param activity
     *            the caller activity
     */
    public static void startView(final Activity activity) {
        // When the app is not in the foreground, the launch is deferred by storing a listener in
        // the shared static onActivityStartListener. Assigning it replaces any earlier pending
        // start.
        if(isApplicationForeground(activity)){
            startViewAppAlbum(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity(){
                    startViewAppAlbum(activity);
                }
            };
        }
    }

    private static void startViewAppAlbum(final Activity activity){
        Intent intent = new Intent(activity, AppAlbumActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance in the task and removes
        // the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void refresh() {
        new GetThumbTask().execute();
    }

    /**
     * Only the photo is used. The progress bar and frame arguments are ignored, and the viewer is
     * launched asynchronously by the task.
     */
    @Override
    protected void showSphereView(Photo thumb, View v, CircleProgressBar circleProgressBar,
                                  ThumbnailFrameLayout thumbnailFrameLayout) {
        untouchable = true;
        new StartAppSphereTask(thumb).execute();
        untouchable = false;
    }

    /**
     * Launches the sphere viewer for one photo. It first obtains external-storage write
     * permission, if needed, by waiting on the shared latch.
     */
    private class StartAppSphereTask extends AsyncTask<Void, Void, Void> {

        private Photo thumb;
        private StartAppSphereTask(Photo thumb) {
            this.thumb = thumb;
        }

        @Override
        protected void onPreExecute() {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                // The latch is created on the UI thread before the request is sent, so the
                // background wait in doInBackground always finds it in place.
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Wait until the permission request has been answered. The latch is created
                    // in onPreExecute before the request is sent.
                    // Blocks this background thread until onRequestPermissionsResult counts the
                    // latch down.
                    countDownLatch.await();
                }

                // Permission is checked again after the wait. If it is still denied,
                // checkPermission is shown and no viewer is started.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    AppSphereViewActivity.startView(AppAlbumActivity.this, thumb.getImageFilePath());
                } else {
                    checkPermission.show();
                }
            } catch (InterruptedException ex) {}

            return null;
        }
    }

    /**
     * Rebuilds the thumbnail list. onPreExecute resets the UI and the category lists,
     * doInBackground filters the records and loads their drawables while publishing progress, and
     * onPostExecute builds the views.
     */
    protected class GetThumbTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            // The progress dialog cannot be dismissed by the user, so the list cannot be used
            // while it is half built.
            cpDialog.setCancelable(false);

            ViewGroup thumbLayouts = (ViewGroup) findViewById(R.id.thumb_linear_layout);
            // Existing rows are removed and both category lists recreated, so categorizeThumbList
            // fills them from scratch.
            thumbLayouts.removeAllViews();

            thumbsNotTransferred = new ArrayList<>();
            thumbsAlreadyTransferred = new ArrayList<>();
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {
            try {
                List<Photo> allPhotos = getThumbnailKey();
                // The maximum progress is min(photo count, 200).
                cpDialog.setMaxProgress(getGettingThumbMaxProgress(allPhotos.size()));
                int n = 0;
                List<Photo> ignoredThumbList = new ArrayList<>();
                for (Photo thumbKey : allPhotos) {
                    try {
                        // saveThumb in this class always returns SUCCESS, so only the missing-file
                        // check below can drop a record here.
                        GetImageCommandResult result = saveThumb(thumbKey);
                        if (result != GetImageCommandResult.SUCCESS) {
                            ignoredThumbList.add(thumbKey);
                        }

                        String imageFilePath = thumbKey.getImageFilePath();
                        // A record whose image file no longer exists is deleted through
                        // clearObject (database row and files) and left out of the list.
                        if (imageFilePath != null && !FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                            clearObject(thumbKey);
                            ignoredThumbList.add(thumbKey);
                        }
                    } catch (IOException e) {
                        ignoredThumbList.add(thumbKey);
                    } catch (ExifReadException e) {
                        ignoredThumbList.add(thumbKey);
                    }

                }
                // Removal happens after the loop so the list is not modified while it is iterated.
                // Sorting uses the natural ordering of Photo.
                allPhotos.removeAll(ignoredThumbList);
                Collections.sort(allPhotos);
                categorizeThumbList(allPhotos);
                // n carries the progress count across both lists, so the second list continues
                // from where the first ended.
                n = setThumbToRecentPhotos(thumbsNotTransferred, n);
                n = setThumbToRecentPhotos(thumbsAlreadyTransferred, n);
            } catch (IOException | ThetaException e) {
                closeIllegalConnection();
                return null;
            } catch (ThetaIOException e) {
                failMessageToast.show();
                closeIllegalConnection();
                finish();
            }

            return groupThumbsByCaptureDate(getLoadedThumbList());
        }

        /**
         * Loads drawables for at most the first 200 photos of the list. n is raised before each
         * load, so failed loads still count toward progress and toward the cap; a failed photo
         * keeps no drawable. Example: 250 photos with n = 0 load 200 and return 200.
         */
        private int setThumbToRecentPhotos(List<Photo> photos, int n) {
            int loadedThumbCount = 0;
            for(Photo photo : photos){
                if( loadedThumbCount >= 200){
                    break;
                }
                try {
                    publishProgress(++n);
                    Drawable drawable = getThumb(photo);
                    photo.setThumb(drawable);
                } catch (ExifReadException | IOException e) {}
                loadedThumbCount++;
            }
            return n;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            cpDialog.setProgress(values[0]);
        }

        /**
         * Select-all is enabled only when at least one thumbnail was loaded. Cancel, transfer and
         * delete always start disabled after a reload.
         */
        @Override
        protected void onPostExecute(Map<String, List<Photo>> elements) {
            if (elements == null) {
                failedToConnectToast.show();
                AppAlbumActivity.this.finish();
            } else {
                makeThumbListView(elements);
                invalidateOptionsMenu();
                if (getLoadedThumbList().size() < 1) {
                    btnSelectAll.setEnabled(false);
                } else {
                    btnSelectAll.setEnabled(true);
                }
                btnCancelAll.setEnabled(false);
                btnTransfer.setEnabled(false);
                btnDelete.setEnabled(false);
            }
            // Dismissing while allowing state loss avoids the exception a normal dismiss throws
            // once the activity state has been saved.
            cpDialog.dismissAllowingStateLoss();

        }

        /**
         * Each call opens a new DBAdapter and returns the photos stored for the app.
         */
        protected List<Photo> getThumbnailKey() throws IOException, ThetaException {
            DBAdapter dbAdapter = new DBAdapter(AppAlbumActivity.this);
            return dbAdapter.selectPhotosInApp();
        }

    }


    @Override
    protected void deleteObject(Photo thumb) throws IOException {
        // File names are captured before the record's fields may be set to null below, so the
        // files can still be deleted afterwards.
        makeAnalysticTrackAddInvoker(this, "uiAction", "delete", "execution");
        String imgName = thumb.getImageFilePath();
        String appThumbName = thumb.getAppThumbFileName();
        String cameraThumbName = thumb.getCameraThumbFileName();
        String tempName = thumb.getVideoFileName();
        DBAdapter dbAdapter = new DBAdapter(AppAlbumActivity.this);
        // With no camera thumbnail name, the database row is deleted. Otherwise the row is kept,
        // its image, app-thumbnail and video fields are set to null, and it is saved.
        if (cameraThumbName == null) {
            dbAdapter.delete(thumb);
        } else {
            thumb.setImageFilePath(null);
            thumb.setAppThumbFileName(null);
            thumb.setVideoFileName(null);
            dbAdapter.save(thumb);
        }

        if (appThumbName != null) {
            // The app thumbnail is a private file removed with Context.deleteFile.
            deleteFile(appThumbName);
        }

        if (imgName != null) {
            // When a video file name is present, the image path is deleted as a private file and
            // the video name as an external file. Otherwise the image path itself is deleted as an
            // external file.
            if(tempName != null) {
                deleteFile(imgName);
                FileUtil.deleteExternalImageFile(getApplicationContext(), tempName);
            } else {
                FileUtil.deleteExternalImageFile(getApplicationContext(), imgName);
            }

        }
    }

    @Override
    protected int getMaxThumbsCountInRow() {
        return MAX_THUMBS_IN_ROW;
    }

    @Override
    protected LinearLayout makeThumbRow(boolean lastRowInDay) {
        LinearLayout thumbRow = new LinearLayout(this);
        // Each row except the last of a day gets bottom padding. The weight sum of 3 splits the
        // row into thirds for frames with weight 1.
        if (!lastRowInDay) {
            int thumbMarginInPix = (int) getResources().getDimension(R.dimen.app_thumb_margin);
            thumbRow.setPadding(0, 0, 0, thumbMarginInPix);
        }
        thumbRow.setWeightSum(MAX_THUMBS_IN_ROW);
        return thumbRow;
    }

    @Override
    protected ThumbnailFrameLayout makeThumbFrame(LinearLayout thumbRows, Photo thumb, boolean firstThmOfRow,
                                                  boolean lastThmOfRow) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        ThumbnailFrameLayout thumbnailFrameLayout;
        String appThumbFileName = thumb.getAppThumbFileName();
        String cameraThumbFileName = thumb.getCameraThumbFileName();

        // The circle layout is used when there is no app thumbnail or it has the same name as the
        // camera thumbnail. Otherwise the little-planet layout is used.
        if (appThumbFileName == null || appThumbFileName.equals(cameraThumbFileName)) {
            thumbnailFrameLayout = (ThumbnailFrameLayout) inflater
                    .inflate(R.layout.app_circle_thumb, thumbRows, false);
        } else {
            thumbnailFrameLayout = (ThumbnailFrameLayout) inflater
                    .inflate(R.layout.little_planet_thumb, thumbRows, false);
        }

        thumbnailFrameLayout.setImage(thumb);
        // Only a frame that is neither first nor last gets explicit weight-1 params with margins
        // on both sides; with three per row, this is the middle one.
        if (!firstThmOfRow && !lastThmOfRow) {
            int thumbMarginInPix = (int) getResources().getDimension(R.dimen.app_thumb_margin);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            frameLayoutParams.setMargins(thumbMarginInPix, 0, thumbMarginInPix, 0);
            thumbnailFrameLayout.setLayoutParams(frameLayoutParams);
        }

        // MP4 entries show their play time as mm:ss, for example 125 seconds gives "02:05".
        // Layouts without the video view skip this.
        if (thumb.getObjectFormat().equals("MP4")) {
            LinearLayout timeLayout = (LinearLayout) thumbnailFrameLayout
                    .findViewById(R.id.video_thumb_app_album);
            if (timeLayout != null) {
                TextView timeTextView = (TextView) thumbnailFrameLayout
                        .findViewById(R.id.record_time);
                int playTime = thumb.getVideoPlayTime();
                String playTimeText = String.format(Locale.getDefault(), "%02d:%02d", playTime / 60,
                        playTime % 60);
                timeTextView.setText(playTimeText);
                timeLayout.setVisibility(View.VISIBLE);
            }
        }

        return thumbnailFrameLayout;
    }

    /**
     * Performs no work and always reports success.
     */
    @Override
    protected GetImageCommandResult saveThumb(Photo thumb) throws IOException, ExifReadException {
        return GetImageCommandResult.SUCCESS;
    }

    @Override
    protected Drawable getThumb(Photo thumb) throws IOException, ExifReadException {
        // Uses the private app thumbnail file when one is named. Otherwise it builds the drawable
        // from the EXIF thumbnail embedded in the image file, passed through
        // ImageUtility.createCircleThumb.
        Drawable drawable;
        try {
            if (thumb.getAppThumbFileName() != null) {
                File thumbFile = getFileStreamPath(thumb.getAppThumbFileName());
                drawable = Drawable.createFromPath(thumbFile.getAbsolutePath());
            } else {
                File tempOriginalFile = thumb.getImageFile(getApplicationContext());

                ExifReader exifReader = new ExifReader(tempOriginalFile);
                JpegImageData thumbImage = exifReader.getThumbnail();
                // A missing embedded thumbnail becomes an ExifReadException, which the loading
                // task treats as a photo whose drawable could not be loaded.
                if (thumbImage == null) {
                    throw new ExifReadException("thumbnail is not found.");
                }
                Bitmap circleBitmap = ImageUtility.createCircleThumb(exifReader.getThumbnail().getData());
                drawable = new BitmapDrawable(getResources(), circleBitmap);
            }
        } catch (IOException e) {
            throw e;
        } catch (ExifReadException e) {
            throw e;
        }
        return drawable;
    }

    @Override
    protected int getGettingThumbMaxProgress(int allPhotoSize) {
        // Capped at 200, the same limit setThumbToRecentPhotos applies to each list.
        return Math.min(allPhotoSize, 200);
    }


    /**
     * Initialize edit menu items.
     */
    @Override
    protected void initEditMenu(){
        // Applies the app-album menu background and select-all icons, and hides the transfer-off
        // button.
        findViewById(R.id.layout_album_menu).setBackgroundResource(R.drawable.app_bg_menu);
        ((ImageButton) findViewById(R.id.btn_all_on)).setImageResource(R.drawable.selector_app_album_select_all_on);
        ((ImageButton) findViewById(R.id.btn_all_off)).setImageResource(R.drawable.selector_app_album_select_all_off);
        findViewById(R.id.btn_trans_off).setVisibility(View.GONE);
    }

    @Override
    void makeAnalysticTrackAddInvoker(Context context, final String category, final String action, final String label) {
        // The caller's label is extended with a fixed suffix before being sent to
        // GoogleAnalyticsTracking.
        StringBuilder contents = new StringBuilder();
        contents.append(label);

        contents.append(" from gallapp_album_listery");
        String newLabel = contents.toString();

        GoogleAnalyticsTracking.track(context, category, action, newLabel);
    }

    /**
     * Delegates to deleteObject, so the missing-file cleanup in GetThumbTask removes the record
     * and its files, and records a delete analytics event, just as a user delete does.
     */
    @Override
    protected void clearObject(Photo thumb) throws IOException, ThetaException, ThetaIOException {
        deleteObject(thumb);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Counts down the shared latch for any request code, which releases a StartAppSphereTask
        // waiting in doInBackground.
        ThetaBaseActivity.countDownLatch.countDown();
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }
}
