/*
 * Lists the files stored on a connected camera in three tabs (not yet copied to the phone, already
 * copied, all), lets the user select items and copy them to device storage, and opens a tapped
 * item in a sphere viewer after fetching it. GetThumbTask pages through the camera's file list and
 * caches a circular thumbnail for each item through saveThumb and the database. It then sorts the
 * items into thumbsNotTransferred and thumbsAlreadyTransferred, which the base class turns into
 * rows grouped by date. changePhaseTo moves between BROWSING, SELECTING and TRANSFERRING and sets
 * the isTransfer, selectMode and rejectTransition flags that the menu, tab and swipe handlers
 * read. TransferImageTask (several items) and GetImageTask (one item) wait on the shared
 * countDownLatch for the storage permission result, stream each file into a temp file, and may
 * have the camera convert a movie first. They then rename the file, save a database record and, in
 * move mode, delete the camera copy.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
import cn.galvitro.camera.settingvalue.AppVideoSize;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.PosterFrameCreator;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.Photo;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.opengl.OpenGLRenderer;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.ImageUtility;
import cn.galvitro.util.ThetaLibUtil;
import cn.galvitro.view.CircleProgressBar;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.OverScrollableScrollView;
import cn.galvitro.view.ThetaToast;
import cn.galvitro.view.ThumbnailFrameLayout;
import cn.galvitro.view.dialog.ThetaDialogFragment;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class CameraAlbumActivity extends CameraAlbumTabBaseActivity {

    /**
     * Thumbnails per row: makeThumbRow uses it as the row's layout weight sum, and
     * getMaxThumbsCountInRow reports it to the base class.
     */
    private static final int MAX_THUMBS_IN_ROW = 4;

    /**
     * Static, so the dialogs and tasks share one toast; every onCreate replaces it with one built
     * from the application context. It is shown when a DNG item on OSC2 firmware is tapped,
     * because showSphereView does not fetch that format.
     */
    private static ThetaToast notDownloadFile;

    /**
     * Built in onCreate from ThetaController.info. isOsc2 chooses the conversion path for movies;
     * other firmware gets the size-confirmation path when transfers are large.
     */
    protected CameraFirmVersion firmVersion;

    /**
     * Only its getSight result is used; that sight position is passed to MovieSphereViewActivity
     * whenever a movie is opened.
     */
    protected OpenGLRenderer renderer;

    /**
     * setContentView runs before super.onCreate, and the tab last chosen is restored before any
     * view work. The method wires the three tab labels and the swipe listener, styles the tab bar
     * through refreshTab and then clears all four transfer and touch flags, so a new instance
     * starts in a neutral browsing state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // changeTab writes both fields, so this reads back the tab that was stored last and the
        // album reopens on that tab.
        selectedTab = selectedTabInCameraActivity;
        setContentView(R.layout.activity_camera_album);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_camera);

        setSupportActionBar(toolbar);
        InfoResponseBody cInfo = ThetaController.info;
        // Camera info is filled in when the connection is made; without it there is nothing to
        // list, so the toast is shown and the activity finishes.
        if (cInfo == null){
            failedToConnectToast.show();
            finish();
        }
        notDownloadFile = new ThetaToast(getApplicationContext(),R.string.text_not_transfer_raw,Toast.LENGTH_LONG);
        firmVersion      = new CameraFirmVersion(cInfo);
        renderer = new OpenGLRenderer();

        final TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        final TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        final TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);
        final View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        // Each label slides the indicator to its own x and switches to its tab number: 0 not
        // transferred, 1 already transferred, 2 all. These are the same numbers refreshTab maps
        // back to labels.
        tabNotTransferred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLine(v.getX());
                changeTab(0);
            }
        });
        tabAlreadyTransferred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLine(v.getX());
                changeTab(1);
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLine(v.getX());
                changeTab(2);
            }
        });
        // Before the first layout pass getWidth returns 0, so this sets no real minimum width; the
        // global layout listener below sizes the indicator again once widths are known.
        tabsBarIndicator.setMinimumWidth(tabNotTransferred.getWidth());
        // Runs once after the first layout. changeTab(selectedTab) then sizes and places the
        // indicator using real widths and rebuilds the rows, and the listener removes itself so
        // later layouts do not reset the tab. The removal method was renamed at API 16, which is
        // why there are two branches.
        tabNotTransferred.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout(){
                changeTab(selectedTab);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tabNotTransferred.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tabNotTransferred.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Horizontal drags on the thumbnail area switch tabs through this listener. changePhaseTo
        // installs a fresh one when browsing and removes it when selecting.
        OverScrollableScrollView overScrollableScrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        overScrollableScrollView.setAlbumThumbTouchEventListener(createAlbumThumbTouchEventListener());

        // refreshTab reads only selectMode and selectedTab, so clearing these flags after it does
        // not change the styling it applied.
        refreshTab();
        untouchable = false;
        rejectTransition = false;
        isTransferCancel = false;
        isTransfer = false;
    }

    /**
     * Tab switches are ignored during a transfer. Rebuilding the rows then would replace the
     * thumbnail frames whose progress text TransferImageTask and GetImageTask are still updating.
     * Otherwise the new tab is stored in both fields, the bar is restyled and the rows are rebuilt
     * from getLoadedThumbList, grouped by capture date.
     */
    private void changeTab(int tabNumber) {
        if (isTransfer) {
            return;
        }
        selectedTab = tabNumber;
        selectedTabInCameraActivity = tabNumber;
        refreshTab();
        Map<String, List<Photo>> thumbList = groupThumbsByCaptureDate(getLoadedThumbList());
        makeThumbListView(thumbList);
    }

    /**
     * Animates the underline to x over 150 ms. Callers pass a tab's x; selecting the tab itself is
     * left to changeTab.
     */
    protected void animateLine(float x) {
        final View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        ViewCompat.animate(tabsBarIndicator).x(x).setDuration(150).start();
    }

    /**
     * Works out the current tab from where the indicator sits, not from selectedTab, so it also
     * reflects a drag that is still under way. The indicator's left edge is compared with the left
     * edges of tabs two and three. For example, with tabs at x 0, 240 and 480, an indicator at x
     * 240 is not below 240 but is below 480, so the middle tab is returned.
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
     * Each call builds a new listener with its own drag state, so installing a fresh one in
     * changePhaseTo(BROWSING) discards the start point and direction lock of any earlier gesture.
     */
    private OverScrollableScrollView.AlbumThumbTouchEventListener createAlbumThumbTouchEventListener() {
        final TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        final TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        final TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);
        final View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        final OverScrollableScrollView overScrollableScrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);

        return new OverScrollableScrollView.AlbumThumbTouchEventListener() {
            // currentPointView is the tab under the indicator at ACTION_DOWN. flag allows the
            // direction test on the next move, and isXScroll records that the current gesture was
            // judged horizontal.
            TextView currentPointView = null;
            float    startX, startY, currentX, currentY, endX;
            boolean  flag   = false;
            boolean  isXScroll = false;

            @Override
            public boolean albumThumbOnTouch(MotionEvent motionEvent) {
                // Returning false passes the event on to the scroll view unchanged, so swiping
                // between tabs is disabled while a transfer runs.
                if (isTransfer) {
                    return false;
                }

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the tab the indicator started on, so later moves offset the
                        // indicator from that tab's position.
                        currentPointView = getSelectTab();
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentX = motionEvent.getX();
                        currentY = motionEvent.getY();
                        float moveLengthX = Math.abs(currentX - startX);
                        float moveLengthY = Math.abs(currentY - startY);
                        // flag becomes true only on ACTION_UP, so the direction is tested on the
                        // first move of each later gesture and then locked until the finger lifts.
                        // A first move of 30 px across and 10 px down sets isXScroll; a mostly
                        // vertical start leaves normal vertical scrolling.
                        if (flag) {
                            if (moveLengthX > moveLengthY) {
                                isXScroll = true;
                            }
                            flag = false;
                        }
                        // The drag is damped by 2.5. Dragging 100 px to the left gives moveX 40,
                        // which shifts the list 40 px left and the indicator 40 px right, toward
                        // the next tab.
                        float moveX = (startX - currentX)/2.5f;
                        // Action only X scroll
                        if (isXScroll) {
                            overScrollableScrollView.setX(-moveX);
                            tabsBarIndicator.setX(currentPointView.getX()+moveX);
                            // Consuming the event keeps the scroll view from also scrolling
                            // vertically while the list is dragged sideways.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        flag = true;
                        isXScroll = false;
                        // Animate horizontal scroll
                        ViewCompat.animate(overScrollableScrollView).x(0).setDuration(150).start();

                        // On release the list springs back and the indicator's centre picks the
                        // tab. With tabs at x 0, 240 and 480 and an indicator 240 wide dragged to
                        // x 150, the centre is 270: that is not below 240 but is below 480, so the
                        // middle tab is chosen. changeTab runs only when the tab really changes,
                        // and the snap animation runs in every case.
                        float indicatorCenterPointX = tabsBarIndicator.getX() + tabsBarIndicator.getWidth()/2;
                        if (indicatorCenterPointX < tabAlreadyTransferred.getX()) {
                            animateLine(tabNotTransferred.getX());
                            if (selectedTab != 0) {
                                changeTab(0);
                            }
                        } else if (indicatorCenterPointX < tabAll.getX()) {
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
                // Returning false for down, up and vertical moves leaves ordinary scrolling and
                // thumbnail taps working.
                return false;
            }
        };
    }

    /**
     * When the app is in the background the start is put off: the listener is stored in
     * onActivityStartListener and performs the same start when it is invoked.
     */
    public static void startView(Activity activity) {
        if (isApplicationForeground(activity)) {
            startViewCameraAlbum(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                public void onStartActivity() {
                    startViewCameraAlbum(activity);
                }
            };
        }
    }

    private static void startViewCameraAlbum(Activity activity) {
        Intent intent = new Intent(activity, CameraAlbumActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing album instance and removes the
        // activities stacked above it, instead of creating a second album.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Restyles the tab bar from selectedTab and selectMode. Every tab is first greyed and made
     * transparent, and made unclickable while selecting. The selected tab then gets the focused
     * text colour and the indicator, and is made unclickable so tapping it again does nothing.
     */
    @Override
    protected void refreshTab() {
        TextView tabNotTransferred = (TextView) findViewById(R.id.camera_not_transfered_thumbs);
        TextView tabAlreadyTransferred = (TextView) findViewById(R.id.camera_already_transfered_thumbs);
        TextView tabAll = (TextView) findViewById(R.id.camera_all_thumbs);

        List<TextView> tabs = new ArrayList<>();
        tabs.add(tabNotTransferred);
        tabs.add(tabAlreadyTransferred);
        tabs.add(tabAll);

        for (TextView tab : tabs) {
            if (selectMode) {
                tab.setClickable(false);
            } else {
                tab.setClickable(true);
            }
            tab.setTextColor(getResources().getColor(R.color.text_unfocused));
            tab.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView onTab;
        if (selectedTab == 0) {
            onTab = tabNotTransferred;
        } else if (selectedTab == 1) {
            onTab = tabAlreadyTransferred;
        } else if (selectedTab == 2) {
            onTab = tabAll;
        } else {
            onTab = null;
        }

        View tabsBarIndicator = findViewById(R.id.tabs_bar_indicator);
        ViewGroup.LayoutParams indicatorParams = tabsBarIndicator.getLayoutParams();
        // The indicator takes the first tab's width for every tab, so all tabs are expected to be
        // the same width.
        int indicatorWidth = tabNotTransferred.getWidth();
        indicatorParams.width = indicatorWidth;
        tabsBarIndicator.setLayoutParams(indicatorParams);

        // setX moves the indicator at once with no animation; animated moves go through
        // animateLine.
        float indicatorX = onTab.getX();
        tabsBarIndicator.setX(indicatorX);
        onTab.setClickable(false);
        onTab.setTextColor(getResources().getColor(R.color.text));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 comes from the transfer tasks and 3 from opening the sphere view. Both
        // release the shared latch their background thread is waiting on. Only code 2 marks the
        // transfer cancelled when permission is refused.
        // An interrupted request has empty arrays and counts as a refusal.
        if (requestCode == PERMISSION_REQUEST_SAVE_SPHERE_IMAGE && (permissions.length == 0 || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0]))) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isTransferCancel = true;
                checkPermission.show();
            }
            countDownLatch.countDown();
        } else if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW && (permissions.length == 0 || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0]))) {
            countDownLatch.countDown();
        }
        // The base class still receives every permission result, including the two handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inflates one of three menus according to the phase flags: the selection menu while
     * selectMode is set, an empty menu with only a close button while isTransfer is set, and the
     * browsing menu otherwise. changePhaseTo sets the flags before hideTabBars or showTabBars
     * calls invalidateOptionsMenu, so this method sees the new phase. It returns true so the menu
     * is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_camera);
        if (selectMode) {
            toolbar.inflateMenu(R.menu.menu_select_camera);
            // The top/bottom correction toggle exists only on OSC2 firmware; its checked state
            // comes from the stored preference, and so does its icon, through
            // getTopBottomCrrectionDrawableId.
            if (firmVersion.isOsc2()) {
                MenuItem correctionItem = toolbar.getMenu().findItem(R.id.to_top_bottom_corection);
                correctionItem.setVisible(true);
                correctionItem.setIcon(getTopBottomCrrectionDrawableId());

                correctionItem.setChecked(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false));
            }

            toolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // rejectTransition is false while selecting, so here the close button normally
                    // just returns to browsing. The dialog path is created once and reused.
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
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // count and countN are the totals of the already transferred and not
                    // transferred lists, and countC is the number checked. The scan stops early
                    // once it has found both a RAW image and a movie.
                    int count  = thumbsAlreadyTransferred.size();
                    int countN = thumbsNotTransferred.size();
                    int countC = checkedThumbList.size();
                    boolean isIncludeRaw   = false;
                    boolean isIncludeMovie = false;
                    for (Photo photo : checkedThumbList) {
                        if (photo.isRawImage()) {
                            isIncludeRaw = true;
                        }
                        if (photo.isMovie()) {
                            isIncludeMovie = true;
                        }
                        if (isIncludeRaw && isIncludeMovie) {
                            break;
                        }
                    }
                    switch (item.getItemId()) {
                        case R.id.menu_select_all:
                            // count becomes the number of items visible in the current tab: tab 0
                            // the not transferred items, tab 1 the already transferred ones, tab 2
                            // both. With fewer checked than visible, everything from
                            // getLoadedThumbList is checked; otherwise the button clears the
                            // selection. Example: on tab 2 with 3 plus 5 items and all 8 checked,
                            // pressing it clears all 8.
                            if (selectedTab == 0) {
                                count = countN;
                            } else if (selectedTab != 1) {
                                count += countN;
                            }
                            if (countC < count) {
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
                        case R.id.menu_delete:
                            if (countC > 0) {
                                DeleteDialog.newInstance().show(getFragmentManager(), null);
                            }
                            break;
                        case R.id.menu_transfer:
                            if (countC == 0) {
                                break;
                            }
                            // A selection containing RAW images shows RowTransferNotifyDialog
                            // first; its OK button continues into checkMovieConvert with the same
                            // movie flag.
                            if (isIncludeRaw) {
                                RowTransferNotifyDialog.newInstance(isIncludeMovie).showAllowingStateLoss(getFragmentManager());
                            } else {
                                checkMovieConvert(isIncludeMovie);
                            }
                            break;
                        case R.id.to_top_bottom_corection:
                            // commit writes synchronously, so getTopBottomCrrectionDrawableId,
                            // which reads the preference back, sees the new value when it picks
                            // the icon.
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", !item.isChecked());
                            edit.commit();
                            item.setChecked(!item.isChecked());
                            item.setIcon(getTopBottomCrrectionDrawableId());
                            break;
                    }
                    return false;
                }
            });
        } else if (isTransfer) {
            toolbar.inflateMenu(R.menu.menu_no_menu);
            toolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            toolbar.inflateMenu(R.menu.menu_camera_album);
            toolbar.setNavigationIcon(null);

            if (firmVersion.isOsc2()) {
                MenuItem correctionItem = toolbar.getMenu().findItem(R.id.to_top_bottom_corection);
                correctionItem.setVisible(true);
                correctionItem.setIcon(getTopBottomCrrectionDrawableId());

                correctionItem.setChecked(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false));
            }
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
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
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", !item.isChecked());
                            edit.commit();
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
     * The icon follows the stored preference rather than the menu item's checked state; the two
     * stay in step because every toggle writes the preference first.
     */
    protected int getTopBottomCrrectionDrawableId() {
        if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false)) {
            return R.drawable.navigation_btn_zenith_on_normal;
        } else {
            return R.drawable.navigation_btn_zenith_off_normal;
        }
    }

    /**
     * BROWSING clears the selection and restores the tabs, pull-to-refresh and swiping. SELECTING
     * hides the tabs, disables refresh and removes the swipe listener. TRANSFERRING sets
     * rejectTransition and isTransfer: the close button then asks before cancelling, tab changes
     * and swipes are blocked, and the screen stays on until the phase changes. Other values do
     * nothing.
     */
    @Override
    void changePhaseTo(Phase phase) {
        final OverScrollableScrollView overScrollableScrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        switch (phase) {
            case BROWSING:
                rejectTransition = false;
                isTransfer = false;
                selectMode = false;
                // The selection and its check marks are cleared only on the way back to browsing;
                // entering SELECTING leaves any existing selection in place.
                checkedThumbList.clear();
                clearAllCheckMark();
                clearAllCheckMarkArea();
                setTitle(activityTitle);
                overScrollableView.setRefreshEnable(true);
                // A new listener instance starts with clean drag state rather than keeping state
                // from before selection began.
                overScrollableScrollView.setAlbumThumbTouchEventListener(createAlbumThumbTouchEventListener());
                showTabBars();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case SELECTING:
                rejectTransition = false;
                isTransfer = false;
                selectMode = true;
                setAllCheckMarkArea();
                setTitle(R.string.select_item);
                overScrollableView.setRefreshEnable(false);
                overScrollableScrollView.setAlbumThumbTouchEventListener(null);
                hideTabBars();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case TRANSFERRING:
                rejectTransition = true;
                isTransfer = true;
                selectMode = false;
                overScrollableView.setRefreshEnable(false);
                setTitle(R.string.title_cam_storage);
                hideTabBars();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the tab strip, indicator and floating shooting button, then calls refreshTab and
     * invalidateOptionsMenu so tab clickability and the toolbar menu follow the flags
     * changePhaseTo has just set. showTabBars below is its exact mirror.
     */
    private void hideTabBars() {
        tab.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.camera_thumbs_tab)).setVisibility(View.GONE);
        findViewById(R.id.tabs_bar_indicator).setVisibility(View.GONE);

        refreshTab();
        ((ImageView)findViewById(R.id.imageView_floating_shooting_button)).setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    private void showTabBars() {
        tab.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.camera_thumbs_tab)).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_bar_indicator).setVisibility(View.VISIBLE);

        refreshTab();
        ((ImageView)findViewById(R.id.imageView_floating_shooting_button)).setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Reloads the whole list from the camera; GetThumbTask first clears both lists and the rows.
     */
    @Override
    protected void refresh() {
        new GetThumbTask().execute();
    }

    /**
     * Handles a tap on an item. When DBAdapter.check accepts the item's image path,
     * StartCameraSphereTask opens the local data directly. Otherwise the item is fetched with
     * GetImageTask after a free-space check and, depending on firmware and format, a conversion
     * spec or a confirmation dialog.
     */
    @Override
    protected void showSphereView(final Photo thumb, final View view, final CircleProgressBar circleProgressBar, final ThumbnailFrameLayout thumbFrame) {
        DBAdapter dbAdapter = new DBAdapter(this);
        if (dbAdapter.check(thumb.getImageFilePath(), null, null, null)) {
            new StartCameraSphereTask(thumb).execute();
        } else {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            final long transferSize = thumb.getObjectCompressedSize();
            // Requires the compressed size plus a margin of 1,024,000 bytes: a movie of 50,000,000
            // bytes needs more than 51,024,000 bytes free on external storage before anything is
            // fetched.
            if (transferSize + 1024 * 1000 > file.getFreeSpace()) {
                transferSizeOver.show();
                return;
            }
            // On OSC2 firmware a movie can be converted by the camera before download. The spec
            // always targets H.264 equirectangular output; the steps below choose the size and
            // whether converting is needed at all.
            if (firmVersion.isOsc2()) {
                if(thumb.getObjectFormat().equals("MP4")) {

                    ConvertVideoFormats convertFormat = new ConvertVideoFormats();
                    convertFormat.setFileUrl(thumb.getFileUri());
                    convertFormat.setCodec("H.264/MPEG-4 AVC");
                    convertFormat.setProjectionType("Equirectangular");

                    boolean isConvert = false;
                    // Dual-fisheye movies start out marked for conversion, but any resolution
                    // other than MOVIE_MIDDLE or MOVIE_LARGE clears the mark again in the switch
                    // below.
                    if(thumb.getProjectionType() == Photo.ProjectionType.DUALFISHEYE) {
                        isConvert = true;
                    }

                    switch(thumb.getFileResolution()) {
                        case MOVIE_MIDDLE:
                            convertFormat.setSize("1920x960");
                            break;
                        case MOVIE_LARGE:
                            // With the size-down preference, a large movie is converted to
                            // 1920x960 even if it is already equirectangular; without it, a large
                            // movie keeps 3840x1920.
                            if(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false)){
                                isConvert = true;
                                convertFormat.setSize("1920x960");
                            }else{
                                convertFormat.setSize("3840x1920");
                            }
                            break;
                        default:
                            isConvert = false;
                            break;
                    }

                    boolean isTopBottomCorrection = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
                    // Correction forces conversion for any projection and resolution. It is
                    // applied after the switch, so the switch's default case cannot clear it.
                    if (isTopBottomCorrection) {
                        convertFormat.setTopBottomCorrection("Apply");
                        isConvert = true;
                    } else {
                        convertFormat.setTopBottomCorrection("Disapply");
                    }

                    // The notice dialog is skipped when correction is on or the user has ticked
                    // its don't-show-again box; both of those branches fetch using the spec
                    // exactly as built above.
                    if (isTopBottomCorrection) {
                        new GetImageTask(thumb, (ImageView)view, circleProgressBar, thumbFrame, isConvert, convertFormat).execute();
                    } else if(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", false)){
                        new GetImageTask(thumb, (ImageView)view, circleProgressBar, thumbFrame, isConvert, convertFormat).execute();
                    } else {
                        // When the notice is shown, the user's choice decides: onTransfer fetches
                        // the camera file unconverted, and onConvert uses the flag and spec
                        // carried in the dialog's arguments.
                        ConvertNotifyDialog dialog = ConvertNotifyDialog.newInstance(isConvert, convertFormat, circleProgressBar, new TransferConfirmListener() {
                            @Override
                            public void onTransfer() {
                                new GetImageTask(thumb, (ImageView) view, circleProgressBar, thumbFrame, false, null).execute();
                            }
                            @Override
                            public void onConvert(boolean isConvert, ConvertVideoFormats convertFormat) {
                                // Within this path, items over 47185920 bytes on OSC1 firmware get
                                // a further confirmation through CorrectionConvertDialog before
                                // the converted fetch starts.
                                if (firmVersion.isOsc1() && transferSize > 47185920L) {
                                    CorrectionConvertDialog.newInstances(transferSize, isConvert, convertFormat, new SingleTransferConfirmDialogListener(thumb, view, circleProgressBar, thumbFrame)).show(getFragmentManager(), null);
                                } else {
                                    new GetImageTask(thumb, (ImageView) view, circleProgressBar, thumbFrame, isConvert, convertFormat).execute();
                                }
                            }
                        });
                        dialog.showAllowingStateLoss(getFragmentManager());
                    }

                } else if(thumb.getObjectFormat().equals("DNG")) {
                    // DNG files are not fetched for viewing on OSC2 firmware; the user sees only
                    // the toast.
                    notDownloadFile.show();
                } else {
                    new GetImageTask(thumb, (ImageView)view, circleProgressBar, thumbFrame, false, null).execute();
                }
            }else{
                // Without OSC2 firmware nothing is converted; items over 47185920 bytes are
                // fetched only after TransferConfirmDialog is confirmed.
                if (transferSize > 47185920L) {
                    TransferConfirmDialog dialog = new TransferConfirmDialog();
                    dialog.setTransferSize(transferSize);
                    dialog.setListener(new SingleTransferConfirmDialogListener(thumb, view, circleProgressBar, thumbFrame));
                    dialog.show(getFragmentManager(), null);
                } else {
                    new GetImageTask(thumb, (ImageView)view, circleProgressBar, thumbFrame, false, null).execute();
                }
            }
        }
    }

    /**
     * Deletes the item on the camera, then brings the database into line. A record that still
     * points at a copied local file is kept with its camera thumbnail name cleared; otherwise the
     * record is removed. A camera error from delete propagates before the database is touched, so
     * the two stay consistent.
     */
    @Override
    protected void deleteObject(final Photo thumb) throws ThetaException, ThetaIOException {

        String imageFilePath = thumb.getImageFilePath();
        String appThumbFileName = thumb.getAppThumbFileName();
        String cameraThumbFileName = thumb.getCameraThumbFileName();

        DBAdapter dbAdapter = new DBAdapter(this);

        Photo recordPhoto = dbAdapter.select(
                imageFilePath,
                appThumbFileName,
                cameraThumbFileName,
                null);
        ThetaController theta = ThetaController.getInstance(getApplicationContext());
        theta.delete(String.valueOf(thumb.getFileUri()));

        // For consistency with the database, it is necessary to synchronize
        try {
            if (recordPhoto != null && recordPhoto.getImageFilePath() != null) {
                recordPhoto.setCameraThumbFileName(null);
                dbAdapter.save(recordPhoto);
            } else {
                dbAdapter.delete(
                        imageFilePath,
                        appThumbFileName,
                        cameraThumbFileName);
            }

            // Removes the circular thumbnail that saveThumb stored in app-private storage under
            // this name. This happens whether the record was kept or removed.
            deleteFile(cameraThumbFileName);
        } catch (IOException e) {
            Timber.e(e, "Failed to delete the Photo@%s", imageFilePath);
        }
    }

    /**
     * Returns an empty horizontal row whose weight sum is MAX_THUMBS_IN_ROW; the base class fills
     * it with frames from makeThumbFrame.
     */
    @Override
    protected LinearLayout makeThumbRow(boolean scrollToThumb) {
        LinearLayout layout = new LinearLayout(this);
        layout.setWeightSum(MAX_THUMBS_IN_ROW);
        return layout;
    }

    /**
     * Inflates one circular thumbnail frame without attaching it to the row. DNG items show a RAW
     * badge, and MP4 items show a movie badge with their compressed size.
     */
    @Override
    protected ThumbnailFrameLayout makeThumbFrame(final LinearLayout layout, final Photo thumb, final boolean isLastInRow, final boolean isWithoutThumb) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThumbnailFrameLayout thumbFrame = (ThumbnailFrameLayout) inflater.inflate(R.layout.camera_circle_thumb, layout, false);
        thumbFrame.setImage(thumb);
        if (thumb.getObjectFormat().equals("DNG")) {
            LinearLayout rawThumb = (LinearLayout) thumbFrame.findViewById(R.id.raw_thumb_camera_album);
            rawThumb.setVisibility(View.VISIBLE);
        }
        if (thumb.getObjectFormat().equals("MP4")) {
            LinearLayout videoThumb = (LinearLayout) thumbFrame.findViewById(R.id.video_thumb_camera_album);
            TextView videoThumbSize = (TextView) thumbFrame.findViewById(R.id.video_size);
            long thumbSize = thumb.getObjectCompressedSize();
            String size;
            // Size text: below 10485760 bytes, one decimal in MB (5,242,880 gives 5.0MB); below
            // 1073741824, whole MB padded to three characters (524,288,000 gives 500MB); below
            // 10737418240, one decimal in GB (2,147,483,648 gives 2.0GB); above that, whole GB
            // padded (21,474,836,480 gives " 20GB").
            if (thumbSize < 10485760L) {
                size = String.format(Locale.getDefault(), "%1.1fMB", thumbSize / 1048576f);
            } else if (thumbSize < 1073741824L) {
                size = String.format(Locale.getDefault(), "%3dMB", Math.round(thumbSize / 1048576f));
            } else if (thumbSize < 10737418240L) {
                size = String.format(Locale.getDefault(), "%1.1fGB", thumbSize / 1073741824f);
            } else {
                size = String.format(Locale.getDefault(), "%3dGB", Math.round(thumbSize / 1073741824f));
            }
            videoThumbSize.setText(size);
            videoThumb.setVisibility(View.VISIBLE);
        }
        return thumbFrame;
    }

    /**
     * Makes sure a circular thumbnail exists in app storage and a database record is saved for the
     * item. A record already stored under the camera thumbnail name means the item was cached
     * before: SUCCESS is returned without contacting the camera. Otherwise the result is
     * FILE_FORMAT_OTHER for DIR, FAIL_ILLEGAL_FILE for empty or undated items and for items whose
     * thumbnail cannot be built, FAIL_STORE_FULL when space is short, or SUCCESS after the PNG and
     * record are written.
     */
    @Override
    protected GetImageCommandResult saveThumb(Photo thumb) throws IOException, ThetaException, ThetaIOException {
        String cameraThumbFileName = thumb.getCameraThumbFileName();
        DBAdapter dbAdapter = new DBAdapter(this);
        Photo recordPhoto = dbAdapter.select(
                null,
                null,
                cameraThumbFileName,
                null);

        if (recordPhoto != null) {
            if (recordPhoto.getSerialNumber().equals(thumb.getSerialNumber())) {
                // Fresh camera data (URI and width) is merged into the stored record before thumb
                // is reinitialised from it, so local paths from earlier transfers are kept. When
                // the serial numbers differ the record is left alone, but SUCCESS is still
                // returned.
                recordPhoto.setCameraThumbFileName(cameraThumbFileName);

                recordPhoto.setFileUri(thumb.getFileUri());
                recordPhoto.setWidth(thumb.getWidth());
                thumb.init(recordPhoto);
            }
            return GetImageCommandResult.SUCCESS;
        }

        //Store Thumbnail processing
        Bitmap circleThumb;
        ThetaController theta = ThetaController.getInstance(getApplicationContext());
        try {
            if (thumb.getObjectFormat().equals("DIR")) {
                return GetImageCommandResult.FILE_FORMAT_OTHER;
            }
            if (thumb.getObjectCompressedSize() == 0 || thumb.getCaptureDate() == null) {
                return GetImageCommandResult.FAIL_ILLEGAL_FILE;
            }
            // Anything other than JPG or DNG reaching this point is MP4, because entryToPhoto maps
            // every other format to DIR, which returned above. Movies use the camera's video
            // thumbnail and the dual-fisheye circle crop.
            if (!thumb.getObjectFormat().equals("JPG") && !(thumb.getObjectFormat().equals("DNG"))) {
                circleThumb = ImageUtility.createCircleThumbForDualfish(theta.getVideoThumbnail(thumb.getFileUri()));
            } else {
                circleThumb = ImageUtility.createCircleThumb(theta.getImageThumbnail(thumb.getFileUri()));
            }

            // An item whose thumbnail cannot be made into a circle is deleted on the camera
            // itself, and GetThumbTask then removes it from the page's list.
            if (circleThumb == null) {
                Timber.d("saveThumb() circleThumb is null");
                theta.delete(thumb.getFileUri());
                return GetImageCommandResult.FAIL_ILLEGAL_FILE;
            }
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            // The bitmap's in-memory byte count serves as the size estimate for the free-space
            // check.
            if (circleThumb.getByteCount() > file.getFreeSpace()) {
                return GetImageCommandResult.FAIL_STORE_FULL;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is passed; PNG output is lossless and Bitmap.compress ignores the
            // quality value for it.
            circleThumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bytes = bos.toByteArray();
            FileOutputStream fos = openFileOutput(cameraThumbFileName, Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.flush();
            fos.close();
            // Links the item to files copied earlier. Records that DBAdapter.like matches on the
            // file name without its extension, and that share the serial number, pass on their
            // image path and app thumbnail name. If several records match, the last one wins.
            List<Photo> recordPhotos =
                    dbAdapter.like("image_filepath",
                            FileUtil.getRemoveExtentionForFileName(thumb.getFileName()));
            if (recordPhotos != null) {
                for (Photo p : recordPhotos) {
                    if (thumb.getSerialNumber().equals(p.getSerialNumber())) {
                        thumb.setImageFilePath(p.getImageFilePath());
                        thumb.setAppThumbFileName(p.getAppThumbFileName());
                    }
                }
            }

            dbAdapter.save(thumb);
        } catch (IOException e) {
            Timber.e(e, "Theta connection error");
            // Removes a partly written thumbnail before the error is passed on to GetThumbTask,
            // which then ends the load.
            deleteFile(cameraThumbFileName);
            throw e;
        } catch (ThetaException e) {
            Timber.e(e, "Theta connection error");
            throw e;
        }

        return GetImageCommandResult.SUCCESS;
    }

    /**
     * Loads the PNG that saveThumb wrote to app-private storage. GetThumbTask calls it for at most
     * 200 items in each list.
     */
    @Override
    protected Drawable getThumb(Photo thumb) {
        return Drawable.createFromPath(getFileStreamPath(thumb.getCameraThumbFileName()).getAbsolutePath());
    }

    /**
     * Progress maximum for GetThumbTask. It is read while paging, after onPreExecute has emptied
     * both lists, so during loading it equals count. With 300 not transferred and 50 transferred
     * items it would be count + 200 + 50.
     */
    @Override
    protected int getGettingThumbMaxProgress(final int count) {
        return count
                + Math.min(thumbsNotTransferred.size(), 200)
                + Math.min(thumbsAlreadyTransferred.size(), 200);
    }

    /**
     * Disables the camera entry of the bottom navigation to mark it as current and refreshes the
     * toolbar. It then checks in the background whether the camera is still connected and installs
     * a new event receiver whose disconnect callbacks show a toast and close the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(false);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(true);
        invalidateOptionsMenu();
        new CheckNeedCloseCameraActivityTask().execute();

        // Destroying the previous receiver first keeps a receiver registered by an earlier resume
        // from also delivering callbacks.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }
            @Override
            public void onWifiDisconnect() {
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }
            @Override
            public void onWifiConnect(ThetaConnectStatus connectStatus) {
            }
            @Override
            public void onBleConnect() {
            }
            @Override
            public void onBleDisconnect() {
            }
        });
    }

    /**
     * Clears the local-copy fields of an item: the image path for JPG and DNG, the video name and
     * poster path for movies, and the app thumbnail name for every format. GetThumbTask calls it
     * when the recorded image path no longer passes FileUtil.checkFileExists, so the item then
     * counts as not transferred.
     */
    @Override
    protected void clearObject(final Photo thumb) throws IOException, ThetaException, ThetaIOException {
        if (thumb.getObjectFormat().equals("JPG") || thumb.getObjectFormat().equals("DNG")) {
            thumb.setImageFilePath(null);
        } else {
            thumb.setVideoFileName(null);
            String fileName = thumb.getImageFilePath();
            if (fileName != null) {
                if (!getFileStreamPath(fileName).exists()) {
                    deleteFile(fileName);
                }
                thumb.setImageFilePath(null);
            }
        }
        String thumbFileName = thumb.getAppThumbFileName();
        if (thumbFileName != null) {
            if (!getFileStreamPath(thumbFileName).exists()) {
                deleteFile(thumbFileName);
            }
            thumb.setAppThumbFileName(null);
        }
    }

    /**
     * Last step before startTransfer for a multi-item transfer. With movies selected, it logs an
     * analytics event saying whether top/bottom correction is on. If correction is off and the
     * notice has not been turned off for good, it shows ConvertNotifyDialog first. Both callbacks
     * of that dialog simply continue to startTransfer, because TransferImageTask builds its own
     * conversion spec for each movie.
     */
    protected void checkMovieConvert(final boolean isIncludeMovie) {
        if (isIncludeMovie) {
            if (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false)) {
                FirebaseTracking.track(getApplicationContext(), "top_bottom_correction_applied",null);
                startTransfer();
            } else {
                FirebaseTracking.track(getApplicationContext(), "top_bottom_correction_not_applied",null);
                if(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", false)==false){
                    ConvertNotifyDialog
                            .newInstance(false, null, null, new TransferConfirmListener() {
                            @Override
                            public void onTransfer() {
                                startTransfer();
                            }

                            @Override
                            public void onConvert(boolean isConvert, ConvertVideoFormats convertFormat) {
                                startTransfer();
                            }
                    }).showAllowingStateLoss(getFragmentManager());
                }else{
                    startTransfer();
                }
            }
        } else {
            startTransfer();
        }
    }

    /**
     * Sorts the selection, totals its size and pairs each photo with its thumbnail frame. It then
     * starts TransferImageTask; on firmware other than OSC2 a total over 47185920 bytes is
     * confirmed through TransferConfirmDialog first.
     */
    protected void startTransfer() {
        if (checkedThumbList.size() == 0) {
            return;
        }
        Collections.sort(checkedThumbList);

        long transferSize = 0;
        for (Photo thumb : checkedThumbList) {
            transferSize += thumb.getObjectCompressedSize();
        }

        File file = new File(Environment.getExternalStorageDirectory().getPath());

        if (transferSize > file.getFreeSpace()) {
            transferSizeOver.show();
        }

        // Frames are collected in the order of the sorted selection, so frame i belongs to photo
        // i. TransferImageTask depends on this when it uses a photo's index to find the frame that
        // shows its progress text.
        List<ThumbnailFrameLayout> checkedThumbFrames = new ArrayList<>();
        for (Photo thumb : checkedThumbList) {
            for (ThumbnailFrameLayout thumbFrame : thumbFrames) {
                if (thumbFrame.getImage().equals(thumb)) {
                    checkedThumbFrames.add(thumbFrame);
                    break;
                }
            }
        }
        if (firmVersion.isOsc2()) {
            invalidateOptionsMenu();
            // The array is built before execute is called, so clearing the selection right
            // afterwards does not affect the running task.
            new TransferImageTask(checkedThumbFrames, this).execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
        } else {
            if(transferSize > 47185920L){
                TransferConfirmDialog dialog = new TransferConfirmDialog();
                dialog.setTransferSize(transferSize);
                // The listener gets the activity's own checkedThumbList and clears it when the
                // transfer starts; cancelling the dialog leaves the selection untouched.
                dialog.setListener(new MultiTransferConfirmDialogListener(checkedThumbFrames, checkedThumbList, this));
                dialog.show(getFragmentManager(), null);
            }else{
                invalidateOptionsMenu();
                new TransferImageTask(checkedThumbFrames, this).execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
                checkedThumbList.clear();
            }
        }
    }

    /**
     * No filtering: every listed item is shown.
     */
    @Override
    protected List<Photo> getFilteredPhotoList(List<Photo> photos) {
        return photos;
    }

    @Override
    protected int getMaxThumbsCountInRow() {
        return MAX_THUMBS_IN_ROW;
    }

    @Override
    protected boolean isNeedViewNoImageMessage() {
        return false;
    }

    /**
     * Asks before a large transfer. The size and listener are fields set after construction rather
     * than arguments, so a dialog recreated by the system shows a size of 0 and its transfer
     * button does nothing.
     */
    static public class TransferConfirmDialog extends ThetaDialogFragment {
        private TransferConfirmListener listener = null;
        private long transferSize;

        public void setTransferSize(long transferSize) {
            this.transferSize = transferSize;
        }

        public void setListener(TransferConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // The message gets the number of 47185920-byte parts, rounded up, and the size in
            // whole MB. For example, 100,000,000 bytes gives ceil(2.12) = 3 parts and round(95.37)
            // = 95 MB.
            builder.setMessage(String.format(getString(R.string.text_transfer_confirm), (int)Math.ceil(this.transferSize / (double) 47185920L),  Math.round(this.transferSize / 1048576f)));
            builder.setPositiveButton(R.string.text_transfer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (TransferConfirmDialog.this.listener != null) {
                        TransferConfirmDialog.this.listener.onTransfer();
                    }
                }
            });
            builder.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            return builder.create();
        }
    }

    /**
     * Confirmation before a converted download. Its confirm button passes the stored conversion
     * flag and spec to onConvert and closes the dialog; its cancel button only closes it.
     */
    static public class CorrectionConvertDialog extends ThetaDialogFragment {

        private final static String KEY_TRANSFER_SIZE = "KEY_TRANSFER_SIZE";
        private final static String KEY_IS_CONVERT    = "KEY_IS_CONVERT";
        private final static String KEY_CONVERT_FORMAT= "KEY_CONVERT_FORMAT";
        private TransferConfirmListener listener = null;

        /**
         * Built through newInstances, because the listener is kept in a field and not in the
         * arguments: a recreated dialog has none.
         */
        public CorrectionConvertDialog() {}

        /**
         * Size, flag and spec go into the arguments so they survive recreation; only the listener
         * is kept in a field.
         */
        public static CorrectionConvertDialog newInstances(long transferSize, boolean isConvert,  ConvertVideoFormats convertFormats, TransferConfirmListener listener) {
            CorrectionConvertDialog fragment = new CorrectionConvertDialog();
            Bundle args = new Bundle();
            args.putLong(KEY_TRANSFER_SIZE, transferSize);
            args.putBoolean(KEY_IS_CONVERT, isConvert);
            args.putParcelable(KEY_CONVERT_FORMAT, convertFormats);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            long transferSize  = getArguments().getLong(KEY_TRANSFER_SIZE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_correction_transform, null);
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)).create();
            dialog.setView(layout, 0, 0, 0, 0);

            int multi = 1;
            // The size is shown in whole MB using multi 1, so 94,371,840 bytes shows as 90.
            String message = String.format(getString(R.string.text_correction_convert_confirm),0, Math.round(transferSize*multi/1048576f));
            TextView confirmText = (TextView)layout.findViewById(R.id.correction_convert_confirm);
            confirmText.setText(message);

            layout.findViewById(R.id.correction_transform).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isConvert = getArguments().getBoolean(KEY_IS_CONVERT);
                    ConvertVideoFormats convertVideoFormats = (ConvertVideoFormats) getArguments().getParcelable(KEY_CONVERT_FORMAT);
                    if (CorrectionConvertDialog.this.listener != null) {
                        CorrectionConvertDialog.this.listener.onConvert(isConvert, convertVideoFormats);
                    }
                    CorrectionConvertDialog.this.dismiss();
                }
            });

            layout.findViewById(R.id.correction_transform_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CorrectionConvertDialog.this.dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Notice about movie conversion, with a don't-show-again box. The progress bar of the tapped
     * item is kept in a static field shared by all instances, so the most recent newInstance
     * decides which bar a cancel hides.
     */
    static public class ConvertNotifyDialog extends ThetaDialogFragment {

        static private CircleProgressBar progressBar;
        static private final String KEY_IS_CONVERT    = "KEY_IS_CONVERT";
        static private final String KEY_CONVERT_FORMAT= "KEY_CONVERT_FORMAT";

        private CameraAlbumActivity albumActivity;
        private TransferConfirmListener callback;

        public ConvertNotifyDialog() {
        }

        public static ConvertNotifyDialog newInstance(boolean isConvert, ConvertVideoFormats convertFormats, CircleProgressBar circleProgressBar, TransferConfirmListener callback) {
            ConvertNotifyDialog fragment = new ConvertNotifyDialog();
            progressBar = circleProgressBar;
            Bundle args = new Bundle();
            args.putBoolean(KEY_IS_CONVERT, isConvert);
            args.putParcelable(KEY_CONVERT_FORMAT, convertFormats);
            fragment.setArguments(args);
            fragment.callback = callback;

            return fragment;
        }

        /**
         * Cancelling with back or an outside touch also hides the item's progress bar, just as the
         * cancel button does.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * The host must be a CameraAlbumActivity; its sharedPreferences store the don't-show-again
         * flag when OK is pressed.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            albumActivity = (CameraAlbumActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_correction_notify, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    CheckBox checkbox = (CheckBox) layout.findViewById(R.id.top_bottom_correction_checkbox);
                    // Ticking the box stops both checkMovieConvert and showSphereView from showing
                    // this notice again.
                    if(checkbox.isChecked()){
                        SharedPreferences.Editor edit = albumActivity.sharedPreferences.edit();
                        edit.putBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_CONVERT_NOTIFY_DIALOG_AGAIN", true);
                        edit.commit();
                    }

                    // A recreated dialog has no callback and only closes.
                    if (callback == null) {
                        return;
                    }

                    // newInstance always sets arguments, so OK normally reaches onConvert with the
                    // stored flag and spec; onTransfer is reached only when there are no
                    // arguments.
                    if( getArguments() != null ) {
                        boolean isConvert = getArguments().getBoolean(KEY_IS_CONVERT);
                        ConvertVideoFormats convertVideoFormats = (ConvertVideoFormats) getArguments().getParcelable(KEY_CONVERT_FORMAT);
                        callback.onConvert(isConvert, convertVideoFormats);
                    }else{
                        callback.onTransfer();
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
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
     * Warns before a selection that contains RAW images; TransferImageTask skips those with only a
     * log line. OK then continues into checkMovieConvert. isIncludeMovie is an ordinary field, so
     * a dialog recreated by the system passes false.
     */
    static public class RowTransferNotifyDialog extends ThetaDialogFragment {
        private CameraAlbumActivity albumActivity;
        private boolean isIncludeMovie = false;

        public RowTransferNotifyDialog() {
        }

        static public RowTransferNotifyDialog newInstance(boolean isIncludeMovie) {
            RowTransferNotifyDialog rowTransferNotifyDialog = new RowTransferNotifyDialog();
            rowTransferNotifyDialog.isIncludeMovie = isIncludeMovie;
            return rowTransferNotifyDialog;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            albumActivity = (CameraAlbumActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(getString(R.string.text_not_transfer_selected));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    albumActivity.checkMovieConvert(isIncludeMovie);
                }
            });
            return builder.create();
        }
    }

    /**
     * The two outcomes of the confirmation dialogs: onTransfer fetches the file as stored on the
     * camera, and onConvert says whether and how to convert it first.
     */
    public interface TransferConfirmListener extends EventListener {
        abstract public void onTransfer();
        abstract public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats);
    }

    /**
     * Connects TransferConfirmDialog to a multi-item transfer. Both callbacks start the same
     * TransferImageTask, because conversion is decided per movie inside the task.
     */
    class MultiTransferConfirmDialogListener implements TransferConfirmListener {
        List<ThumbnailFrameLayout> checkedThumbFrames = null;
        List<Photo> checkedThumbList = null;
        private Activity activity;

        public MultiTransferConfirmDialogListener(List<ThumbnailFrameLayout> checkedThumbFrames, List<Photo> checkedThumbList, Activity activity) {
            this.checkedThumbFrames = checkedThumbFrames;
            this.checkedThumbList   = checkedThumbList;
            this.activity = activity;
        }

        @Override
        public void onTransfer() {
            new TransferImageTask(checkedThumbFrames, activity).execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            // Clearing the shared list also empties the activity's selection, since it is the same
            // list object.
            checkedThumbList.clear();
        }

        @Override
        public void onConvert(boolean isConvert,  ConvertVideoFormats convertVideoFormats) {
            new TransferImageTask(checkedThumbFrames, activity).execute(checkedThumbList.toArray(new Photo[checkedThumbList.size()]));
            checkedThumbList.clear();
            invalidateOptionsMenu();
        }
    }

    /**
     * Connects a confirmation dialog to a single-item GetImageTask: onTransfer never converts,
     * while onConvert passes on the dialog's flag and spec.
     */
    class SingleTransferConfirmDialogListener implements TransferConfirmListener {
        Photo thumb = null;
        View view = null;
        CircleProgressBar circleProgressBar = null;
        ThumbnailFrameLayout thumbFrame = null;

        public SingleTransferConfirmDialogListener(Photo thumb, View view, CircleProgressBar circleProgressBar, ThumbnailFrameLayout thumbFrame){
            this.thumb   = thumb;
            this.view    = view;
            this.circleProgressBar = circleProgressBar;
            this.thumbFrame = thumbFrame;
        }

        @Override
        public void onTransfer() {
            new GetImageTask(thumb, (ImageView) view, circleProgressBar, thumbFrame,false,null).execute();
        }

        @Override
        public void onConvert(boolean isConvert, ConvertVideoFormats convertVideoFormats) {
            new GetImageTask(thumb, (ImageView) view, circleProgressBar, thumbFrame, isConvert, convertVideoFormats).execute();
        }
    }

    /**
     * Opens an item that is already on the device, first waiting off the UI thread for the storage
     * permission if it was not granted. Movies open in MovieSphereViewActivity with the renderer's
     * sight position, and everything else opens in CameraSphereViewActivity by image path. If the
     * permission is refused, the permission toast is shown on the UI thread.
     */
    private class StartCameraSphereTask extends AsyncTask<Void, Void, Void> {
        private Photo thumb;

        private StartCameraSphereTask(Photo object) {
            thumb = object;
        }

        @Override
        protected void onPreExecute() {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Blocks this background thread until onRequestPermissionsResult counts down
                    // for request code 3, which onPreExecute asked for. The permission is then
                    // checked again, because the user may have refused. The latch is created in
                    // onPreExecute before the request is sent.
                    countDownLatch.await();
                }
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    if(thumb.getObjectFormat().equals("MP4")) {
                        SightPosition sigPos = renderer.getSight();
                        MovieSphereViewActivity.startView(CameraAlbumActivity.this, thumb.getVideoFileName(), sigPos, null);
                    }else{
                        CameraSphereViewActivity.startView(CameraAlbumActivity.this, thumb.getImageFilePath());
                    }
                } else {
                    checkPermission.showWithUI(CameraAlbumActivity.this);
                }
            } catch (InterruptedException ignored) {
            }
            return null;
        }
    }

    /**
     * Copies several items from the camera one after another. A photo's index in the varargs array
     * is also its index into thumbFrameLayouts and circleProgressBar for progress display. The
     * library callbacks store their outcome in gettingImage, which is checked after each get call;
     * the first retry, save failure or cancel ends the whole batch.
     */
    private class TransferImageTask extends AsyncTask<Photo, Float, ThetaBaseActivity.Result> {
        private List<ThumbnailFrameLayout> thumbFrameLayouts;
        private CircleProgressBar[] circleProgressBar;
        private Activity   activity;
        /**
         * Size limits in bytes used to bucket the transport_start analytics event.
         */
        private long BORDER_1MB = 1024 * 1024L;
        private long BORDER_1GB = 1024 * 1024 * 1024L;
        private long BORDER_50MB = BORDER_1MB * 50L;
        /**
         * Progress state shared by the callbacks: progressOffset is the share of the bar already
         * used by camera-side conversion, and the download fills the rest up to 100.
         */
        private int progressOffset = 0;
        private Float totalProgress = 0.0f;
        private long totalLength    = 0;
        private long receiveLength  = 0;
        /**
         * Starts as SUCCESS and is only replaced by failure or cancel results from the callbacks;
         * any non-SUCCESS value ends the batch at the next check.
         */
        private Result gettingImage = new Result(Result.SUCCESS);
        /**
         * URI of the camera file being fetched, kept in a field so the cancel calls made from the
         * callbacks can name it.
         */
        private String fileUri;

        protected TransferImageTask(List<ThumbnailFrameLayout> thumbFrameLayouts, Activity activity) {
            this.thumbFrameLayouts = thumbFrameLayouts;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Entering TRANSFERRING first blocks tab changes and swipes and switches the toolbar
            // to its close-only menu before the permission request or any download starts.
            changePhaseTo(Phase.TRANSFERRING);
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
            }
        }

        @Override
        protected ThetaBaseActivity.Result doInBackground(Photo... photos) {
            int totalCount = photos.length;
            changeTitleTransferCount(totalCount);
            int filesCount = 0;
            circleProgressBar = new CircleProgressBar[totalCount];
            DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
            // The delete-after-copy setting is read once per batch. When it is on, each copied
            // item is also deleted on the camera and is not added to the already transferred list.
            SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            boolean isMove = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
            ThetaController theta;
            try {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Waits for the request code 2 result. On refusal onRequestPermissionsResult
                    // sets isTransferCancel first, so the check right after this returns cancelled
                    // (1). The latch is created in onPreExecute before the request is sent.
                    countDownLatch.await();
                }
                if (isTransferCancel) {
                    return new ThetaBaseActivity.Result(Result.CANCELLED);
                }

                theta  = ThetaController.getInstance(getApplicationContext());

                for (Photo photo : photos) {
                    // Each photo carries its own progress bar. Showing it is posted to the UI
                    // thread because this method runs in the background.
                    circleProgressBar[filesCount] = photo.getCircleProgressBar();

                    final int index = filesCount;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circleProgressBar[index].setVisibility(View.VISIBLE);
                            circleProgressBar[index].setProsessing(true);
                        }
                    });

                    // An item whose recorded local copy still exists is counted as done at 100%
                    // without downloading, and in move mode its camera copy is then deleted. If
                    // the copy has disappeared, the item moves back to the not-transferred list
                    // and is downloaded again.
                    if (photo.getImageFilePath() != null) {
                        if (FileUtil.checkFileExists(getApplicationContext(), photo.getImageFilePath())) {
                            publishProgress((float)filesCount, 100.0f);
                            filesCount++;
                            changeTitleTransferCount(--totalCount);
                            if (isMove) {
                                try {
                                    deleteObject(photo);
                                    thumbsAlreadyTransferred.remove(photo);
                                } catch (ThetaException | ThetaIOException e) {
                                    Timber.e(e, "failed to delete thumbnail");
                                    closeIllegalConnection();
                                    return new Result(Result.FATAL_ERROR);

                                }
                            }
                            continue;
                        } else if (thumbsAlreadyTransferred.contains(photo)) {
                            thumbsAlreadyTransferred.remove(photo);
                            thumbsNotTransferred.add(photo);
                        }
                    }

                    fileUri         = photo.getFileUri();
                    // generateAvailableFilePath picks the final path. Data is written to a temp
                    // path and renamed only in onComplete, and the cancel and error callbacks
                    // delete the temp file, so an interrupted download does not end up under the
                    // final name.
                    String fileName = photo.generateObjectFilePath();
                    String filePath = FileUtil.generateAvailableFilePath(fileName, 0);
                    String tempFilePath = FileUtil.generateTempFilePath(filePath);
                    try {
                        ConvertProgressingListener progressListener = new ConvertProgressingListener() {
                            @Override
                            public void onConvert(float progress) {
                                // A cancel during conversion stops the camera-side conversion and
                                // records CANCELLED. If the camera cannot be reached, a toast is
                                // shown and the activity closes.
                                if (isTransferCancel) {
                                    try {
                                        theta.cancelConvert();
                                        gettingImage = new Result(Result.CANCELLED);
                                        return;
                                    } catch (ThetaException | ThetaIOException e) {
                                        failedToConnectToast.showWithUI(CameraAlbumActivity.this);
                                        CameraAlbumActivity.this.finish();
                                    }
                                }
                                // Conversion fills the first half of the bar: a progress of 0.6
                                // gives 30, and that 30 becomes progressOffset for the download
                                // that follows.
                                totalProgress = (100 * progress) / 2;
                                progressOffset = totalProgress.intValue();
                                publishProgress((float)index, totalProgress);
                            }
                        };
                        DataReceivingListener listener = new DataReceivingListener() {
                            java.io.FileOutputStream output = prepareToSavePhoto(tempFilePath);
                            @Override
                            public void onStart(long maxSize) {
                                // The counters are task fields shared by the whole batch, so they
                                // are reset at the start of each file.
                                receiveLength = 0;
                                totalLength   = maxSize;

                                // Worked buckets: 500 KB gives 1, 30 MB gives 30, 320 MB gives
                                // (320 / 50 = 6) × 50 = 300, and 2560 MB gives 25, one count per
                                // whole 100 MB.
                                int value = 1;
                                if (totalLength < BORDER_50MB) {
                                    if (totalLength < BORDER_1MB) {
                                        // smaller than 1MB
                                        value = 1;
                                    } else {
                                        // 1MB up to 50MB => one count per 1MB
                                        value = (int)(totalLength / BORDER_1MB);
                                    }
                                } else {
                                    if (totalLength < BORDER_1GB) {
                                        // 50MB up to 1GB => 50MB steps
                                        value = (int)(totalLength / BORDER_50MB) * 50;
                                    } else {
                                        // 1GB or more => one count per 100MB
                                        value = (int) (totalLength / (100 * BORDER_1MB * 1.0));
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("size", value);
                                FirebaseTracking.track(CameraAlbumActivity.this.getApplicationContext(), "transport_start", bundle);
                            }
                            @Override
                            public void onCancelled() {
                                // Closes the stream and deletes the temp file; if closing fails
                                // the stream is only dropped, and the temp file is deleted either
                                // way.
                                try {
                                    if(output != null) {
                                        output.close();
                                    }
                                    FirebaseTracking.track(CameraAlbumActivity.this.getApplicationContext(), "transport_cancelled", null);
                                } catch (IOException e) {
                                    output = null;
                                } finally {
                                    FileUtil.deleteFile(tempFilePath);
                                }
                            }
                            @Override
                            public void onDataReceive(byte[] data) {
                                try {
                                    // A cancel is noticed on the next data chunk. The camera
                                    // transfer is cancelled, the stream is closed and CANCELLED is
                                    // recorded, so the loop ends after the get call returns.
                                    if (isTransferCancel) {
                                        theta.cancelTransfer(fileUri);
                                        output.close();
                                        gettingImage = new Result(Result.CANCELLED);
                                        return;
                                    }
                                    output.write(data);
                                    receiveLength += data.length;
                                    // The download fills the bar from progressOffset to 100. With
                                    // an offset of 30 and half the bytes received, 0.5 × 70 + 30 =
                                    // 65; without conversion the offset is 0 and this is the plain
                                    // percentage.
                                    totalProgress = (float)receiveLength / totalLength * (100 - progressOffset) + progressOffset;
                                    publishProgress((float)index, totalProgress);
                                } catch (IOException e) {
                                    // A local write failure stops the camera transfer and records
                                    // FAIL_SAVE_IMAGE, which ends the batch.
                                    Timber.e(e, "onDataReceive");
                                    theta.cancelTransfer(fileUri);
                                    gettingImage = new Result(Result.FAIL_SAVE_IMAGE);
                                    try {
                                        output.close();
                                    } catch (java.io.IOException ee) {
                                        output = null;
                                    }
                                }
                            }
                            @Override
                            public void onComplete() {
                                FirebaseTracking.track(CameraAlbumActivity.this.getApplicationContext(), "transport_completed", null);
                                publishProgress((float)index, 100f);
                                // The offset is reset so the next file in the batch starts its bar
                                // at 0.
                                progressOffset = 0;
                                // A copy of the photo is filled in and saved, then copied back
                                // into photo, so photo itself changes only after the rename and
                                // the database save have succeeded.
                                Photo newPhoto = new Photo();
                                newPhoto.init(photo);
                                try {
                                    output.flush();
                                    output.close();
                                    FileUtil.renameFile(tempFilePath, filePath);
                                    if (newPhoto.getObjectFormat().equals("JPG")) {
                                        newPhoto.setImageFilePath(filePath);
                                    } else if (newPhoto.getObjectFormat().equals("MP4")) {
                                        String posterFileName = newPhoto.createMoviePosterFrameFileName();
                                        try {
                                            createMoviePosterFrame(filePath, posterFileName);
                                            newPhoto.setVideoPlayTime(calcMovieRecordedTimesBySecond(filePath));
                                            newPhoto.setVideoFileName(filePath);
                                            newPhoto.setImageFilePath(posterFileName);
                                        } catch (IOException | PosterFrameCreator.PosterFrameCreatingFailedException e) {
                                            Timber.e(e, "failed to create movie file");
                                            new File(filePath).delete();
                                            deleteFile(posterFileName);
                                            gettingImage = new Result(Result.FAIL_SAVE_IMAGE);
                                            return;
                                        }
                                    }
                                    // The app thumbnail reuses the circular thumbnail already
                                    // cached for the camera list, so no new thumbnail is written.
                                    newPhoto.setAppThumbFileName(newPhoto.getCameraThumbFileName());

                                    dbAdapter.save(newPhoto);
                                    photo.init(newPhoto);
                                    FileUtil.updateExternalMedia(getApplicationContext(), filePath);
                                    // In move mode the camera copy is deleted and the item leaves
                                    // both lists; otherwise it joins the already transferred list.
                                    // In both cases it leaves the not-transferred list.
                                    if (isMove) {
                                        deleteObject(photo);
                                    } else {
                                        thumbsAlreadyTransferred.add(photo);
                                    }
                                    thumbsNotTransferred.remove(photo);
                                    reStartLittlePlanetService();
                                } catch (IOException | ThetaException | ThetaIOException e) {
                                    output = null;
                                }
                            }
                            @Override
                            public void onException(Exception error) {
                                Timber.e(error, "onException");
                                // Two cases become NEED_TO_RETRY: service unavailable, and a
                                // disabled command while the camera is in a video capture mode. If
                                // looking up the mode fails, the result is FATAL_ERROR. Any other
                                // error leaves gettingImage as it is. The temp file is removed in
                                // every case.
                                if (error instanceof ThetaException) {
                                    ThetaException te = (ThetaException)error;
                                    if (te.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
                                        gettingImage = new Result(Result.NEED_TO_RETRY);
                                    } else if (te.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                                        try {
                                            ThetaController controller = ThetaController.getInstance(getApplicationContext());
                                            if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(controller.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                                gettingImage = new Result(Result.NEED_TO_RETRY);
                                            }
                                        } catch (ThetaException | ThetaIOException e) {
                                            gettingImage = new Result(Result.FATAL_ERROR);
                                        }
                                    }
                                }

                                try {
                                    if (output != null) {
                                        output.close();
                                    }
                                } catch (IOException e) {
                                    output = null;
                                } finally {
                                    FileUtil.deleteFile(tempFilePath);
                                }
                            }
                        };
                        // Only JPG and MP4 are downloaded; other formats, DNG included, are only
                        // logged and then counted as done.
                        if (photo.getObjectFormat().equals("JPG")) {
                            theta.getImage(fileUri, listener);
                        } else if (photo.getObjectFormat().equals("MP4")) {
                            // Same conversion rules as in showSphereView, using the preferences
                            // read at the start of the batch.
                            ConvertVideoFormats  convertFormat = new ConvertVideoFormats();
                            convertFormat.setFileUrl(photo.getFileUri());
                            convertFormat.setCodec("H.264/MPEG-4 AVC");
                            convertFormat.setProjectionType("Equirectangular");

                            boolean isConvert = false;
                            if(photo.getProjectionType() == Photo.ProjectionType.DUALFISHEYE) {
                                isConvert = true;
                            }
                            switch(photo.getFileResolution()) {
                                case MOVIE_MIDDLE:
                                    convertFormat.setSize("1920x960");
                                    break;
                                case MOVIE_LARGE:
                                    if(sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false)){
                                        isConvert = true;
                                        convertFormat.setSize("1920x960");
                                    }else{
                                        convertFormat.setSize("3840x1920");
                                    }
                                    break;
                                default:
                                    isConvert = false;
                                    break;
                            }

                            boolean isTopBottomCorrection = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
                            if (isTopBottomCorrection) {
                                convertFormat.setTopBottomCorrection("Apply");
                                isConvert = true;
                            } else {
                                convertFormat.setTopBottomCorrection("Disapply");
                            }

                            // Conversion creates a new file on the camera; its URI is returned and
                            // downloaded in place of the original.
                            if (isConvert) {
                                String convertVideoFile = theta.convertVideoFile(convertFormat, progressListener,photo.getVideoPlayTime());
                                theta.getVideo(convertVideoFile, listener);
                            } else {
                                theta.getVideo(fileUri, listener);
                            }
                        } else {
                            Timber.i("skip getImage");
                        }
                        // isTransferCancel is reset here so a cancelled batch does not leave the
                        // flag set for the next one; onPostExecute resets it again.
                        if (gettingImage.getResult() == Result.NEED_TO_RETRY
                                || gettingImage.getResult() == Result.FAIL_SAVE_IMAGE
                                || gettingImage.getResult() == Result.CANCELLED) {
                            isTransferCancel = false;
                            return gettingImage;
                        }
                        // The title shows how many files remain, so a batch of 5 shows 4 once the
                        // first file is done.
                        changeTitleTransferCount(--totalCount);
                        filesCount++;
                    } catch (ThetaException e) {
                        Timber.e(e, "failed to get info from camera");
                        File file = new File(filePath);

                        if (!file.isAbsolute()) {
                            file = getFileStreamPath(filePath);
                        }
                        if (file != null) {
                            file.delete();
                        }
                        if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                            return new Result(Result.NEED_TO_RETRY);
                        }
                        if (e.getStatus() == ThetaException.STATUS_CANCELED_CONVERTING) {
                            return new Result(Result.CANCELLED);
                        }
                        if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                            try {
                                ThetaController controller = ThetaController.getInstance(getApplicationContext());
                                if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(controller.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                    return new Result(Result.NEED_TO_RETRY);
                                }
                            } catch (ThetaException | ThetaIOException e2) {
                                return new Result(Result.FATAL_ERROR);
                            }
                            filesCount++;
                            continue;
                        }
                        if (ThetaException.STATUS_NO_FREE_SPACE == e.getStatus()) {
                            return new Result(Result.NO_FREE_SPACE);
                        }

                        closeIllegalConnection();
                        return new Result(Result.FATAL_ERROR);
                    } catch (IOException | ThetaIOException e) {
                        Timber.e(e, "transfer failed");
                        File file = new File(filePath);

                        if (!file.isAbsolute()) {
                            file = getFileStreamPath(filePath);
                        }
                        if (file != null) {
                            file.delete();
                        }

                        if (e instanceof IOException) {
                            return new Result(Result.FAIL_SAVE_IMAGE);
                        }
                        closeIllegalConnection();
                        return new Result(Result.FATAL_ERROR);
                    }
                }
            } catch (ThetaException e) {
                // Camera errors before the loop, such as while getting the controller, give
                // NEED_TO_RETRY for the disabled and unavailable statuses and FATAL_ERROR
                // otherwise. An interrupted permission wait is also fatal.
                Timber.e(e, "failed to camera connection");
                if ((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
                    return new Result(Result.NEED_TO_RETRY);
                }
                closeIllegalConnection();
                return new Result(Result.FATAL_ERROR);
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return new Result(Result.FATAL_ERROR);
            } catch (InterruptedException e) {
                return new Result(Result.FATAL_ERROR);
            }
            // After the last file, the batch result is whatever the callbacks left in
            // gettingImage, normally SUCCESS.
            return gettingImage;
        }

        /**
         * progress[0] is the photo index and progress[1] the percentage. The text is brought in
         * front of the frame and the bar is set to the truncated percentage.
         */
        @Override
        protected void onProgressUpdate(Float... progress) {
            ThumbnailFrameLayout thumbFrame = thumbFrameLayouts.get(progress[0].intValue());

            if (thumbFrame != null) {
                TextView textView = (TextView) thumbFrame.findViewById(R.id.load_percent_text);
                if (textView != null) {
                    textView.setText(floatToPercent(progress[1]));
                    textView.bringToFront();
                }
            }
            circleProgressBar[progress[0].intValue()].setProgress(progress[1].intValue());
            circleProgressBar[progress[0].intValue()].invalidate();
        }

        /**
         * Groups the current lists first, clears the transfer flags, closes any cancel dialogs and
         * returns to BROWSING, then reports the result. Temp files are cleaned up when
         * gettingImage is not SUCCESS. FATAL_ERROR closes the connection and the activity, and
         * NO_FREE_SPACE returns without rebuilding the rows; every other result rebuilds them.
         */
        @Override
        protected void onPostExecute(ThetaBaseActivity.Result result) {
            Map<String, List<Photo>> thumbListMap = groupThumbsByCaptureDate(getLoadedThumbList()) ;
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
            if (gettingImage.getResult() != Result.SUCCESS) {
                FileUtil.deleteTempFile();
            }

            if (result.getResult() == Result.FATAL_ERROR) {
                failedToConnectToast.show();
                closeIllegalConnection();
                finish();
                return;
            } else if (result.getResult() == Result.NEED_TO_RETRY) {
                deviceBusyToast.show();
            } else if (result.getResult() == Result.FAIL_SAVE_IMAGE) {
                failSaveImage.show();
            } else if (result.getResult() == Result.NO_FREE_SPACE) {
                noFreeSpaceToast.show();
                return;
            }
            if (thumbListMap != null) {
                makeThumbListView(thumbListMap);
            }
        }
    }

    /**
     * Rebuilds the camera list from scratch under a progress dialog that cannot be cancelled. It
     * pages through listAll 100 entries at a time, turns each entry into a Photo and caches its
     * thumbnail through saveThumb. It then sorts the items, splits them into the two lists, loads
     * up to 200 thumbnails per list and returns them grouped by capture date. A null result means
     * the load failed, and onPostExecute closes the activity.
     */
    protected class GetThumbTask extends AsyncTask <Void, Integer, Map<String, List<Photo>>> {
        /**
         * Replaced by a new instance in onPreExecute; only that one is shown and dismissed.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            cpDialog.show(transaction, "ProgressDialog");
            cpDialog.setCancelable(false);
            ViewGroup thumbLinearLayout = (ViewGroup) findViewById(R.id.thumb_linear_layout);
            thumbLinearLayout.removeAllViews();
            // Both lists are emptied before loading, so getGettingThumbMaxProgress sees them empty
            // while paging.
            thumbsNotTransferred     = new ArrayList<>();
            thumbsAlreadyTransferred = new ArrayList<>();
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {
            List<Photo> photos = new ArrayList<>();
            try {
                ThetaController theta = ThetaController.getInstance(getApplicationContext());
                InfoResponseBody theta_info       = theta.getInfo();
                String serial_number = theta_info.getSerialNumber();
                String model         = theta_info.getModel();
                String nextPageToken = null;
                // Entries are requested newest first, for all file types.
                final boolean isFromNew = true;
                final String fileType = "all";
                int offset = 0;
                int count = 0;
                int totalEntries;
                // offset advances by the number of entries returned, skipped movies included. With
                // 250 entries the camera is asked at offsets 0, 100 and 200, and the loop stops
                // once offset reaches totalEntries.
                do {
                    final int LIST_ALL_LIMIT = 100;

                    // ListAll
                    ListAllResponseBody listAllResponseBody =
                            theta.listAll(
                                LIST_ALL_LIMIT,
                                nextPageToken,
                                isFromNew,
                                fileType,
                                offset);
                    nextPageToken = listAllResponseBody.getResults().getContinuationToken();
                    totalEntries  = listAllResponseBody.getResults().getTotalEntries();
                    int maxProgress = getGettingThumbMaxProgress(totalEntries);
                    cpDialog.setMaxProgress(maxProgress);
                    List<Photo> tmpPhotos = new ArrayList<>();
                    List<Entry> entries   = listAllResponseBody.getResults().getEntries();
                    for (Entry entry : entries) {
                        // Skip movies wider than the supported playback size
                        if (entry.getFileFormat().equals("MP4") && entry.getWidth() > AppVideoSize.QUALITY_V_HIGH.getWidth()) {
                            continue;
                        }

                        Photo new_thumb = entryToPhoto(entry, model, serial_number);
                        tmpPhotos.add(new_thumb);
                    }
                    List<Photo> deleteList = new ArrayList<>();
                    for (Photo photo : tmpPhotos) {
                        // count rises only for entries that were kept, so when movies are skipped
                        // the dialog stops short of its maximum.
                        publishProgress(++count);
                        try {
                            GetImageCommandResult gotAll = saveThumb(photo);
                            // Illegal files are collected and removed from the page after the
                            // loop. A full store shows a dialog and ends only this page's loop;
                            // paging goes on with the next page.
                            if(gotAll == GetImageCommandResult.FAIL_ILLEGAL_FILE) {
                                deleteList.add(photo);
                            } else if(gotAll == GetImageCommandResult.FAIL_STORE_FULL){
                                showNoFreeSpaceDialog();
                                break;
                            }
                            // A recorded local copy that no longer exists is cleared through
                            // clearObject, so the item is sorted as not transferred.
                            String imagePaths = photo.getImageFilePath();
                            if (imagePaths != null && !FileUtil.checkFileExists(getApplicationContext(), imagePaths)) {
                                clearObject(photo);
                            }
                        } catch (IOException e) {
                            Timber.e(e, "GetThumbTask : ");
                            closeIllegalConnection();
                            failMessageToast.showWithUI(CameraAlbumActivity.this);
                            return null;
                        } catch (ThetaException e) {
                            Timber.e(e, "GetThumbTask : ");
                            int status = e.getStatus();
                            // A corrupted file is deleted on the camera and dropped from the list,
                            // and loading continues. An authentication error ends the load. Any
                            // other status closes the connection and shows the busy toast.
                            if ((status & 0x3f7) == ThetaException.STATUS_CORRUPTED_FILE) {
                                Timber.e("corrupted file error : %s",photo.getFileUri());
                                deleteObject(photo);
                                deleteList.add(photo);
                                continue;
                            } else if (e.getStatus() == ThetaException.STATUS_AUTHENTICATION_ERROR) {
                                failMessageToast.showWithUI(CameraAlbumActivity.this);
                                return null;
                            }
                            closeIllegalConnection();
                            deviceBusyToast.showWithUI(CameraAlbumActivity.this);
                            return null;
                        }
                    }
                    offset += entries.size();
                    tmpPhotos.removeAll(deleteList);
                    photos.addAll(tmpPhotos);
                } while (offset < totalEntries);

                // The natural order of Photo decides the order of both lists and of the rows built
                // from them.
                Collections.sort(photos);
                categorizeThumbList(photos);
                setThumbToRecentPhotos(thumbsNotTransferred);
                setThumbToRecentPhotos(thumbsAlreadyTransferred);

                return groupThumbsByCaptureDate(getLoadedThumbList());
            } catch (ThetaException e) {
                Timber.e(e, "GetThumbTask : ");
                // A disabled command while the camera is in a video capture mode ends with the
                // busy toast. Every other failure falls through to closing the connection and
                // returning null.
                if(ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                    try {
                        ThetaController theta = ThetaController.getInstance(getApplicationContext());
                        if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(theta.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                            deviceBusyToast.showWithUI(CameraAlbumActivity.this);
                            return null;
                        }
                    } catch (ThetaException e1) {
                        Timber.e(e1,"GetThumbTask : ");
                        failMessageToast.showWithUI(CameraAlbumActivity.this);
                    } catch (ThetaIOException e2) {
                        Timber.e(e2,"GetThumbTask : ");
                        failedToConnectToast.showWithUI(CameraAlbumActivity.this);
                    }
                }
            } catch (ThetaIOException e) {
                Timber.e(e, "GetThumbTask : ");
                failedToConnectToast.showWithUI(CameraAlbumActivity.this);
            }
            closeIllegalConnection();
            return null;
        }

        /**
         * Loads thumbnails only for the first 200 items of the list, in list order; the rest have
         * none set here.
         */
        private void setThumbToRecentPhotos(List<Photo> photos) {
            int count = 0;
            for (Photo photo : photos) {
                if (count++ < 200) {
                    photo.setThumb(getThumb(photo));
                }
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            cpDialog.setProgress(progress[0]);
        }

        /**
         * The list_all event records how many items ended up in the two lists. A failed load
         * reports 0, because the lists are filled only after all pages succeed.
         */
        @Override
        protected void onPostExecute(Map<String, List<Photo>> thumbListMap) {
            int total = thumbsNotTransferred.size() + thumbsAlreadyTransferred.size();
            Bundle bundle = new Bundle();
            bundle.putInt("total", total);
            FirebaseTracking.track(CameraAlbumActivity.this.getApplicationContext(), "list_all", bundle);
            if (thumbListMap == null) {
                finish();
            } else {
                makeThumbListView(thumbListMap);
                invalidateOptionsMenu();
            }
            // dismissAllowingStateLoss avoids the exception a normal dismiss would throw if the
            // activity's state has already been saved.
            cpDialog.dismissAllowingStateLoss();
        }

        /**
         * Copies the listing fields into a new Photo and derives the circular thumbnail file name
         * from the serial number and file name. For a movie, MP4 in the name is replaced by JPG,
         * so A001.MP4 from serial S1 becomes camera_thumbs_S1A001.JPG.
         */
        private Photo entryToPhoto(Entry entry, String model, String serial_number) {
            Photo photo = new Photo();
            photo.setFileUri(entry.getUri());
            photo.setDeviceModel(model);
            photo.setSerialNumber(serial_number);
            photo.setObjectCompressedSize(entry.getSize());
            photo.setCaptureDate(entry.getDateTime());
            photo.setWidth(entry.getWidth());
            photo.setProjectionType(entry.getProjectionType());

            if (entry.getFileFormat().equals("JPG")) {
                photo.setObjectFormat("JPG");
                photo.setFileName(entry.getName());
                String thumbFileName = "camera_thumbs_" + serial_number + entry.getName();
                photo.setCameraThumbFileName(thumbFileName);
            } else if (entry.getFileFormat().equals("DNG")) {
                photo.setObjectFormat("DNG");
                photo.setFileName(entry.getName());
                String thumbFileName = "camera_thumbs_" + serial_number + entry.getName();
                photo.setCameraThumbFileName(thumbFileName);

            } else if(entry.getFileFormat().equals("MP4")) {
                photo.setObjectFormat("MP4");
                photo.setVideoFileName(entry.getName());
                photo.setFileName(entry.getName());
                String thumbFileName = "camera_thumbs_" + serial_number + entry.getName().replace("MP4","JPG");
                photo.setCameraThumbFileName(thumbFileName);
                if (entry.getRecordTime() != null) {
                    photo.setVideoPlayTime(entry.getRecordTime());
                }
            } else {
                // Unknown formats become DIR. saveThumb skips them without a request to the
                // camera.
                photo.setObjectFormat("DIR");
            }
            return photo;
        }
    }


    /**
     * Downloads one item for viewing, showing progress on its own thumbnail, and opens the
     * matching sphere viewer on success. The result object is final and shared with the callbacks,
     * which change it in place.
     */
    private class GetImageTask extends AsyncTask<Void, Float, ThetaBaseActivity.Result> {
        private Photo thumb;
        private CircleProgressBar circleProgressBar;
        private ThumbnailFrameLayout thumbFrame;
        private ImageView imageView;
        private boolean isConvert;
        private long BORDER_1MB = 1024 * 1024L;
        private long BORDER_1GB = 1024 * 1024 * 1024L;
        private long BORDER_50MB = BORDER_1MB * 50L;
        private int progressOffset = 0;
        private Float totalProgress = 0.0f;
        private long totalLength    = 0;
        private long receiveLength  = 0;

        private String fileUri;
        private ConvertVideoFormats convertVideoFormats;

        /**
         * Read when the task is constructed, not when it runs, so a setting change during the
         * download has no effect.
         */
        boolean isMove = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);

        private GetImageTask(final Photo thumb, final ImageView imageView, final CircleProgressBar circleProgressBar, ThumbnailFrameLayout thumbFrame, boolean isConvert, ConvertVideoFormats convertDiag) {
            this.thumb = thumb;
            this.imageView = imageView;
            this.thumbFrame = thumbFrame;
            this.circleProgressBar = circleProgressBar;
            this.isConvert = isConvert;

            this.fileUri = thumb.getFileUri();
            this.convertVideoFormats = convertDiag;
        }

        /**
         * Dims the thumbnail and starts the spinner before entering TRANSFERRING; the finally
         * block of onPostExecute restores both.
         */
        @Override
        protected void onPreExecute() {
            imageView.setAlpha(0.5f);
            circleProgressBar.setProsessing(true);
            changePhaseTo(Phase.TRANSFERRING);
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
            }
        }

        @Override
        protected ThetaBaseActivity.Result doInBackground(Void... params) {
            final Result getResult = new Result(Result.SUCCESS);
            String fileName = thumb.generateObjectFilePath();

            final String filePath = FileUtil.generateAvailableFilePath(fileName, 0);
            final String tempFilePath = FileUtil.generateTempFilePath(filePath);

            try {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Waits for the request code 2 result asked for in onPreExecute. A refusal
                    // sets isTransferCancel before the latch is released. The latch is created in
                    // onPreExecute before the request is sent.
                    countDownLatch.await();
                }
                if (isTransferCancel) {
                    return new Result(Result.CANCELLED);
                }

                final ThetaController theta  = ThetaController.getInstance(getApplicationContext());

                ConvertProgressingListener progressListener = new ConvertProgressingListener() {
                    @Override
                    public void onConvert(float progress) {
                        // On cancel both the conversion and the transfer are cancelled and this
                        // progress update is dropped; no result is recorded here.
                        if (isTransferCancel) {
                            try {
                                theta.cancelConvert();
                                theta.cancelTransfer(fileUri);
                                return;
                            } catch (ThetaException | ThetaIOException e) {
                                failedToConnectToast.show();
                                CameraAlbumActivity.this.finish();
                            }
                        }
                        // Same split as in the batch task: conversion fills the first half and
                        // sets the offset for the download.
                        totalProgress = (100 * progress) / 2;
                        progressOffset = totalProgress.intValue();
                        GetImageTask.this.publishProgress(totalProgress);
                    }
                };

                DataReceivingListener listener = new DataReceivingListener() {
                    java.io.FileOutputStream output = prepareToSavePhoto(tempFilePath);
                    @Override
                    public void onStart(long maxSize) {
                        // Only the total is stored; receiveLength starts at 0 because the task
                        // handles a single file.
                        totalLength   = maxSize;
                    }
                    @Override
                    public void onCancelled() {
                        Timber.d("onCancelled : %b", isTransferCancel);
                        // Only a user cancel marks the result CANCELLED; the temp file is deleted
                        // either way.
                        if (isTransferCancel) {
                            getResult.setResult(Result.CANCELLED);
                        }
                        try {
                            if(output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            output = null;
                        } finally {
                            FileUtil.deleteFile(tempFilePath);
                        }
                    }
                    @Override
                    public void onDataReceive(byte[] data) {
                        try {
                            // After a cancel, incoming chunks are dropped and the stream is
                            // closed; this path records no result itself.
                            if (isTransferCancel) {
                                theta.cancelTransfer(fileUri);
                                output.close();
                                return;
                            }
                            output.write(data);
                            receiveLength += data.length;
                            totalProgress = (float)receiveLength / totalLength * (100 - progressOffset) + progressOffset;
                            GetImageTask.this.publishProgress(totalProgress);
                        } catch (IOException e) {
                            Timber.e(e, "onDataReceive");
                            theta.cancelTransfer(fileUri);
                            getResult.setResult(Result.FAIL_SAVE_IMAGE);
                            try {
                                output.close();
                            } catch (java.io.IOException ee) {
                                output = null;
                            }
                        }
                    }
                    @Override
                    public void onComplete() {
                        // SUCCESS is set before anything can fail, and the catch blocks and the
                        // poster failure path below overwrite it.
                        getResult.setResult(Result.SUCCESS);
                        GetImageTask.this.publishProgress(100f);
                        Photo newPhoto = new Photo();
                        newPhoto.init(thumb);
                        try {
                            output.flush();
                            output.close();
                            FileUtil.renameFile(tempFilePath, filePath);
                            if (newPhoto.getObjectFormat().equals("JPG")) {
                                newPhoto.setImageFilePath(filePath);
                            } else if (newPhoto.getObjectFormat().equals("MP4")) {
                                String posterFileName = newPhoto.createMoviePosterFrameFileName();
                                try {
                                    createMoviePosterFrame(filePath, posterFileName);
                                    newPhoto.setVideoPlayTime(calcMovieRecordedTimesBySecond(filePath));
                                    newPhoto.setVideoFileName(filePath);
                                    newPhoto.setImageFilePath(posterFileName);
                                } catch (IOException | PosterFrameCreator.PosterFrameCreatingFailedException e) {
                                    Timber.e(e, "failed to create movie file");
                                    new File(filePath).delete();
                                    deleteFile(posterFileName);
                                    getResult.setResult(Result.FAIL_SAVE_IMAGE);
                                    return;
                                }
                            }
                            newPhoto.setAppThumbFileName(newPhoto.getCameraThumbFileName());
                            DBAdapter dbAdapter = new DBAdapter(CameraAlbumActivity.this);
                            dbAdapter.save(newPhoto);
                            thumb.init(newPhoto);
                            FileUtil.updateExternalMedia(getApplicationContext(), filePath);
                            // The item always leaves the not-transferred list. In move mode its
                            // camera copy is deleted; otherwise it is added to the already
                            // transferred list, which is then sorted again to keep Photo order.
                            thumbsNotTransferred.remove(thumb);
                            if (isMove) {
                                deleteObject(thumb);
                            } else {
                                thumbsAlreadyTransferred.add(thumb);
                            }
                            reStartLittlePlanetService();
                            Collections.sort(thumbsAlreadyTransferred);
                        } catch (IOException e) {
                            //A broken file may be generated, so delete it.
                            File file = new File(filePath);

                            if (!file.isAbsolute()) {
                                file = getFileStreamPath(filePath);
                            }
                            if (file != null) {
                                file.delete();
                            }

                            // For a movie the poster frame path has already been set as the image
                            // path, so the poster file is removed as well.
                            if(newPhoto.getVideoFileName() != null) {
                                deleteFile(newPhoto.getImageFilePath());
                            }
                            getResult.setResult(Result.FAIL_SAVE_IMAGE);
                        }catch (ThetaException | ThetaIOException e) {
                            // connection error
                            getResult.setResult(Result.FATAL_ERROR);
                        }finally {
                            // The stream reference is dropped in every case; on the normal path it
                            // was closed above.
                            output = null;
                        }
                    }
                    @Override
                    public void onException(Exception error) {
                        Timber.e(error, "onException");
                        // Unlike the batch task, any other status and any error that is not a
                        // camera error gives FATAL_ERROR. A disabled command outside video mode
                        // leaves the result unchanged.
                        if (error instanceof ThetaException) {
                            ThetaException te = (ThetaException)error;
                            if (te.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
                                getResult.setResult(Result.NEED_TO_RETRY);

                            } else if (te.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                                try {
                                    ThetaController controller = ThetaController.getInstance(getApplicationContext());
                                    if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(controller.getOptions(new OptionNames().captureMode()).getCaptureMode())) {
                                        getResult.setResult(Result.NEED_TO_RETRY);
                                    }
                                } catch (ThetaException | ThetaIOException e) {
                                    getResult.setResult(Result.FATAL_ERROR);
                                }
                            } else {
                                getResult.setResult(Result.FATAL_ERROR);
                            }
                        } else {
                            getResult.setResult(Result.FATAL_ERROR);
                        }

                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            output = null;
                        } finally {
                            FileUtil.deleteFile(tempFilePath);
                        }
                    }
                };
                if (thumb.getObjectFormat().equals("JPG")) {
                    theta.getImage(thumb.getFileUri(), listener);
                } else if (thumb.getObjectFormat().equals("MP4")) {
                    // Conversion is tried only when showSphereView or a confirmation dialog passed
                    // isConvert.
                    if(!isConvert) {
                        theta.getVideo(thumb.getFileUri(), listener);
                    } else {
                        try {
                            String convertObjectUri = theta.convertVideoFile(convertVideoFormats,
                                    progressListener, thumb.getVideoPlayTime());
                            theta.getVideo(convertObjectUri, listener);
                        } catch (ThetaException e) {
                            // A disabled command asks for a retry and a cancelled conversion is
                            // CANCELLED. Status 1006 falls back to downloading the unconverted
                            // original through the same listener. Any other status is thrown on to
                            // the outer handler.
                            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                                return new Result(Result.NEED_TO_RETRY);
                            } else if (e.getStatus() == ThetaException.STATUS_CANCELED_CONVERTING) {
                                return new Result(Result.CANCELLED);
                            } else if (e.getStatus() == 1006) {
                                theta.getVideo(fileUri, listener);
                            }else{
                                throw e;
                            }

                        }
                    }
                } else {
                    Timber.i("skip getImage");
                }
            } catch (ThetaException e) {
                // Outer handler: the unavailable and disabled statuses become NEED_TO_RETRY and no
                // space becomes NO_FREE_SPACE; others close the connection as FATAL_ERROR.
                // FileNotFoundException gives FAIL_SAVE_IMAGE, and ThetaIOException or an
                // interrupted wait gives FATAL_ERROR.
                Timber.e(e, "failed to get image object");
                if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return new Result(Result.NEED_TO_RETRY);
                }
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                    return new Result(Result.NEED_TO_RETRY);
                }

                if (ThetaException.STATUS_NO_FREE_SPACE == e.getStatus()) {
                    return new Result(Result.NO_FREE_SPACE);
                }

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
            // Reached when the get call returns; by then the callbacks have updated getResult, or
            // it is still SUCCESS.
            return getResult;
        }

        /**
         * Single-file progress: progress[0] is the percentage, shown as text in front of the
         * thumbnail and on the bar.
         */
        @Override
        protected void onProgressUpdate(Float... progress) {
            TextView textView = (TextView) thumbFrame.findViewById(R.id.load_percent_text);
            textView.setText(floatToPercent(progress[0]));
            textView.bringToFront();
            circleProgressBar.setProgress(progress[0].intValue());
            circleProgressBar.invalidate();
        }

        /**
         * Closes any cancel dialogs, then handles the result. SUCCESS rebuilds the rows and opens
         * the movie or still viewer, and CANCELLED and CORRUPTED_FILE_ERROR rebuild the rows. The
         * finally block runs after every return: it resets the thumbnail's progress display and
         * the touch and cancel flags, and returns the phase to BROWSING.
         */
        @Override
        protected void onPostExecute(ThetaBaseActivity.Result result) {
            try {
                if (cancelTransferDialog != null) {
                    cancelTransferDialog.closeDialog();
                }
                if (cancelWaitingProgress != null) {
                    cancelWaitingProgress.dismissAllowingStateLoss();
                    cancelWaitingProgress = null;
                }

                if (result.getResult() == Result.CORRUPTED_FILE_ERROR) {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_corrupted_file), Toast.LENGTH_LONG).show();
                    thumbsNotTransferred.remove(thumb);
                    List<Photo> thumbs    = getLoadedThumbList();
                    Map<String, List<Photo>> thumbListMap = groupThumbsByCaptureDate(thumbs);
                    makeThumbListView(thumbListMap);
                    return;
                } else if (result.getResult() == Result.FATAL_ERROR) {
                    failedToConnectToast.show();
                    finish();
                    return;
                } else if (result.getResult() == Result.NEED_TO_RETRY) {
                    deviceBusyToast.show();
                    return;
                } else if (result.getResult() == Result.FAIL_SAVE_IMAGE) {
                    failSaveImage.show();
                    return;
                } else if (result.getResult() == Result.CANCELLED) {
                    List<Photo> thumbs    = getLoadedThumbList();
                    Map<String, List<Photo>> thumbListMap = groupThumbsByCaptureDate(thumbs);
                    makeThumbListView(thumbListMap);
                    return;
                } else if (result.getResult() == Result.SUCCESS) {
                    List<Photo> thumbs = getLoadedThumbList();
                    Map<String, List<Photo>> thumbListMap = groupThumbsByCaptureDate(thumbs);
                    makeThumbListView(thumbListMap);
                    if (thumb.getObjectFormat().equals("MP4")) {
                        SightPosition sigPos = renderer.getSight();
                        MovieSphereViewActivity.startView(CameraAlbumActivity.this, thumb.getVideoFileName(), sigPos, null);
                        // Movie size buckets (computed but not used)
                        if(totalLength < BORDER_50MB){
                            if(totalLength < BORDER_1MB){
                                // smaller than 1MB
                            }else{
                                long value = (long)(totalLength / BORDER_1MB);
                            }
                        }else{
                            if(totalLength < BORDER_1GB){
                                long value = (long)(totalLength / BORDER_50MB);
                            }else{
                                long value = totalLength / (100*BORDER_1MB);
                            }
                        }
                        return;
                    }
                    CameraSphereViewActivity.startView(CameraAlbumActivity.this, thumb.getImageFilePath());
                    return;
                } else if (result.getResult() == Result.NO_FREE_SPACE) {
                    noFreeSpaceToast.show();
                    return;
                }
            } finally {
                // Leftover temp files are removed for every result except SUCCESS.
                if (result.getResult() != Result.SUCCESS) {
                    FileUtil.deleteTempFile();
                }
                circleProgressBar.setProgress(0);
                TextView textView = (TextView) thumbFrame.findViewById(R.id.load_percent_text);

                textView.setText("");
                circleProgressBar.invalidate();
                circleProgressBar.setProsessing(false);
                imageView.setAlpha(1.0f);
                untouchable = false;
                // Going back to BROWSING here also restores pull-to-refresh, swiping and the tab
                // bar after any outcome, including FATAL_ERROR after finish() has been called.
                changePhaseTo(Phase.BROWSING);
                isTransferCancel = false;
            }
        }
    }

    /**
     * Closes the album when the camera reports that it is not connected. getCaptureMode runs in
     * the background, and a result of notConnected finishes the activity from onPostExecute on the
     * UI thread.
     */
    private class CheckNeedCloseCameraActivityTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            String captureMode = getCaptureMode();
            return "notConnected".equals(captureMode);
        }

        protected void onPostExecute(Boolean isNotConnected) {
            if (isNotConnected) {
                finish();
            }
        }
    }

}
