/*
 * Shows the photos stored in the app's own library as a grid of round thumbnails, three to a row,
 * and handles filtering, selecting, deleting, importing and opening a photo in the sphere viewer.
 * GetThumbTask drives each refresh. It reads the app's photo records from DBAdapter, drops records
 * whose image file is gone, loads a drawable for each remaining photo through getThumb, and hands
 * the date-grouped result to makeThumbListView. The menu is rebuilt through invalidateOptionsMenu
 * whenever changePhaseTo switches between browsing and selecting, and onCreateOptionsMenu reads
 * selectMode to pick the menu. Opening the sphere viewer and importing both wait on a
 * storage-permission answer that arrives in onRequestPermissionsResult.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.connectiontask.ImportTask;
import com.galvitro.db.DBAdapter;
import com.galvitro.entity.Filter;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StoreReviewStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.service.ThetaService;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.view.CircleProgressBar;
import com.galvitro.view.CircleProgressDialogFragment;
import com.galvitro.view.OverScrollableScrollView;
import com.galvitro.view.ThumbnailFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class AppAlbumActivity extends ThumbListBaseActivity {

    /**
     * Used both as the row weight sum and as the per-row count reported to the base class, so each
     * thumbnail with weight 1 takes a third of the row width.
     */
    private static final int MAX_THUMBS_IN_ROW = 3;
    private static final int ANIMATION_TIME = 1000;
    private static final float FROM_ALPHA = 0.9f;
    private static final float TO_ALPHA = 0.0f;
    /**
     * Set from the single-view result in onActivityResult and consumed once in
     * onWindowFocusChanged to scroll to and highlight the thumbnail the user just left.
     */
    private String lastOpenedImageFilePath;
    /**
     * Drives the filter menu's icon and checked item and decides, in getFilteredPhotoList, which
     * photos are shown.
     */
    private Filter photoFilter;
    /**
     * Holds the import-in-progress flag that keeps two imports from running at once, and the flag
     * recording that the timeline view was last used.
     */
    private SharedPreferences pref;
    /**
     * Shared by the import completion callback, which queries photos that still need circle
     * thumbnails.
     */
    final DBAdapter dbAdapter = new DBAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_album);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        super.onCreate(savedInstanceState);

        // ActionBar(AppBar)
        Toolbar toolbarApp = (Toolbar) findViewById(R.id.toolbar_app);
        setSupportActionBar(toolbarApp);

        // Must be assigned before any menu click or import reads it.
        pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);

        photoFilter = new Filter(this);

        // For China Version only.
        if (LocalizationUtil.isChina()) {
            // Runs only when the localization check reports that region.
            UpdateAPPVersion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show THETA 360 hint on a new install.
        if (PackageUtil.INSTANCE.isNewInstall(this)) {
            showTheta360Hint();
        }

        // Marks the device-image tab as current by disabling its own nav entry and enabling the
        // other three.
        selectedTab = 1;
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(false);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(true);
    }

    @Override
    protected void makeThumbListView(Map<String, List<Photo>> thumbnailMap) {
        super.makeThumbListView(thumbnailMap);
        // The "no image" message depends on the total photo count in the database, not on the
        // current filter.
        updateNoImageMessageVisibility();
        if (menu != null && menu.findItem(R.id.menu_more_select) != null) {
            // Selection mode is only offered when at least one thumbnail is loaded.
            menu.findItem(R.id.menu_more_select).setEnabled((getTotalThumbs() > 0));
        }
    }

    /**
     * Depth-first search of the view tree for the thumbnail frame whose photo has the given image
     * path. It returns the first match, or null when the path is null or nothing matches.
     */
    private ThumbnailFrameLayout getThumbnailFrameLayouts(ViewGroup viewGroup, String filePath) {

        if (filePath == null) {
            return null;
        }

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childViewGroup = viewGroup.getChildAt(i);
            if (childViewGroup instanceof ThumbnailFrameLayout) {
                ThumbnailFrameLayout childFrameLayout = (ThumbnailFrameLayout) childViewGroup;
                if (childFrameLayout.getImage().getImageFilePath().equals(filePath)) {
                    return childFrameLayout;
                }
            }

            // A ThumbnailFrameLayout that did not match is also searched as a ViewGroup, so nested
            // frames are still reached.
            if (childViewGroup instanceof ViewGroup) {
                ThumbnailFrameLayout ret =
                        getThumbnailFrameLayouts((ViewGroup) childViewGroup, filePath);
                if (ret != null) {
                    return ret;
                }
            }
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_CODE_SELECT_ALUBM_PHOTO) {

            boolean deleted = false;
            boolean newPhotoTransferred = false;
            boolean favoriteChanged = false;

            if (data != null) {
                lastOpenedImageFilePath = data.getStringExtra(
                        "EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH");

                // This extra is read as the "photo was deleted" flag that forces a refresh.
                deleted = data.getBooleanExtra(
                        "EXTRA_IS_FIRST_VIEW", false);

                favoriteChanged = data.getBooleanExtra(
                        "EXTRA_FAVORITE_CHANGED", false);
            }

            // A refresh is also forced when the already-transferred list was never built or its
            // size differs from the current photo count, for example 12 loaded against 13 in the
            // database.
            newPhotoTransferred = thumbsAlreadyTransferred == null
                || thumbsAlreadyTransferred.size() != (int) getNumberOfPhotos();

            // The non-short-circuit OR evaluates all three flags. This makes no difference here
            // because they are plain booleans.
            if (newPhotoTransferred | deleted | favoriteChanged) {
                refresh();
            }

            // Returning from the single view counts toward the store-review prompt frequency.
            storeReviewDeal(StoreReviewStatus.ReviewFrequencyType.BACK_TO_ALBUM_FROM_SINGLE_VIEW);
        }
    }

    private void slideToCenter(ThumbnailFrameLayout thumbnailFrameLayout) {

        OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(

                R.id.pull_refresh_scrollview);

        // The thumbnail's parent row is used for the position, since the frame's own top is
        // relative to that row.
        ViewGroup viewGroup = (ViewGroup)thumbnailFrameLayout.getParent();
        int viewTop = viewGroup.getTop();
        int viewHeight = viewGroup.getHeight();

        // Centers the row vertically. With a 1000 px scroll view, a row top of 2400 and a row
        // height of 300, it scrolls to 2400 - (500 - 150) = 2050.
        scrollView.scrollTo(0, viewTop - (scrollView.getHeight() / 2 - viewHeight / 2));
    }

    private void fadeInThumbnail(ThumbnailFrameLayout thumbnailFrameLayout) {

        // Fade out a dummy overlay placed on top of the thumbnail.
        View dummyView = thumbnailFrameLayout.findViewById(R.id.dummy_for_animation);
        // The overlay is shown at 0.9 alpha and animated to 0 over one second. fillAfter keeps it
        // transparent once the animation ends, so the thumbnail appears to fade in.
        dummyView.setVisibility(View.VISIBLE);

        AlphaAnimation alpha = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        alpha.setDuration(ANIMATION_TIME);
        alpha.setFillAfter(true);
        dummyView.startAnimation(alpha);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Runs when the activity regains focus after the single view closes, when the rebuilt
        // layout can be searched and measured.
        if (hasFocus) {

            LinearLayout linearLayout = (LinearLayout) findViewById(
                    R.id.thumb_linear_layout);

            ThumbnailFrameLayout thumbnailFrameLayout = getThumbnailFrameLayouts(
                    linearLayout, lastOpenedImageFilePath);

            if (thumbnailFrameLayout != null) {
                slideToCenter(thumbnailFrameLayout);
                fadeInThumbnail(thumbnailFrameLayout);
            }

            // Cleared so that later focus changes do not scroll or animate again.
            lastOpenedImageFilePath = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stops ThetaService when the back key is released, and only on release. The event is
        // still passed on, so normal back handling continues.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
            && event.getAction() == KeyEvent.ACTION_UP) {
            Intent intent = new Intent(this, ThetaService.class);
            stopService(intent);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_app);
        // Kept in the inherited field so makeThumbListView and the click handlers can update menu
        // items later.
        AppAlbumActivity.this.menu = menu;

        if (selectMode) {

            toolbar.inflateMenu(R.menu.menu_select_app);
            // Delete starts disabled. The base class presumably enables it as items are checked,
            // because it is not enabled anywhere here.
            AppAlbumActivity.this.menu.findItem(R.id.menu_delete).setEnabled(false);
            toolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon leaves selection mode, which clears all checks and rebuilds
                    // the menu.
                    changePhaseTo(Phase.BROWSING);
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {

                    int totalThumbsCount = getTotalThumbs();
                    int selectedThumbsCount = checkedThumbList.size();

                    switch (item.getItemId()) {

                        case R.id.menu_delete:
                            if (selectedThumbsCount > 0) {
                                DeleteDialog dialog = DeleteDialog.newInstance();
                                // The delete dialog only opens when something is selected.
                                dialog.show(getFragmentManager(), null);
                            }
                            break;

                        case R.id.menu_select_all:
                            // Toggles: when not everything is selected, every loaded thumbnail is
                            // checked. When everything is already selected, all checks are cleared
                            // and the empty check areas are shown again.
                            if (selectedThumbsCount < totalThumbsCount) {
                                checkedThumbList.clear();
                                checkedThumbList.addAll(getLoadedThumbList());
                                setAllCheckMark();
                                clearAllCheckMarkArea();
                            } else {
                                checkedThumbList.clear();
                                clearAllCheckMark();
                                setAllCheckMarkArea();
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so default menu handling still
                    // runs.
                    return false;
                }
            });

        } else {
            toolbar.inflateMenu(R.menu.menu_app_album);
            toolbar.setNavigationIcon(null);
            AppAlbumActivity.this.menu.findItem(
                    R.id.menu_more_select).setEnabled((getTotalThumbs() > 0));

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_filter_all:
                        case R.id.menu_filter_favorite:
                        case R.id.menu_filter_image:
                        case R.id.menu_filter_movie:
                            // The four filter items map to filter values through their menu ids.
                            // The photo list is then reloaded on the thread pool so the new filter
                            // applies.
                            photoFilter.changeFilter(Filter.FilterEnum.getFromMenuId(item.getItemId()));
                            item.setChecked(true);
                            
                            menu.findItem(R.id.menu_filter).setIcon(photoFilter.getIconId());
                            new GetThumbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;

                        case R.id.menu_import:
                            // Import needs write access to external storage. Without it, the
                            // request is made and the import resumes in onRequestPermissionsResult
                            // once it is granted.
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    PERMISSION_REQUEST_IMPORT_PHOTOS);
                            } else {
                                importPhotos();
                            }
                            break;

                        case R.id.menu_timeline:
                            TimelineAlbumActivity.startView(AppAlbumActivity.this);
                            // set pref
                            SharedPreferences.Editor editor = pref.edit();
                            // Records that the timeline view was chosen, then finishes this
                            // activity so the timeline replaces it.
                            editor.putBoolean("SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME", true);
                            editor.apply();
                            finish();
                            break;

                        case R.id.menu_more_select:
                            changePhaseTo(Phase.SELECTING);
                            break;

                        case R.id.menu_more_gallery:
                            new SelectFileTypeDialog().showAllowingStateLoss(getFragmentManager());
                            break;
                    }

                    return false;
                }
            });

            // Reflects the current filter in the menu each time the browsing menu is built.
            menu.findItem(R.id.menu_filter).setIcon(photoFilter.getIconId());
            menu.findItem(photoFilter.getMenuId()).setChecked(true);
        }

        return true;
    }

    @Override
    void changePhaseTo(AlbumTabBaseActivity.Phase phase) {
        ImageView floatingShootingButton = (ImageView) findViewById(R.id.imageView_floating_shooting_button);

        switch (phase) {
            case SELECTING:
                selectMode = true;
                tab.setVisibility(View.GONE);
                // Pull-to-refresh is disabled while selecting, so a reload cannot replace the list
                // under the user's checks.
                overScrollableView.setRefreshEnable(false);
                floatingShootingButton.setVisibility(View.GONE);
                setAllCheckMarkArea();
                setTitle(R.string.select_item);
                invalidateOptionsMenu();
                break;

            case BROWSING:
            // Any phase other than SELECTING is treated as browsing. Browsing clears the selection
            // and restores the tabs, the refresh gesture, the shooting button and the title.
            default:
                tab.setVisibility(View.VISIBLE);
                selectMode = false;
                overScrollableView.setRefreshEnable(true);
                checkedThumbList.clear();
                clearAllCheckMark();
                floatingShootingButton.setVisibility(View.VISIBLE);
                clearAllCheckMarkArea();
                setTitle(activityTitle);
                invalidateOptionsMenu();
                break;
        }
    }

    @Override
    protected boolean isNeedViewNoImageMessage() {
        // Checks the unfiltered count of photos in the app. A filter that matches nothing
        // therefore does not show the message.
        DBAdapter dbAdapter = new DBAdapter(this);
        return dbAdapter.numberOfPhotosInApp() == 0;
    }

    /**
     * Opens the album at once when the app is in the foreground. Otherwise it stores a listener in
     * the shared static field so the launch can run when onStartActivity is later called.
     */
    public static void startView(Activity activity) {

        if (isApplicationForeground(activity)) {
            startViewAppAlbum(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewAppAlbum(activity);
                }
            };
        }
    }

    private static void startViewAppAlbum(Activity activity) {

        Intent intent = new Intent(activity, AppAlbumActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing album instance in the task and
        // removes the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void refresh() {
        // Unlike the filter change, this uses the default serial executor.
        new GetThumbTask().execute();
    }

    @Override
    protected void showSphereView(
            Photo thumb, View v, CircleProgressBar progressBar, ThumbnailFrameLayout frame) {

        untouchable = true;
        // The task is asynchronous, so both flag assignments run before it finishes.
        new StartAppSphereTask(thumb).execute();
        untouchable = false;
    }

    @Override
    protected void deleteObject(Photo photo) throws IOException {

        // All three paths are captured before the photo object may be cleared below.
        String imageFilePath = photo.getImageFilePath();
        String cameraThumbFileName = photo.getCameraThumbFileName();
        String videoFilePath = photo.getVideoFileName();

        DBAdapter dbAdapter = new DBAdapter(this);
        // The app thumbnail name is read from the stored record rather than from the passed photo.
        String appThumbFileName = dbAdapter.select(
                imageFilePath, null, null, null).getAppThumbFileName();

        // A photo without a camera thumbnail exists only in the app, so its record is removed.
        // Otherwise the record is kept with its local file fields cleared.
        if (cameraThumbFileName == null) {
            dbAdapter.delete(photo);
        } else {
            // If one saved cameraThumbFileName, that is not deleted
            // because the photo actually exists on camera device side.

            photo.setImageFilePath(null);
            photo.setAppThumbFileName(null);
            photo.setVideoFileName(null);
            dbAdapter.save(photo);
        }

        // Thumbnails whose names start with "camera_thumbs" are left in place. Other app
        // thumbnails are removed from the app's private files.
        if (appThumbFileName != null && !appThumbFileName.startsWith("camera_thumbs")) {
            deleteFile(appThumbFileName);
            Timber.d("deleteFile：%s", appThumbFileName);
        }

        if (imageFilePath != null){
          // For a video, the image path is a private app file and the video lives in external
          // storage. For a still image, the image itself is in external storage.
          if(videoFilePath != null) {
            deleteFile(imageFilePath);
            FileUtil.deleteExternalImageFile(getApplicationContext(), videoFilePath);
          } else {
            FileUtil.deleteExternalImageFile(getApplicationContext(), imageFilePath);
          }
        }

    }

    @Override
    protected LinearLayout makeThumbRow(boolean isLastRow) {

        LinearLayout thumbsRow = new LinearLayout(this);

        // Every row except the last gets bottom padding equal to the thumbnail margin.
        if (!isLastRow) {
            thumbsRow.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.app_thumb_margin));
        }

        thumbsRow.setWeightSum(MAX_THUMBS_IN_ROW);
        return thumbsRow;
    }

    @Override
    protected ThumbnailFrameLayout makeThumbFrame(
            LinearLayout thumbsRow, Photo thumb,
            boolean isFirstThumbInRow, boolean isLastThumbInRow) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ThumbnailFrameLayout thumbFrame;
        String appThumbFileName = thumb.getAppThumbFileName();
        String cameraThumbFileName = thumb.getCameraThumbFileName();

        // A separate app thumbnail that differs from the camera thumbnail gets the little-planet
        // layout. Otherwise the circle layout is used.
        if (appThumbFileName != null && !appThumbFileName.equals(cameraThumbFileName)) {
            thumbFrame = (ThumbnailFrameLayout) inflater.inflate(
                    R.layout.little_planet_thumb, thumbsRow, false);
        } else {
            thumbFrame = (ThumbnailFrameLayout) inflater.inflate(
                    R.layout.app_circle_thumb, thumbsRow, false);
        }

        thumbFrame.setImage(thumb);

        // Only middle thumbnails get explicit weight-1 params with side margins. The first and
        // last keep the params from the inflated layout.
        if (!isFirstThumbInRow && !isLastThumbInRow) {
            int margin = (int) this.getResources().getDimension(R.dimen.app_thumb_margin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(margin, 0, margin, 0);
            thumbFrame.setLayoutParams(params);
        }
        // Shows the duration badge for MP4 items when the layout has one. For example, 125 seconds
        // shows as "02:05".
        if (thumb.getObjectFormat().equals("MP4")){
          LinearLayout layout = (LinearLayout) thumbFrame.findViewById(R.id.video_thumb_app_album);
          if (layout != null) {
            TextView timeView = thumbFrame.findViewById(R.id.record_time);
            int second = thumb.getVideoPlayTime();
            timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60));
            layout.setVisibility(View.VISIBLE);
          }
        }

        ImageView favorite = thumbFrame.findViewById(R.id.app_album_favorite);
        // Layouts without a favorite icon are skipped.
        if (favorite != null) {
            favorite.setVisibility(thumb.isFavorite() ? View.VISIBLE : View.GONE);
        }

        return thumbFrame;
    }

    @Override
    protected GetImageCommandResult saveThumb(Photo p) throws IOException, ExifReadException {
        // Nothing needs saving for photos already in the app, so GetThumbTask never drops a photo
        // at this step.
        return GetImageCommandResult.SUCCESS;
    }

    @Override
    protected Drawable getThumb(
            Photo thumb) throws IOException, ExifReadException {

        try {
            Drawable roundedThumb;
            // A prepared app thumbnail is loaded from the app's private files. Otherwise the
            // thumbnail embedded in the image's Exif data is cut into a circle.
            if (thumb.getAppThumbFileName() != null) {
                String appThumbFileName = getFileStreamPath(thumb.getAppThumbFileName()).getAbsolutePath();
                roundedThumb = Drawable.createFromPath(appThumbFileName);
            } else {
                File file = thumb.getImageFile(getApplicationContext());
                ExifReader exifReader = new ExifReader(file);

                if (exifReader.getThumbnail() != null) {
                    Bitmap bitmap = ImageUtility.createCircleThumb(exifReader.getThumbnail().getData());
                    roundedThumb = new BitmapDrawable(getResources(), bitmap);
                } else {
                    // A missing embedded thumbnail is reported as an Exif error.
                    // setThumbToRecentPhotos swallows it and leaves that photo without a drawable.
                    throw new ExifReadException("thumbnail is not found.");
                }
            }

            return roundedThumb;
        } catch (IOException e) {
            throw e;
        } catch (ExifReadException e) {
            throw e;
        }
    }

    @Override
    protected int getGettingThumbMaxProgress(int size) {
        // Caps the progress maximum at 200. For example, 350 photos give a maximum of 200.
        return Math.min(size, 200);
    }

    @Override
    protected void clearObject(Photo photo) throws IOException, ThetaException, ThetaIOException {
        // Clearing an app photo is the same as deleting it, which removes the record and files of
        // photos found missing on disk.
        deleteObject(photo);
    }

    @Override
    protected List<Photo> getFilteredPhotoList(List<Photo> photoList) {
        List<Photo> filteredList = new ArrayList<>();

        for (Photo photo: photoList) {
            // Keeps the input order and returns a new list, leaving the input unchanged.
            if (photoFilter.matchFilter(photo)) {
                filteredList.add(photo);
            }
        }

        return filteredList;
    }

    /**
     * Opens one photo in the sphere viewer after making sure storage write access is granted. When
     * access is missing, the background step blocks on a latch until the permission answer
     * arrives.
     */
    private class StartAppSphereTask extends AsyncTask<Void, Void, Void> {
        private Photo thumb;

        private StartAppSphereTask(Photo thumb) {
            this.thumb = thumb;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the latch exists before the
            // background thread can wait on it.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The latch is created in onPreExecute before the request is sent.
                // onRequestPermissionsResult releases it with code 3.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // Wait until the permission request has been answered.
                    countDownLatch.await();
                }
                // Checked again after the wait, since the user may have refused. A refusal shows
                // the permission message instead of opening the viewer.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    AppSphereViewActivity.startView(AppAlbumActivity.this, thumb.getImageFilePath());
                } else {
                    checkPermission.showWithUI(AppAlbumActivity.this);
                }
            } catch (InterruptedException e) {}
            return null;
        }
    }

    /**
     * Reloads the whole thumbnail list behind a non-cancelable progress dialog. It returns the
     * loaded photos grouped by capture date, or null when the connection-level ThetaException
     * occurs.
     */
    protected class GetThumbTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {

        /**
         * Replaced with a fresh dialog in every onPreExecute.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            // Show progress dialog
            cpDialog = new CircleProgressDialogFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            cpDialog.show(transaction, "ProgressDialog");
            cpDialog.setCancelable(false);

            // Clear thumbnails
            LinearLayout rootLayout = (LinearLayout) findViewById(R.id.thumb_linear_layout);
            // The old grid and both categorized lists are reset on the UI thread before background
            // loading repopulates them.
            rootLayout.removeAllViews();
            thumbsNotTransferred = new ArrayList<>();
            thumbsAlreadyTransferred = new ArrayList<>();
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {

            try {
                // Starts from every photo record the app holds. Filtering happens later, through
                // the base class.
                List<Photo> allThumbList = getThumbnailKey();
                cpDialog.setMaxProgress(getGettingThumbMaxProgress(allThumbList.size()));
                List<Photo> thumbsToRemove = new ArrayList<>();

                for (Photo thumb : allThumbList) {
                    try {
                        GetImageCommandResult result = saveThumb(thumb);

                        // With this class's saveThumb, this branch is never taken.
                        if (result != GetImageCommandResult.SUCCESS) {
                            // Photos whose thumbnail could not be saved are removed from the list.
                            thumbsToRemove.add(thumb);
                        }

                        // Remove photos that are recorded in Transfer Image List, but physically missing on the device's data store.
                        String imageFilePath = thumb.getImageFilePath();
                        // Records whose image file is gone are cleared from the database and
                        // dropped from the list. Records without an image path are kept.
                        if (imageFilePath != null) {
                            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath) ) {
                                clearObject(thumb);
                                thumbsToRemove.add(thumb);
                            }
                        }
                    } catch (IOException e) {
                        // Photos that failed with an I/O error are removed from the list.
                        thumbsToRemove.add(thumb);
                    } catch (ExifReadException e) {
                        // Photos whose Exif information could not be read are removed from the list.
                        thumbsToRemove.add(thumb);
                    }
                }

                // Removal happens after the loop so the list is not modified while it is iterated.
                allThumbList.removeAll(thumbsToRemove);
                Collections.sort(allThumbList);
                // Splits the sorted list into thumbsNotTransferred and thumbsAlreadyTransferred,
                // which are loaded in that order.
                categorizeThumbList(allThumbList);

                int retProgress = 0;
                // Progress keeps counting across both lists. The second list continues from where
                // the first one stopped.
                retProgress = setThumbToRecentPhotos(thumbsNotTransferred, retProgress);
                retProgress = setThumbToRecentPhotos(thumbsAlreadyTransferred, retProgress);

            } catch (ThetaException e) {
                // Returning null makes onPostExecute show the connection failure toast and finish.
                closeIllegalConnection();
                return null;
            } catch (ThetaIOException e) {
                failMessageToast.showWithUI(AppAlbumActivity.this);
                closeIllegalConnection();
                finish();
            }

            // Groups the base class's loaded list by capture date for makeThumbListView.
            return groupThumbsByCaptureDate(getLoadedThumbList());
        }

        private int setThumbToRecentPhotos(List<Photo> thumbList, int retProgress) {

            int progress = retProgress;
            int limit = 0;
            for (Photo thumb : thumbList) {
                try {
                    // Loads at most 200 drawables per list. Photos past the limit keep no
                    // drawable.
                    if (limit >= 200) {
                        break;
                    }

                    // Update progress bar every time getting a thumbnail.
                    publishProgress(++progress);
                    // A failed load leaves the photo's drawable unset but still counts toward the
                    // limit.
                    Drawable drawable = getThumb(thumb);
                    thumb.setThumb(drawable);
                } catch (ExifReadException | IOException e) {
                }
                limit++;
            }
            return progress;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            cpDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> thumbnailMap) {
            // A null map means a connection failure. Either way the dialog is dismissed and the
            // active filter is reported as a tracking event.
            if (thumbnailMap == null) {
                failedToConnectToast.show();
                finish();
            } else {
                makeThumbListView(thumbnailMap);
            }
            cpDialog.dismissAllowingStateLoss();

            FirebaseTracking.track(getApplicationContext(),
                FirebaseTracking.makeFilterEvent(photoFilter), null);
        }

        protected List<Photo> getThumbnailKey() {
            DBAdapter dbAdapter = new DBAdapter(AppAlbumActivity.this);
            return dbAdapter.selectPhotosInApp();
        }
    }

    // request permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Releases the latch the sphere task is waiting on, whether permission was granted or not.
        // An empty permissions array, which comes from a cancelled request, also releases it.
        if ((requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW)
            && (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))) {
            countDownLatch.countDown();

        } else if (requestCode == PERMISSION_REQUEST_IMPORT_PHOTOS && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importPhotos();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void importPhotos() {
        // The stored flag blocks a second import while one is running. onPostImporting clears it
        // whether the import succeeds or fails.
        if (pref.getBoolean("SHARED_PREFERENCE_KEY_IMPORT", false)) {
            Toast.makeText(this, R.string.text_import_running, Toast.LENGTH_LONG).show();
            return;
        }

        // set pref
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_IMPORT", true);
        editor.apply();

        // Uses the same notification id as the completion message, so the success or failure
        // notice replaces this one.
        showNotification(getString(R.string.text_import_running));

        new ImportTask(getApplicationContext(), new ImportTask.ImportCallback() {
            @Override
            public void onComplete() {
                // Unregisters itself on the first broadcast, so one completion notice is handled
                // once.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(AppAlbumActivity.this.getApplicationContext())
                                .unregisterReceiver(this);
                        onPostImporting(true);
                    }
                };

                List<Photo> thumbs = dbAdapter.selectCircleThumbInApp();

                // When photos still need circle thumbnails, success is reported only after the
                // thumbnail service broadcasts completion. Otherwise it is reported at once.
                if (!thumbs.isEmpty()) {
                    IntentFilter filter = new IntentFilter("ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB");
                    LocalBroadcastManager.getInstance(AppAlbumActivity.this.getApplicationContext())
                            .registerReceiver(receiver, filter);

                    reStartLittlePlanetService();

                } else {
                    onPostImporting(true);
                }
            }

            @Override
            public void onError() {
                onPostImporting(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPostImporting(boolean success) {
        String message;
        if (success) {
            message = getString(R.string.text_import_success);
        } else {
            message = getString(R.string.text_import_failure);
        }

        // Only successful imports are reported as a tracking event.
        if (success) {
            FirebaseTracking.track(getApplicationContext(), "import", null);
        }

        showNotification(message);

        // set pref
        SharedPreferences.Editor editor = pref.edit();
        // Clearing the flag allows the next import to start.
        editor.putBoolean("SHARED_PREFERENCE_KEY_IMPORT", false);
        editor.apply();
    }

    private void showNotification(String message) {

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.icon_status_bar);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(getString(R.string.status_bar_title));
        builder.setContentText(message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Android O and later require a channel, so it is created once under the import name and
        // reused. Lollipop through N get an accent color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.text_import);
            if(notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.text_import),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(false);
                channel.enableLights(true);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
                notificationManager.getNotificationChannel(channelId);
            }
            builder.setChannelId(channelId);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.notification_icon_bg));
        }

        // Notification id 0 is reused, so each call replaces the previous import notification
        // rather than adding a new one.
        notificationManager.notify(0, builder.build());
    }

    @Override
    protected int getMaxThumbsCountInRow() {
        // Matches the weight sum set in makeThumbRow.
        return MAX_THUMBS_IN_ROW;
    }
}
