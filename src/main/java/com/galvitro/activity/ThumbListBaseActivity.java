/*
 * Base activity for the thumbnail album screens. It builds a scrolling list of date-headed rows of
 * thumbnails, loads each row's images lazily as the row nears the screen, and handles tap and
 * long-press selection, deletion and the transfer-cancel and delete dialogs. Subclasses supply row
 * and frame layout, thumbnail fetching and deletion through the abstract methods.
 * categorizeThumbList, getLoadedThumbList and makeThumbListView turn their photo lists into views.
 * Each completed row registers scroll and global layout listeners that call loadThumb, which
 * starts a LoadThumbTask for rows inside thumbnailLoadingArea and clears images of rows outside
 * it. checkedThumbList holds the selection, which deleteImageTask consumes and clears before
 * rebuilding the list.
 */
package com.galvitro.activity;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.PosterFrameCreator;
import com.galvitro.entity.Photo;
import com.galvitro.eventlistener.OnOverScrollRefreshListener;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.util.FileUtil;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.CircleProgressBar;
import com.galvitro.view.CircleProgressDialogFragment;
import com.galvitro.view.OverScrollableScrollView;
import com.galvitro.view.SquareImageView;
import com.galvitro.view.ThumbnailFrameLayout;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import timber.log.Timber;

/**
 * Activity in which Function used in CameraAlbumActivity
 * and AppAlbumActivity is mounted.
 */
public abstract class ThumbListBaseActivity extends AlbumTabBaseActivity {

    /**
     * Byte multiples in powers of 1024, so a gigabyte here is 1,073,741,824 bytes.
     */
    protected static final long GIGABYTE = 1024L * 1024L * 1024L;

    protected static final long MEGABYTE = 1024L * 1024L;

    protected static final long KILOBYTE = 1024L;

    /**
     * Equals 45 × MEGABYTE, that is 45 × 1,048,576 = 47,185,920 bytes per minute.
     */
    protected static final long WIFI_TRANSFER_RATE_BYTE_PER_MINUTES = 47185920L;

    /**
     * Tab indices compared with selectedTab in getLoadedThumbList; any other value makes that
     * method return an empty list.
     */
    protected static final int TAB_NOT_TRANSFERRED = 0;

    protected static final int TAB_ALREADY_TRANSFERRED = 1;

    protected static final int TAB_ALL = 2;

    protected static final int RECENT_PHOTOS = 200;

    /**
     * Opacity of a thumbnail when unselected (fully opaque) and when selected (half transparent);
     * the click, long-click and select-all code all use this same pair.
     */
    protected static final float THUMB_ALPHA_OFF = 1.0f;

    protected static final float THUMB_ALPHA_ON = 0.5f;


    /**
     * The same byte count as one minute of transfer at WIFI_TRANSFER_RATE_BYTE_PER_MINUTES.
     */
    protected static final long TRANSFER_CONFIRM_DIALOG_DATA_SIZE = WIFI_TRANSFER_RATE_BYTE_PER_MINUTES; // 47MB(47185920byte)
    /**
     * View tag for a thumbnail whose drawable came from the Photo itself. loadThumb compares the
     * tag by reference to this constant and never clears such views when their row leaves the
     * loading area.
     */
    private static final String DONT_REMOVE_THUMBNAIL_IMAGE = "DONT_REMOVE_THUMBNAIL_IMAGE";
    /**
     * Used both as the divisor that turns MediaPlayer milliseconds into seconds and as the
     * one-second delay before a rejected thumbnail load is retried.
     */
    protected static final int SECOND_TO_MILLISECONDS = 1000;
    /**
     * Screen-coordinate rectangle rebuilt by each makeThumbListView call and read by loadThumb. It
     * is static, so the most recent build in any instance decides it.
     */
    private static Rect thumbnailLoadingArea;
    /**
     * Static so the static CancelTransferDialog can replace it; the old dialog is dismissed before
     * a new one is stored, so at most one is held.
     */
    protected static SimpleProgressDialog cancelWaitingProgress;
    /**
     * Current tab, one of the TAB_ constants; being static, it keeps its value across instances of
     * these activities.
     */
    protected static int selectedTab = 0;
    protected static int selectedTabInCameraActivity = 0;
    /**
     * Listeners registered by the previous makeThumbListView call, kept so the next call can
     * detach them from the view tree observer before building new rows.
     */
    private List<ViewTreeObserver.OnScrollChangedListener> scrollListeners;
    private List<ViewTreeObserver.OnGlobalLayoutListener> globalLayoutListeners;
    protected Menu menu;
    protected SharedPreferences sharedPreferences;
    /**
     * Photos chosen in select mode, in the order they were chosen; deleteImageTask tries to delete
     * each one and then clears the list.
     */
    protected List<Photo> checkedThumbList = new ArrayList<Photo>();
    /**
     * Per-tab lists filled by categorizeThumbList, which needs both to be created first.
     * deleteImageTask removes successfully deleted photos from both.
     */
    protected List<Photo> thumbsNotTransferred;
    protected List<Photo> thumbsAlreadyTransferred;
    protected CancelTransferDialog cancelTransferDialog;
    protected OverScrollableScrollView overScrollableView;
    /**
     * Every frame created by the last makeThumbListView call; cleared at the start of each
     * rebuild.
     */
    protected List<ThumbnailFrameLayout> thumbFrames = new ArrayList<ThumbnailFrameLayout>();

    /**
     * Constructor.
     */
    public ThumbListBaseActivity() {
        // Both lists start empty, so the first makeThumbListView call has nothing to detach.
        scrollListeners = new ArrayList<ViewTreeObserver.OnScrollChangedListener>();
        globalLayoutListeners = new ArrayList<ViewTreeObserver.OnGlobalLayoutListener>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize variable
        selectMode = false;
        //SharedPreference
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

        //scrollView Setting
        overScrollableView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh reloads only while browsing. While selecting or transferring, an
        // over-scroll does nothing, so the current selection and a running transfer keep their
        // thumbnail list.
        overScrollableView.setOnOverScrollRefreshListener(new OnOverScrollRefreshListener() {
            @Override
            public void onRefresh() {
                if (!selectMode && !isTransfer) {
                    refresh();
                }
            }
        });

        // The initial load uses the same guard. selectMode was just reset, so only a running
        // transfer can skip it.
        if (!isTransfer && !selectMode) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance reloads the list under the same guard as
        // onCreate.
        if (!isTransfer && !selectMode) {
            refresh();
        }
    }

    /**
     * The subclass reloads its photos; called from pull-to-refresh, onCreate, onNewIntent and when
     * a tapped photo's local file is missing.
     */
    protected abstract void refresh();

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    protected void refreshTab() {

    }


    /**
     * Set thumbnail click Listener.
     * @param view ThumbView
     * @param photo Photo
     * @param progressBar ProgressBar
     * @param checkMark ImageView of checkmark
     * @param thumbFrame thumbnail frame
     */
    protected void setOnThumbClickListener(View view, final Photo photo,
                                           final CircleProgressBar progressBar,
                                           final ImageView checkMark,
                                           final ThumbnailFrameLayout thumbFrame) {


        // In select mode a tap toggles selection, with the check mark's visibility serving as the
        // selected state. Otherwise, unless a transfer is running, the tap opens the photo through
        // showSphereView.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // check_area is the unchecked marker and check_mark the checked one; each toggle
                // swaps which of the two is visible.
                ImageView checkArea = (ImageView) thumbFrame.findViewById(R.id.check_area);

                if (selectMode) {
                    // isShown also requires every ancestor to be visible, so a hidden frame reads
                    // as unselected here.
                    if (checkMark.isShown()) {
                        // Image selected -> unselected
                        checkMark.setVisibility(View.INVISIBLE);
                        checkArea.setVisibility(View.VISIBLE);
                        v.setAlpha(THUMB_ALPHA_OFF);

                        // List.remove(Object) uses Photo.equals and drops only the first matching
                        // entry.
                        checkedThumbList.remove(photo);
                        updateSelectModeView();
                    } else {
                        // Image unselected ->selected
                        v.setAlpha(THUMB_ALPHA_ON);

                        checkedThumbList.add(photo);
                        checkMark.setVisibility(View.VISIBLE);
                        checkArea.setVisibility(View.INVISIBLE);
                        updateSelectModeView();
                    }
                } else {
                    // Taps outside select mode are ignored while a transfer is running.
                    if (!isTransfer) {
                        String imagePath = photo.getImageFilePath();

                        //If photo file deleted by Android app,
                        //Shown the error message and update the tab
                        if (imagePath != null &&
                                !FileUtil.checkFileExists(getApplicationContext(), imagePath)) {
                            // Only photos with a local path are checked; a set path whose file no
                            // longer exists shows the error and reloads the list instead of
                            // opening the viewer.
                            fileNotFound.show();
                            ThumbListBaseActivity.this.refresh();
                            return;
                        }

                        // A frame without a progress bar passes null through to showSphereView.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        showSphereView(photo, v, progressBar, thumbFrame);
                    }

                }
            }
        });
    }

    /**
     * Update Select Mode.
     */
    private void updateSelectModeView() {
        // Each change re-titles the screen: with 3 photos selected the title is select_count
        // formatted with 3, and with none it falls back to the select_item prompt.
        if (checkedThumbList.size() > 0) {
            setTitle(String.format(getString(R.string.select_count), checkedThumbList.size()));
        } else {
            setTitle(R.string.select_item);
        }

        // menu stays null until the subclass stores it, so early calls update only the title.
        if (menu != null) {
            // Transfer is not offered on the already transferred tab
            if (menu.findItem(R.id.menu_transfer) != null &&
                    selectedTab != ThumbListBaseActivity.TAB_ALREADY_TRANSFERRED) {
                // Transfer and delete are enabled only while at least one photo is selected.
                menu.findItem(R.id.menu_transfer).setEnabled(checkedThumbList.size() > 0);
            }

            if (menu.findItem(R.id.menu_delete) != null) {
                menu.findItem(R.id.menu_delete).setEnabled(checkedThumbList.size() > 0);
            }
        }
    }


    /**
     * Result of getting a thumbnail image.
     */
    protected enum GetImageCommandResult {
        /** Success of getting. */
        SUCCESS,
        /** Image format other than JPEG. */
        FILE_FORMAT_OTHER,
        /** Camera's internal storage is full. */
        FAIL_STORE_FULL,
        /** Illegal file. */
        FAIL_ILLEGAL_FILE
    }

    /**
     * makeThumbListView passes whether the row is the last of its date group and whether a thumb
     * starts or ends its row, so the subclass can lay out each position.
     */
    protected abstract LinearLayout makeThumbRow(boolean isLastRow);

    protected abstract ThumbnailFrameLayout makeThumbFrame(LinearLayout thumbRow, Photo photo,
                                                   boolean isFirstThumbInRow,
                                                   boolean isLastThumbInRow);

    /**
     * Fetches and stores a photo's thumbnail and reports the outcome as a GetImageCommandResult;
     * nothing in this class calls it.
     */
    protected abstract GetImageCommandResult saveThumb(Photo photo) throws IOException,
            ThetaException,
            ExifReadException,
            ThetaIOException;

    /**
     * LoadThumbTask calls this on a background thread; a thrown IOException or ExifReadException
     * is treated like a missing thumbnail.
     */
    protected abstract Drawable getThumb(Photo photo) throws IOException,
            ExifReadException;

    /**
     * deleteImageTask calls this for each selected photo. Which exception type it throws decides
     * whether the batch continues or the camera connection is closed.
     */
    protected abstract void deleteObject(Photo photo) throws IOException,
            ThetaException, ThetaIOException;

    protected abstract void clearObject(Photo photo) throws IOException,
            ThetaException, ThetaIOException;

    /**
     * Thumbnails per row, used as the modulus in makeThumbListView's position counting.
     */
    protected abstract int getMaxThumbsCountInRow();

    protected abstract int getGettingThumbMaxProgress(int totalThumb);

    protected abstract void showSphereView(Photo photo,
                                           View view,
                                           CircleProgressBar circleProgressBar,
                                           ThumbnailFrameLayout thumbFrame);

    /**
     * Applied to the chosen tab's list in getLoadedThumbList; for TAB_ALL it runs after the merged
     * list is sorted.
     */
    protected abstract List<Photo> getFilteredPhotoList(List<Photo> photos);

    /**
     * Photo divided for each tab.
     * @param photos List of all photos
     */
    protected void categorizeThumbList(List<Photo> photos) {

        // A photo with a local image path counts as transferred. The lists are appended to, not
        // cleared, so running this twice on the same input duplicates entries.
        for (Photo photo: photos) {
            if (photo.getImageFilePath() != null) {
                thumbsAlreadyTransferred.add(photo);
            } else {
                thumbsNotTransferred.add(photo);
            }
        }
    }

    /**
     * Fetch from loaded data per tab.
     * @return Filtered List
     */
    protected List<Photo> getLoadedThumbList() {
        // TAB_ALL merges both lists into a new list sorted by Photo's natural ordering, leaving
        // the two tab lists unchanged.
        if (selectedTab == TAB_NOT_TRANSFERRED) {
            return getFilteredPhotoList(thumbsNotTransferred);
        } else if (selectedTab == TAB_ALREADY_TRANSFERRED) {
            return getFilteredPhotoList(thumbsAlreadyTransferred);
        } else if (selectedTab == TAB_ALL) {
            List<Photo> allThumbs = new ArrayList<Photo>();
            allThumbs.addAll(thumbsNotTransferred);
            allThumbs.addAll(thumbsAlreadyTransferred);
            Collections.sort(allThumbs);
            return getFilteredPhotoList(allThumbs);
        }
        return new ArrayList<>();
    }


    /**
     * Build a list view of thumbnail.
     * @param map Date-based grouped thumbnail
     */
    protected void makeThumbListView(Map<String, List<Photo>> map) {
        // The whole list is rebuilt. The previous build's listeners are removed first, or rows
        // from the discarded views would keep calling loadThumb on every scroll and layout pass.
        final OverScrollableScrollView scrollView =
                (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        scrollView.setGlobalLayoutListener();
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.thumb_linear_layout);
        ViewTreeObserver thumbListObserver = linearLayout.getViewTreeObserver();

        for (ViewTreeObserver.OnScrollChangedListener listener : scrollListeners) {
            thumbListObserver.removeOnScrollChangedListener(listener);
        }
        // Before Jelly Bean only the older removeGlobalOnLayoutListener exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            for (ViewTreeObserver.OnGlobalLayoutListener listener : globalLayoutListeners) {
                thumbListObserver.removeGlobalOnLayoutListener(listener);
            }
        } else {
            for (ViewTreeObserver.OnGlobalLayoutListener listener : globalLayoutListeners) {
                thumbListObserver.removeOnGlobalLayoutListener(listener);
            }
        }
        if (thumbFrames != null) {
            thumbFrames.clear();
        }
        scrollListeners.clear();
        globalLayoutListeners.clear();

        // All earlier header and row views are dropped here; frames and listeners were already
        // released above.
        linearLayout.removeAllViews();

        // Thumbnails are loaded within one screen height above and below the display.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, on a 1080 × 1920 screen the area is Rect(0, -1920, 1080, 3840), three
        // screen heights tall, so a row starts loading a full screen before it scrolls into view.
        int distance = dm.heightPixels;
        thumbnailLoadingArea = new Rect(0, -distance, dm.widthPixels, dm.heightPixels + distance);

        // Groups appear in the map's iteration order, each as a date header followed by its rows.
        for (String key : map.keySet()) {
            List<Photo> thumbList = map.get(key);

            // Add date information
            TextView titleText = new TextView(this);
            titleText.setBackgroundResource(R.color.capture_date_bg);
            titleText.setTextColor(getResources().getColor(R.color.capture_date_text));
            titleText.setText(key);
            int h = (int) getResources().getDimension(R.dimen.capture_date_padding_horizontal);
            int v = (int) getResources().getDimension(R.dimen.capture_date_padding_vertical);
            titleText.setPadding(h, v, h, v);
            linearLayout.addView(titleText);

            // thumbMum is the 1-based position within the current row and goes back to 1 whenever
            // a row closes.
            int thumbMum = 1;
            int totalThumb = thumbList.size();
            LinearLayout thumbRow = null;
            int row = getMaxThumbsCountInRow();
            List<PhotoAndView> photoAndViews = new ArrayList<PhotoAndView>();
            for (int j = 0; j < totalThumb; j++) {

                final Photo photo = thumbList.get(j);

                // With 4 per row, position 1 starts a row and position 4 ends it, since 4 % 4 ==
                // 0.
                boolean isFirstThumbInRow = (thumbMum % row == 1);
                boolean isLastThumbInRow = (thumbMum % row == 0);

                if (isFirstThumbInRow) {
                    // A row is the group's last when fewer than row thumbnails remain after its
                    // start. With 10 thumbnails and 4 per row, j = 0 and j = 4 give 1 ≤ 6 and 5 ≤
                    // 6 (not last), and j = 8 gives 9 > 6 (last).
                    boolean isLastRow = (j + 1 <= totalThumb - row) ? false : true;
                    thumbRow = makeThumbRow(isLastRow);
                }

                final ThumbnailFrameLayout thumbFrame = makeThumbFrame(
                        thumbRow, photo, isFirstThumbInRow, isLastThumbInRow);
                thumbFrames.add(thumbFrame);

                final SquareImageView view = (SquareImageView) thumbFrame
                        .findViewById(R.id.circle_thumb);

                // Display the thumbnail the photo already holds
                Drawable drawable = photo.getThumb();
                // A photo that already holds a drawable shows it at once and is tagged so
                // loadThumb never clears it.
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                    view.setThumbStatus(SquareImageView.ThumbStatus.LOADED);
                    view.setTag(DONT_REMOVE_THUMBNAIL_IMAGE);
                }

                final CircleProgressBar progressBar = (CircleProgressBar) thumbFrame
                        .findViewById(R.id.circle_progress_bar);
                // Links the photo to this frame's progress bar.
                photo.setCircleProgressBar(progressBar);
                final ImageView checkMark = (ImageView) thumbFrame
                        .findViewById(R.id.check_mark);

                setOnThumbClickListener(view, photo, progressBar, checkMark, thumbFrame);

                // A long press enters selection with this thumbnail as the first checked one. It
                // returns false while selecting or transferring so the event is not consumed.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!selectMode && !isTransfer) {
                            checkedThumbList.add(photo);

                            view.setAlpha(THUMB_ALPHA_ON);
                            ImageView checkArea = (ImageView) thumbFrame.findViewById(R.id.check_area);

                            checkArea.setVisibility(View.INVISIBLE);
                            checkMark.setVisibility(View.VISIBLE);

                            changePhaseTo(Phase.SELECTING);
                            updateSelectModeView();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                view.setClickable(true);

                thumbRow.addView(thumbFrame);

                photoAndViews.add(new PhotoAndView(photo, view));
                // A row closes at its last slot or at the group's last photo. So a short final
                // row, such as 2 photos with 4 per row, still gets its listeners and is added.
                if (isLastThumbInRow || j + 1 == totalThumb) {
                    // Make new when last thumb of row, or last thumb of all.
                    thumbMum = 1;
                    // The row's pairs are copied to an array before the list is cleared, so each
                    // listener keeps only its own row.
                    final PhotoAndView[] row_copy = photoAndViews.toArray(new PhotoAndView[0]);
                    photoAndViews.clear();

                    // On each scroll this row is loaded or released, and the scroll view is told
                    // the current content height.
                    ViewTreeObserver.OnScrollChangedListener scrollListener =
                            new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    loadThumb(row_copy);
                                    scrollView.setChildViewHeight(linearLayout.getHeight());
                                }
                            };
                    thumbListObserver.addOnScrollChangedListener(scrollListener);
                    scrollListeners.add(scrollListener);

                    // Layout callbacks cover rows that are already inside the loading area before
                    // any scroll happens.
                    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    loadThumb(row_copy);
                                }
                            };
                    thumbListObserver.addOnGlobalLayoutListener(globalLayoutListener);
                    globalLayoutListeners.add(globalLayoutListener);

                    // The row is attached only once complete, after its listeners are registered.
                    linearLayout.addView(thumbRow);

                } else {
                    thumbMum++;
                }

            }

        }
    }

    /**
     * Pairs a photo with the image view showing it, so loadThumb and LoadThumbTask can work on a
     * row at a time.
     */
    private class PhotoAndView {

        private Photo photo;
        private SquareImageView view;

        PhotoAndView(Photo photo, SquareImageView view) {
            this.photo = photo;
            this.view = view;
        }

        public Photo getPhoto() {
            return photo;
        }

        public SquareImageView getView() {
            return view;
        }
    }

    /**
     * Load the thumbnail , lined in rows.
     * @param photoAndViews thumbnails , line by line
     */
    private void loadThumb(PhotoAndView[] photoAndViews) {

        // Use views at start of line, for detect if thumbnail display in screen.
        final SquareImageView rowHeadView = photoAndViews[0].getView();

        // photoAndViews is never empty here, because makeThumbListView registers a row only after
        // adding at least one pair.
        int[] location = new int[2];
        rowHeadView.getLocationOnScreen(location);

        // Operate if this thumbnail was initialized(&created view).
        // Because the listener is called even if it is still under construction.
        if (location[1] != 0) {
            // Load the thumbnails when the row is inside the loading area,
            // release them when it is outside.
            if (rowHeadView.isOnScreen(thumbnailLoadingArea)) {
                // Only NOT_LOADED views are collected, and each is marked LOADING at once, so
                // repeated scroll callbacks do not queue the same thumbnail twice.
                final List<PhotoAndView> loadingPhotoAndViews
                        = new ArrayList<PhotoAndView>();
                for (PhotoAndView photoAndView : photoAndViews) {

                    SquareImageView thumbView = photoAndView.getView();
                    if (thumbView.getThumbStatus() == SquareImageView.ThumbStatus.NOT_LOADED) {
                        loadingPhotoAndViews.add(photoAndView);
                        thumbView.setThumbStatus(SquareImageView.ThumbStatus.LOADING);
                    }
                }

                // The task runs on the shared thread pool, so several rows can load in parallel.
                try {
                    new LoadThumbTask(loadingPhotoAndViews.toArray(new PhotoAndView[0]))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException e) {
                    // When the pool rejects the task, one retry runs after one second on a Timer
                    // thread, and only if the row is still inside the loading area.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (rowHeadView.isOnScreen(thumbnailLoadingArea)) {
                                try {
                                    new LoadThumbTask(loadingPhotoAndViews.toArray(new PhotoAndView[0]))
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (RejectedExecutionException e2) {
                                    // If the retry is rejected too, or the row has left the area,
                                    // the views go back to NOT_LOADED so a later scroll or layout
                                    // callback can try again.
                                    for (PhotoAndView photoAndView : loadingPhotoAndViews) {
                                        photoAndView.getView().setThumbStatus(
                                                SquareImageView.ThumbStatus.NOT_LOADED);
                                    }
                                }
                            } else {
                                for (PhotoAndView photoAndView : loadingPhotoAndViews) {
                                    photoAndView.getView().setThumbStatus(
                                            SquareImageView.ThumbStatus.NOT_LOADED);
                                }
                            }
                        }
                    }, SECOND_TO_MILLISECONDS);
                }

            } else {

                // Loaded or loading views lose their image and return to NOT_LOADED, freeing their
                // drawables while the row is far from the screen.
                for (PhotoAndView photoAndView : photoAndViews) {
                    SquareImageView thumbView = photoAndView.getView();

                    // Keep thumbnails that were already held by the photo.
                    if ((thumbView.getThumbStatus() == SquareImageView.ThumbStatus.LOADED
                            || thumbView.getThumbStatus() == SquareImageView.ThumbStatus.LOADING)
                            && thumbView.getTag() != DONT_REMOVE_THUMBNAIL_IMAGE) {

                        thumbView.clearImageDrawable();
                        thumbView.setThumbStatus(SquareImageView.ThumbStatus.NOT_LOADED);
                    }
                }
            }
        }
    }

    /**
     * Loads one row's thumbnails through getThumb in the background and installs them on the UI
     * thread.
     */
    private class LoadThumbTask extends AsyncTask<Void, Void, List<Drawable>> {

        private final PhotoAndView[] thumbsInRow;

        public LoadThumbTask(PhotoAndView[] thumbsInRow) {
            this.thumbsInRow = thumbsInRow;
        }

        @Override
        protected List<Drawable> doInBackground(Void... voids) {
            List<Drawable> drawables = new ArrayList<Drawable>();
            // One entry per view, in order, with null for any failure, so onPostExecute can match
            // results to views by index.
            for (PhotoAndView photoAndView : thumbsInRow) {
                Drawable drawable = null;
                try {
                    drawable = getThumb(photoAndView.getPhoto());
                } catch (IOException | ExifReadException e) {
                }
                drawables.add(drawable);
            }
            return drawables;
        }

        @Override
        protected void onPostExecute(List<Drawable> drawables) {
            for (int i = 0, size = thumbsInRow.length; i < size; i++) {

                SquareImageView imageView = thumbsInRow[i].getView();
                Drawable drawable = drawables.get(i);

                // A failed load returns the view to NOT_LOADED, so the next callback for its row
                // retries it.
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                    imageView.setThumbStatus(SquareImageView.ThumbStatus.LOADED);
                } else {
                    imageView.setThumbStatus(SquareImageView.ThumbStatus.NOT_LOADED);
                }
            }
        }
    }


    /**
     * Check all thumbnails displayed in the list.
     */
    protected void setAllCheckMark() {
        // Only views change here; checkedThumbList is left as it is, and the title and menu follow
        // its size.
        setVisibilityAllCheckMark(findViewById(R.id.thumb_linear_layout), true);
        updateSelectModeView();
    }

    /**
     * Uncheck all thumbnails displayed in the list.
     */
    protected void clearAllCheckMark() {
        setVisibilityAllCheckMark(findViewById(R.id.thumb_linear_layout), false);
        updateSelectModeView();
    }

    /**
     * Setting the selectable status to thumbnail if it exists.
     */
    protected void setAllCheckMarkArea() {
        // Shows or hides the check_area marker on every thumbnail under the list layout, then
        // refreshes the title and menu.
        setVisibilityAllCheckMarkArea(findViewById(R.id.thumb_linear_layout), true);
        updateSelectModeView();
    }

    /**
     * Clear the selectable status of thumbnail if it exists.
     */
    protected void clearAllCheckMarkArea() {
        setVisibilityAllCheckMarkArea(findViewById(R.id.thumb_linear_layout), false);
        updateSelectModeView();
    }

    /**
     * Show or hide thumb checkbox.
     * @param v View
     * @param visible True if showing
     */
    private static void setVisibilityAllCheckMark(View v, boolean visible) {
        // Walks the view tree depth first. Casting a leaf that is not a ViewGroup throws
        // ClassCastException, which ends the walk for that branch.
        try {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof ImageView) {
                    // check_mark views are shown or hidden, while circle_thumb images get the
                    // matching selected or unselected alpha.
                    if (child.getId() == R.id.check_mark) {
                        if (visible) {
                            ((ImageView) child).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) child).setVisibility(View.INVISIBLE);
                        }
                    } else if (child.getId() == R.id.circle_thumb) {
                        if (visible) {
                            ((ImageView) child).setAlpha(THUMB_ALPHA_ON);
                        } else {
                            ((ImageView) child).setAlpha(THUMB_ALPHA_OFF);
                        }
                    }
                }
                setVisibilityAllCheckMark(child, visible);
            }
        } catch (ClassCastException e) {}
    }

    /**
     *  Setting the selectable status to thumbnail if it exists.
     * @param v View
     * @param visible True when setting
     */
    private static void setVisibilityAllCheckMarkArea(View v, boolean visible) {
        try {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof ImageView) {
                    // Only check_area views change visibility; everything else is just descended
                    // into.
                    if (child.getId() == R.id.check_area) {
                        if (visible) {
                            ((ImageView) child).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) child).setVisibility(View.INVISIBLE);
                        }
                    }
                }
                setVisibilityAllCheckMarkArea(child, visible);
            }
        } catch (ClassCastException e) {}
    }

    /**
     * Get number of thumbnail images.
     * @return Number of thumbnail
     */
    protected int getTotalThumbs() {
        // Recursively explore the LinearView
        return getTotalThumbs(findViewById(R.id.thumb_linear_layout), 0);
    }

    /**
     * Get number of thumbnail images.
     * @param v Child of View
     * @param count Current number of thumbnails
     * @return New number of thumbnails
     */
    private int getTotalThumbs(View v, int count) {
        try {
            // The count is the number of check_mark image views beneath the layout, gathered depth
            // first and threaded through the recursion as count.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof ImageView) {
                    if (child.getId() == R.id.check_mark) {
                        count = count + 1;
                    }
                }
                count = getTotalThumbs(child, count);
            }
        } catch (ClassCastException e) {}
        return count;
    }

    /**
     * Convert to percentage from float value.
     * @param aFloat Float value
     * @return Percentage value
     */
    protected String floatToPercent(float aFloat) {
        // Keep one digit after the decimal point
        String[] split = String.valueOf(aFloat).split("\\.", 0);
        String percent = null;
        // Values of 100 or more, or strings without a fractional part, keep only the integer part.
        // Otherwise the first fractional digit is kept without rounding: 12.37f gives "12.3%" and
        // 100.5f gives "100%".
        if (aFloat >= 100f || split.length == 1) {
            percent = String.valueOf(split[0] + "%");
        } else {
            percent = String.valueOf(split[0] + "." + split[1].charAt(0) + "%");
        }
        return percent;
    }

    /**
     * Generate and save a thumbnail for the lnitial screen from the specified video file.
     * The corresponding imagesare written in the application of the private area.
     *
     * @param moviePath The path of MOVIE with the extension.
     * @param posterFileName File name of the poster frame.
     * @throws IOException Failed to access to video file.
     * @throws PosterFrameCreator.PosterFrameCreatingFailedException Failed to make thumbnail of video.
     */
    protected void createMoviePosterFrame(String moviePath, String posterFileName)
            throws PosterFrameCreator.PosterFrameCreatingFailedException, IOException {

        // Must not run on the UI thread
        if (Thread.currentThread().equals(getMainLooper().getThread())) {
            // Calling from the main thread fails at once, before the movie or any output file is
            // touched.
            throw new PosterFrameCreator.PosterFrameCreatingFailedException(
                    "Require thread other than MainLooper");
        }

        Bitmap posterBitmap = PosterFrameCreator.create(new File(moviePath));
        // openFileOutput with MODE_PRIVATE writes to the app's private files directory under
        // posterFileName, replacing any existing file.
        try {
            //Save thumbnail
            FileOutputStream fileOutputStream = openFileOutput(posterFileName, MODE_PRIVATE);
            try {
                // JPEG at quality 100; a false result from compress is logged and turned into an
                // IOException.
                if (!posterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                    Timber.d("%s is failed compress.", posterFileName);
                    throw new IOException();
                }
            } finally {
                // flush and close run even when compression fails, and the outer finally recycles
                // the bitmap in every case.
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } finally {
            posterBitmap.recycle();
        }
    }

    /**
     * Video Length.
     *
     * @param filePath The path of fixture including extension.
     * @return movie recorded seconds.
     * @throws IOException Failed to access the video file
     */
    protected int calcMovieRecordedTimesBySecond(String filePath) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        // prepare reads the file synchronously, so this blocks until the media is parsed.
        mp.setDataSource(new FileInputStream(filePath).getFD());
        mp.prepare();

        // MediaPlayer.getDuration returns milliseconds, and integer division truncates, so 12,999
        // ms gives 12 seconds.
        int microSecondDuration = mp.getDuration();
        int movieDrationTimesBySecond = microSecondDuration / SECOND_TO_MILLISECONDS;

        mp.release();
        return movieDrationTimesBySecond;
    }

    protected long getNumberOfPhotos() {
        // A new DBAdapter is created on each call to count the photos stored in the app.
        DBAdapter db = new DBAdapter(this);
        return db.numberOfPhotosInApp();
    }

    /**
     * Dialog confirming whether to cancel the transfer.
     */
    public static class CancelTransferDialog extends ThetaDialogFragment {

        /**
         * The positive button, labelled with the cancel string, requests cancellation; the
         * negative button and a back press only close the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.confirm_cancel_transfer);

            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Timber.d("cancel transfer");
                    // isTransfer and isTransferCancel are static fields reachable from this static
                    // nested class. The click only sets the flag and shows a waiting dialog;
                    // nothing here stops the transfer directly.
                    if (isTransfer) {
                        isTransferCancel = true;
                        // Any earlier waiting dialog is dismissed first, so the static field holds
                        // at most one.
                        if (cancelWaitingProgress != null) {
                            cancelWaitingProgress.dismissAllowingStateLoss();
                            cancelWaitingProgress = null;
                        }
                        cancelWaitingProgress = new SimpleProgressDialog();
                        cancelWaitingProgress.showAllowingStateLoss(getFragmentManager());
                    }
                }
            });
            builder.setNegativeButton(R.string.not_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    continueTransfer();
                }
            });

            AlertDialog dialog = builder.create();

            return dialog;
        }

        /**
         * Close dialog.
         */
        public void closeDialog() {
            continueTransfer();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            continueTransfer();
            super.onCancel(dialog);
        }

        /**
         * Dismisses the dialog if it exists, leaving the transfer flags unchanged.
         */
        private void continueTransfer() {
            Timber.d("continue transfer");
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    /**
     * Display confirmation dialog.
     */
    public static class DeleteDialog extends ThetaDialogFragment {
        public static DeleteDialog newInstance() {
            DeleteDialog instance = new DeleteDialog();
            Bundle args = new Bundle();
            // The arguments bundle is empty; the dialog needs no parameters.
            instance.setArguments(args);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.delete_confirm);

            builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                // Starts a deleteImageTask on the hosting activity, which must be a
                // ThumbListBaseActivity; the task works on that activity's checkedThumbList.
                public void onClick(DialogInterface dialog, int id) {
                    ((ThumbListBaseActivity) getActivity()).
                            new deleteImageTask().execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();

            return dialog;
        }

        /**
         * Overridden without calling super, so cancelling does nothing beyond closing the dialog.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Dialog shown when deleting failed.
     */
    public static class FailedToDeleteDialog extends ThetaDialogFragment {

        private static final String CAMERA_IS_DISCONNECTED
                = "CAMERA_IS_DISCONNECTED";

        /**
         * Pass true when the delete failed because the camera connection was closed; pressing
         * close then also finishes the activity.
         */
        public static FailedToDeleteDialog newInstance(boolean isCameraConnectError) {

            FailedToDeleteDialog instance = new FailedToDeleteDialog();
            Bundle args = new Bundle();

            args.putBoolean(CAMERA_IS_DISCONNECTED, isCameraConnectError);
            instance.setArguments(args);

            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final boolean cameraIsDisconnected = args.getBoolean(CAMERA_IS_DISCONNECTED);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.error_delete_object);

            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cameraIsDisconnected) {
                        getActivity().finish();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            // Neither an outside touch nor back closes it, so the user must press close.
            dialog.setCanceledOnTouchOutside(false);
            this.setCancelable(false);

            return dialog;
        }

    }

    /**
     * The delete thumbnail processing.
     */
    private class deleteImageTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {

        /**
         * This initial instance is replaced by a new one in onPreExecute.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        /**
         * dbError marks an IOException in AppAlbumActivity. isDeviceBusy marks a camera that
         * refused the delete while in a video capture mode.
         */
        private boolean dbError = false;

        private boolean isDeviceBusy = false;

        @Override
        protected void onPreExecute() {

            cpDialog = new CircleProgressDialogFragment();
            // The progress dialog is shown and made non-cancelable before the background work
            // starts.
            FragmentTransaction tr = getFragmentManager().beginTransaction();
            cpDialog.show(tr, "ProgressDialog");
            cpDialog.setCancelable(false);

            invalidateOptionsMenu();
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {

            // Maximum progress is the number of selected photos. Progress is published 1-based
            // before each delete, so 3 photos report 1, 2 and 3.
            cpDialog.setMaxProgress(checkedThumbList.size());
            int i = 0;

            for (final Photo checkedPhoto : checkedThumbList) {
                publishProgress(++i);

                try {
                    // Only photos deleted without an exception are removed from the tab lists
                    // below; failed ones stay listed.
                    deleteObject(checkedPhoto);

                } catch (IOException e) {
                    //The object could not be deleted.
                    Timber.e(e, "failed to delete thumb(thumb.getObjectHandle():%s)", checkedPhoto.getFileUri());
                    // In the camera album an I/O failure closes the connection and aborts the
                    // batch with null. In the app album it is recorded in dbError and the loop
                    // moves on.
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        ((CameraAlbumActivity) ThumbListBaseActivity.this).
                                closeIllegalConnection();
                        return null;
                    } else if (ThumbListBaseActivity.this instanceof AppAlbumActivity) {
                        dbError = true;
                    }
                    continue;
                } catch (ThetaException e) {
                    //The object could not be deleted.
                    Timber.e(e, "failed to delete thumb(thumb.getObjectHandle():%s)", checkedPhoto.getFileUri());
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        //Busy status while the camera is in video mode
                        if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                            try {
                                ThetaController controller =
                                        ThetaController.getInstance(getApplicationContext());
                                if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(
                                        controller.getOptions(new OptionNames().captureMode())
                                                .getCaptureMode())) {
                                    isDeviceBusy = true;
                                    break;
                                }
                            } catch (ThetaException | ThetaIOException e1) {
                            }
                        }
                        ((CameraAlbumActivity) ThumbListBaseActivity.this).
                                closeIllegalConnection();
                        return null;
                    }
                    // Outside the camera album a ThetaException skips only this photo.
                    continue;
                } catch (ThetaIOException e) {
                    // Communication failures in the camera album also close the connection and
                    // abort the batch.
                    Timber.e(e, "failed to delete thumb(thumb.getObjectHandle():%s)", checkedPhoto.getFileUri());
                    //Communication failure, close the connection.
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        ((CameraAlbumActivity) ThumbListBaseActivity.this).
                                closeIllegalConnection();
                        return null;
                    }
                    continue;
                }
                thumbsNotTransferred.remove(checkedPhoto);
                thumbsAlreadyTransferred.remove(checkedPhoto);
            }

            // The selection is cleared even when some deletes failed. The returned groups come
            // from the current tab's list after the removals.
            checkedThumbList.clear();
            return groupThumbsByCaptureDate(getLoadedThumbList());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            cpDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> map) {

            // The screen returns to browsing whatever the outcome.
            changePhaseTo(Phase.BROWSING);
            invalidateOptionsMenu();

            // A null map means the camera connection was closed, and dbError means a local delete
            // failed. Either way the failure dialog is shown, and the progress dialog is
            // dismissed on this path as well.
            if (map == null || dbError) {
                if (map != null) {
                    makeThumbListView(map);
                }
                cpDialog.dismissAllowingStateLoss();

                if (isDeviceBusy) {
                    deviceBusyToast.show();
                } else if (map == null) {
                    failedToConnectToast.show();
                }

                FailedToDeleteDialog.newInstance(map == null).
                        showAllowingStateLoss(getFragmentManager());
            } else {
                // A busy camera stopped the batch early, and the toast explains why some photos
                // remain.
                if (isDeviceBusy) {
                    deviceBusyToast.show();
                }
                // The list is rebuilt before the progress dialog is dismissed.
                makeThumbListView(map);
                cpDialog.dismissAllowingStateLoss();
            }
        }
    }

}
