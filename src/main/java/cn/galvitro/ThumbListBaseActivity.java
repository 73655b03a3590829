/*
 * Lays out photo thumbnails grouped by capture date, lets the user select them, and transfers or
 * deletes the selection in background tasks, while subclasses supply the data through abstract
 * hooks such as refresh, makeThumbFrame, makeThumbRow, getThumb, deleteObject and showSphereView.
 * categorizeThumbList appends into thumbsNotTransferred and thumbsAlreadyTransferred, and
 * getLoadedThumbList reads them according to the selected tab. makeThumbListView rebuilds the rows
 * and registers per-row scroll and layout listeners that load thumbnails inside a band around the
 * screen and release those outside it. The static flags selectMode, isTransfer and
 * isTransferCancel are shared by every instance of the subclasses and gate clicks, refresh, the
 * back key and the transfer loop, while checkedThumbList holds the current selection.
 */
package cn.galvitro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.PosterFrameCreator;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnOverScrollRefreshListener;
import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.eventlistener.DataReceivingListener;
import cn.galvitro.lib.http.entity.OptionNames;
import cn.galvitro.lib.rexif.ExifReadException;
import cn.galvitro.lib.rexif.ExifReader;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.view.CircleProgressBar;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.OverScrollableScrollView;
import cn.galvitro.view.SquareImageView;
import cn.galvitro.view.SquareImageView.ThumbStatus;
import cn.galvitro.view.ThetaDialogFragment;
import cn.galvitro.view.ThumbnailFrameLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;

abstract public class ThumbListBaseActivity extends AlbumTabBaseActivity {
    /**
     * Tag put on thumbnail views whose drawable came from Photo.getThumb when the list was built;
     * loadThumb compares the tag by reference against this constant and leaves those views alone
     * when they leave the loading area, so their image is not cleared or fetched again through
     * getThumb.
     */
    private static final String DONT_REMOVE_THUMBNAL_IMAGE = "DONT_REMOVE_THUMBNAL_IMAGE";

    protected static final long KILOBYTE = 1024L;
    protected static final long MEGABYTE = 1048576L;
    protected static final long GIGABYTE = 1073741824L;
    /**
     * Selections larger than this (45 MiB, 47,185,920 bytes) go through TransferConfirmDialog
     * before transferring, and the dialog divides the total size by this value for its first
     * message argument.
     */
    protected static final long TRANSFER_CONFIRM_DIALOG_DATA_SIZE = 45 * MEGABYTE;
    protected static final long WIFI_TRANSFER_RATE_BYTE_PER_MINUTES = 45 * MEGABYTE;

    /**
     * Screen-coordinate band that loadThumb tests each row against; makeThumbListView rebuilds it
     * on every build, and being static it is shared by every instance of the subclasses.
     */
    private static Rect thumbnailLoadingArea;
    protected static final int RECENT_PHOTOS = 200;
    protected static final int SECOND_TO_MILLISECONDS = 1000;
    protected static final int TAB_NOT_TRANSFERRED = 0;
    protected static final int TAB_ALREADY_TRANSFERRED = 1;
    protected static final int TAB_ALL = 2;
    /**
     * Alpha pair for thumbnails: full opacity when unselected, half when selected; the click
     * handlers and setVisibletyAllCheckMark use the same two values.
     */
    protected static final float THUMB_ALPHA_OFF = 1.0f;
    protected static final float THUMB_ALPHA_ON = 0.5f;
    /**
     * Static, so the values carry over between screens: selectMode and isTransfer block
     * pull-to-refresh, opening a photo and finishing on back, and isTransferCancel is set by
     * CancelTransferDialog and polled by the transfer loop and its data listener.
     */
    protected static boolean selectMode = false;
    protected static boolean isTransfer = false;
    protected static boolean isTransferCancel = false;
    /**
     * Chooses which list getLoadedThumbList returns, which in turn drives select-all, the select
     * toggle and the list rebuilt after a delete or transfer.
     */
    protected static int selectedTab = TAB_NOT_TRANSFERRED;
    protected static int selectedTabinCameraActivity = TAB_NOT_TRANSFERRED;

    private LayoutInflater inf;
    protected ToggleButton btnSelect;
    protected ToggleButton btnCancel;
    protected ImageButton btnSelectAll;
    protected ImageButton btnCancelAll;
    protected Button btnTransfer;
    protected Button btnDelete;
    private LinearLayout albumMenu;
    private LinearLayout tab;

    protected List<Photo> thumbsNotTransferred;
    protected List<Photo> thumbsAlreadyTransferred;
    /**
     * Current selection in click order; the transfer button sorts it in place before use, and it
     * is cleared once a transfer starts, at the end of deletion and by closeMenu.
     */
    protected List<Photo> checkedThumbList = new ArrayList<Photo>();
    /**
     * Every frame built by the last makeThumbListView, in display order; the transfer button finds
     * the frame of each selected photo through this list.
     */
    protected List<ThumbnailFrameLayout> thumbFrames = new ArrayList<ThumbnailFrameLayout>();
    /**
     * Created on the first press of the cancel button and reused afterwards;
     * TransferImageTask.onPostExecute closes it when the transfer ends.
     */
    protected CancelTransferDialog cancelTransferDialog;
    @SuppressWarnings("deprecation")
    final private List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();
    @SuppressWarnings("deprecation")
    final private List<OnGlobalLayoutListener> globalLayoutListeners = new ArrayList<OnGlobalLayoutListener>();
    protected OverScrollableScrollView overScrollableView;

    /**
     * Confirmation shown when the selection exceeds TRANSFER_CONFIRM_DIALOG_DATA_SIZE.
     * setTransferSize and setListener must be called before show, since both fields are read only
     * when the dialog is created.
     */
    public static class TransferConfirmDialog extends ThetaDialogFragment {
        private long transferSize;
        private TransferConfirmListener listener = null;

        public void setTransferSize(long transferSize) {
            this.transferSize = transferSize;
        }

        public void setListener(TransferConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // The first argument is the size divided by 45 MiB and rounded up, the second the size
            // in MiB rounded to nearest; for 100 MiB (104,857,600 bytes) that gives ceil(100 / 45)
            // = 3 and 100.
            builder.setMessage(String.format(getString(R.string.text_transfer_confirm),
                    (int) Math.ceil((double) transferSize / TRANSFER_CONFIRM_DIALOG_DATA_SIZE),
                    Math.round((float) transferSize / MEGABYTE)));
            // The positive button only hands off to the listener; with no listener set, confirming
            // closes the dialog and nothing is transferred.
            builder.setPositiveButton(R.string.text_transfer, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onTransfer();
                    }
                }
            });

            // Cancelling leads to the empty onCancel below, so no transfer starts and
            // checkedThumbList keeps its contents.
            builder.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            return dialog;
        }

        /**
         * Left empty without calling the superclass, so cancelling changes neither the selection
         * nor select mode.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Callback run by TransferConfirmDialog's positive button once the user agrees to a large
     * transfer.
     */
    public interface TransferConfirmListener extends EventListener {
        public void onTransfer();
    }

    /**
     * Keeps references to the frame list and to the activity's checkedThumbList, so the transfer
     * uses the selection as it stands when the user confirms, and the shared list is cleared
     * afterwards, as on the direct path in the transfer button.
     */
    class MultiTransferConfirmDialogListener implements TransferConfirmListener {
        List<ThumbnailFrameLayout> checkedThumbFrames;
        List<Photo> checkedThumbList;

        public MultiTransferConfirmDialogListener(List<ThumbnailFrameLayout> checkedThumbFrames,
                                                  List<Photo> checkedThumbList) {
            this.checkedThumbFrames = checkedThumbFrames;
            this.checkedThumbList = checkedThumbList;
        }

        @Override
        public void onTransfer() {
            // toArray snapshots the selection before the clear, so clearing the shared list does
            // not change what the task receives.
            new TransferImageTask(checkedThumbFrames).execute(checkedThumbList
                    .toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
        }
    }

    protected enum GetImageCommandResult {
        SUCCESS,
        FILE_FORMAT_OTHER,
        FAIL_STORE_FULL,
        FAIL_ILLEGAL_FILE
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // selectMode is static, so a value left over from another instance is cleared before the
        // menus are built.
        selectMode = false;
        initEditMenu();
        tab = (LinearLayout) findViewById(R.id.tab_bar);


        btnSelectAll = (ImageButton) findViewById(R.id.btn_all_on);
        btnSelectAll.setEnabled(false);
        btnSelectAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Replaces instead of appending, so pressing it twice adds no duplicates; the
                // selection becomes exactly the list for the current tab.
                checkedThumbList.clear();
                checkedThumbList.addAll(getLoadedThumbList());
                setAllCheckMark();
            }
        });

        btnCancelAll = (ImageButton) findViewById(R.id.btn_all_off);
        btnCancelAll.setEnabled(false);
        btnCancelAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                checkedThumbList.clear();
                clearAllCheckMark();
            }
        });

        btnTransfer = (Button) findViewById(R.id.btn_trans_off);
        btnTransfer.setClickable(false);
        btnTransfer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sorting fixes the transfer order by Photo's natural order, and the frame list
                // below is built in that same order.
                Collections.sort(checkedThumbList);
                long transferSize = 0;
                for (Photo photo : checkedThumbList) {
                    transferSize += photo.getObjectCompressedSize();
                }

                // The summed compressed sizes are compared with free space on external storage; if
                // they don't fit, a notice is shown and the selection is kept.
                File storage = new File(Environment.getExternalStorageDirectory().getPath());
                if (transferSize > storage.getFreeSpace()) {
                    ThetaBaseActivity.transferSizeOver.show();
                } else {
                    // Frames are collected in checkedThumbList order by equals, so index i of this
                    // list matches params[i] in TransferImageTask, where onProgressUpdate
                    // addresses both through that one index.
                    List<ThumbnailFrameLayout> checkedThumbFrames = new ArrayList<ThumbnailFrameLayout>();
                    for (Photo photo : checkedThumbList) {
                        for (ThumbnailFrameLayout tf : thumbFrames) {
                            if (tf.getImage().equals(photo)) {
                                checkedThumbFrames.add(tf);
                                break;
                            }
                        }
                    }
                    // Above 45 MiB the confirm dialog takes over and the selection is cleared only
                    // if the user confirms; at or below it the transfer starts at once and the
                    // selection is cleared here.
                    if (transferSize > TRANSFER_CONFIRM_DIALOG_DATA_SIZE) {
                        TransferConfirmDialog confirmDialog = new TransferConfirmDialog();
                        confirmDialog.setTransferSize(transferSize);
                        TransferConfirmListener tfl = ThumbListBaseActivity.this.new MultiTransferConfirmDialogListener(
                                checkedThumbFrames, checkedThumbList);
                        confirmDialog.setListener(tfl);
                        confirmDialog.show(getFragmentManager(), null);
                    } else {
                        new TransferImageTask(checkedThumbFrames).execute(checkedThumbList
                                .toArray(new Photo[checkedThumbList.size()]));
                        checkedThumbList.clear();
                    }
                }
            }
        });

        btnDelete = (Button) findViewById(R.id.btn_del_off);
        btnDelete.setClickable(false);
        // Only shows the confirmation; DeleteDialog's positive button starts deleteImageTask,
        // which works on checkedThumbList.
        btnDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DeleteDialog confirmDialog = new DeleteDialog();
                confirmDialog.show(getFragmentManager(), null);
            }
        });
        albumMenu = (LinearLayout) findViewById(R.id.layout_album_menu);
        albumMenu.setClickable(true);
        refresh();
        overScrollableView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        overScrollableView.setOnOverScrollRefreshListener(new OnOverScrollRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only outside select and transfer modes, so a reload
                // can't swap out the rows and lists a selection or a transfer is using.
                if (!selectMode && !isTransfer) {
                    refresh();
                }
            }
        });
    }

    protected abstract void refresh();

    /**
     * In select mode a tap toggles the photo in checkedThumbList, using the check mark's
     * visibility as the current state, and removing the last selected photo leaves select mode
     * through closeMenu. Outside select mode, and only when no transfer runs, it opens the photo
     * with showSphereView if it has no local path or its file still exists; otherwise it shows an
     * error toast and calls refresh so the list is reloaded.
     */
    protected void setOnThumbClickListener(final View view , final Photo thumb, final CircleProgressBar circleProgressBar ,final ImageView check, final ThumbnailFrameLayout thumbFrame) {
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (selectMode) {
                    if (check.isShown()) {
                        // 選択解除
                        check.setVisibility(View.INVISIBLE);
                        view.setAlpha(THUMB_ALPHA_OFF);
                        checkedThumbList.remove(thumb);
                        if (checkedThumbList.size() > 0) {
                            updateSelectModeView();
                        } else {
                            closeMenu();
                        }
                    } else {
                        // 選択
                        view.setAlpha(THUMB_ALPHA_ON);
                        checkedThumbList.add(thumb);
                        check.setVisibility(View.VISIBLE);
                        updateSelectModeView();
                    }
                } else {
                    if (!isTransfer) {
                        String imageFilePath = thumb.getImageFilePath();
                        if(imageFilePath == null || FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                            showSphereView(thumb, v, circleProgressBar, thumbFrame);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                            refresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Brings the title and menu buttons in line with the selection size. The transfer button is
     * touched only for CameraAlbumActivity on a tab other than TAB_ALREADY_TRANSFERRED. Select-all
     * stays enabled while fewer items are selected than loaded: 3 of 10 enables it, 10 of 10
     * disables it.
     */
    private void updateSelectModeView() {
        if (checkedThumbList.size() > 0) {
            setTitle(String.format(getString(R.string.select_count), checkedThumbList.size()));
            btnCancelAll.setEnabled(true);
            btnDelete.setEnabled(true);
            if (!(this instanceof CameraAlbumActivity) || selectedTab == TAB_ALREADY_TRANSFERRED) {
            } else {
                btnTransfer.setEnabled(true);
            }
        } else {
            setTitle(R.string.select_item);
            btnCancelAll.setEnabled(false);
            btnDelete.setEnabled(false);
            if (!(this instanceof CameraAlbumActivity) || selectedTab == TAB_ALREADY_TRANSFERRED) {
            } else {
                btnTransfer.setEnabled(false);
            }
        }
        if (checkedThumbList.size() < getLoadedThumbList().size()) {
            btnSelectAll.setEnabled(true);
        } else {
            btnSelectAll.setEnabled(false);
        }
    }

    abstract protected void initEditMenu();

    protected abstract ThumbnailFrameLayout makeThumbFrame(LinearLayout thumbRow, Photo photo, boolean isStart, boolean isEnd);

    protected abstract void showSphereView(Photo photo, View v, CircleProgressBar cp, ThumbnailFrameLayout thumbFrame);

    /**
     * A photo with a local image path counts as transferred, one without as not transferred.
     * Appends without clearing, so calling it twice with the same photos lists them twice, and
     * both lists must exist beforehand.
     */
    protected void categorizeThumbList(List<Photo> thumbs) {
        for (Photo p : thumbs) {
            if (p.getImageFilePath() != null) {
                thumbsAlreadyTransferred.add(p);
            } else {
                thumbsNotTransferred.add(p);
            }
        }
    }

    /**
     * For the first two tabs it returns the live category list itself, so a caller that modifies
     * the result changes that category; TAB_ALL returns a new sorted merge of both, and any other
     * value a new empty list.
     */
    protected List<Photo> getLoadedThumbList() {
        List<Photo> thumbs = null;
        if (selectedTab == TAB_NOT_TRANSFERRED) {
            thumbs = thumbsNotTransferred;
        } else if (selectedTab == TAB_ALREADY_TRANSFERRED) {
            thumbs = thumbsAlreadyTransferred;
        } else if (selectedTab == TAB_ALL) {
            thumbs = new ArrayList<Photo>();
            thumbs.addAll(thumbsNotTransferred);
            thumbs.addAll(thumbsAlreadyTransferred);
            Collections.sort(thumbs);
        } else {
            thumbs = new ArrayList<Photo>();
        }
        return thumbs;
    }

    /**
     * Keys are capture dates formatted with the localized pattern resource, so photos from the
     * same day share one list. LinkedHashMap keeps keys in first-appearance order, so the input
     * order decides section order: dates A, B, A yield section A with two photos, then B.
     */
    protected Map<String, List<Photo>> groupThumbsByCaptureDate(List<Photo> thumbs) {
        SimpleDateFormat locarizedDateFormat = new SimpleDateFormat(
                getResources().getString(R.string.locarized_date_pattern), Locale.getDefault());
        Map<String, List<Photo>> thumbsMapGroupedByDay = new LinkedHashMap<String, List<Photo>>();

        for (Photo thumb : thumbs) {
            String locarizedCaptureDate = thumb.getLocarizedCaptureDate(locarizedDateFormat);
            if (thumbsMapGroupedByDay.get(locarizedCaptureDate) == null) {
                List<Photo> dailyThumbs = new ArrayList<Photo>();
                dailyThumbs.add(thumb);
                thumbsMapGroupedByDay.put(locarizedCaptureDate, dailyThumbs);
            } else {
                List<Photo> dailyThumbs = thumbsMapGroupedByDay.get(locarizedCaptureDate);
                dailyThumbs.add(thumb);
            }
        }

        return thumbsMapGroupedByDay;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void makeThumbListView(Map<String, List<Photo>> thumbsMapGroupedByDay) {
        final OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Rebuilding discards the previous rows, so everything tied to them is detached or cleared
        // before the new rows are added.
        scrollView.setGlobalLayoutListener();
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.thumb_linear_layout);
        ViewTreeObserver viewTreeObserver = linearLayout.getViewTreeObserver();

        // 前画面のリスナを削除
        for (OnScrollChangedListener scrollListener : scrollListeners) {
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
        }
        // Below API 16 the removal method has the older name removeGlobalOnLayoutListener; from 16
        // on the newer removeOnGlobalLayoutListener is called.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            for (OnGlobalLayoutListener globalLayoutListener : globalLayoutListeners) {
                viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
            }
        } else {
            for (OnGlobalLayoutListener globalLayoutListener : globalLayoutListeners) {
                viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
        // The lists and child views are cleared only after the old listeners are detached, so no
        // stale listener runs against rows that are being removed.
        if (thumbFrames != null) {
            thumbFrames.clear();
        }
        scrollListeners.clear();
        globalLayoutListeners.clear();

        linearLayout.removeAllViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 描画するタイミングに間に合うように画像１ページ分をバッファする
        int screenBuffer = displayMetrics.heightPixels;
        // On a display 1920 pixels tall the band spans y from -1920 to 3840, i.e. one screen above
        // and one below the visible area.
        thumbnailLoadingArea = new Rect(0, -screenBuffer, displayMetrics.widthPixels,
                displayMetrics.heightPixels + screenBuffer);

        // Each date becomes a header TextView followed by its rows of thumbnails.
        for (String captureDate : thumbsMapGroupedByDay.keySet()) {
            List<Photo> dailyThumbs = thumbsMapGroupedByDay.get(captureDate);

            TextView textView = new TextView(this);
            textView.setBackgroundResource(R.color.capture_date_bg);
            textView.setTextColor(getResources().getColor(R.color.capture_date_text));
            textView.setText(captureDate);
            int horizontalPadding = (int) getResources().getDimension(
                    R.dimen.capture_date_padding_horizontal);
            int verticalPadding = (int) getResources().getDimension(
                    R.dimen.capture_date_padding_vertical);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding);
            linearLayout.addView(textView);

            LinearLayout thumbRow = null;

            int dailyThumbsSize = dailyThumbs.size();
            int maxThumbsInRow = getMaxThumbsCountInRow();

            List<PhotoAndView> thumbsInRow = new ArrayList<PhotoAndView>();

            // i counts from 1 so that i % maxThumbsInRow marks row edges: with 3 per row and 7
            // photos, i = 1, 4 and 7 start rows, i = 3 and 6 end them, and i = 7 also closes the
            // last, partial row through the i == dailyThumbsSize test below.
            for (int i = 1; i <= dailyThumbsSize; i++) {
                final Photo photo = dailyThumbs.get(i - 1);
                boolean isStartInRow = (i % maxThumbsInRow == 1) ? true : false;
                boolean isEndInRow = (i % maxThumbsInRow == 0) ? true : false;
                if (isStartInRow) {
                    // The flag is true for the final row of the day: with 7 photos and 3 per row,
                    // dailyThumbsSize - maxThumbsInRow is 4, so the rows starting at 1 and 4 get
                    // false and the row at 7 gets true; with 6 photos the row at 4 already gets
                    // true.
                    if (i <= dailyThumbsSize - maxThumbsInRow) {
                        thumbRow = makeThumbRow(false);
                    } else {
                        thumbRow = makeThumbRow(true);
                    }
                }

                ThumbnailFrameLayout thumbFrame = makeThumbFrame(thumbRow, photo, isStartInRow, isEndInRow);
                thumbFrames.add(thumbFrame);

                final SquareImageView view = (SquareImageView) thumbFrame.findViewById(R.id.circle_thumb);
                // サムネイルを表示
                Drawable drawable = photo.getThumb();
                // A drawable the Photo already holds is shown at once, marked LOADED and given the
                // keep tag, so loadThumb neither requests nor clears it.
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                    view.setThumbStatus(ThumbStatus.LOADED);
                    view.setTag(DONT_REMOVE_THUMBNAL_IMAGE);
                }

                final CircleProgressBar circleProgressBar = (CircleProgressBar) thumbFrame
                        .findViewById(R.id.circle_progress_bar);
                // The progress bar is stored on the Photo so TransferImageTask can reach it later
                // from the Photo array it receives.
                photo.setCircleProgressBar(circleProgressBar);

                final ImageView check = (ImageView) thumbFrame.findViewById(R.id.check_mark);

                inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view.setClickable(true);
                setOnThumbClickListener(view, photo, circleProgressBar, check, thumbFrame);

                // Long-press enters select mode with this photo already selected; in select or
                // transfer mode it returns false and leaves the event unconsumed.
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!selectMode && !isTransfer) {
                            checkedThumbList.add(photo);
                            btnSelect.setChecked(true);
                            view.setAlpha(THUMB_ALPHA_ON);
                            check.setVisibility(View.VISIBLE);
                            openMenu();
                            updateSelectModeView();
                            return true;
                        }
                        return false;
                    }
                });

                thumbRow.addView(thumbFrame);
                thumbsInRow.add(new PhotoAndView(photo, view));

                // When a row is full or the day's photos run out, one scroll listener and one
                // layout listener are registered for that row and remembered for removal; both
                // call loadThumb, and the scroll listener also tells the scroll view the content
                // height.
                if (isEndInRow || i == dailyThumbsSize) {
                    // サムネイル表示位置を随時参照するのでループ内で以下のリスナを扱うこと

                    final PhotoAndView[] row = thumbsInRow.toArray(new PhotoAndView[] {});
                    // 一行分のサムネイルをまとめて捕捉する
                    thumbsInRow.clear();
                    OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            loadThumb(row);
                            scrollView.setChildViewHeight(linearLayout.getHeight());
                        }
                    };
                    viewTreeObserver.addOnScrollChangedListener(scrollListener);
                    scrollListeners.add(scrollListener);

                    OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            loadThumb(row);
                        }
                    };
                    viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
                    globalLayoutListeners.add(globalLayoutListener);

                    // A row is added to the layout only once it is complete, together with its
                    // listeners.
                    linearLayout.addView(thumbRow);
                }

            }
        }
    }

    abstract protected LinearLayout makeThumbRow(boolean isLow);

    abstract protected int getMaxThumbsCountInRow();

    /**
     * Runs for every row on every scroll and layout pass, using the first view's screen position
     * to decide for the whole row. Inside the band, views still NOT_LOADED are marked LOADING
     * before the task starts, so repeated callbacks don't queue them twice; outside it, loaded or
     * loading views lose their bitmap and go back to NOT_LOADED.
     */
    private void loadThumb(final PhotoAndView[] row) {
        // 丸いサムネイル読み込み
        final SquareImageView rowHeadView = row[0].getView();
        int[] location = new int[2];
        rowHeadView.getLocationOnScreen(location);
        int rowY = location[1];
        // 初回のポジショニングではtopが0になるので0以外を観測する
        if (rowY != 0) {
            boolean onScreen = rowHeadView.isOnScreen(thumbnailLoadingArea);
            if (onScreen) {
                // PhotoとViewが対になったリスト
                final List<PhotoAndView> loadingPhotos = new ArrayList<PhotoAndView>();
                for (PhotoAndView photoAndView : row) {
                    SquareImageView view = photoAndView.getView();
                    // When every view in the row is already loading or loaded, the task still
                    // starts with an empty array and its onPostExecute has nothing to apply.
                    if (view.getThumbStatus() == ThumbStatus.NOT_LOADED) {
                        loadingPhotos.add(photoAndView);
                        view.setThumbStatus(ThumbStatus.LOADING);
                    }
                }
                // The thread pool throws RejectedExecutionException when it can take no more work;
                // the row then retries once after one second on a Timer thread, and if the row has
                // left the band or the retry is also rejected, the views return to NOT_LOADED so a
                // later callback can try again.
                try {
                    new LoadThumbTask(loadingPhotos.toArray(new PhotoAndView[] {}))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException e) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(rowHeadView.isOnScreen(thumbnailLoadingArea)) {
                                try {
                                    new LoadThumbTask(loadingPhotos.toArray(new PhotoAndView[] {})).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (RejectedExecutionException re) {
                                    for (PhotoAndView photoAndView : loadingPhotos) {
                                        photoAndView.getView().setThumbStatus(ThumbStatus.NOT_LOADED);
                                    }
                                }
                            } else {
                                for (PhotoAndView photoAndView : loadingPhotos) {
                                    photoAndView.getView().setThumbStatus(ThumbStatus.NOT_LOADED);
                                }
                            }
                        }
                        
                    }, SECOND_TO_MILLISECONDS);
                }
            } else {
                // LOADING views are cleared too; if their task finishes afterwards, its
                // onPostExecute sets the image again and marks the view LOADED.
                for (PhotoAndView photoAndView : row) {
                    // 使用済みのBitmapをclearImageDrawableで解放する
                    SquareImageView view = photoAndView.getView();
                    ThumbStatus thumbStatus = view.getThumbStatus();
                    if ((thumbStatus == ThumbStatus.LOADED || thumbStatus == ThumbStatus.LOADING)
                            && view.getTag() != DONT_REMOVE_THUMBNAL_IMAGE) {
                        view.clearImageDrawable();
                        view.setThumbStatus(ThumbStatus.NOT_LOADED);
                    }
                }
            }
        }

    }

    abstract protected Drawable getThumb(Photo photo) throws IOException, ExifReadException;

    /**
     * Pairs a photo with its thumbnail view so a row's loading task can report results to the
     * right view.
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
     * doInBackground calls getThumb for each photo off the UI thread and keeps a null slot when it
     * throws or returns nothing, so the result list stays aligned index by index with thumbsInRow.
     * onPostExecute then sets each drawable, or resets the view to NOT_LOADED so a later scroll
     * can retry it.
     */
    private class LoadThumbTask extends AsyncTask<Void, Void, List<Drawable>> {
        private final PhotoAndView[] thumbsInRow;

        public LoadThumbTask(PhotoAndView[] thumbsInRow) {
            super();
            this.thumbsInRow = thumbsInRow;
        }

        @Override
        protected List<Drawable> doInBackground(Void... params) {
            ArrayList<Drawable> thumbs = new ArrayList<Drawable>();
            for (PhotoAndView photoAndView : thumbsInRow) {
                Drawable thumb = null;
                try {
                    thumb = getThumb(photoAndView.getPhoto());
                } catch (IOException e) {
                } catch (ExifReadException e) {
                }
                thumbs.add(thumb);
            }
            return thumbs;
        }

        @Override
        protected void onPostExecute(List<Drawable> thumbs) {
            int max = thumbsInRow.length;
            for (int i = 0; i < max; i++) {
                SquareImageView view = thumbsInRow[i].getView();
                Drawable thumb = thumbs.get(i);
                if (thumb != null) {
                    view.setImageDrawable(thumb);
                    view.setThumbStatus(ThumbStatus.LOADED);
                } else {
                    view.setThumbStatus(ThumbStatus.NOT_LOADED);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves select mode first; outside it the activity finishes unless a transfer is
        // running, in which case back does nothing. false is returned for every key, back
        // included, without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMode) {
                closeMenu();
            } else {
                if (!isTransfer) {
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // btnSelect and btnCancel are first assigned here, so the long-press handler, closeMenu
        // and the task callbacks that use them depend on the options menu having been created.
        getMenuInflater().inflate(R.menu.menu_select_mode, menu);

        View selectButton = menu.findItem(R.id.menu_select_btn).getActionView();
        btnSelect = (ToggleButton) selectButton.findViewById(R.id.btn_select_mode);
        btnSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (btnSelect.isChecked())
                    // 選択モード開始
                    openMenu();
                else
                    // 選択モード終了
                    closeMenu();
            };
        });

        btnCancel = (ToggleButton) selectButton.findViewById(R.id.btn_cancel_mode);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog is created on first use and kept, so TransferImageTask.onPostExecute
                // can close the same instance.
                if (cancelTransferDialog == null)
                    cancelTransferDialog = new CancelTransferDialog();
                cancelTransferDialog.show(getFragmentManager(), null);
            };
        });

        // The select toggle is enabled only when the current tab has at least one photo.
        List<Photo> loadedThumbList = getLoadedThumbList();
        if (loadedThumbList != null && loadedThumbList.size() > 0) {
            btnSelect.setEnabled(true);
        } else {
            btnSelect.setEnabled(false);
        }
        return true;
    }

    /**
     * Saves the current title in activityTitle for closeMenu to restore, hides the tab bar, turns
     * off pull-to-refresh and adds the tab bar's height to the list's bottom padding, which
     * closeMenu subtracts again, so the two calls must stay paired to keep the padding balanced.
     */
    private void openMenu() {
        selectMode = true;
        activityTitle = getTitle();
        refreshTab();
        albumMenu.setVisibility(LinearLayout.VISIBLE);
        tab.setVisibility(LinearLayout.GONE);

        setTitle(R.string.select_item);
        overScrollableView.setRefreshEnable(false);

        LinearLayout photoList = (LinearLayout) findViewById(R.id.thumb_linear_layout);
        photoList.setPadding(photoList.getPaddingLeft(), photoList.getPaddingTop(),
                photoList.getPaddingRight(), photoList.getPaddingBottom() + tab.getHeight());
    }

    /**
     * Also empties checkedThumbList, clears every check mark and alpha, restores the saved title
     * and unchecks the select toggle.
     */
    protected void closeMenu() {
        albumMenu.setVisibility(LinearLayout.GONE);
        tab.setVisibility(LinearLayout.VISIBLE);
        selectMode = false;
        overScrollableView.setRefreshEnable(true);
        refreshTab();
        checkedThumbList.clear();
        clearAllCheckMark();
        setTitle(activityTitle);
        btnSelect.setChecked(false);
        LinearLayout thumbList = (LinearLayout) findViewById(R.id.thumb_linear_layout);
        thumbList.setPadding(thumbList.getPaddingLeft(), thumbList.getPaddingTop(),
                thumbList.getPaddingRight(), thumbList.getPaddingBottom() - tab.getHeight());

    }

    /**
     * Empty hook called whenever select mode opens or closes; subclasses can override it to update
     * their tabs.
     */
    protected void refreshTab() {

    }

    /**
     * setAllCheckMark marks every thumbnail in the tree, so callers fill checkedThumbList to match
     * before calling it, as the select-all button does.
     */
    protected void setAllCheckMark() {
        setVisibletyAllCheckMark(findViewById(R.id.thumb_linear_layout), true);
        updateSelectModeView();
    }

    protected void clearAllCheckMark() {
        setVisibletyAllCheckMark(findViewById(R.id.thumb_linear_layout), false);
        updateSelectModeView();
    }

    /**
     * Walks the view tree depth-first, setting check-mark visibility and thumbnail alpha by view
     * id. When parent is not a ViewGroup, the cast in the loop condition throws ClassCastException
     * and the catch ends that branch, which is how leaf views stop the recursion.
     */
    private static void setVisibletyAllCheckMark(View parent, boolean isSelectMode) {
        try {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View view = ((ViewGroup) parent).getChildAt(i);
                if (view instanceof ImageView) {
                    if (view.getId() == R.id.check_mark) {
                        if (isSelectMode) {
                            ((ImageView) view).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) view).setVisibility(View.INVISIBLE);
                        }
                    } else if (view.getId() == R.id.circle_thumb) {
                        if (isSelectMode) {
                            ((ImageView) view).setAlpha(THUMB_ALPHA_ON);
                        } else {
                            ((ImageView) view).setAlpha(THUMB_ALPHA_OFF);
                        }
                    }
                }
                setVisibletyAllCheckMark(view, isSelectMode);
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Deletes each selected photo through deleteObject behind a progress dialog and removes each
     * success from both category lists. For CameraAlbumActivity most errors close the connection
     * and return null; for AppAlbumActivity an IOException sets dbError and the loop goes on.
     * onPostExecute then rebuilds the list or reports the failure.
     */
    private class deleteImageTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();
        private boolean dbError = false;
        private boolean isDeviceBusy = false;

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {
            Map<String, List<Photo>> thumbs = null;
            int i = 0;
            // Progress is published before each deletion, so the bar reads 1 of n while the first
            // item is being deleted.
            cpDialog.setMaxProgress(checkedThumbList.size());
            for (Photo thumb : checkedThumbList) {
                publishProgress(++i);
                try {
                    deleteObject(thumb);
                } catch (IOException e) {
                    Log.d("deleteImageTask", "failed to delete thumb(thumb.getObjectHandle():"
                            + thumb.getFileUri() + ")", e);
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        closeIllegalConnection();
                        return thumbs;
                    } else if (ThumbListBaseActivity.this instanceof AppAlbumActivity) {
                        dbError = true;
                    }
                    continue;
                } catch (ThetaException e) {
                    Log.d("deleteImageTask", "failed to delete thumb(thumb.getObjectHandle():"
                            + thumb.getFileUri() + ")", e);
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        // A disabled-command status while the camera reports video capture mode
                        // counts as busy: the loop stops and the rest is skipped, but execution
                        // still reaches the grouping below, so a map rather than null is returned.
                        // Otherwise the connection is closed and null returned.
                        if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                            ThetaController controller = new ThetaController();
                            try {
                                if("_video".equals(controller.getOptions(
                                        new OptionNames().captureMode()).getCaptureMode())) {
                                    isDeviceBusy = true;
                                    break;
                                }
                            } catch (ThetaException t) {
                            } catch (ThetaIOException t) {
                            }
                        }
                        closeIllegalConnection();
                        return thumbs;
                    }
                    // For subclasses other than CameraAlbumActivity a ThetaException only skips
                    // this photo, which stays in its list.
                    continue;
                } catch (ThetaIOException e) {
                    Log.d("deleteImageTask", "failed to delete thumb(thumb.getObjectHandle():"
                            + thumb.getFileUri() + ")", e);
                    if (ThumbListBaseActivity.this instanceof CameraAlbumActivity) {
                        closeIllegalConnection();
                        return thumbs;
                    }
                    continue;
                }
                // Reached only when deleteObject returned without throwing.
                thumbsNotTransferred.remove(thumb);
                thumbsAlreadyTransferred.remove(thumb);
            }
            // Only the paths that finish the loop clear the selection here; after an early return
            // it is cleared by closeMenu in onPostExecute.
            checkedThumbList.clear();
            thumbs = groupThumbsByCaptureDate(getLoadedThumbList());
            return thumbs;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            cpDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> thumbs) {
            closeMenu();
            if (thumbs == null || dbError) {
                if(isDeviceBusy) {
                    ThetaBaseActivity.deviceBusyToast.show();
                } else if(thumbs == null) {
                    ThetaBaseActivity.failedToConnectToast.show();
                }
                FailedToDeleteDialog alertDialog = FailedToDeleteDialog.newInstance(thumbs == null);
                alertDialog.showAllowingStateLoss(getFragmentManager());
                cpDialog.dismissAllowingStateLoss();
                return;
            }
            if(isDeviceBusy) {
                ThetaBaseActivity.deviceBusyToast.show();
            }
            makeThumbListView(thumbs);
            if (thumbs.size() > 0) {
                btnSelect.setEnabled(true);
            } else {
                btnSelect.setEnabled(false);
            }
            // The progress dialog is dismissed here on success; the failure path dismisses it
            // before returning.
            cpDialog.dismissAllowingStateLoss();
        }
    }

    @SuppressWarnings("deprecation")
    private class TransferImageTask extends AsyncTask<Photo, Float, Map<String, List<Photo>>> {

        private CircleProgressBar[] circleProgressBar;
        /**
         * Byte thresholds used only to sort a transferred video's size into a label for the
         * tracking call.
         */
        private long BORDER_1MB = 1048576;
        private long BORDER_1GB = 1073741824;
        private long BORDER_50MB = 50 * BORDER_1MB;
        private boolean isFailedByDeviceBusy = false;
        /**
         * Reset by onStart for each file and advanced by onDataReceive; totalLength is read again
         * after the download for the size label.
         */
        private long totalLength = 0;
        private long recieveLength = 0;
        /**
         * Set by onComplete when the saved file is judged corrupted; the loop reads and resets it
         * after getImage or getVideo returns.
         */
        private boolean isCorrupted = false;

        private List<ThumbnailFrameLayout> _thumbFarmes;

        protected TransferImageTask(List<ThumbnailFrameLayout> thumbFrames) {
            _thumbFarmes = thumbFrames;
        }

        @Override
        protected void onPreExecute() {
            // rejectTransition stays true for the whole transfer and is cleared at the end of
            // onPostExecute.
            ThetaBaseActivity.rejectTransition = true;
            // 転送モード開始
            albumMenu.setVisibility(LinearLayout.GONE);
            tab.setVisibility(LinearLayout.VISIBLE);

            btnSelect.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            btnSelect.setChecked(false);
            changeTabsButtonEnable(false); // タブを変更させないためフリック禁止
            // isTransfer makes taps, pull-to-refresh and back ignore input until onPostExecute
            // clears it.
            isTransfer = true;
            selectMode = false;
            overScrollableView.setRefreshEnable(false);

            // The latch has to exist before doInBackground checks the permission again and awaits
            // it; the request uses code 2.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ThetaBaseActivity.countDownLatch = new CountDownLatch(1);
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Photo... params) {
            Map<String, List<Photo>> thumbs = null;
            // transferCount is decremented as each photo finishes, so the title shows how many
            // remain; changeTitleTransferCount posts the update to the UI thread.
            int transferCount = params.length;
            changeTitleTransferCount(transferCount);
            circleProgressBar = new CircleProgressBar[transferCount];
            int i = 0;
            DBAdapter dbAdapter = new DBAdapter(ThumbListBaseActivity.this);
            final SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
            // When true, the camera copy is deleted after a successful download, and a selected
            // photo that already has a local file is only deleted from the camera instead of being
            // copied again.
            boolean deleteCameraPhoto = sharedPreferences.getBoolean(
                    "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", Boolean.FALSE);
            ThetaController theta = null;
            try {

                if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The latch, created in onPreExecute before the request is sent, is expected
                    // to be counted down by the permission result handler; until then this thread
                    // blocks.
                    ThetaBaseActivity.countDownLatch.await();
                }

                // A cancel pressed while waiting for permission returns null before connecting;
                // isTransferCancel stays set, so onPostExecute takes its cancel branch and resets
                // it there.
                if (ThumbListBaseActivity.isTransferCancel) return thumbs;
                theta = ThetaController.getInstance(getApplicationContext());
            } catch (ThetaException e) {
                Log.d("TransferImageTask", "failed to camera connection", e);
                // Statuses 1002 and 1007 mark the device busy and end the task before the loop
                // runs.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    isFailedByDeviceBusy = true;
                    return thumbs;
                } else {
                    closeIllegalConnection();
                    return thumbs;
                }
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return thumbs;
            } catch (InterruptedException e) {
                return thumbs;
            }

            for (Photo thumb : params) {
                // プログレスバーの準備
                circleProgressBar[i] = thumb.getCircleProgressBar();
                circleProgressBar[i].setProsessing(true);

                // 既に転送されたファイルの場合は処理をスキップ
                if (thumb.getImageFilePath() != null) {
                    publishProgress((float) i, 100f);
                    ++i;
                    changeTitleTransferCount(--transferCount);
                    if (deleteCameraPhoto) {
                        try {
                            deleteObject(thumb);
                            thumbsAlreadyTransferred.remove(thumb);
                        } catch (IOException e) {
                            Log.d("TransferImageTask", "failed to delete thumbnail", e);
                            closeIllegalConnection();
                            return thumbs;
                        } catch (ThetaException e) {
                            Log.d("TransferImageTask", "failed to delete thumbnail", e);
                            closeIllegalConnection();
                            return thumbs;
                        } catch (ThetaIOException e) {
                            Log.d("TransferImageTask", "failed to delete thumbnail", e);
                            closeIllegalConnection();
                            return thumbs;
                        }
                    }
                    continue;
                }

                final String fileUri = thumb.getFileUri();
                // Copies into final locals because the anonymous listener below can capture only
                // final variables.
                final int circleIndex = i;
                final ThetaController thetaController = theta;
                try {
                    DataReceivingListener dataReceivedListener = new DataReceivingListener() {
                        // The output stream is opened while the listener is constructed, before
                        // getImage or getVideo runs; a FileNotFoundException from that lands in
                        // the catch below that returns null.
                        FileOutputStream output = prepareToSavePhoto(thumb);

                        @Override
                        public void onStart(long fileSize) {
                            recieveLength = 0;
                            totalLength = fileSize;
                        }

                        @Override
                        public void onComplete() {
                            try {
                                output.flush();
                                output.close();
                                if (!isCorruptedFile(thumb)) {
                                    FileUtil.updateExternalMedia(
                                            getApplicationContext(),
                                            thumb.getImageFilePath());
                                } else {
                                    try {
                                        deleteFile(thumb.getFileName());
                                        FileUtil.deleteExternalImageFile(getApplicationContext(), thumb.getImageFilePath());
                                        deleteObject(thumb);
                                    } catch (ThetaException e) {
                                    }
                                    isCorrupted = true;
                                    thumbsNotTransferred.remove(thumb);
                                }
                            } catch (IOException e) {
                                output = null;
                            } catch (ThetaIOException e) {
                                output = null;
                            }
                        }

                        @Override
                        public void onDataReceive(byte[] buffer) {
                            try {
                                try {
                                    if (isTransferCancel) {
                                        thetaController.cancelTransfer(fileUri);
                                        output.close();
                                    } else {
                                        output.write(buffer);
                                        recieveLength += buffer.length;
                                        Float progress = (recieveLength * 100f) / totalLength;
                                        publishProgress((float) circleIndex, progress);
                                    }
                                } catch (IOException e) {
                                    output.close();
                                }
                            } catch (IOException io) {
                                output = null;
                            }
                        }

                        @Override
                        public void onCancelled() {
                            try {
                                if (output != null)
                                    output.close();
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
                            if (e instanceof ThetaException) {
                                ThetaException te = (ThetaException) e;
                                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == te.getStatus()) {
                                    isFailedByDeviceBusy = true;
                                } else if (ThetaException.STATUS_DISABLED_COMMAND == te.getStatus()) {
                                    ThetaController controller = new ThetaController();
                                    try {
                                        if ("_video".equals(controller
                                                .getOptions(
                                                        new OptionNames()
                                                                .captureMode())
                                                .getCaptureMode())) {
                                            isFailedByDeviceBusy = true;
                                        }
                                    } catch (ThetaException t) {
                                    } catch (ThetaIOException t) {
                                    }
                                }
                            }

                            try {
                                if (output != null)
                                    output.close();
                            } catch (IOException io) {
                                output = null;
                            } finally {
                                File file = new File(thumb.getImageFilePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }

                    };

                    // Only JPG and MP4 objects trigger a download; each call returns after the
                    // listener callbacks for that file have run.
                    if (thumb.getObjectFormat().equals("JPG")) {
                        theta.getImage(thumb.getFileUri(), dataReceivedListener);
                    } else if (thumb.getObjectFormat().equals("MP4")) {
                        theta.getVideo(thumb.getFileUri(), dataReceivedListener);
                    }

                    // The flag is reset here and the loop ends, skipping the remaining photos; the
                    // method then returns the regrouped map rather than null, so onPostExecute
                    // rebuilds the list.
                    if (isTransferCancel) {
                        isTransferCancel = false;
                        break;
                    }

                    // Busy status stops the loop; the regrouped map is still returned and
                    // onPostExecute shows the busy toast and rebuilds the list.
                    if (isFailedByDeviceBusy) {
                        break;
                    }

                    // A corrupted file has been deleted and removed from the list in onComplete,
                    // so it is not saved to the database.
                    if (isCorrupted) {
                        isCorrupted = false;
                        continue;
                    }

                    if (thumb.getObjectFormat().equals("MP4")) {
                        // The downloaded path becomes the video file name, a JPEG poster frame is
                        // written to app-private storage under a derived name and becomes the
                        // image path, and the play time in seconds is read from the video.
                        thumb.setVideoFileName(thumb.getImageFilePath());

                        String flameImageFileName = createMoviePosterFrameFileName(thumb);
                        createMoviePosterFrame(thumb.getImageFilePath(), flameImageFileName);
                        thumb.setImageFilePath(flameImageFileName);
                        thumb.setVideoPlayTime(calcMovieRecordedTimesBySecond(thumb.getVideoFileName()));

                        String videoSize = "";
                        // Under 1 MiB the label is 1MB; below 50 MiB it is whole MiB rounded down,
                        // so 20,000,000 bytes gives 19MB; below 1 GiB it is whole multiples of 50
                        // MiB rounded down, so 300,000,000 bytes gives 5 x 50 = 250MB.
                        if (totalLength < BORDER_50MB) {
                            if (totalLength < BORDER_1MB) {
                                videoSize = "1MB";
                            } else {
                                videoSize = String.valueOf(totalLength / BORDER_1MB) + "MB";
                            }
                        } else if (totalLength < BORDER_1GB) {
                            videoSize = String.valueOf(totalLength / BORDER_50MB * 50) + "MB";
                        } else {
                            double gb = (double) totalLength / (BORDER_1MB * 100);
                            videoSize = String.valueOf(gb) + "GB";
                        }

                        GoogleAnalyticsTracking.track(
                                getApplicationContext(),
                                "uiAction",
                                "movie_transported",
                                videoSize);
                    }
                    // The record is saved through DBAdapter; with the delete preference the camera
                    // copy is removed, otherwise the photo joins thumbsAlreadyTransferred, and in
                    // both cases it leaves thumbsNotTransferred below.
                    thumb.setAppThumbFileName(thumb.getCameraThumbFileName());
                    dbAdapter.save(thumb);
                    if (deleteCameraPhoto) {
                        deleteObject(thumb);
                    } else {
                        thumbsAlreadyTransferred.add(thumb);
                    }

                    reStartLittlePlanetService();

                    thumbsNotTransferred.remove(thumb);
                    changeTitleTransferCount(--transferCount);

                } catch (ThetaException e) {
                    Log.e("TransferImageTask", "failed to get info from camera", e);
                    if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        isFailedByDeviceBusy = true;
                    } else if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                        ThetaController controller = new ThetaController();
                        try {
                            if ("_video".equals(controller.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                isFailedByDeviceBusy = true;
                            }
                        } catch (ThetaException t) {
                        } catch (ThetaIOException t) {
                        }
                    } else {
                        // 上記以外の例外は通信切断として扱う
                        closeIllegalConnection();
                        return thumbs;
                    }
                } catch (FileNotFoundException e) {
                    // Reached when the output file can't be opened; null is returned without
                    // closing the connection.
                    Log.d("TransferImageTask", "file not found");
                    return thumbs;
                } catch (IOException e) {
                    Log.e("TransferImageTask", "failed to get info from camera", e);
                    // The partial file is removed, resolving a relative path against the app's
                    // private files directory with getFileStreamPath; then the connection is
                    // closed and null returned.
                    File delFile = new File(thumb.getImageFilePath());
                    if (delFile != null && !delFile.isAbsolute()) {
                        delFile = getFileStreamPath(thumb.getImageFilePath());
                    }
                    if (delFile != null) {
                        delFile.delete();
                    }
                    closeIllegalConnection();
                    return thumbs;
                } catch (ThetaIOException e) {
                    Log.e("TransferImageTask", "failed to get info from camera", e);
                    File delFile = new File(thumb.getImageFilePath());
                    if (delFile != null && !delFile.isAbsolute()) {
                        delFile = getFileStreamPath(thumb.getImageFilePath());
                    }
                    if (delFile != null) {
                        delFile.delete();
                    }
                    closeIllegalConnection();
                    return thumbs;
                } catch (PosterFrameCreator.PosterFrameCreatingFailedException e) {
                    Log.e("TransferImageTask", "failed to create movie poster frame", e);
                    File delFile = new File(thumb.getImageFilePath());
                    if (delFile != null && !delFile.isAbsolute()) {
                        delFile = getFileStreamPath(thumb.getImageFilePath());
                    }
                    if (delFile != null) {
                        delFile.delete();
                    }
                    closeIllegalConnection();
                    return thumbs;
                } finally {
                    // Runs on every exit from the try, including continue and break, so i stays in
                    // step with params; the already-transferred branch above advances it by hand
                    // because it lies outside this try.
                    i++;
                }
            }
            thumbs = groupThumbsByCaptureDate(getLoadedThumbList());

            return thumbs;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // values[0] is the item index and values[1] the percentage; below 100 one decimal is
            // shown, e.g. 42.5%, and at 100 or more none, e.g. 100%; bringToFront keeps the text
            // above the progress bar.
            ThumbnailFrameLayout thumbFrame = _thumbFarmes.get(values[0].intValue());
            if (thumbFrame != null) {
                TextView percentText = (TextView) thumbFrame
                        .findViewById(R.id.load_percent_text);
                if (percentText != null) {
                    String percent;
                    if (values[1] >= 100f) {
                        percent = String.format(Locale.getDefault(), "%.0f%%",
                                values[1]);
                    } else {
                        percent = String.format(Locale.getDefault(), "%.1f%%",
                                values[1]);
                    }
                    percentText.setText(percent);
                    percentText.bringToFront();
                }
            }
            circleProgressBar[values[0].intValue()].setProgress(values[1].intValue());
            circleProgressBar[values[0].intValue()].invalidate();
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> thumbs) {
            isTransfer = false;
            if (cancelTransferDialog != null)
                cancelTransferDialog.closeDialog();
            closeMenu();

            if (thumbs == null) {
                if (isFailedByDeviceBusy) {
                    ThetaBaseActivity.deviceBusyToast.show();
                } else if (isTransferCancel) {
                    isTransferCancel = false;
                    btnCancel.setVisibility(View.GONE);
                    btnSelect.setVisibility(View.VISIBLE);
                    overScrollableView.setRefreshEnable(true);
                } else {
                    ThetaBaseActivity.failedToConnectToast.show();
                    closeIllegalConnection();
                    finish();
                }
            } else {
                if (isFailedByDeviceBusy) {
                    ThetaBaseActivity.deviceBusyToast.show();
                }
                makeThumbListView(thumbs);

                btnCancel.setVisibility(View.GONE);
                btnSelect.setVisibility(View.VISIBLE);
                changeTabsButtonEnable(true);

                if (thumbs.size() > 0) {
                    btnSelect.setEnabled(true);
                } else {
                    btnSelect.setEnabled(false);
                }
                overScrollableView.setRefreshEnable(true);
            }

            ThetaBaseActivity.rejectTransition = false;
        }
    }

    /**
     * Joins serial number, capture time in milliseconds and file name with every MP4 replaced by
     * JPG: serial S1, time 1000 and clip.MP4 give S1_1000_clip.JPG.
     */
    protected String createMoviePosterFrameFileName(Photo movie) {
        return movie.getSerialNumber() + "_" + movie.getCaptureDate().getTime() + "_" + movie.getFileName().replace("MP4", "JPG");
    }

    /**
     * Throws before any decoding when called on the main thread. The frame is compressed as JPEG
     * at quality 100 into app-private storage; the nested finally blocks close the stream and
     * recycle the bitmap even if compress throws.
     */
    protected void createMoviePosterFrame(String movieFilePath, String posterFrameFileName) throws PosterFrameCreator.PosterFrameCreatingFailedException, IOException {
        if (Thread.currentThread().equals(getMainLooper().getThread())) {
            throw new PosterFrameCreator.PosterFrameCreatingFailedException("Require thread other than MainLooper");
        }

        Bitmap bmp = PosterFrameCreator.create(new File(movieFilePath));
        try {
            FileOutputStream fos = openFileOutput(posterFrameFileName, MODE_PRIVATE);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } finally {
            bmp.recycle();
        }
    }

    /**
     * Prepares a MediaPlayer on the file's descriptor to read the duration, then turns
     * milliseconds into whole seconds by integer division: 65,900 ms gives 65. The input stream is
     * closed as soon as prepare returns.
     */
    protected int calcMovieRecordedTimesBySecond(String movieFilePath) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        FileInputStream fis = new FileInputStream(movieFilePath);
        try {
            FileDescriptor fd = fis.getFD();
            mp.setDataSource(fd);
            mp.prepare();
        } finally {
            fis.close();
        }
        int length = (int) (mp.getDuration() / SECOND_TO_MILLISECONDS);
        mp.release();
        return length;
    }

    /**
     * MP4 files are not checked and return false. For others a missing file throws IOException;
     * otherwise the file is parsed with ExifReader and counts as corrupted only when the thrown
     * ExifReadException's status has the 0x0080 bit set, any other read error giving false.
     */
    public boolean isCorruptedFile(Photo photo) throws IOException, ThetaIOException {
        boolean isCorrupted = false;
        if (!photo.getObjectFormat().equals("MP4")) {
            try {
                File file = new File(photo.getImageFilePath());
                if (!file.exists())
                    throw new IOException();
                new ExifReader(file);
            } catch (ExifReadException e) {
                if ((e.getStatus() & 0x0080) == 0x0080) {
                    isCorrupted = true;
                }
            }
        }
        return isCorrupted;
    }

    /**
     * Posts to the UI thread because TransferImageTask calls it from doInBackground.
     */
    public void changeTitleTransferCount(final int transferCount) {
        runOnUiThread(new Runnable() {
            public void run() {
                setTitle(String.format(getString(R.string.transfer_count), transferCount));
            }
        });
    }

    /**
     * Asks whether to stop a running transfer. Confirming sets isTransferCancel only while
     * isTransfer is true, for the transfer loop and data listener to pick up; declining,
     * cancelling and closeDialog all go through continueTransfer, which unchecks the select toggle
     * and dismisses any dialog shown.
     */
    public static class CancelTransferDialog extends ThetaDialogFragment {
        private ToggleButton btnSelect;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The toggle is looked up in the hosting activity's view tree when the dialog is
            // created, and continueTransfer uses this reference.
            btnSelect = (ToggleButton) getActivity().findViewById(R.id.btn_select_mode);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.confirm_cancel_transfer);
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.d("CancelTransferDialog", "cancel transfer");
                    if (isTransfer)
                        isTransferCancel = true;
                    btnSelect.setChecked(false);
                }
            });
            builder.setNegativeButton(R.string.not_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    continueTransfer();
                }
            });
            return builder.create();
        }

        public void closeDialog() {
            continueTransfer();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            continueTransfer();
            super.onCancel(dialog);
        }

        private void continueTransfer() {
            Log.d("CancelTransferDialog", "continue transfer");
            btnSelect.setChecked(false);
            if (getDialog() != null)
                getDialog().dismiss();
        }
    }

    /**
     * The disconnected flag travels in the fragment arguments, so it is still there if the dialog
     * is recreated; when true, Close finishes the activity. Outside touches and the back key are
     * disabled, leaving Close as the way out.
     */
    public static class FailedToDeleteDialog extends ThetaDialogFragment {
        private static final String CAMERA_IS_DISCONNECTED = "CAMERA_IS_DISCONNECTED";

        public static FailedToDeleteDialog newInstance(boolean cameraIsDisconnected) {
            FailedToDeleteDialog frag = new FailedToDeleteDialog();
            Bundle args = new Bundle();
            args.putBoolean(CAMERA_IS_DISCONNECTED, cameraIsDisconnected);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final boolean cameraIsDisconnected = getArguments().getBoolean(CAMERA_IS_DISCONNECTED);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.error_delete_object);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (cameraIsDisconnected) {
                        getActivity().finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false); // 領域外押下で閉じることができるか否か
            setCancelable(false); // Enterボタンやバックキーで閉じることができるか否か
            return dialog;
        }
    }

    /**
     * Confirming starts deleteImageTask as an inner instance of the hosting activity, which must
     * therefore be a ThumbListBaseActivity; cancelling closes the dialog and onCancel records the
     * cancellation through the tracking helper.
     */
    public static class DeleteDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    getActivity(), R.style.ThetaDialog));

            builder.setMessage(R.string.delete_confirm);
            builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((ThumbListBaseActivity) getActivity()).new deleteImageTask().execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            GoogleAnalyticsTracking.track(getActivity(), "uiAction", "delete", "cancel from album_list");
        }
    }

    /**
     * Both tasks read the exception type thrown here to choose between skipping a photo and
     * closing the connection, so failures must be thrown rather than ignored.
     */
    abstract protected void deleteObject(Photo photo) throws IOException, ThetaException, ThetaIOException;

    /**
     * Returns one of the GetImageCommandResult outcomes for the given photo.
     */
    abstract protected GetImageCommandResult saveThumb(Photo photo) throws IOException, ThetaException, ExifReadException, ThetaIOException;

    abstract protected void clearObject(Photo photo) throws IOException, ThetaException, ThetaIOException;

    abstract protected int getGettingThumbMaxProgress(int thumbTotalSize);

    abstract void makeAnalysticTrackAddInvoker(
            Context context, String category, String action, String label);
}
