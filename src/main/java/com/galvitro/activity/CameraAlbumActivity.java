/*
 * Shows the media on the connected camera in three tabs, lets the user check items, and copies
 * them to the phone, converting videos on the camera or locally when settings ask for it.
 * GetThumbTask pages through the camera listing, caches a circular thumbnail for each entry
 * through saveThumb, and hands the sorted entries to categorizeThumbList. GetImageTask downloads
 * one tapped item and opens a viewer; TransferImageTask downloads a checked batch. Both stream
 * into a temp file, rename it into place, save it with DBAdapter and move the Photo between
 * thumbsNotTransferred and thumbsAlreadyTransferred. changePhaseTo keeps the mode flags
 * consistent, and isTransferCancel plus countDownLatch link UI callbacks to the background tasks.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppVideoSize;
import com.galvitro.converterlibrary.ConverterTask;
import com.galvitro.converterlibrary.ConverterTasks;
import com.galvitro.converterlibrary.exception.ConverterException;
import com.galvitro.converterlibrary.exception.FileExistsException;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.PosterFrameCreator;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StorageLocation;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.opengl.OpenGLRenderer;
import com.galvitro.opengl.SightPosition;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.ConvertProgressingListener;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.http.entity.ConvertVideoFormats;
import com.galvitro.thetalibrary.http.entity.Entry;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.ListAllResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.ImageUtility;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.CircleProgressBar;
import com.galvitro.view.CircleProgressDialogFragment;
import com.galvitro.view.OverScrollableScrollView;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.ThumbnailFrameLayout;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.hint.HintMaskView;
import com.galvitro.view.hint.HintView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class CameraAlbumActivity extends CameraAlbumTabBaseActivity {
    /**
     * Returned by getMaxThumbsCountInRow and also set as the weight sum of every row built by
     * makeThumbRow, so the row size asked for elsewhere and the row layout agree on the same
     * count.
     */
    private static final int MAX_THUMBS_IN_ROW = 4;

    /**
     * Static and rebuilt with the application context on every onCreate. showSphereView shows it
     * when a DNG item is tapped on isOsc2 firmware, because that branch never downloads DNG files.
     */
    private static ThetaToast notDownloadFile;

    /**
     * Built from ThetaController.info in onCreate and read by the menu, download and hint code
     * through isOsc1, isOsc2, isSc2 and getModelName. It stays null when no camera info was
     * available; in that case onCreate has already asked the activity to finish.
     */
    protected CameraFirmVersion firmVersion;

    /**
     * Used only as the source of the current SightPosition that is passed to
     * MovieSphereViewActivity when a video viewer is opened.
     */
    protected OpenGLRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Copies in the value that changeTab last stored in selectedTabInCameraActivity. The
        // layout listener below applies it once the tabs have real sizes.
        selectedTab = selectedTabInCameraActivity;

        // The content view is set before super.onCreate, so any view lookups made during the base
        // class setup find this layout's views.
        setContentView(R.layout.activity_camera_album);

        getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_camera));

        // Without camera info there is no firmware to branch on, so the activity shows the
        // connection toast and finishes. finish only schedules the close, so the remaining
        // statements of onCreate still run.
        if (ThetaController.info == null) {
            failedToConnectToast.show();
            finish();
        } else {
            firmVersion = new CameraFirmVersion(ThetaController.info);
        }

        notDownloadFile = new ThetaToast(getApplicationContext(), R.string.text_not_transfer_raw,
                Toast.LENGTH_LONG);

        renderer = new OpenGLRenderer();

        final TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);

        TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);

        final View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        // Each tab click slides the indicator to the tapped tab and switches the grid. It enables
        // the Select item only when that tab has something to select. The item is looked up in the
        // menu that onCreateOptionsMenu stored in the menu field.
        tabNotTransferred.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                animateLine(view.getX());
                changeTab(0);
                MenuItem selectItem = menu.findItem(R.id.to_select);
                selectItem.setEnabled(!getFilteredPhotoList(thumbsNotTransferred).isEmpty());
            }
        });
        tabAlreadyTransferred.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                animateLine(view.getX());
                changeTab(1);

                MenuItem selectItem = menu.findItem(R.id.to_select);
                selectItem.setEnabled(!getFilteredPhotoList(thumbsAlreadyTransferred).isEmpty());

            }
        });
        // The All tab enables Select while getTotalThumbs is above zero, instead of testing one
        // filtered list as the other two tabs do.
        tabAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateLine(view.getX());
                changeTab(2);

                MenuItem selectItem = menu.findItem(R.id.to_select);
                selectItem.setEnabled(getTotalThumbs() > 0);

            }
        });

        // adjust the width of indicator
        tabsBarIndicator.setMinimumWidth(tabNotTransferred.getWidth());

        // Tab widths and positions are still zero during onCreate. This listener waits for the
        // first layout pass and calls changeTab, so that refreshTab can size and place the
        // indicator with real values. It then removes itself, so later layouts do not reset the
        // tab.
        tabNotTransferred.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                changeTab(selectedTab);

                // In API version less than 16, it should be removeGlobalOnLayoutListener. (it's deprecated)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tabNotTransferred.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabNotTransferred.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Installs the horizontal swipe handler that moves between tabs. changePhaseTo removes it
        // for select mode and installs a fresh one when browsing resumes.
        scrollView.setAlbumThumbTouchEventListener(createAlbumThumbTouchEventListener());

        // This runs before layout, so it only sets tab colours and clickability. The indicator
        // width of 0 that getWidth gives at this point is corrected when the layout listener above
        // fires.
        refreshTab();
        // Starts in the browsing state: touches are not blocked, the close button leaves without
        // asking, and no transfer or cancellation is pending.
        untouchable = false;
        rejectTransition = false;
        isTransferCancel = false;
        isTransfer = false;
    }

    /**
     * Switching is ignored while a transfer runs, because the running task is updating the lists
     * and progress bars of the grid on screen. selectedTab is set first because refreshTab reads
     * it to pick the highlighted tab. The grid is then rebuilt from getLoadedThumbList, grouped by
     * capture date.
     */
    private void changeTab(int tabId) {
        if (isTransfer) {
            return;
        }
        selectedTab = tabId;
        selectedTabInCameraActivity = selectedTab;
        refreshTab();
        List<Photo> mList = getLoadedThumbList();
        Map<String, List<Photo>> groupedThumbsByDate = groupThumbsByCaptureDate(mList);
        makeThumbListView(groupedThumbsByDate);
    }

    /**
     * Animates the indicator's absolute X to the given value over 150 ms. Callers pass the target
     * tab's X, so the indicator's left edge lines up with that tab.
     */
    protected void animateLine(float x) {
        ViewCompat.animate(findViewById(R.id.tabs_bar_indicator)).x(x).setDuration(150).start();
    }

    /**
     * Finds the tab from where the indicator is drawn, not from selectedTab, by comparing the
     * indicator's X with the left edges of the later tabs. With tabs at 0, 360 and 720, an
     * indicator at 360 is not before 360 but is before 720, so the middle tab is returned. The
     * swipe handler uses this tab as the origin of a drag.
     */
    protected TextView getSelectTab() {
        TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);
        View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);

        float indicatorX = tabsBarIndicator.getX();
        if (indicatorX < tabAlreadyTransferred.getX()) {
            return tabNotTransferred;
        } else if (indicatorX < tabAll.getX()) {
            return tabAlreadyTransferred;
        } else {
            return tabAll;
        }
    }

    /**
     * Builds the swipe handler. ACTION_DOWN records the start point and the origin tab.
     * ACTION_MOVE decides the axis once per gesture and then drags both the grid and the
     * indicator. ACTION_UP snaps the grid back and commits the tab nearest the indicator's centre.
     * Each call returns a new handler with fresh gesture state.
     */
    private OverScrollableScrollView.AlbumThumbTouchEventListener createAlbumThumbTouchEventListener() {

        TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);
        final View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        final OverScrollableScrollView overScrollableScrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);

        OverScrollableScrollView.AlbumThumbTouchEventListener handler = new OverScrollableScrollView.AlbumThumbTouchEventListener() {
            TextView currentPointView = null;

            float startX;
            float startY;
            float currentY;

            float currentX;
            float endX;
            // Set on ACTION_UP and consumed by the next ACTION_MOVE, which makes the axis decision
            // once. Later moves in that gesture keep whatever isXScroll value was decided.
            boolean pendingAxisCheck = false;
            boolean isXScroll = false;

            @Override
            public boolean albumThumbOnTouch(MotionEvent event) {
                // During a transfer no gesture is taken over, so the grid cannot be dragged and
                // the tab cannot change while progress bars are updating.
                if (isTransfer) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentPointView = getSelectTab();
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentX = event.getX();
                        currentY = event.getY();
                        float dX = Math.abs(currentX - startX);
                        float dY = Math.abs(currentY - startY);

                        // Axis choice example: a move of 30 px across and 10 px down gives dX 30
                        // and dY 10. dX is larger, so the gesture is treated as a horizontal
                        // swipe.
                        if (pendingAxisCheck) {
                            if (dX > dY) {
                                isXScroll = true;
                            }
                            pendingAxisCheck = false;
                        }

                        // The drag follows the finger at 1/2.5 of its speed. Moving 100 px left
                        // gives dX2 = 40: the grid shifts to x = -40 and the indicator moves 40 px
                        // right of the origin tab, towards the next tab. Only horizontal drags
                        // return true; every other path returns false.
                        float ratio = 2.5f;
                        float dX2 = (startX - currentX) / ratio;

                        if (isXScroll) {
                            overScrollableScrollView.setX(-dX2);
                            tabsBarIndicator.setX(currentPointView.getX() + dX2);
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Resets the gesture state for the next touch and animates the grid back
                        // to x = 0, whether or not a tab change follows.
                        pendingAxisCheck = true;
                        isXScroll = false;
                        ViewCompat.animate(overScrollableScrollView).x(0).setDuration(150).start();
                        // The tab is chosen by comparing the indicator's centre with the left
                        // edges of the later tabs. getWidth() / 2 is integer division. A 360 px
                        // indicator at x = 200 has its centre at 380, which is past 360 but before
                        // 720, so the middle tab wins.
                        float indicatorCenter = tabsBarIndicator.getX() + tabsBarIndicator.getWidth() / 2;
                        if (indicatorCenter < tabAlreadyTransferred.getX()) {
                            animateLine(tabNotTransferred.getX());
                            // changeTab runs only when the target tab differs, so a tap or a
                            // vertical scroll that ends on the same tab does not rebuild the grid.
                            if (selectedTab != 0) {
                                changeTab(0);
                            }
                        } else if (indicatorCenter < tabAll.getX()) {
                            animateLine(tabAlreadyTransferred.getX());
                            if (selectedTab != 1) {
                                changeTab(1);
                            }
                        } else {
                            animateLine(tabAll.getX());
                            if (selectedTab != 2) {
                                changeTab(2);
                            }
                        }
                        break;
                }
                return false;
            }
        };
        return handler;
    }

    /**
     * Opens the album at once when the app is in the foreground. Otherwise it stores a listener in
     * onActivityStartListener that performs the same launch later. Each call overwrites that
     * field, so only the latest pending launch is kept.
     */
    public static void startView(Activity activity) {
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

    private static void startViewCameraAlbum(Activity activity) {

        Intent intent = new Intent(activity, CameraAlbumActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an album already in the task and drops the
        // activities above it, so repeated launches do not stack several album screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Resets all three tabs to the unfocused colour and, in select mode, makes them unclickable.
     * It then highlights the tab for selectedTab and sizes the indicator to it. selectedTab must
     * be 0, 1 or 2; any other value leaves selected null.
     */
    @Override
    protected void refreshTab() {
        TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);

        List<TextView> tabList = new ArrayList<>();
        tabList.add(tabNotTransferred);
        tabList.add(tabAlreadyTransferred);
        tabList.add(tabAll);

        for (TextView tab : tabList) {
            if (selectMode) {
                tab.setClickable(false);
            } else {
                tab.setClickable(true);
            }

            tab.setTextColor(getResources().getColor(R.color.text_unfocused));
            tab.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView selected = null;
        switch (selectedTab) {
            case 0:
                selected = tabNotTransferred;
                break;
            case 1:
                selected = tabAlreadyTransferred;
                break;
            case 2:
                selected = tabAll;
        }

        // Indicator
        View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        ViewGroup.LayoutParams layoutParams = tabsBarIndicator.getLayoutParams();
        // The indicator always takes the first tab's width, so it covers the other tabs exactly
        // only when all tabs share that width.
        layoutParams.width = tabNotTransferred.getWidth();
        tabsBarIndicator.setLayoutParams(layoutParams);
        tabsBarIndicator.setX(selected.getX());

        // highlight the selected tab
        selected.setClickable(false);
        // Together with the unclickable state set just above, the text colour marks the current
        // tab, and tapping that tab again has no effect.
        selected.setTextColor(getResources().getColor(R.color.text));
    }

    /**
     * Releases the background task that is blocked on countDownLatch. It does so only for the two
     * request codes used by the download and viewer tasks, and only when the first permission
     * reported is storage or none was reported.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_SAVE_SPHERE_IMAGE
                && (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))) {
            // On refusal the waiting transfer sees isTransferCancel and returns Result(1) as soon
            // as the latch is released. An interrupted request has empty arrays and counts as a
            // refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isTransferCancel = true;
                checkPermission.show();
            }
            countDownLatch.countDown();
        } else if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW
                && (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))) {
            countDownLatch.countDown();
        }

        // The base class still receives every result, including the two handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Chooses one of three toolbar menus from the mode flags: select mode, transfer mode or normal
     * browsing. changePhaseTo sets the flags and then triggers a rebuild through
     * invalidateOptionsMenu, so the flags already hold their new values when this runs. The menu
     * is kept in the menu field for the tab click handlers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_camera);
        // set action buttons
        this.menu = menu;
        if (selectMode) {
            // on select mode
            mToolbar.inflateMenu(R.menu.menu_select_camera);
            // Transfer and delete start disabled for a fresh selection.
            this.menu.findItem(R.id.menu_transfer).setEnabled(false);
            this.menu.findItem(R.id.menu_delete).setEnabled(false);
            // The top/bottom correction toggle exists only on isOsc2 firmware. Its checked state
            // and its icon both come from the same stored preference, so they agree when the menu
            // is built.
            if (firmVersion.isOsc2()) {
                MenuItem toTopBottomCorectionMenu = mToolbar.getMenu().findItem(R.id.to_top_bottom_corection);
                toTopBottomCorectionMenu.setVisible(true);
                toTopBottomCorectionMenu.setIcon(getTopBottomCrrectionDrawableId());
                toTopBottomCorectionMenu.setChecked(sharedPreferences.getBoolean(
                        "SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false));
            }

            mToolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            // While rejectTransition is true, which only the TRANSFERRING phase sets, closing asks
            // for confirmation through CancelTransferDialog. That dialog is created once and
            // reused. Otherwise the close button goes straight back to browsing, which also clears
            // the checked items.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rejectTransition) {
                        if (cancelTransferDialog == null) {
                            cancelTransferDialog = new CancelTransferDialog();
                        }
                        cancelTransferDialog.show(getFragmentManager(), null);
                    } else {
                        changePhaseTo(Phase.BROWSING);
                    }
                }
            });

            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The counts are read at click time. The loop looks for RAW and movie items
                    // among the checked ones and stops once both are found, because neither flag
                    // can change after that.
                    int alreadyTransferredCount = thumbsAlreadyTransferred.size();
                    int notTransferredCount = thumbsNotTransferred.size();
                    int checkCount = checkedThumbList.size();
                    boolean isRaw = false;
                    boolean isMovie = false;
                    for (Photo thumb : checkedThumbList) {
                        if (thumb.isRawImage()) {
                            // raw image included
                            isRaw = true;
                        }
                        if (thumb.isMovie()) {
                            // movie included
                            isMovie = true;

                        }
                        if (isRaw && isMovie) {
                            break;
                        }
                    }
                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            if (checkCount > 0) {
                                DeleteDialog.newInstance().show(getFragmentManager(), null);
                            }
                            break;
                        case R.id.menu_transfer:
                            // Transfer does nothing when no items are checked or when tab 1 is
                            // shown, since tab 1 holds items already on the phone.
                            if ((checkCount == 0) || (selectedTab == 1)) {
                                break;
                            }
                            // When a RAW item is checked, RowTransferNotifyDialog is shown first.
                            // Its OK button calls checkMovieConvert with the same movie flag, so
                            // the transfer goes ahead after the notice.
                            if (isRaw) {
                                // not supported raw transfer
                                RowTransferNotifyDialog.newInstance(isMovie).showAllowingStateLoss(getFragmentManager());
                                break;
                            }
                            checkMovieConvert(isMovie);
                            break;
                        // Select all works as a toggle. If fewer items are checked than the tab
                        // holds, every loaded item is checked; otherwise all checks are cleared.
                        // On tab 2 with 3 untransferred and 5 transferred items, 6 checked items
                        // leads to check-all and 8 leads to clear-all.
                        case R.id.menu_select_all:
                            int imagesCount = 0;
                            if (selectedTab == 0) {
                                imagesCount = notTransferredCount;
                            } else if (selectedTab == 1) {
                                imagesCount = alreadyTransferredCount;
                            } else {
                                imagesCount = alreadyTransferredCount + notTransferredCount;
                            }

                            if (checkCount < imagesCount) {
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
                        // Flips the stored preference and the menu item together. commit writes
                        // before it returns, and getTopBottomCrrectionDrawableId reads the
                        // preference, so the icon matches the new state.
                        case R.id.to_top_bottom_corection:
                            Editor editor = sharedPreferences.edit();
                            editor.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", !item.isChecked());
                            editor.commit();
                            item.setChecked(!item.isChecked());
                            item.setIcon(getTopBottomCrrectionDrawableId());
                            break;
                    }
                    return false;
                }
            });
        } else if (isTransfer) {
            // on transfer mode
            mToolbar.inflateMenu(R.menu.menu_no_menu);
            // Transfer mode has an empty menu. Only the close button remains, and it asks for
            // confirmation or leaves just as in select mode.
            mToolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rejectTransition) {
                        if (cancelTransferDialog == null) {
                            cancelTransferDialog = new CancelTransferDialog();
                        }
                        cancelTransferDialog.show(getFragmentManager(), null);
                    } else {
                        changePhaseTo(Phase.BROWSING);
                    }
                }
            });
        } else {
            // on normal mode
            mToolbar.inflateMenu(R.menu.menu_camera_album);
            // Browsing mode shows no navigation icon.
            mToolbar.setNavigationIcon(null);
            if (firmVersion.isOsc2()) {
                MenuItem toTopBottomCorectionMenu = mToolbar.getMenu().findItem(R.id.to_top_bottom_corection);
                toTopBottomCorectionMenu.setVisible(true);
                toTopBottomCorectionMenu.setIcon(getTopBottomCrrectionDrawableId());
                toTopBottomCorectionMenu.setChecked(sharedPreferences.getBoolean(
                        "SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false));
            }

            // Select is enabled by the same rules as in the tab click handlers, so its state is
            // right on the first draw and after every invalidateOptionsMenu.
            switch (selectedTab) {
                case 0:
                    MenuItem selectItemNot = menu.findItem(R.id.to_select);
                    List<Photo> targetPhotoListNot = getFilteredPhotoList(thumbsNotTransferred);
                    selectItemNot.setEnabled(!targetPhotoListNot.isEmpty());
                    break;
                case 1:
                    MenuItem selectItemAlready = menu.findItem(R.id.to_select);
                    List<Photo> targetPhotoListAlready = getFilteredPhotoList(thumbsAlreadyTransferred);
                    selectItemAlready.setEnabled(!targetPhotoListAlready.isEmpty());
                    break;
                case 2:
                    MenuItem selectAll = menu.findItem(R.id.to_select);
                    selectAll.setEnabled(getTotalThumbs() > 0);
            }

            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.to_select:
                            changePhaseTo(Phase.SELECTING);
                            break;
                        case R.id.to_transfer_setting:
                            TransferSettingActivity.startView(CameraAlbumActivity.this);
                            break;
                        case R.id.to_top_bottom_corection:
                            Editor editor = sharedPreferences.edit();
                            editor.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", !item.isChecked());
                            editor.commit();
                            item.setChecked(!item.isChecked());
                            item.setIcon(getTopBottomCrrectionDrawableId());
                            break;
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Picks the on or off icon from the stored top/bottom correction preference, and uses off when
     * the preference was never set.
     */
    protected int getTopBottomCrrectionDrawableId() {
        if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false)) {
            return R.drawable.navigation_btn_zenith_on_normal;
        }
        return R.drawable.navigation_btn_zenith_off_normal;
    }

    /**
     * Moves between the three screen phases. It sets the flags read by the menu, the touch handler
     * and the tasks, then updates the title, pull-to-refresh, the tab bars and the keep-screen-on
     * flag. The flags are set before showTabBars or hideTabBars because those call
     * invalidateOptionsMenu, which rebuilds the menu from the flags.
     */
    @Override
    void changePhaseTo(Phase toPhase) {
        final OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        switch (toPhase) {
            // Browsing clears the checked items and their marks and installs a fresh swipe
            // handler, so a gesture cut short by the previous phase does not carry its state over.
            case BROWSING:
                rejectTransition = false;
                isTransfer = false;
                selectMode = false;
                checkedThumbList.clear();
                clearAllCheckMark();
                clearAllCheckMarkArea();
                setTitle(activityTitle);
                overScrollableView.setRefreshEnable(true);
                scrollView.setAlbumThumbTouchEventListener(createAlbumThumbTouchEventListener());
                showTabBars();
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case SELECTING:
                // Select mode is refused when there is nothing to select, and the flags stay as
                // they were.
                if (getTotalThumbs() == 0) {
                    return;
                }
                rejectTransition = false;
                isTransfer = false;
                selectMode = true;
                setAllCheckMarkArea();
                setTitle(R.string.select_item);
                overScrollableView.setRefreshEnable(false);
                // Removing the swipe handler stops horizontal drags from switching tabs while
                // items are being checked.
                scrollView.setAlbumThumbTouchEventListener(null);
                hideTabBars();
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            // Transferring keeps the screen on during long downloads and sets rejectTransition, so
            // the close button asks before leaving. The swipe handler stays installed but ignores
            // events while isTransfer is true.
            case TRANSFERRING:
                rejectTransition = true;
                isTransfer = true;
                selectMode = false;
                overScrollableView.setRefreshEnable(false);
                setTitle(R.string.title_cam_storage);
                hideTabBars();
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the tab strip, the indicator and the shooting button, restyles the tabs through
     * refreshTab, and asks for a menu rebuild for the new mode.
     */
    private void hideTabBars() {
        tab.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.camera_thumbs_tab)).setVisibility(View.GONE);
        findViewById(R.id.tabs_bar_indicator).setVisibility(View.GONE);
        refreshTab();
        ((ImageView) findViewById(R.id.imageView_floating_shooting_button)).setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    private void showTabBars() {
        tab.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.camera_thumbs_tab)).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_bar_indicator).setVisibility(View.VISIBLE);
        refreshTab();
        ((ImageView) findViewById(R.id.imageView_floating_shooting_button)).setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Builds the progress dialog for local video conversion. The converter callbacks report a
     * fraction, which callers multiply by 100 to fit the 0 to 100 range. Back and outside touches
     * cannot dismiss it; callers add a Cancel button that stops the conversion.
     */
    private ProgressDialog createDialog(String title) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        // 水平プログレスバーのダイアログを表示する
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgressNumberFormat(""); //不要な数値表示を抑制
        dialog.setMax(100);
        return dialog;
    }


    /**
     * Rebuilds the grid first, so the item just downloaded shows in its new list, and then opens
     * the movie viewer with the renderer's current sight.
     */
    private void movieSphereStartView(String videoFilePath) {
        List<Photo> mList = getLoadedThumbList();
        Map<String, List<Photo>> groupedThumbsByDate = groupThumbsByCaptureDate(mList);
        makeThumbListView(groupedThumbsByDate);
        SightPosition sight = renderer.getSight();
        MovieSphereViewActivity.startView(this, videoFilePath, sight, null);
    }

    /**
     * save the specified file
     *
     * @param thumb the specified file
     */
    private void saveFile(Photo photo, Photo thumb, String filePath, ThetaBaseActivity.Result gettingImage, boolean isMove) throws IOException, ThetaException, ThetaIOException {
        // For JPG items, the downloaded file itself becomes the image path that is stored and
        // shown.
        if (photo.getObjectFormat().equals("JPG")) {
            photo.setImageFilePath(filePath);

        } else if (photo.getObjectFormat().equals("MP4")) {
            // For MP4 items, a poster frame is created and used as the image path, while the video
            // path and play time come from the downloaded file. On failure both files are removed
            // and the method returns before the database save, so the item stays in the
            // untransferred list. The result reports either the cancellation or the save failure.
            String posterFilePath = photo.createMoviePosterFrameFileName();
            try {
                createMoviePosterFrame(filePath, posterFilePath);
                photo.setVideoPlayTime(calcMovieRecordedTimesBySecond(filePath));
                photo.setVideoFileName(filePath);
                photo.setImageFilePath(posterFilePath);
            } catch (IOException | PosterFrameCreator.PosterFrameCreatingFailedException e) {
                Timber.e(e, "failed to create movie file");
                new File(filePath).delete();
                deleteFile(posterFilePath);
                if (isTransferCancel) {
                    gettingImage.setResult(Result.CANCELLED);
                } else {
                    gettingImage.setResult(Result.FAIL_SAVE_IMAGE);
                }
                return;
            }

        }
        // The app thumbnail reuses the circular thumbnail already cached from the camera listing,
        // so no second thumbnail is made.
        photo.setAppThumbFileName(photo.getCameraThumbFileName());
        photo.setModelName(photo.getModelNameFromFile());
        // The record is saved first. thumb.init then copies the saved values into the Photo held
        // by the grid lists, so the list entry and the database agree.
        DBAdapter adapter = new DBAdapter(this);
        adapter.save(photo);

        thumb.init(photo);

        FileUtil.updateExternalMedia(getApplicationContext(), filePath);
        // In move mode the camera copy is deleted and the item leaves both lists. Otherwise it
        // joins the transferred list, which is then re-sorted by Photo's own ordering.
        thumbsNotTransferred.remove(thumb);
        if (isMove) {
            deleteObject(thumb);
        } else {
            thumbsAlreadyTransferred.add(thumb);
        }

        reStartLittlePlanetService();
        Collections.sort(thumbsAlreadyTransferred);
    }

    /**
     * refresh the files
     */
    @Override
    protected void refresh() {
        /* initialize to download the thumbnail for all files */
        GetThumbTask getThumbTask = new GetThumbTask();
        // An AsyncTask instance can run only once, so every refresh builds a new GetThumbTask.
        getThumbTask.execute();
    }

    /**
     * if the specified file is downloaded, display image on CameraSphereViewActivity if the file
     * is not downloaded, execute GetImageTask and save the file,
     *
     * @param thumb      the specified file
     * @param v          view showing the thumbnail of the specified file
     * @param circleBar  indicates transfer progress
     * @param thumbFrame the specified view
     */
    @Override
    protected void showSphereView(Photo thumb, View v,
                                  CircleProgressBar circleBar, ThumbnailFrameLayout thumbFrame) {
        // A database hit on the image path means the item is already on the phone, so the viewer
        // opens without contacting the camera.
        DBAdapter dbAdapter = new DBAdapter(this);
        // if the file is already downloaded, display CameraSphereViewActivity
        if (dbAdapter.check(thumb.getImageFilePath(), null, null, null)) {

            /* start the sphere view with the saved file */
            StartCameraSphereTask startCameraSphereTask = new StartCameraSphereTask(thumb);
            startCameraSphereTask.execute();
            return;
        }

        // if the file is not downloaded
        File mSdPath = new File(Environment.getExternalStorageDirectory().getPath());
        // Requires the item's size plus a margin of 10 * 100 * 1024 = 1,024,000 bytes. A 5,000,000
        // byte item therefore needs at least 6,024,000 free bytes on external storage.
        long mSdFree = mSdPath.getFreeSpace();
        long transferSize = thumb.getObjectCompressedSize();
        if (mSdFree < transferSize + 10 * 100 * 1024) {
            transferSizeOver.show();
            return;
        }

        // isOsc2 cameras can convert a video before it is downloaded. The conversion request built
        // here targets equirectangular H.264, and isConvert decides whether the request is used.
        if (firmVersion.isOsc2()) {
            if (thumb.getObjectFormat().equals("MP4")) {
                boolean isConvert = false;
                ConvertVideoFormats convertVideoFormats = new ConvertVideoFormats();
                convertVideoFormats.setFileUrl(thumb.getFileUri());
                convertVideoFormats.setCodec("H.264/MPEG-4 AVC");
                convertVideoFormats.setProjectionType("Equirectangular");

                // Dual-fisheye videos are converted by default, except for the one model whose
                // name is compared here. For that model, a requested conversion is done on the
                // phone after the download, in onPostExecute.
                if (thumb.getProjectionType() == Photo.ProjectionType.DUALFISHEYE && !firmVersion.getModelName().equals("RICOH THETA SC2")) {
                    isConvert = true;
                }

                // The resolution sets the output size. MOVIE_LARGE becomes 1920x960 and forces
                // conversion when size-down is on, and otherwise stays 3840x1920. MOVIE_MIDDLE
                // becomes 1920x960. Any other resolution cancels conversion here, though the
                // correction preference below can turn it back on. Example: on other models, a
                // dual-fisheye MOVIE_MIDDLE video with correction off is converted at 1920x960.
                switch (thumb.getFileResolution()) {
                    case MOVIE_LARGE:
                        if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false)) {
                            convertVideoFormats.setSize("1920x960");
                            isConvert = true;
                        } else {
                            convertVideoFormats.setSize("3840x1920");
                        }
                        break;
                    case MOVIE_MIDDLE:
                        convertVideoFormats.setSize("1920x960");
                        break;
                    default:
                        isConvert = false;
                        break;
                }

                // Top/bottom correction always forces conversion, whatever the resolution step
                // decided.
                boolean isTopBottomCorrection = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
                if (isTopBottomCorrection) {
                    convertVideoFormats.setTopBottomCorrection("Apply");
                    isConvert = true;
                } else {
                    convertVideoFormats.setTopBottomCorrection("Disapply");
                }

                // When correction is on, or the notice was switched off, the download starts at
                // once with the settings computed above. Otherwise ConvertNotifyDialog is shown
                // first.
                if (isTopBottomCorrection) {
                    GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, isConvert, convertVideoFormats);
                    getImageTask.execute();

                } else if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", false)) {
                    GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, isConvert, convertVideoFormats);
                    getImageTask.execute();
                } else {
                    // The dialog's OK button passes back the conversion settings stored in its
                    // arguments. For isOsc1 firmware with an item above 47,185,920 bytes, a
                    // further CorrectionConvertDialog asks before converting; in every other case
                    // the download starts at once.
                    ConvertNotifyDialog.newInstance(isConvert, convertVideoFormats, circleBar, new TransferConfirmListener() {
                                @Override
                                public void onTransfer() {
                                    GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, false, null);
                                    getImageTask.execute();
                                }

                                @Override
                                public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats) {
                                    if (firmVersion.isOsc1() && transferSize > 47185920L) {
                                        CorrectionConvertDialog.newInstances(transferSize, isConvert, convertVideoFormats, new SingleTransferConfirmDialogListener(thumb, v, circleBar, thumbFrame)).show(getFragmentManager(), null);
                                    } else {
                                        GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, isConvert, convertVideoFormats);
                                        getImageTask.execute();
                                    }
                                }
                            }
                    )
                            .showAllowingStateLoss(getFragmentManager());
                }
            } else if (thumb.getObjectFormat().equals("DNG")) {
                // On isOsc2 firmware, DNG files are never downloaded from this screen; only a
                // notice is shown.
                notDownloadFile.show();
            } else {
                GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, false, null);
                getImageTask.execute();
            }

        } else {
            // Other firmware never converts. Items above 47,185,920 bytes are confirmed through
            // TransferConfirmDialog first, whose Transfer button starts a plain download.
            if (transferSize > 47185920L) {

                TransferConfirmDialog dialog = new TransferConfirmDialog();
                dialog.setTransferSize(transferSize);
                dialog.setListener(new SingleTransferConfirmDialogListener(thumb, v, circleBar, thumbFrame));
                dialog.show(getFragmentManager(), null);

            } else {
                GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, false, null);
                getImageTask.execute();
            }
        }
    }

    /**
     * Deletes the item on the camera, then updates the local records. The database record is
     * looked up before the camera call, so if that call throws, nothing local changes. A record
     * with an image path belongs to a file already on the phone: it is kept, with only its camera
     * thumbnail name cleared. Otherwise the record is removed. The cached camera thumbnail file is
     * deleted in both cases, and local IOExceptions are only logged.
     */
    @Override
    protected void deleteObject(Photo photo) throws ThetaException, ThetaIOException {
        String imageFilePath = photo.getImageFilePath();
        String appThumbFileName = photo.getAppThumbFileName();
        String cameraThumbFileName = photo.getCameraThumbFileName();
        DBAdapter dbAdapter = new DBAdapter(this);
        Photo matched = dbAdapter.select(imageFilePath, appThumbFileName, cameraThumbFileName, null);
        ThetaController.getInstance(getApplicationContext()).delete(String.valueOf(photo.getFileUri()));
        try {
            if (matched != null && matched.getImageFilePath() != null) {
                // keep the record of the transferred file, only detach it from the camera
                matched.setCameraThumbFileName(null);
                dbAdapter.save(matched);
            } else {
                dbAdapter.delete(imageFilePath, appThumbFileName, cameraThumbFileName);
            }
            deleteFile(cameraThumbFileName);
        } catch (IOException e) {
            Timber.e(e, "Failed to delete the Photo@%s", imageFilePath);
        }
    }

    @Override
    protected void onResume() {
        // Marks the camera entry of the bottom navigation as current by disabling it, and rebuilds
        // the menu.
        super.onResume();
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(false);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(true);
        invalidateOptionsMenu();

        // Reads the capture mode off the UI thread and finishes the screen if it comes back as
        // notConnected.
        CheckNeedCloseCameraActivityTask checkTask = new CheckNeedCloseCameraActivityTask();
        checkTask.execute();

        // Any earlier receiver is destroyed before a new one is registered, so repeated resumes do
        // not leave several sets of callbacks. Losing Wi-Fi or the camera connection finishes this
        // screen, and the Wi-Fi case also shows the firmware notice. BLE events and Wi-Fi connect
        // are ignored.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }

            @Override
            public void onBleConnect() {
            }

            @Override
            public void onBleDisconnect() {
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus status) {
            }
        });
    }

    /**
     * Drops the local paths of an item whose downloaded file is gone. Stills clear the image path;
     * videos clear the video name and the poster image path. The app thumbnail name is cleared as
     * well. Only the in-memory Photo changes; nothing is written to the database here.
     */
    @Override
    protected void clearObject(Photo photo) throws IOException, ThetaException, ThetaIOException {
        if (photo.getObjectFormat().equals("JPG") || photo.getObjectFormat().equals("DNG")) {
            photo.setImageFilePath(null);
        } else {
            photo.setVideoFileName(null);
            String imageFilePath = photo.getImageFilePath();
            if (imageFilePath != null) {
                if (!getFileStreamPath(imageFilePath).exists()) {
                    deleteFile(imageFilePath);
                }
                photo.setImageFilePath(null);
            }
        }
        String appThumbFileName = photo.getAppThumbFileName();
        if (appThumbFileName != null) {
            if (!getFileStreamPath(appThumbFileName).exists()) {
                deleteFile(appThumbFileName);
            }
            photo.setAppThumbFileName(null);
        }
    }

    /**
     * Keeps the arguments for a single tapped item, so a confirmation dialog can start
     * GetImageTask later. onTransfer downloads without conversion, and onConvert forwards the
     * dialog's conversion settings.
     */
    class SingleTransferConfirmDialogListener implements TransferConfirmListener {
        Photo thumb;
        View v;
        CircleProgressBar circleBar;
        ThumbnailFrameLayout thumbFrame;

        public SingleTransferConfirmDialogListener(Photo thumb, View v, CircleProgressBar circleBar, ThumbnailFrameLayout thumbFrame) {
            this.thumb = thumb;
            this.v = v;
            this.circleBar = circleBar;
            this.thumbFrame = thumbFrame;
        }

        @Override
        public void onTransfer() {
            GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, false, null);
            getImageTask.execute();
        }

        @Override
        public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats) {
            GetImageTask getImageTask = new GetImageTask(thumb, (ImageView) v, circleBar, thumbFrame, isConvert, convertVideoFormats);
            getImageTask.execute();
        }
    }

    /**
     * Batch version used by startTransfer. checkedThumbList is the activity's own selection list,
     * so clearing it after the task starts also clears the selection. toArray copies the items
     * first, so the running task keeps them. onConvert ignores its arguments, because
     * TransferImageTask decides conversion for each file from the stored preferences.
     */
    class MultiTransferConfirmDialogListener implements TransferConfirmListener {
        List<ThumbnailFrameLayout> checkedThumbFrames;
        List<Photo> checkedThumbList;
        private Activity activity;

        public MultiTransferConfirmDialogListener(List<ThumbnailFrameLayout> checkedThumbFrames, List<Photo> checkedThumbList, Activity activity) {
            this.checkedThumbFrames = checkedThumbFrames;
            this.checkedThumbList = checkedThumbList;
            this.activity = activity;
        }

        @Override
        public void onTransfer() {
            TransferImageTask transferImageTask = new TransferImageTask(checkedThumbFrames, activity);
            transferImageTask.execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
        }

        @Override
        public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats) {
            TransferImageTask transferImageTask = new TransferImageTask(checkedThumbFrames, activity);
            transferImageTask.execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
            invalidateOptionsMenu();
        }
    }

    /**
     * Downloads one item, optionally after a conversion on the camera, saves it through saveFile
     * and opens a viewer. The two listeners' callbacks write into the progress fields and into the
     * Result that doInBackground returns. onPostExecute maps that Result to a toast, a viewer or a
     * finish, and always returns the screen to browsing.
     */
    private class GetImageTask extends AsyncTask<Void, Float, Result> {

        private long BORDER_1MB = 1024 * 1024L;
        private long BORDER_1GB = 1024 * 1024 * 1024L;
        private long BORDER_50MB = 50 * 1024 * 1024L;

        /**
         * Share of the progress bar taken by the conversion on the camera. Conversion maps its 0
         * to 1 progress onto 0 to 50 and records the end value here; the download then fills from
         * this offset up to 100. Without conversion the offset stays 0 and progress is simply
         * bytes received over total bytes.
         */
        private int progressOffset = 0;
        private Float totalProgress = 0f;
        private long totalLength = 0;
        private long receiveLength = 0;

        private Photo thumb;
        private ImageView v;
        private ThumbnailFrameLayout thumbFrame;
        private CircleProgressBar circleBar;

        /**
         * Read once when the task is built. When set, the camera copy is deleted after a
         * successful save instead of being listed as transferred.
         */
        private boolean isMove = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
        private boolean isConvert;

        private String fileUri;

        private ConvertVideoFormats convertVideoFormats;

        private GetImageTask(Photo thumb, ImageView v, CircleProgressBar circleBar,
                             ThumbnailFrameLayout thumbFrame, boolean isConvert, ConvertVideoFormats convertVideoFormats) {
            this.thumb = thumb;
            this.v = v;
            this.thumbFrame = thumbFrame;
            this.circleBar = circleBar;
            this.isConvert = isConvert;
            // Kept for the cancel calls made from the listeners.
            fileUri = thumb.getFileUri();
            this.convertVideoFormats = convertVideoFormats;
        }

        @Override
        protected void onPreExecute() {
            // Dims the tapped thumbnail, starts its spinner and enters TRANSFERRING, which also
            // blocks tab swipes and makes the close button ask first.
            v.setAlpha(0.5f);
            circleBar.setProsessing(true);
            changePhaseTo(Phase.TRANSFERRING);
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,
                        PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
            }
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result gettingImage = new Result(Result.SUCCESS);
            ThetaController c;
            // The final name is chosen to avoid existing files, and the data is written to a temp
            // path derived from it. The temp file is renamed into place only after the whole item
            // has arrived.
            String desPath = FileUtil.generateAvailableFilePath(thumb.generateObjectFilePath(), 0);
            final String tempFile = FileUtil.generateTempFilePath(desPath);
            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The background thread blocks here until onRequestPermissionsResult counts
                    // the latch down. That callback runs for request code 2, the code onPreExecute
                    // uses. The latch is created in onPreExecute before the request is sent, so
                    // an early result still counts it down.
                    countDownLatch.await();
                }
                // isTransferCancel can already be set at this point, for example by a refused
                // permission, in which case the download never starts.
                if (isTransferCancel) {
                    return new Result(Result.CANCELLED);
                }
                c = ThetaController.getInstance(getApplicationContext());


                final ThetaController thetaController = c;
                ConvertProgressingListener convertProgressingListener;

                // Cancellation is checked on every progress tick: both the conversion and the
                // transfer are cancelled, and no progress is published. Otherwise a progress of
                // 0.6 becomes 30, and progressOffset becomes 30.
                convertProgressingListener = new ConvertProgressingListener() {

                    @Override
                    public void onConvert(float progress) {
                        if (isTransferCancel) {
                            try {
                                thetaController.cancelConvert();
                                thetaController.cancelTransfer(fileUri);
                                return;
                            } catch (ThetaException | ThetaIOException e) {
                                failedToConnectToast.show();
                                finish();
                            }
                        }

                        totalProgress = progress * 100 / 2;
                        progressOffset = totalProgress.intValue();
                        publishProgress(totalProgress);
                    }
                };
                final StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                DataReceivingListener dataReceivingListener = new DataReceivingListener() {
                    // The output stream is opened when the listener is constructed, before any
                    // request is sent. Each ending callback closes it, and sets it to null where
                    // closing fails.
                    FileOutputStream output = FileUtil.prepareToSavePhoto(tempFile);

                    @Override
                    public void onStart(long totalLengthParam) {
                        // Stores the byte total that onDataReceive divides by.
                        totalLength = totalLengthParam;
                    }

                    @Override
                    public void onDataReceive(byte[] data) {
                        try {
                            if (isTransferCancel) {
                                thetaController.cancelTransfer(fileUri);
                                output.close();
                                return;
                            }
                            output.write(data);
                            receiveLength += data.length;
                            // Example: 500,000 of 2,000,000 bytes with offset 0 gives 25. With
                            // offset 50 after a conversion, the same bytes give 0.25 * 50 + 50 =
                            // 62.5.
                            totalProgress = ((float) receiveLength / totalLength) * (100 - progressOffset) + progressOffset;
                            publishProgress(totalProgress);
                        } catch (IOException e) {
                            Timber.e(e, "onDataReceive");
                            thetaController.cancelTransfer(fileUri);
                            gettingImage.setResult(Result.FAIL_SAVE_IMAGE);
                            try {
                                output.close();
                            } catch (IOException saveError) {
                                output = null;
                            }
                        }
                    }

                    // Marks success first, so later failures can overwrite it. It then closes the
                    // temp file, renames it to the final path and records the item. On SD card
                    // storage, StorageLocationUtil.renameFile returns the path actually used, and
                    // that path replaces desPath. An IOException removes the destination file,
                    // resolving a relative path against the app's files directory. It also removes
                    // the poster frame when the Photo has a video name, as MP4 items do.
                    @Override
                    public void onComplete() {
                        gettingImage.setResult(Result.SUCCESS);
                        publishProgress(100f);
                        Photo photo = new Photo();
                        photo.init(thumb);
                        try {
                            output.flush();
                            output.close();
                            String filePath = desPath;
                            if (StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location)) {
                                filePath = StorageLocationUtil.renameFile(getApplicationContext(), tempFile, FileUtil.getFileNameForPath(filePath), location);
                            } else {
                                FileUtil.renameFile(tempFile, filePath, getApplicationContext(), false);
                            }
                            saveFile(photo, thumb, filePath, gettingImage, isMove);
                        } catch (IOException e) {
                            File media = new File(desPath);
                            if (media.isAbsolute() == false) {
                                media = getFileStreamPath(desPath);
                            }
                            if (media != null) {
                                media.delete();
                            }
                            if (photo.getVideoFileName() != null) {
                                deleteFile(photo.getImageFilePath());
                            }
                            gettingImage.setResult(Result.FAIL_SAVE_IMAGE);
                        } catch (ThetaException | ThetaIOException e) {
                            // Camera errors raised by saveFile, such as the camera-side delete in
                            // move mode, end as FATAL_ERROR.
                            gettingImage.setResult(Result.FATAL_ERROR);
                        } finally {
                            output = null;
                        }
                    }

                    // A cancellation becomes CANCELLED only when the user asked for it; otherwise
                    // the earlier result stands. The temp file is deleted in every case.
                    @Override
                    public void onCancelled() {
                        Timber.d("onCancelled : %b", isTransferCancel);
                        if (isTransferCancel) {
                            gettingImage.setResult(Result.CANCELLED);

                        }
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException saveError) {
                            output = null;
                        } finally {
                            FileUtil.deleteFile(tempFile);
                        }
                    }

                    // Maps camera errors to the result. Service unavailable asks for a retry. A
                    // disabled command asks for a retry only when the camera is in a video capture
                    // mode. Failing to read the mode, or any other error, is fatal. When the mode
                    // is not a video mode, the result keeps its earlier value. The temp file is
                    // always removed.
                    @Override
                    public void onException(Exception e) {

                        Timber.e(e, "onException");
                        if (e instanceof ThetaException) {
                            ThetaException ex = (ThetaException) e;
                            if (ThetaException.STATUS_SERVICE_UNAVAILABLE == ex.getStatus()) {
                                gettingImage.setResult(Result.NEED_TO_RETRY);
                            } else if (ThetaException.STATUS_DISABLED_COMMAND == ex.getStatus()) {
                                try {
                                    ThetaController c = ThetaController.getInstance(getApplicationContext());
                                    if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(c.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                        gettingImage.setResult(Result.NEED_TO_RETRY);
                                    }
                                } catch (ThetaException saveError) {
                                    gettingImage.setResult(Result.FATAL_ERROR);
                                } catch (ThetaIOException saveError) {
                                    gettingImage.setResult(Result.FATAL_ERROR);
                                }
                            } else {
                                gettingImage.setResult(Result.FATAL_ERROR);
                            }
                        } else {
                            gettingImage.setResult(Result.FATAL_ERROR);
                        }
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException saveError) {
                            output = null;
                        } finally {
                            FileUtil.deleteFile(tempFile);
                        }
                    }
                };

                // Stills use getImage and videos use getVideo. Both report through
                // dataReceivingListener, whose callbacks set gettingImage, the value returned at
                // the end. DNG and any other format are skipped.
                if (thumb.getObjectFormat().equals("JPG")) { // still images
                    c.getImage(thumb.getFileUri(), dataReceivingListener);
                } else if (thumb.getObjectFormat().equals("MP4")) { // video files
                    // Conversion on the camera runs only when requested, and never for the one
                    // model compared by name. When it runs, the converted URI is downloaded
                    // instead of the original.
                    if (isConvert && !firmVersion.getModelName().equals("RICOH THETA SC2")) {
                        try {
                            String convertedFileUri = c.convertVideoFile(convertVideoFormats, convertProgressingListener, thumb.getVideoPlayTime());
                            c.getVideo(convertedFileUri, dataReceivingListener);
                        } catch (ThetaException e) {
                            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                                return new Result(Result.NEED_TO_RETRY);
                            } else if (e.getStatus() == ThetaException.STATUS_CANCELED_CONVERTING) {
                                return new Result(Result.CANCELLED);
                            } else if (e.getStatus() == 1006) {
                                c.getVideo(thumb.getFileUri(), dataReceivingListener);
                            } else {
                                // Other conversion errors are rethrown and mapped by the outer
                                // catch below.
                                throw e;
                            }

                        }
                    } else { // to skip convert
                        c.getVideo(thumb.getFileUri(), dataReceivingListener);
                    }
                } else {
                    Timber.i("skip getImage");
                }

            } catch (ThetaException e) {
                Timber.e(e, "failed to get image object");
                // A busy service and a disabled command both become NEED_TO_RETRY, and
                // STATUS_NO_FREE_SPACE becomes NO_FREE_SPACE. None of these close the connection.
                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return new Result(Result.NEED_TO_RETRY);
                }
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {

                    return new Result(Result.NEED_TO_RETRY);
                }
                if (ThetaException.STATUS_NO_FREE_SPACE == e.getStatus()) {
                    return new Result(Result.NO_FREE_SPACE);
                }

                // Any ThetaException other than the statuses above closes the connection and
                // returns Result(3).
                closeIllegalConnection();
                return new Result(Result.FATAL_ERROR);

            } catch (FileNotFoundException e) {
                Timber.e(e, "failed to get image object");
                return new Result(Result.FAIL_SAVE_IMAGE);
            } catch (ThetaIOException e) {
                Timber.e(e, "failed to get image object");
                return new Result(Result.FATAL_ERROR);
            } catch (InterruptedException e) {
                return new Result(Result.FATAL_ERROR);
            }

            return gettingImage;
        }

        @Override
        protected void onProgressUpdate(Float... progresses) {
            // Runs on the UI thread. intValue truncates, so 62.5 draws as 62 on the bar, while the
            // text is formatted by floatToPercent.
            TextView tv = (TextView) thumbFrame.findViewById(R.id.load_percent_text);
            tv.setText(floatToPercent(progresses[0]));
            tv.bringToFront();
            circleBar.setProgress(progresses[0].intValue());
            circleBar.invalidate();
        }

        @Override
        protected void onPostExecute(Result result) {
            // The whole body sits in try/finally, so every early return below still restores the
            // thumbnail, the spinner and the phase in the finally block.
            try {
                if (cancelTransferDialog != null) {
                    cancelTransferDialog.closeDialog();
                }
                if (cancelWaitingProgress != null) {
                    cancelWaitingProgress.dismissAllowingStateLoss();
                    cancelWaitingProgress = null;
                }

                // A corrupted item is removed from the untransferred list, and the grid is rebuilt
                // without it.
                if (result.getResult() == Result.CORRUPTED_FILE_ERROR) {

                    Toast.makeText(getApplicationContext(), getString(R.string.text_corrupted_file), Toast.LENGTH_LONG).show();
                    thumbsNotTransferred.remove(thumb);

                    List<Photo> mList = getLoadedThumbList();
                    Map<String, List<Photo>> groupedThumbsByDate = groupThumbsByCaptureDate(mList);
                    makeThumbListView(groupedThumbsByDate);

                    return;
                }

                // FATAL_ERROR closes the screen. The finally block still runs before the method
                // returns.
                if (result.getResult() == Result.FATAL_ERROR) {
                    failedToConnectToast.show();
                    finish();

                    return;
                }

                if (result.getResult() == Result.NEED_TO_RETRY) {
                    deviceBusyToast.show();
                } else if (result.getResult() == Result.FAIL_SAVE_IMAGE) {
                    failSaveImage.show();
                } else if (result.getResult() == Result.CANCELLED) {

                    List<Photo> mList = getLoadedThumbList();
                    Map<String, List<Photo>> groupedThumbsByDate = groupThumbsByCaptureDate(mList);
                    makeThumbListView(groupedThumbsByDate);

                    return;
                }

                // On success the grid is rebuilt and the matching viewer opens. A video of the one
                // model compared by name that asked for conversion does not open here; the finally
                // block converts it on the phone first.
                if (result.getResult() == Result.SUCCESS) {

                    List<Photo> mList = getLoadedThumbList();
                    Map<String, List<Photo>> groupedThumbsByDate = groupThumbsByCaptureDate(mList);
                    makeThumbListView(groupedThumbsByDate);

                    if (thumb.getObjectFormat().equals("MP4")) {
                        if (isConvert && firmVersion.getModelName().equals("RICOH THETA SC2")) {
                            return;
                        }
                        movieSphereStartView(thumb.getVideoFileName());
                    } else {
                        CameraSphereViewActivity.startView(CameraAlbumActivity.this, thumb.getImageFilePath(), null);
                    }

                    return;
                }
                if (result.getResult() == Result.NO_FREE_SPACE) {
                    noFreeSpaceToast.show();
                }
            } finally {
                // Leftover temp files are removed after any failure or cancellation.
                if (result.getResult() != Result.SUCCESS) {
                    FileUtil.deleteTempFile();
                }
                circleBar.setProgress(0);
                TextView tv = (TextView) thumbFrame.findViewById(R.id.load_percent_text);
                tv.setText("");
                circleBar.invalidate();
                circleBar.setProsessing(false);
                v.setAlpha(1.0f);
                untouchable = false;
                // The phase returns to browsing before isTransferCancel is cleared, so a cancel
                // requested for this download is no longer set when the next one starts.
                changePhaseTo(Phase.BROWSING);
                isTransferCancel = false;

                if (result.getResult() == Result.SUCCESS) {
                    // Local conversion for the model compared by name. The downloaded video is
                    // renamed to a temp path and converted into a second temp path. On success the
                    // result is renamed back to the original name. On cancel or failure the temp
                    // copy is renamed back instead. Either way a new poster frame is made on a
                    // separate thread and the movie viewer opens.
                    if (thumb.getObjectFormat().equals("MP4") &&
                            isConvert && firmVersion.getModelName().equals("RICOH THETA SC2")) {
                        ProgressDialog waitDialog = createDialog(getString(R.string.top_converting_movie));
                        DialogFragment cancelingDialog = new SimpleProgressDialog();
                        cancelingDialog.setCancelable(false);

                        String tmpVideoPath = FileUtil.generateTempFilePath(thumb.getVideoFileName());
                        FileUtil.renameFile(thumb.getVideoFileName(), tmpVideoPath, getApplicationContext(), false);
                        String outputPath = FileUtil.generateTempFilePath2(tmpVideoPath);

                        try {
                            ConverterTask converterTask = new ConverterTask(getApplicationContext(), tmpVideoPath, outputPath, new ConverterTask.Callback() {
                                @Override
                                public void onProgress(double progress) {
                                    // The converter reports a fraction; multiplying by 100 fits it
                                    // to the dialog's 0 to 100 range.
                                    waitDialog.setProgress((int) (progress * 100));
                                }

                                @Override
                                public void onConverted(String outputPath) {
                                    waitDialog.dismiss();
                                    final StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                                    FileUtil.renameFile(outputPath, thumb.getVideoFileName(), getApplicationContext(), StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location));
                                    FileUtil.deleteFile(tmpVideoPath);
                                    FileUtil.deleteFile(outputPath);

                                    // The poster frame is rebuilt on its own thread from a copy of
                                    // the item's paths. A failure there is only logged and does
                                    // not stop the viewer from opening.
                                    Photo newPhoto = new Photo();
                                    newPhoto.init(thumb);
                                    // posterframe
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                createMoviePosterFrame(newPhoto.getVideoFileName(), newPhoto.getImageFilePath());
                                            } catch (PosterFrameCreator.PosterFrameCreatingFailedException | IOException e) {
                                                Timber.e(e);
                                            }
                                        }
                                    }).start();

                                    movieSphereStartView(newPhoto.getVideoFileName());
                                }

                                @Override
                                public void onCancelled(boolean failed) {
                                    // failed separates an error, which closes the progress dialog
                                    // and shows a toast, from a user cancel, which closes the
                                    // waiting dialog shown by the Cancel button.
                                    if (failed) {
                                        waitDialog.dismiss();
                                        failMessageToast.showWithUI(CameraAlbumActivity.this);
                                    } else {
                                        cancelingDialog.dismiss();
                                    }

                                    final StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                                    FileUtil.renameFile(tmpVideoPath, thumb.getVideoFileName(), getApplicationContext(), StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location));
                                    FileUtil.deleteTempFile();

                                    Photo newPhoto = new Photo();
                                    newPhoto.init(thumb);

                                    // posterframe
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                createMoviePosterFrame(newPhoto.getVideoFileName(), newPhoto.getImageFilePath());
                                            } catch (PosterFrameCreator.PosterFrameCreatingFailedException | IOException e) {
                                                Timber.e(e);
                                            }
                                        }
                                    }).start();
                                    movieSphereStartView(thumb.getVideoFileName());
                                }

                            });
                            converterTask.execute();
                            // Cancel shows a waiting dialog and only sets a flag on the converter.
                            // onCancelled closes that dialog later and restores the original file.
                            waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelingDialog.show(getFragmentManager().beginTransaction(), "ProgressDialog");
                                    converterTask.setCancelled();
                                }
                            });
                            waitDialog.show();
                        } catch (ConverterException | FileExistsException e) {
                            // If the converter cannot be created, the error is only logged.
                            Timber.e(e);
                        }
                    }
                }


            }
        }
    }

    /**
     * Closes the screen when getCaptureMode returns the literal notConnected. The call is made off
     * the UI thread, and its result is handled on the UI thread.
     */
    private class CheckNeedCloseCameraActivityTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return ("notConnected".equals(getCaptureMode()));
        }

        @Override
        protected void onPostExecute(Boolean needClose) {
            if (needClose) {
                finish();
            }
        }
    }

    /**
     * Reloads the whole camera listing. onPreExecute shows a progress dialog and empties the grid
     * and both lists. doInBackground pages through the listing and caches thumbnails.
     * onPostExecute draws the grid, or finishes the screen when null is returned.
     */
    protected class GetThumbTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {

        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            // Replaces the instance made by the field initializer with a new dialog for this run.
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
            ((ViewGroup) findViewById(R.id.thumb_linear_layout)).removeAllViews();
            // Fresh lists, so that entries from a previous load are not merged with the new
            // listing.
            thumbsNotTransferred = new ArrayList<Photo>();
            thumbsAlreadyTransferred = new ArrayList<Photo>();

        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... voids) {
            List<Photo> mList = new ArrayList<Photo>();
            String cameraSerialNumber;
            String cameraDeviceModel;
            int itemIndex = 0;
            int startPosition = 0;
            String continuationToken = null;
            try {
                ThetaController c = ThetaController.getInstance(getApplicationContext());
                // The serial number and model are read once and stamped on every Photo. The serial
                // is also part of each cached thumbnail name.
                InfoResponseBody info = c.getInfo();
                cameraSerialNumber = info.getSerialNumber();
                cameraDeviceModel = info.getModel();
                int totalEntries;
                do {
                    // The listing is fetched 100 entries at a time. The loop ends when
                    // startPosition reaches totalEntries, or passes it when files are deleted
                    // mid-listing.
                    ListAllResponseBody listAll = c.listAll(100, continuationToken, true, "all", startPosition);
                    continuationToken = listAll.getResults().getContinuationToken();
                    totalEntries = listAll.getResults().getTotalEntries();
                    // The lists were emptied in onPreExecute, so during paging the maximum equals
                    // totalEntries. For 250 entries the bar runs to 250, one step per entry.
                    cpDialog.setMaxProgress(getGettingThumbMaxProgress(totalEntries));

                    List<Photo> list = new ArrayList<>();
                    for (Entry entry : listAll.getResults().getEntries()) {
                        // Movies wider than QUALITY_V_HIGH are left out of the album.
                        if (entry.getFileFormat().equals("MP4") && entry.getWidth() > AppVideoSize.QUALITY_V_HIGH.getWidth()) {
                            // skip movies wider than the supported size
                            continue;
                        }
                        list.add(entryToPhoto(entry, cameraDeviceModel, cameraSerialNumber));
                    }
                    List<Photo> unhandled = new ArrayList<>();
                    for (Photo image : list) {
                        try {
                            // itemIndex counts across pages, in line with the maximum set above.
                            publishProgress(++itemIndex);
                            GetImageCommandResult getImageCommandResult = saveThumb(image);
                            // Illegal items are collected and removed once the page is done. A
                            // full store stops the rest of this page, but the do-while loop goes
                            // on to the next page.
                            if (getImageCommandResult == GetImageCommandResult.FAIL_ILLEGAL_FILE) {
                                unhandled.add(image);
                            } else if (getImageCommandResult == GetImageCommandResult.FAIL_STORE_FULL) {
                                showNoFreeSpaceDialog();
                                break;
                            }
                            // An item whose recorded downloaded file no longer exists has its
                            // local paths cleared in memory.
                            String imageFilePath = image.getImageFilePath();
                            if (imageFilePath != null) {
                                if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                                    clearObject(image);
                                }
                            }
                        } catch (IOException e) {
                            Timber.e(e, "GetThumbTask : ");
                            closeIllegalConnection();
                            failMessageToast.showWithUI(CameraAlbumActivity.this);
                            return null;
                        } catch (ThetaException e) {
                            Timber.e(e, "GetThumbTask : ");
                            // Corrupted items are deleted on the camera and left out of the album.
                            // An authentication error ends the load. Any other camera error drops
                            // the connection and ends the load.
                            if ((e.getStatus() & 0x3f7) == ThetaException.STATUS_CORRUPTED_FILE) {
                                Timber.e("corrupted file error : %s", image.getFileUri());
                                deleteObject(image);
                                unhandled.add(image);
                            } else if (e.getStatus() == ThetaException.STATUS_AUTHENTICATION_ERROR) {
                                failMessageToast.showWithUI(CameraAlbumActivity.this);
                                return null;
                            } else {
                                closeIllegalConnection();
                                deviceBusyToast.showWithUI(CameraAlbumActivity.this);
                                return null;
                            }
                        }
                    }

                    // The offset advances by the raw page size, skipped movies included, so the
                    // next request continues where the camera listing left off. With 100 entries
                    // per page and 230 in total, requests start at 0, 100 and 200.
                    startPosition += listAll.getResults().getEntries().size();
                    // Removal relies on Photo equality to find the collected items in this page's
                    // list.
                    list.removeAll(unhandled);
                    mList.addAll(list);
                } while (startPosition < totalEntries);


                // Sorted by Photo's own ordering before being handed to categorizeThumbList.
                Collections.sort(mList);
                categorizeThumbList(mList);
                // Loads thumbnail drawables for up to 200 items in each list.
                setThumbToRecentPhotos(thumbsNotTransferred);
                setThumbToRecentPhotos(thumbsAlreadyTransferred);

                // A null from this method signals failure; onPostExecute then finishes the screen.
                return groupThumbsByCaptureDate(getLoadedThumbList());

            } catch (ThetaException e) {
                Timber.e(e, "GetThumbTask : ");
                // In a video capture mode the load ends with the busy toast and without closing
                // the connection. Every other outcome falls through to closeIllegalConnection.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                    // Display messages if the request was rejected in video recording mode.
                    try {
                        ThetaController c = ThetaController.getInstance(getApplicationContext());

                        if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(c.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                            deviceBusyToast.showWithUI(CameraAlbumActivity.this);
                            return null;
                        }
                    } catch (ThetaException saveError) {
                        Timber.e(saveError, "GetThumbTask : ");
                        failMessageToast.showWithUI(CameraAlbumActivity.this);
                    } catch (ThetaIOException saveError) {
                        Timber.e(saveError, "GetThumbTask : ");
                        failedToConnectToast.showWithUI(CameraAlbumActivity.this);
                    }
                }
            } catch (ThetaIOException e) {
                Timber.e(e, "GetThumbTask : ");
                failedToConnectToast.showWithUI(CameraAlbumActivity.this);
            }

            // if fail to connect, finish this Activity.
            closeIllegalConnection();

            return null;
        }

        /**
         * Only the first 200 entries in list order get a Drawable; later entries are left
         * untouched. This matches the 200 cap used by getGettingThumbMaxProgress.
         */
        private void setThumbToRecentPhotos(List<Photo> thumbList) {
            int thumbCount = 0;
            for (Photo photo : thumbList) {
                if (thumbCount < 200) {
                    photo.setThumb(getThumb(photo));
                    thumbCount++;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            cpDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> groupedThumbsByDate) {
            // The item count is tracked even when loading failed. If the failure came before
            // categorizing, both lists are still empty and 0 is reported.
            int totalItems = thumbsNotTransferred.size() + thumbsAlreadyTransferred.size();
            Bundle params = new Bundle();
            params.putInt("total", totalItems);
            FirebaseTracking.track(getApplicationContext(), "list_all", params);

            if (groupedThumbsByDate == null) { // if fail to connect, finish this Activity.
                finish();
            } else {
                makeThumbListView(groupedThumbsByDate);
                invalidateOptionsMenu();
            }
            // The dialog is dismissed only if it was actually added. State loss is allowed because
            // the activity may already be finishing.
            if (cpDialog.isAdded()) {
                cpDialog.dismissAllowingStateLoss();
            }
            // The transfer-settings hint is checked after every load, whether or not the load
            // succeeded.
            showTransferSettingsHint();
        }

        /**
         * Maps one listing entry to a Photo. The cached thumbnail name joins a prefix, the camera
         * serial and the file name. For MP4, every MP4 in the name becomes JPG, so serial ABC and
         * file R0010001.MP4 give camera_thumbs_ABCR0010001.JPG.
         */
        private Photo entryToPhoto(Entry entry, String cameraDeviceModel, String cameraSerialNumber) {
            Photo photo = new Photo();
            photo.setFileUri(entry.getUri());
            photo.setDeviceModel(cameraDeviceModel);
            photo.setSerialNumber(cameraSerialNumber);
            photo.setObjectCompressedSize(entry.getSize());
            photo.setCaptureDate(entry.getDateTime());
            photo.setWidth(entry.getWidth());
            photo.setProjectionType(entry.getProjectionType());
            if (entry.getFileFormat().equals("JPG")) {
                photo.setObjectFormat("JPG");
                photo.setFileName(entry.getName());
                photo.setCameraThumbFileName("camera_thumbs_" + cameraSerialNumber + entry.getName());
            } else if (entry.getFileFormat().equals("DNG")) {
                photo.setObjectFormat("DNG");
                photo.setFileName(entry.getName());
                photo.setCameraThumbFileName("camera_thumbs_" + cameraSerialNumber + entry
                        .getName());
            } else if (entry.getFileFormat().equals("MP4")) {
                photo.setObjectFormat("MP4");
                photo.setVideoFileName(entry.getName());
                photo.setFileName(entry.getName());
                photo.setCameraThumbFileName("camera_thumbs_" + cameraSerialNumber
                        + entry.getName().replace("MP4", "JPG"));
                if (entry.getRecordTime() != null) {
                    photo.setVideoPlayTime(entry.getRecordTime());
                }
            } else {
                // Any other format is stored as DIR. saveThumb skips it without a request to the
                // camera.
                photo.setObjectFormat("DIR");
            }
            return photo;
        }

    }

    /**
     * to start CameraSphereViewActivity when the file was downloaded
     */
    private class StartCameraSphereTask extends AsyncTask<Void, Void, Void> {

        private Photo thumb;

        private StartCameraSphereTask(Photo thumb) {
            this.thumb = thumb;
        }

        @Override
        protected void onPreExecute() {
            // Requests storage permission only when it is missing. When permission is already
            // granted, the viewer opens without any waiting.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This waits for request code 3, which onRequestPermissionsResult counts down
                    // whether or not permission was granted. The check below then re-reads the
                    // real permission state. The latch is created in onPreExecute before the
                    // request is sent.
                    countDownLatch.await();
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // the permission is still not granted: display permission error.
                    checkPermission.showWithUI(CameraAlbumActivity.this);
                } else {
                    if (thumb.getObjectFormat().equals("MP4")) {
                        SightPosition sight = renderer.getSight();
                        MovieSphereViewActivity.startView(CameraAlbumActivity.this, thumb
                                .getVideoFileName(), sight, null);

                    } else {
                        CameraSphereViewActivity.startView(CameraAlbumActivity.this,
                                thumb.getImageFilePath(), null);
                    }
                }
            } catch (InterruptedException e) {
            }
            return null;
        }
    }

    /**
     * transfers the selected files from the camera
     */
    private class TransferImageTask extends AsyncTask<Photo, Float, Result> {

        private long BORDER_1MB = 1024 * 1024L;
        private long BORDER_1GB = 1024 * 1024 * 1024L;
        private long BORDER_50MB = 50 * 1024 * 1024L;

        /**
         * One progress bar per item, indexed in the order the photos were passed to execute.
         * onProgressUpdate uses the same index for thumbFrameLayouts.
         */
        private CircleProgressBar[] circleProgressBar;
        private int progressOffset = 0;
        private Float totalProgress = 0f;
        private long totalLength = 0;
        private long receiveLength = 0;
        private String fileUri;

        /**
         * Shared by all items of the batch. Listener callbacks store failures here, and the loop
         * returns the value as soon as it holds a failure.
         */
        private Result gettingImage = new Result(Result.SUCCESS);

        private Activity activity;

        /**
         * Items saved during this run. onPostExecute picks the videos out of it for local
         * conversion.
         */
        private List<Photo> mList = new ArrayList<Photo>();
        private List<ThumbnailFrameLayout> thumbFrameLayouts;

        protected TransferImageTask(List<ThumbnailFrameLayout> thumbFrameLayouts, Activity activity) {
            this.thumbFrameLayouts = thumbFrameLayouts;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Same phase change and permission handshake as in GetImageTask.
            changePhaseTo(Phase.TRANSFERRING);
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,
                        PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
            }
        }

        @Override
        protected Result doInBackground(Photo... photos) {
            // objectCount is decremented as items finish, and each new value is passed to
            // changeTitleTransferCount.
            int objectCount = photos.length;
            changeTitleTransferCount(objectCount);

            ThetaController c;
            circleProgressBar = new CircleProgressBar[objectCount];
            DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
            SharedPreferences prefs = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            // Move mode is read once for the whole batch.
            boolean isDeleteCameraPhotoChecked = prefs.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    countDownLatch.await();
                }
                if (isTransferCancel) {
                    return new Result(Result.CANCELLED);
                }
                c = ThetaController.getInstance(getApplicationContext());
            } catch (ThetaException e1) {
                Timber.e(e1, "failed to camera connection");
                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e1.getStatus() || ThetaException.STATUS_DISABLED_COMMAND == e1.getStatus()) {
                    return new Result(Result.NEED_TO_RETRY);
                } else {
                    closeIllegalConnection();
                    return new Result(Result.FATAL_ERROR);
                }
            } catch (ThetaIOException e1) {
                closeIllegalConnection();
                return new Result(Result.FATAL_ERROR);
            } catch (InterruptedException e) {
                return new Result(Result.FATAL_ERROR);
            }

            final ThetaController thetaController = c;

            int processingCount = 0;
            for (final Photo selectedThumb : photos) {
                final int index = processingCount;
                circleProgressBar[index] = selectedThumb.getCircleProgressBar();
                // Progress bars are views, so they are shown and started on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circleProgressBar[index].setVisibility(View.VISIBLE);
                        circleProgressBar[index].setProsessing(true);
                    }
                });

                // An item with a recorded image path is checked on disk. If the file exists, the
                // item counts as done at 100% and is skipped; in move mode it is also deleted on
                // the camera. If the file is gone, the item moves back to the untransferred list
                // and is downloaded again.
                if (selectedThumb.getImageFilePath() != null) {
                    if (FileUtil.checkFileExists(getApplicationContext(),
                            selectedThumb.getImageFilePath())) {
                        publishProgress(Float.valueOf(processingCount), 100f);
                        processingCount++;
                        objectCount--;
                        changeTitleTransferCount(objectCount);

                        if (isDeleteCameraPhotoChecked) {
                            try {
                                deleteObject(selectedThumb);
                                thumbsAlreadyTransferred.remove(selectedThumb);
                            } catch (ThetaException | ThetaIOException e) {
                                // not execute the rest of this AsyncTask
                                Timber.e(e, "failed to delete thumbnail");
                                closeIllegalConnection();
                                return new Result(Result.FATAL_ERROR);
                            }
                        }
                        continue;
                    } else {
                        if (thumbsAlreadyTransferred.contains(selectedThumb)) {
                            thumbsAlreadyTransferred.remove(selectedThumb);
                            thumbsNotTransferred.add(selectedThumb);
                        }
                    }
                }
                final Photo thumb = selectedThumb;

                fileUri = selectedThumb.getFileUri();
                // Final and temp paths are chosen for each item, in the same way as in
                // GetImageTask.
                String desPath = FileUtil.generateAvailableFilePath(selectedThumb.generateObjectFilePath(), 0);
                final String photoPath = desPath;
                final String tempFile = FileUtil.generateTempFilePath(desPath);
                try {
                    // Unlike the single download, this listener also stores CANCELLED in
                    // gettingImage, and that stops the loop after this item.
                    ConvertProgressingListener convertProgressingListener = new ConvertProgressingListener() {

                        @Override
                        public void onConvert(float progress) {
                            if (isTransferCancel) {
                                try {
                                    thetaController.cancelConvert();
                                    gettingImage = new Result(Result.CANCELLED);
                                    return;
                                } catch (ThetaException | ThetaIOException e) {
                                    failedToConnectToast.showWithUI(CameraAlbumActivity.this);
                                    finish();
                                }
                            }

                            totalProgress = progress * 100 / 2;
                            progressOffset = totalProgress.intValue();
                            publishProgress(Float.valueOf(index), totalProgress);
                        }
                    };
                    final StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                    DataReceivingListener dataReceivingListener = new DataReceivingListener() {
                        FileOutputStream output = FileUtil.prepareToSavePhoto(tempFile);

                        @Override
                        public void onStart(long totalLengthParam) {
                            // Resets the byte counter for each item and reports a size bucket to
                            // Firebase. Under 1 MB gives 1. Under 50 MB gives whole megabytes, so
                            // 30 MB gives 30. Under 1 GB gives multiples of 50, so 120 MB gives
                            // 100. From 1 GB up, megabytes are divided by 100, so 2 GB gives 20.
                            receiveLength = 0;
                            totalLength = totalLengthParam;
                            int capacity;
                            if (totalLength < BORDER_50MB) {
                                if (totalLength < BORDER_1MB) {
                                    capacity = 1;
                                } else {
                                    capacity = (int) (totalLength / BORDER_1MB);
                                }
                            } else {
                                if (totalLength < BORDER_1GB) {
                                    capacity = ((int) (totalLength / BORDER_50MB)) * 50;
                                } else {
                                    capacity = (int) ((1.0 * totalLength) / (BORDER_1MB * 100));
                                }
                            }
                            Bundle params = new Bundle();
                            params.putInt("size", capacity);
                            if ("JPG".equals(thumb.getObjectFormat())) {
                                FirebaseTracking.track(getApplicationContext(), "transport_start", params);
                            } else if ("MP4".equals(thumb.getObjectFormat())) {
                                FirebaseTracking.track(getApplicationContext(), "transport_movie", params);
                            }
                        }

                        @Override
                        public void onDataReceive(byte[] data) {
                            try {
                                // A cancel stops writing, cancels the camera transfer and records
                                // CANCELLED, which ends the batch.
                                if (isTransferCancel) {
                                    thetaController.cancelTransfer(fileUri);
                                    output.close();
                                    gettingImage = new Result(Result.CANCELLED);
                                    return;
                                }
                                output.write(data);
                                receiveLength += data.length;
                                totalProgress = ((float) receiveLength / totalLength) * (100 - progressOffset) + progressOffset;
                                publishProgress(Float.valueOf(index), totalProgress);
                            } catch (IOException e) {
                                Timber.e(e, "onDataReceive");
                                thetaController.cancelTransfer(fileUri);
                                gettingImage = new Result(Result.FAIL_SAVE_IMAGE);
                                try {
                                    output.close();
                                } catch (IOException saveError) {
                                    output = null;
                                }
                            }
                        }

                        // Resets progressOffset so the next item's download starts from 0. It then
                        // saves the file following the same steps as saveFile, and also adds the
                        // item to mList.
                        @Override
                        public void onComplete() {
                            FirebaseTracking.track(getApplicationContext(), "transport_completed", null);
                            publishProgress(Float.valueOf(index), 100f);
                            progressOffset = 0;
                            Photo photo = new Photo();
                            photo.init(thumb);
                            try {
                                output.flush();
                                output.close();
                                String filePath = photoPath;
                                if (StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location)) {
                                    filePath = StorageLocationUtil.renameFile(getApplicationContext(), tempFile, FileUtil.getFileNameForPath(filePath), location);
                                } else {
                                    FileUtil.renameFile(tempFile, filePath, getApplicationContext(), false);
                                }
                                if (photo.getObjectFormat().equals("JPG")) {
                                    photo.setImageFilePath(filePath);
                                } else if (photo.getObjectFormat().equals("MP4")) {
                                    String posterFilePath = photo.createMoviePosterFrameFileName();
                                    try {
                                        createMoviePosterFrame(filePath, posterFilePath);
                                        photo.setVideoPlayTime(calcMovieRecordedTimesBySecond(filePath));
                                        photo.setVideoFileName(filePath);
                                        photo.setImageFilePath(posterFilePath);
                                    } catch (IOException | PosterFrameCreator.PosterFrameCreatingFailedException e) {
                                        Timber.e(e, "failed to create movie file");
                                        new File(filePath).delete();
                                        deleteFile(posterFilePath);
                                        if (isTransferCancel) {
                                            gettingImage.setResult(Result.CANCELLED);
                                        } else {
                                            gettingImage.setResult(Result.FAIL_SAVE_IMAGE);
                                        }
                                        return;
                                    }
                                }
                                photo.setAppThumbFileName(photo.getCameraThumbFileName());
                                dbAdapter.save(photo);
                                thumb.init(photo);
                                mList.add(thumb);

                                FileUtil.updateExternalMedia(getApplicationContext(), photoPath);
                                if (isDeleteCameraPhotoChecked) {
                                    deleteObject(thumb);
                                } else {
                                    thumbsAlreadyTransferred.add(thumb);
                                }
                                thumbsNotTransferred.remove(thumb);

                                reStartLittlePlanetService();
                            } catch (IOException | ThetaException | ThetaIOException e) {
                                // Any failure while saving ends the batch with FAIL_SAVE_IMAGE.
                                output = null;
                                gettingImage = new Result(Result.FAIL_SAVE_IMAGE);
                            }
                        }

                        // Closes and deletes the temp file and reports the cancel to Firebase. The
                        // result itself is set by the cancel checks.
                        @Override
                        public void onCancelled() {
                            try {
                                if (output != null) {
                                    output.close();
                                }
                                FirebaseTracking.track(getApplicationContext(), "transport_cancelled", null);
                            } catch (IOException saveError) {
                                output = null;
                            } finally {
                                FileUtil.deleteFile(tempFile);
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            Timber.e(e, "onException");
                            if (e instanceof ThetaException) {
                                ThetaException ex = (ThetaException) e;
                                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == ex.getStatus()) {
                                    gettingImage = new Result(Result.NEED_TO_RETRY);

                                } else if (ThetaException.STATUS_DISABLED_COMMAND == ex.getStatus()) {
                                    try {
                                        ThetaController c = ThetaController.getInstance(getApplicationContext());
                                        if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(c.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                            gettingImage = new Result(Result.NEED_TO_RETRY);
                                        }
                                    } catch (ThetaException saveError) {
                                        gettingImage = new Result(Result.FATAL_ERROR);
                                    } catch (ThetaIOException saveError) {
                                        gettingImage = new Result(Result.FATAL_ERROR);
                                    }
                                } else {
                                    gettingImage = new Result(Result.FATAL_ERROR);
                                }
                            } else {
                                gettingImage = new Result(Result.FATAL_ERROR);
                            }
                            try {
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException saveError) {
                                output = null;
                            } finally {
                                FileUtil.deleteFile(tempFile);
                            }
                        }
                    };

                    if (selectedThumb.getObjectFormat().equals("JPG")) { // still images
                        c.getImage(selectedThumb.getFileUri(), dataReceivingListener);
                    } else if (selectedThumb.getObjectFormat().equals("MP4")) { // video files
                        // Conversion starts from whether the video is dual-fisheye. The size-down
                        // and correction preferences can force it, and a resolution outside the
                        // switch cancels it unless correction is on. The model compared by name
                        // always downloads the original file; when correction is on, that file is
                        // converted locally in onPostExecute.
                        boolean isCorrection = selectedThumb.getProjectionType() == Photo.ProjectionType.DUALFISHEYE;
                        ConvertVideoFormats convertVideoFormats = new ConvertVideoFormats();
                        convertVideoFormats.setFileUrl(selectedThumb.getFileUri());
                        convertVideoFormats.setCodec("H.264/MPEG-4 AVC");
                        convertVideoFormats.setProjectionType("Equirectangular");

                        switch (selectedThumb.getFileResolution()) {
                            case MOVIE_LARGE:
                                if (prefs.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false)) {
                                    convertVideoFormats.setSize("1920x960");
                                    isCorrection = true;
                                } else {
                                    convertVideoFormats.setSize("3840x1920");
                                }
                                break;
                            case MOVIE_MIDDLE:
                                convertVideoFormats.setSize("1920x960");
                                break;
                            default:
                                isCorrection = false;
                                break;
                        }

                        boolean isTopBottomCorrectionChecked = prefs.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
                        if (isTopBottomCorrectionChecked) {
                            convertVideoFormats.setTopBottomCorrection("Apply");
                            isCorrection = true;
                        } else {
                            convertVideoFormats.setTopBottomCorrection("Disapply");
                        }

                        if (isCorrection && !firmVersion.getModelName().equals("RICOH THETA SC2")) {
                            String convertedFileUri = c.convertVideoFile(convertVideoFormats, convertProgressingListener, selectedThumb.getVideoPlayTime());
                            c.getVideo(convertedFileUri, dataReceivingListener);
                        } else {
                            c.getVideo(fileUri, dataReceivingListener);
                        }
                    } else {
                        Timber.i("skip getImage");
                    }

                    // Any failure value ends the batch at once and clears the cancel flag for the
                    // next run.
                    if (gettingImage.getResult() == Result.NEED_TO_RETRY || gettingImage.getResult() == Result.FAIL_SAVE_IMAGE
                            || gettingImage.getResult() == Result.CANCELLED || gettingImage.getResult() == Result.FATAL_ERROR) {
                        isTransferCancel = false;
                        return gettingImage;
                    }
                    objectCount--;
                    changeTitleTransferCount(objectCount);
                } catch (ThetaException e) {
                    // Camera errors remove any partly written destination file before the status
                    // is mapped.
                    Timber.e(e, "failed to get info from camera");
                    File media = new File(photoPath);
                    if (media.isAbsolute() == false) {
                        media = getFileStreamPath(photoPath);
                    }
                    if (media != null) {
                        media.delete();
                    }
                    if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        return new Result(Result.NEED_TO_RETRY);
                    }
                    if (e.getStatus() == ThetaException.STATUS_CANCELED_CONVERTING) {
                        return new Result(Result.CANCELLED);
                    }
                    // A disabled command outside a video mode returns nothing. Control leaves the
                    // catch, and the loop goes on to the next item without decrementing
                    // objectCount.
                    if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                        try {
                            ThetaController controller = ThetaController.getInstance(getApplicationContext());
                            if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(controller.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                return new Result(Result.NEED_TO_RETRY);
                            }
                        } catch (ThetaException saveError) {
                            return new Result(Result.FATAL_ERROR);
                        } catch (ThetaIOException saveError) {
                            return new Result(Result.FATAL_ERROR);
                        }
                    } else {
                        if (ThetaException.STATUS_NO_FREE_SPACE == e.getStatus()) {
                            return new Result(Result.NO_FREE_SPACE);
                        }
                        closeIllegalConnection();
                        return new Result(Result.FATAL_ERROR);
                    }
                } catch (IOException e) {
                    // A local write failure ends the batch with FAIL_SAVE_IMAGE and keeps the
                    // connection open.
                    Timber.e(e, "transfer failed");
                    File media = new File(photoPath);
                    if (media.isAbsolute() == false) {
                        media = getFileStreamPath(photoPath);
                    }
                    if (media != null) {
                        media.delete();
                    }
                    return new Result(Result.FAIL_SAVE_IMAGE);
                } catch (ThetaIOException e) {
                    Timber.e(e, "transfer failed");
                    File media = new File(photoPath);
                    if (media.isAbsolute() == false) {
                        media = getFileStreamPath(photoPath);
                    }
                    if (media != null) {
                        media.delete();
                    }

                    closeIllegalConnection();
                    return new Result(Result.FATAL_ERROR);
                }

                processingCount++;
            }
            return gettingImage;
        }

        @Override
        protected void onProgressUpdate(Float... progresses) {
            // progresses[0] is the item index and progresses[1] the percentage. The frame lookup
            // and the bar array use the same index.
            ThumbnailFrameLayout view = thumbFrameLayouts.get(progresses[0].intValue());
            if (view != null) {
                TextView tv = (TextView) view.findViewById(R.id.load_percent_text);
                if (tv != null) {
                    tv.setText(floatToPercent(progresses[1]));
                    tv.bringToFront();
                }
            }
            circleProgressBar[progresses[0].intValue()].setProgress(progresses[1].intValue());
            circleProgressBar[progresses[0].intValue()].invalidate();

        }

        @Override
        protected void onPostExecute(Result result) {
            // The grid data is grouped before the flags are reset, and the conversion callbacks
            // below reuse it.
            Map<String, List<Photo>> groupedList = groupThumbsByCaptureDate(getLoadedThumbList());

            isTransfer = false;
            isTransferCancel = false;

            if (cancelTransferDialog != null) {
                cancelTransferDialog.closeDialog();
            }
            if (cancelWaitingProgress != null) {
                cancelWaitingProgress.dismissAllowingStateLoss();
                cancelWaitingProgress = null;
            }
            changePhaseTo(Phase.BROWSING);

            // Temp files are cleared when the batch did not finish cleanly.
            if (gettingImage.getResult() != Result.SUCCESS) {
                FileUtil.deleteTempFile();
            }
            // A fatal result drops the connection and closes the screen without redrawing the
            // grid.
            if (result.getResult() == Result.FATAL_ERROR) {
                failedToConnectToast.show();
                closeIllegalConnection();
                finish();

                return;
            }
            // Retry and save failures only show a toast, and the grid is still rebuilt below.
            // NO_FREE_SPACE returns without rebuilding it.
            if (result.getResult() == Result.NEED_TO_RETRY) {
                deviceBusyToast.show();
            } else if (result.getResult() == Result.FAIL_SAVE_IMAGE) {
                failSaveImage.show();
            } else if (result.getResult() == Result.NO_FREE_SPACE) {
                noFreeSpaceToast.show();
                return;
            }

            // With correction on and the model compared by name, the saved videos are converted on
            // the phone. inputFiles maps each video path to a temp output path for ConverterTasks.
            boolean isCorrection = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
            if (gettingImage.getResult() == Result.SUCCESS && isCorrection && firmVersion.getModelName().equals("RICOH THETA SC2")) {
                Map<String, String> inputFiles = new HashMap<>();

                for (Photo photo : mList) {
                    if (photo.isMovie()) {
                        String outputPath = FileUtil.generateTempFilePath(photo.getVideoFileName());
                        inputFiles.put(photo.getVideoFileName(), outputPath);
                    }
                }

                // The message starts at 1 of N; onStart updates the count as each file begins.
                String message = String.format(Locale.getDefault(), "%s (%d / %d)",
                        getString(R.string.top_converting_movie), 1, inputFiles.size());
                ProgressDialog waitDialog = createDialog(message);
                DialogFragment cancelingDialog = new SimpleProgressDialog();
                cancelingDialog.setCancelable(false);
                final StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                Uri uri = null;
                // When saving to the SD card, the storage location's URI is passed to the
                // converter; otherwise it receives null.
                if (StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location)) {
                    uri = location.getUri();
                }

                final ConverterTasks converterTasks = new ConverterTasks(getApplicationContext(), inputFiles, uri, new ConverterTasks.Callback() {
                    @Override
                    public void onStart(final int count) {
                        // Dialog message and progress updates are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format(Locale.getDefault(), "%s (%d / %d)",
                                        getString(R.string.top_converting_movie), count, inputFiles.size());
                                waitDialog.setMessage(message);
                                waitDialog.setProgress(0);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final double progress) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.setProgress((int) (progress * 100));
                            }
                        });
                    }


                    // On cancel or failure, the file at the temp path derived from path is renamed
                    // back to path. The database record for that video path provides the poster
                    // path, so a poster frame can be rebuilt, and the grid is redrawn.
                    @Override
                    public void onCancelled(boolean failed, String path) {
                        if (failed) {
                            waitDialog.dismiss();
                            failMessageToast.showWithUI(CameraAlbumActivity.this);
                        } else {
                            cancelingDialog.dismiss();
                        }
                        String tmpPath = FileUtil.generateTempFilePath(path);
                        StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                        FileUtil.renameFile(tmpPath, path, getApplicationContext(), StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location));
                        FileUtil.deleteTempFile();

                        DBAdapter dbAdapter = new DBAdapter(CameraAlbumActivity.this);
                        Photo savedPhoto = dbAdapter.select(null, null, null, path);
                        final Photo newPhoto = new Photo();
                        newPhoto.init(savedPhoto);

                        // posterframe
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    createMoviePosterFrame(newPhoto.getVideoFileName(), newPhoto.getImageFilePath());
                                } catch (PosterFrameCreator.PosterFrameCreatingFailedException | IOException e) {
                                    Timber.e(e);
                                }
                            }
                        }).start();
                        if (groupedList != null) {
                            makeThumbListView(groupedList);
                        }
                    }

                    @Override
                    public void onConverted(String path) {
                        // The converted file is at the second temp name derived from the video
                        // path. It is renamed over the original, and the database record provides
                        // the poster path for the new frame.
                        String tmpPath = FileUtil.generateTempFilePath2(FileUtil.generateTempFilePath(path));
                        StorageLocation location = StorageLocation.getInstance(getApplicationContext());
                        FileUtil.renameFile(tmpPath, path, getApplicationContext(), StorageLocationUtil.isSaveToSdCard(getApplicationContext(), location));
                        FileUtil.deleteTempFile();

                        DBAdapter dbAdapter = new DBAdapter(CameraAlbumActivity.this);
                        Photo savedPhoto = dbAdapter.select(null, null, null, path);
                        final Photo newPhoto = new Photo();
                        newPhoto.init(savedPhoto);

                        // posterframe
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    createMoviePosterFrame(newPhoto.getVideoFileName(), newPhoto.getImageFilePath());
                                } catch (PosterFrameCreator.PosterFrameCreatingFailedException | IOException e) {
                                    Timber.e(e);
                                }
                            }
                        }).start();
                    }

                    // Closes the progress dialog and redraws the grid once every file is done.
                    @Override
                    public void onAllConverted() {
                        waitDialog.dismiss();
                        if (groupedList != null) {
                            makeThumbListView(groupedList);
                        }
                    }
                });
                converterTasks.execute();
                waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelingDialog.show(getFragmentManager().beginTransaction(), "ProgressDialog");
                        converterTasks.setCancelled();
                    }
                });
                waitDialog.show();
            } else if (groupedList != null) {
                makeThumbListView(groupedList);
            }
        }
    }

    /**
     * Decides whether a batch with videos needs the conversion notice. With correction on, or with
     * no videos, the transfer starts at once. Otherwise the notice appears unless it was switched
     * off or the firmware is isOsc1. Both of its buttons start the same transfer; its checkbox
     * only hides the notice next time. Firebase records whether correction was on.
     */
    protected void checkMovieConvert(boolean isMovie) {
        if (isMovie) {
            if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false)) {
                FirebaseTracking.track(getApplicationContext(), "top_bottom_correction_applied", null);
                startTransfer();
            } else {
                FirebaseTracking.track(getApplicationContext(), "top_bottom_correction_not_applied", null);

                if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", false) || firmVersion.isOsc1()) {
                    startTransfer();
                } else {
                    // show convert dialog
                    ConvertNotifyDialog.newInstance(false, null, null, new TransferConfirmListener() {
                                @Override
                                public void onTransfer() {
                                    startTransfer();
                                }

                                @Override
                                public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats) {
                                    startTransfer();
                                }

                            }
                    ).showAllowingStateLoss(getFragmentManager());
                }
            }
        } else {
            startTransfer();
        }
    }

    /**
     * Starts a batch download of the checked items. The list is sorted, and each item is paired
     * with its grid frame by equality so its progress can be drawn. The task receives an array
     * copy before the selection is cleared.
     */
    protected void startTransfer() {
        if (checkedThumbList.size() == 0) {
            return;
        }

        Collections.sort(checkedThumbList);

        // Example: two items of 30,000,000 and 20,000,000 bytes total 50,000,000, which is above
        // 47,185,920. Non-isOsc2 firmware therefore asks through TransferConfirmDialog, while
        // isOsc2 firmware always starts at once.
        long transferSize = 0;
        for (Photo thumb : checkedThumbList) {
            transferSize += thumb.getObjectCompressedSize();
        }
        File mSdPath = new File(Environment.getExternalStorageDirectory().getPath());
        long mSdFree = mSdPath.getFreeSpace();
        if (mSdFree < transferSize) {
            transferSizeOver.show();
        }

        List<ThumbnailFrameLayout> checkedThumbFrames = new ArrayList<>();
        int numOfCheckedThumb = checkedThumbList.size();
        for (int j = 0; j < numOfCheckedThumb; j++) {
            for (ThumbnailFrameLayout thumbFrame : thumbFrames) {
                if (thumbFrame.getImage().equals(checkedThumbList.get(j))) {
                    checkedThumbFrames.add(thumbFrame);
                    break;
                }
            }
        }
        if (firmVersion.isOsc2()) {
            invalidateOptionsMenu();

            TransferImageTask transferImageTask = new TransferImageTask(checkedThumbFrames, this);
            transferImageTask.execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();

        } else if (transferSize > 47185920L) {

            TransferConfirmDialog dialog = new TransferConfirmDialog();
            dialog.setTransferSize(transferSize);
            dialog.setListener(new MultiTransferConfirmDialogListener(checkedThumbFrames, checkedThumbList, this));
            dialog.show(getFragmentManager(), null);

        } else {// transfer size within the confirmation threshold
            invalidateOptionsMenu();

            TransferImageTask transferImageTask = new TransferImageTask(checkedThumbFrames, this);
            transferImageTask.execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
        }
    }

    /**
     * Shows a one-time hint on the transfer settings button after a new install. The preference
     * key differs by firmware, so the isOsc2 hint and the other hint are tracked separately.
     * Tapping OK stores the key and closes the hint.
     */
    private void showTransferSettingsHint() {
        if (PackageUtil.INSTANCE.isNewInstall(this)) {
            final View.OnClickListener onClickListener;
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_camera);
            // The hint anchors to the view with the id to_transfer_setting from this menu.
            toolbar.inflateMenu(R.menu.menu_camera_album);
            if (firmVersion.isOsc2()) {
                if (!sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON", false)) {
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON", true).apply();
                            HintView.finishHintView((HintView) findViewById(R.id.hint_view_camera_album));
                        }
                    };
                    HintView.showHintView(findViewById(R.id.to_transfer_setting),
                            (HintView) findViewById(R.id.hint_view_camera_album),
                            findViewById(R.id.hint_ok_button_top),
                            onClickListener,
                            getResources().getDisplayMetrics().density,
                            HintView.HintType.VIEW_TOP_RIGHT,
                            R.string.hint_label_camera_setting_osc2,
                            HintMaskView.MaskViewType.CIRCLE);
                }
            } else {
                if (!sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON_COPY", false)) {
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_KEY_NOTICE_CAMERA_SETTING_BUTTON_COPY", true).apply();
                            HintView.finishHintView((HintView) findViewById(R.id.hint_view_camera_album));
                        }
                    };
                    HintView.showHintView(findViewById(R.id.to_transfer_setting),
                            (HintView) findViewById(R.id.hint_view_camera_album),
                            findViewById(R.id.hint_ok_button_top),
                            onClickListener,
                            getResources().getDisplayMetrics().density,
                            HintView.HintType.VIEW_TOP_RIGHT,
                            R.string.hint_label_camera_setting_osc1,
                            HintMaskView.MaskViewType.CIRCLE);
                }
            }
        }
    }

    /**
     * The camera album shows every item without filtering.
     */
    @Override
    protected List<Photo> getFilteredPhotoList(List<Photo> photoList) {
        return photoList;
    }

    @Override
    protected int getMaxThumbsCountInRow() {
        return MAX_THUMBS_IN_ROW;
    }

    /**
     * This screen shows no empty-album message.
     */
    @Override
    protected boolean isNeedViewNoImageMessage() {
        return false;
    }

    /**
     * Each row is a plain LinearLayout whose weight sum equals the row size.
     */
    @Override
    protected LinearLayout makeThumbRow(boolean isSmallSquareMode) {
        LinearLayout trLinearLayout;
        trLinearLayout = new LinearLayout(this);
        trLinearLayout.setWeightSum(getMaxThumbsCountInRow());

        return trLinearLayout;
    }

    /**
     * Inflates one circular thumbnail frame and adds a RAW badge for DNG items or a size label for
     * MP4 items.
     */
    @Override
    protected ThumbnailFrameLayout makeThumbFrame(LinearLayout trLinearLayout, Photo thumbPhoto, boolean isSmallSquare, boolean isSelectMode) {
        ThumbnailFrameLayout thumbFrame;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        thumbFrame = (ThumbnailFrameLayout) inflater.inflate(R.layout.camera_circle_thumb, trLinearLayout, false);

        thumbFrame.setImage(thumbPhoto);
        if (thumbPhoto.getObjectFormat().equals("DNG")) { // is RAW Image
            LinearLayout rawLayout = (LinearLayout) thumbFrame.findViewById(R.id.raw_thumb_camera_album);
            rawLayout.setVisibility(View.VISIBLE);
        }
        if (thumbPhoto.getObjectFormat().equals("MP4")) { // is Video

            LinearLayout videoLayout = (LinearLayout) thumbFrame.findViewById(R.id.video_thumb_camera_album);
            TextView videoSize = (TextView) thumbFrame.findViewById(R.id.video_size);

            long size = thumbPhoto.getObjectCompressedSize();
            String sizeUnit;
            // Size label: below 10 MB it shows one decimal, so 5,242,880 bytes shows 5.0MB. Below
            // 1 GB it shows whole megabytes padded to three characters, so 52,428,800 shows "
            // 50MB". Below 10 GB it shows one decimal in GB, and above that whole gigabytes. The
            // decimal separator follows the default locale.
            if (size < 10485760L) {
                sizeUnit = String.format(Locale.getDefault(), "%1.1fMB", size / (1024f * 1024f));
            } else if (size < 1073741824L) {
                sizeUnit = String.format(Locale.getDefault(), "%3dMB", Math.round(size / (1024f * 1024f)));
            } else if (size < 10737418240L) {
                sizeUnit = String.format(Locale.getDefault(), "%1.1fGB", size / (1024f * 1024f * 1024f));
            } else {
                sizeUnit = String.format(Locale.getDefault(), "%3dGB", Math.round(size / (1024f * 1024f * 1024f)));
            }
            videoSize.setText(sizeUnit);

            videoLayout.setVisibility(View.VISIBLE);

        }

        return thumbFrame;
    }

    /**
     * Loads the cached circular thumbnail that saveThumb wrote to app-private storage.
     */
    @Override
    protected Drawable getThumb(Photo thumb) {
        return Drawable.createFromPath(getFileStreamPath(thumb.getCameraThumbFileName()).getAbsolutePath());
    }

    /**
     * Adds the entry count and up to 200 per list, matching the drawables loaded by
     * setThumbToRecentPhotos. For 250 entries with empty lists the result is 250.
     */
    @Override
    protected int getGettingThumbMaxProgress(int jsonResultSize) {
        return jsonResultSize + Math.min(thumbsNotTransferred.size(), 200) + Math.min(thumbsAlreadyTransferred.size(), 200);
    }

    /**
     * Makes sure a cached circular thumbnail exists for a listed item. A database record with the
     * same thumbnail name skips the camera request and reports SUCCESS. For the same camera serial
     * it also refreshes the record's URI and width and copies the record into photo.
     */
    @Override
    protected GetImageCommandResult saveThumb(Photo photo) throws IOException, ThetaException, ThetaIOException {
        String cameraThumbFileName = photo.getCameraThumbFileName();

        DBAdapter dbAdapter = new DBAdapter(this);
        Photo matched = dbAdapter.select(null, null, cameraThumbFileName, null);

        if (matched != null) {
            if (matched.getSerialNumber().equals(photo.getSerialNumber())) {
                matched.setCameraThumbFileName(cameraThumbFileName);
                matched.setFileUri(photo.getFileUri());
                matched.setWidth(photo.getWidth());

                photo.init(matched);
            }
            return GetImageCommandResult.SUCCESS;
        }

        ThetaController c = ThetaController.getInstance(getApplicationContext());
        Bitmap circleThumb;
        try {
            // DIR items are skipped without any camera request.
            if (photo.getObjectFormat().equals("DIR")) {
                return GetImageCommandResult.FILE_FORMAT_OTHER;
            }

            // Items with a size of zero or no capture date fall through to FAIL_ILLEGAL_FILE at
            // the end, without any camera request.
            if (photo.getObjectCompressedSize() != 0
                    && photo.getCaptureDate() != null) {
                // Stills use the image thumbnail. Dual-fisheye videos use the video thumbnail with
                // the dual-fisheye circle builder and the isSc2 flag. Other videos use the image
                // thumbnail.
                if (photo.getObjectFormat().equals("JPG")
                        || photo.getObjectFormat().equals("DNG")) {
                    circleThumb = ImageUtility.createCircleThumb(c.getImageThumbnail(photo
                            .getFileUri()));
                } else if (photo.getProjectionType().equals(Photo.ProjectionType.DUALFISHEYE)) {
                    circleThumb = ImageUtility.createCircleThumbForDualfish(c.getVideoThumbnail(photo
                            .getFileUri()), firmVersion.isSc2());
                } else {
                    circleThumb = ImageUtility.createCircleThumb(c.getImageThumbnail(photo.getFileUri()));
                }

                // A thumbnail that cannot be turned into a circle makes the item count as illegal,
                // and the item is deleted on the camera.
                if (circleThumb == null) {
                    Timber.d("saveThumb() circleThumb is null");

                    c.delete(photo.getFileUri());

                    return GetImageCommandResult.FAIL_ILLEGAL_FILE;
                }

                // Free space is compared with the uncompressed bitmap size, not the size of the
                // PNG that is written.
                File mSdPath = new File(Environment.getExternalStorageDirectory().getPath());
                long mSdFree = mSdPath.getFreeSpace();
                if (mSdFree < circleThumb.getByteCount()) {
                    return GetImageCommandResult.FAIL_STORE_FULL;
                }

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                circleThumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] thumbData = bos.toByteArray();

                FileOutputStream fos;
                fos = openFileOutput(cameraThumbFileName, MODE_PRIVATE);
                fos.write(thumbData);
                fos.flush();
                fos.close();

                // reuse the paths of records already transferred from the same camera
                List<Photo> matchedList = dbAdapter.like("image_filepath", FileUtil.getRemoveExtentionForFileName(photo.getFileName()));
                // Looks for records whose image path contains the file name without its extension.
                // It reuses the image and app thumbnail paths of the last match from the same
                // serial.
                if (matchedList != null) {
                    for (Photo alreadyTransferred : matchedList) {
                        if (photo.getSerialNumber().equals(alreadyTransferred.getSerialNumber())) {
                            photo.setImageFilePath(alreadyTransferred.getImageFilePath());
                            photo.setAppThumbFileName(alreadyTransferred.getAppThumbFileName());
                        }
                    }
                }

                dbAdapter.save(photo);

                return GetImageCommandResult.SUCCESS;
            }
        } catch (IOException e) {
            // The partial thumbnail file is removed before the error goes up to GetThumbTask.
            Timber.e(e, "Theta connection error");
            deleteFile(cameraThumbFileName);

            throw e;
        } catch (ThetaException e) {
            Timber.e(e, "Theta connection error");
            throw e;
        }

        return GetImageCommandResult.FAIL_ILLEGAL_FILE;
    }

    /**
     * Asks before converting a large video. The size and the conversion settings live in the
     * arguments; the listener is a plain field.
     */
    public static class CorrectionConvertDialog extends ThetaDialogFragment {

        private static final String KEY_TRANSFER_SIZE = "KEY_TRANSFER_SIZE";
        private static final String KEY_IS_CONVERT = "KEY_IS_CONVERT";
        private static final String KEY_CONVERT_FORMAT = "KEY_CONVERT_FORMAT";
        private TransferConfirmListener listener = null;

        public CorrectionConvertDialog() {

        }

        public static CorrectionConvertDialog newInstances(long transferSize, boolean isConvert, ConvertVideoFormats convertVideoFormats, TransferConfirmListener listener) {
            CorrectionConvertDialog dialog = new CorrectionConvertDialog();

            Bundle bundle = new Bundle();
            bundle.putLong(KEY_TRANSFER_SIZE, transferSize);
            bundle.putBoolean(KEY_IS_CONVERT, isConvert);
            bundle.putParcelable(KEY_CONVERT_FORMAT, convertVideoFormats);
            dialog.setArguments(bundle);

            dialog.listener = listener;

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            long transferSize = getArguments().getLong(KEY_TRANSFER_SIZE);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_correction_transform, null);
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)).create();
            dialog.setView(layout, 0, 0, 0, 0);

            // The message receives 0 and the size rounded to whole megabytes: 94,371,840 bytes
            // show as 90.
            String message = String.format(getString(R.string.text_correction_convert_confirm), 0, Math.round(transferSize / (1024f * 1024f)));
            TextView convertConfirm = (TextView) layout.findViewById(R.id.correction_convert_confirm);
            convertConfirm.setText(message);

            layout.findViewById(R.id.correction_transform).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The convert settings are read from the arguments on click, so they survive
                    // recreation. The listener itself is a plain field and does not: a recreated
                    // dialog only closes.
                    boolean isConvert = getArguments().getBoolean(KEY_IS_CONVERT);
                    ConvertVideoFormats convertVideoFormats = getArguments().getParcelable(KEY_CONVERT_FORMAT);
                    if (listener != null) {
                        listener.onConvert(isConvert, convertVideoFormats);
                    }
                    dismiss();
                }
            });

            layout.findViewById(R.id.correction_transform_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Notice that RAW items are not transferred. Its OK button continues with checkMovieConvert.
     * The host must be a CameraAlbumActivity, because onAttach casts to it.
     */
    public static class RowTransferNotifyDialog extends ThetaDialogFragment {

        private CameraAlbumActivity albumActivity;
        private boolean isIncludeMovie = false;

        public RowTransferNotifyDialog() {
        }

        public static RowTransferNotifyDialog newInstance(boolean isIncludeMovie) {
            RowTransferNotifyDialog dialog = new RowTransferNotifyDialog();
            dialog.isIncludeMovie = isIncludeMovie;
            return dialog;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            albumActivity = (CameraAlbumActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setMessage(getString(R.string.text_not_transfer_selected));

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    albumActivity.checkMovieConvert(isIncludeMovie);
                }
            });

            return builder.create();
        }
    }

    /**
     * Conversion notice. progressBar is static, so only the bar passed to the latest newInstance
     * is hidden on cancel.
     */
    public static class ConvertNotifyDialog extends ThetaDialogFragment {

        private static final String KEY_IS_CONVERT = "KEY_IS_CONVERT";
        private static final String KEY_CONVERT_FORMAT = "KEY_CONVERT_FORMAT";

        private TransferConfirmListener callback;
        private CameraAlbumActivity albumActivity;
        private static CircleProgressBar progressBar;

        public static ConvertNotifyDialog newInstance(boolean isConvert, ConvertVideoFormats convertVideoFormats, CircleProgressBar circleBar, TransferConfirmListener callback) {
            ConvertNotifyDialog dialog = new ConvertNotifyDialog();
            progressBar = circleBar;
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_IS_CONVERT, isConvert);
            bundle.putParcelable(KEY_CONVERT_FORMAT, convertVideoFormats);
            dialog.setArguments(bundle);
            dialog.callback = callback;
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            albumActivity = (CameraAlbumActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_correction_notify, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog,
                        int which) {

                    // A checked box stores the preference that makes showSphereView and
                    // checkMovieConvert skip this dialog from then on.
                    CheckBox topBottomCurrectionCheckBox = (CheckBox) layout.findViewById(R.id.top_bottom_correction_checkbox);
                    if (topBottomCurrectionCheckBox.isChecked()) {
                        Editor editor = albumActivity.sharedPreferences.edit();
                        editor.putBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", true);
                        editor.commit();
                    }

                    // A recreated dialog has no callback and only closes.
                    if (callback == null) {
                        return;
                    }

                    // newInstance always sets arguments, so OK reports onConvert with the stored
                    // settings.
                    if (getArguments() != null) {
                        boolean isConvert = getArguments().getBoolean(KEY_IS_CONVERT);
                        ConvertVideoFormats convertVideoFormats = getArguments().getParcelable(KEY_CONVERT_FORMAT);
                        callback.onConvert(isConvert, convertVideoFormats);
                    } else {
                        callback.onTransfer();
                    }
                }
            });

            // Cancel hides the spinner of the tapped item, as onCancel does when the dialog is
            // cancelled with back.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setView(layout, 0, 0, 0, 0);
            return dialog;
        }
    }

    /**
     * Confirms a large transfer. The size and the listener are plain fields that must be set
     * before show.
     */
    public static class TransferConfirmDialog extends ThetaDialogFragment {

        private TransferConfirmListener listener = null;
        private long transferSize;

        public void setTransferSize(long size) {
            this.transferSize = size;
        }

        public void setListener(TransferConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // Example: 100,000,000 bytes gives ceil(100,000,000 / 47,185,920) = 3 and round(95.37)
            // = 95 MB.
            String message = String.format(
                    getString(R.string.text_transfer_confirm),
                    (int) Math.ceil(transferSize / (float) 47185920L),
                    Math.round(transferSize / (1024f * 1024f)));
            builder.setMessage(message);

            builder.setPositiveButton(R.string.text_transfer, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onTransfer();
                    }
                }
            });

            builder.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Reply from the confirmation dialogs: onTransfer for a plain download, and onConvert with the
     * conversion choice and its settings.
     */
    public interface TransferConfirmListener extends EventListener {

        void onTransfer();

        void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats);
    }
}
