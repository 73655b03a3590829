/*
 * Shows the photos and videos stored in the app as a vertical timeline: a date header row followed
 * by one sphere-rendering row per item, with filtering, multi-select deletion, import and sharing.
 * Each resume runs GetThumbTask, which reads the app's records from the database, drops unreadable
 * ones, sorts, applies the current filter and groups by capture date. makeThumbListView then
 * builds the rows and fills timelineMap, which maps each image path to its adapter position. The
 * selection map photosToBedeleted uses the same keys and positions; DeleteDialog shares it and
 * starts DeleteImageTask, which deletes in the background and then removes rows and shifts the
 * stored positions. Every touch on the activity passes through TimelineGestureDetector, which uses
 * Scroll to decide whether a drag rotates the touched row's sphere or scrolls the list.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.connectiontask.ImportTask;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.entity.Filter;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StoreReviewStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnTimelineAdapterListener;
import com.galvitro.opengl.TextureViewRenderer;
import com.galvitro.service.ThetaService;
import com.galvitro.sns.ExternalShare;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.view.CircleProgressDialogFragment;
import com.galvitro.view.HitRectListView;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.TimelineListRow;
import com.galvitro.view.TimelineSphereAdapter;
import com.galvitro.view.TimelineTextureView;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TimelineAlbumActivity extends AlbumTabBaseActivity {

    /**
     * Passed to PostUtil in onCreate as the screen path used by the sharing flow.
     */
    private static final String ACTIVITY_PATH = "sphere/timeline";

    private static final int RECENT_PHOTOS = 200;

    /* 可視範囲のアイテム数 */
    private int visibleItemCount;

    /* レンダラ(画面操作で対象とするもの) */
    private TextureViewRenderer renderer;

    /** ファイルパスとリスト上の位置 **/
    private Map<String, Integer> timelineMap = new HashMap<>();
    /** 選択中の項目 **/
    private Map<String, Integer> photosToBedeleted = new HashMap<>();

    /**
     * Shared database helper used for selection lookups, the import completion check and video
     * sharing; DeleteImageTask, GetThumbTask and deleteObject create their own instances instead
     * of using this one.
     */
    final DBAdapter dbAdapter = new DBAdapter(this);

    /** ツールバーメニュー **/
    private Menu menu;

    /**
     * Its adapter is replaced with a new TimelineSphereAdapter each time makeThumbListView runs,
     * so the code casts listView.getAdapter() where it needs it rather than keeping a reference.
     */
    private HitRectListView listView;

    /**
     * Created in onCreate; dispatchTouchEvent hands every touch to it, so it has to exist before
     * the first touch arrives.
     */
    private TimelineGestureDetector timelineGestureDetector = null;

    /** シェア機能管理用 */
    private PostUtil postUtil;

    /* 現在表示中の写真に適用中のフィルタ */
    private Filter photoFilter;

    /* アプリ設定 */
    private SharedPreferences pref;

    /**
     * Classifies a one-finger drag as horizontal or vertical once it moves past a pixel threshold
     * from the touch-down point; TimelineGestureDetector reads the result to route MOVE and UP
     * events.
     */
    private static class Scroll {

        /**
         * STOPPED between gestures, AMBIGUOUSLY from the first move until a threshold is crossed,
         * then HORIZONTAL or VERTICAL until end or the next start.
         */
        private Direction direction = Direction.STOPPED;

        public enum Direction {
            STOPPED,
            AMBIGUOUSLY,
            HORIZONTAL,
            VERTICAL
        }

        private class Point{

            private float x;
            private float y;

            public Point(float x, float y) {
                this.x = x;
                this.y = y;
            }

            public float getX() {
                return x;
            }

            public void setX(float x) {
                this.x = x;
            }

            public float getY() {
                return y;
            }

            public void setY(float y) {
                this.y = y;
            }
        }

        /**
         * Null until the first start call; move skips all threshold checks while it is null.
         */
        private Point scrollStartPoint;
        /**
         * Distance either coordinate must travel from the start point before the drag gets a
         * direction.
         */
        private float scrollDirectionThresholdInPixel;

        public Scroll(Resources resources) {
            // The resource value returned by getDimension is multiplied by the display density to
            // give the threshold; for example a value of 8 on a density 2.0 display gives 16
            // pixels.
            float scrollDirectionThresholdInDp = resources.getDimension(R.dimen.scroll_direction_threshold);
            float scrollDirectionThresholdInPixel = scrollDirectionThresholdInDp
                * resources.getDisplayMetrics().density;

            this.scrollDirectionThresholdInPixel = scrollDirectionThresholdInPixel;
        }

        /**
         * Called on ACTION_DOWN; records the new start point and resets the direction so each
         * gesture is classified afresh.
         */
        public void start(float x, float y) {
            scrollStartPoint = new Point(x, y);
            direction = Direction.STOPPED;
        }

        public void move(float x, float y) {
            // The first move after start only marks the gesture as in progress, so the checks
            // below can run on the same event.
            if (direction == Direction.STOPPED) {
                direction = Direction.AMBIGUOUSLY;
            }

            // Direction is only re-evaluated while AMBIGUOUSLY, so once HORIZONTAL or VERTICAL is
            // chosen it stays fixed for the rest of the gesture.
            if (direction == Direction.AMBIGUOUSLY && scrollStartPoint != null) {
                if (Math.abs(scrollStartPoint.getX() - x) > scrollDirectionThresholdInPixel) {
                    direction = Direction.HORIZONTAL;
                }
                // The Y check runs after the X check, so a move that crosses both thresholds in
                // one event ends up VERTICAL; with a threshold of 16 and a start at (0,0), a move
                // to (20,30) sets HORIZONTAL and then VERTICAL.
                if (Math.abs(scrollStartPoint.getY() - y) > scrollDirectionThresholdInPixel) {
                    direction = Direction.VERTICAL;
                }
            }
        }

        /**
         * Called on ACTION_UP after the caller has read the direction it needs.
         */
        public void end() {
            direction = Direction.STOPPED;
        }

        public Direction getDirection() {
            return direction;
        }
    }

    private Scroll scroll;

    /**
     * Attached to each new adapter in makeThumbListView; receives taps, share, delete and
     * render-failure callbacks from the timeline rows.
     */
    private OnTimelineAdapterListener timelineButtonListener = new OnTimelineAdapterListener() {
        @Override
        public void onClickScreen(String thumbName, int position, boolean isSelected) {
            // In select mode a tap toggles the row in the selection map, keyed by thumbnail path
            // with its list position, and refreshes the title and delete button; otherwise the tap
            // opens the single sphere view.
            if (AlbumTabBaseActivity.selectMode) {
                if (isSelected) {
                    photosToBedeleted.put(thumbName, position);
                } else {
                    photosToBedeleted.remove(thumbName);
                }
                changeSelectCount();
            } else {
                // StartAppSphereTask may first ask for storage permission and waits for the answer
                // on its background thread.
                new StartAppSphereTask(thumbName).execute();
            }
        }

        @Override
        public void onClickShare(File imageFile, TextureViewRenderer renderer, boolean isVideoFormatShare) {
            // Video shares go through startShareVideo, which looks the record up by the file's
            // name; image shares open the share settings dialog with the row's own renderer.
            if (isVideoFormatShare) {
                final File movieFile = imageFile;
                startShareVideo(movieFile);
            } else {
                PostUtil.ShareSettingDialog shareSettingDialog = PostUtil.ShareSettingDialog.newInstance(
                    TimelineAlbumActivity.this,
                    renderer,
                    imageFile,
                    postUtil.getPostInPostScreen(),
                    postUtil.getRedirectDestinationAfterLogin());
                shareSettingDialog.showAllowingStateLoss(getFragmentManager());
            }
        }

        @Override
        public void onClickDelete(String thumbName, int position) {
            // A single-row delete reuses the multi-select map, so the dialog and DeleteImageTask
            // handle one item and many items the same way.
            photosToBedeleted.put(thumbName, position);
            DeleteDialog dialog = DeleteDialog.newInstance(photosToBedeleted);
            // Asks the dialog to empty the map on cancel, so a cancelled single delete leaves
            // nothing selected.
            dialog.discardSelectionIfCancelled();
            dialog.show(getFragmentManager(), null);
        }

        @Override
        public void onException(int position) {
            //Drawリスト中にRenderの呼び出し周りで例外が発生した場合、行を削除とする
            TimelineListRow item = (TimelineListRow)listView.getItemAtPosition(position);
            // The row is located by its position in the list and removed from the current adapter.
            TimelineSphereAdapter adapter = (TimelineSphereAdapter)listView.getAdapter();
            adapter.remove(item);
        }
    };

    protected String imageFilePath;
    private String lastOpenedImageFilePath;

    /** 削除処理の排他用 **/
    private final Object lock = new Object();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views it declares already exist when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_timeline_album);

        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar_timeline);
        setSupportActionBar(toolbar);

        // These preferences hold the import-running flag shared by importPhotos and
        // onPostImporting, and the timeline-shown flag written when switching to the thumbnail
        // album.
        pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

        postUtil = new PostUtil(this, ACTIVITY_PATH, true);

        listView = findViewById(R.id.sphere_container);
        listView.setClipToPadding(false);

        // The listener only records how many children are visible; the selection code uses that
        // count as the bound when it walks listView.getChildAt.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                TimelineAlbumActivity.this.visibleItemCount = visibleItemCount;
            }
        });

        // Empty placeholder adapter so the list has one before GetThumbTask finishes;
        // makeThumbListView replaces it, and onResume relies on an adapter being present.
        List<TimelineListRow> imageList = new ArrayList<TimelineListRow>();
        TimelineSphereAdapter adapter = new TimelineSphereAdapter(this.getApplicationContext(), 0, imageList);
        listView.setAdapter(adapter);

        timelineGestureDetector = new TimelineGestureDetector();

        // Built here because the threshold needs the resources and display metrics.
        scroll = new Scroll(getResources());
        photoFilter = new Filter(TimelineAlbumActivity.this);

        if (LocalizationUtil.isChina()) {
            UpdateAPPVersion();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PackageUtil.INSTANCE.isNewInstall(this)) {
            showTheta360Hint();
        }
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(false);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(true);
        // Runs on every resume; the task cancels itself when timelineMap holds as many entries as
        // the database has app photos, so returning without changes does not rebuild the list.
        new TimelineAlbumActivity.GetThumbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if(listView != null && listView.getAdapter() != null) {
            ((TimelineSphereAdapter) listView.getAdapter()).onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the single sphere view: it reports the last opened path, whether it was the
        // first view and whether the favorite flag was changed there.
        if (requestCode == REQUEST_CODE_SELECT_ALUBM_PHOTO) {
            if (data != null) {
                //lastOpenedImageFilePath...最後に表示してたファイル
                lastOpenedImageFilePath = data.getStringExtra("EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH");

                boolean isFirstView = data.getBooleanExtra("EXTRA_IS_FIRST_VIEW", false);

                //単一画像表示での状態の変化を反映
                boolean isFavoriteChanged = data.getBooleanExtra("EXTRA_FAVORITE_CHANGED", false);

                // timelineMap is null after a filter change until GetThumbTask rebuilds it, and in
                // that window no row is reselected or updated.
                if(timelineMap != null) {

                    // filePos is null when the path is not in the map. Both setSelection calls
                    // fall back to 0, and a changed favorite flag has no row to update.
                    Integer filePos = timelineMap.get(lastOpenedImageFilePath);
                    // One-shot layout listener: reselects the row after the next layout pass, for
                    // example the one caused by notifyDataSetChanged below, and then removes
                    // itself; below API 16 the older removal method name is used.
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    //最後に表示していた位置を選択
                                    listView.setSelection(filePos == null ? 0 : filePos);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });

                    // A first view forces the adapter and visible rows to redraw.
                    if(isFirstView){
                        ((TimelineSphereAdapter)listView.getAdapter()).notifyDataSetChanged();
                        listView.invalidateViews();
                    }

                    // The extra only says the flag changed, so the cached row value is flipped: a
                    // row shown as favorite becomes non-favorite; the cast holds because
                    // timelineMap positions are only recorded for Image rows.
                    if(isFavoriteChanged && filePos != null) {
                        TimelineSphereAdapter adapter= (TimelineSphereAdapter) listView.getAdapter();
                        TimelineListRow.Image item = (TimelineListRow.Image)adapter.getItem(filePos);
                        item.setFavorite(!item.isFavorite());
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }

                    // Selects right away as well, without waiting for the layout listener above.
                    listView.setSelection(filePos != null ? filePos : 0);

                }
            }
            // Runs on every return from the single view, whether or not result data came back.
            storeReviewDeal(StoreReviewStatus.ReviewFrequencyType.BACK_TO_ALBUM_FROM_SINGLE_VIEW);
        }
        // A successful post from the post screen also counts towards the store review prompt.
        if (requestCode == REQUEST_CODE_POST && resultCode == RESULT_CODE_POST_SUCCESS) {
            //画像の投稿が完了した場合は、ストアレビュー
            storeReviewDeal(StoreReviewStatus.ReviewFrequencyType.POST_THETA360_SUCCESS);
        }
    }


    /**
     * When Back is released the ThetaService is stopped, then normal dispatch continues so Back
     * still behaves as usual.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                stopService(new Intent(this, ThetaService.class));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** 選択モード時はツールバー内のメニューを更新 */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Toolbar toolbar = findViewById(R.id.toolbar_timeline);
        this.menu = menu;
        if (selectMode) {
            toolbar.inflateMenu(R.menu.menu_select_app);
            // Delete starts disabled and is enabled by changeSelectCount once something is
            // selected.
            if (this.menu != null && this.menu.findItem(R.id.menu_delete) != null) {
                this.menu.findItem(R.id.menu_delete).setEnabled(false);
            }
            toolbar.setNavigationIcon(R.drawable.navigation_btn_close_black_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePhaseTo(Phase.BROWSING);
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Select-all toggles on counts: with 10 entries in timelineMap and 3 selected
                    // it selects all; with 10 selected it clears the selection.
                    int currentAppCount = timelineMap.size();
                    int selectedCount = photosToBedeleted.size();
                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            if (selectedCount > 0) {
                                DeleteDialog dialog = DeleteDialog.newInstance(photosToBedeleted);
                                dialog.show(getFragmentManager(), null);
                            }
                            break;
                        case R.id.menu_select_all:
                            if (selectedCount < currentAppCount) {
                                allItemsSelected();
                            } else {
                                clearAllSelectedItems();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            findViewById(R.id.imageView_floating_shooting_button).setVisibility(View.GONE);
        } else {
            toolbar.inflateMenu(R.menu.menu_timeline_album);
            toolbar.setNavigationIcon(null);
            // Select mode can only be entered while the list has at least one image.
            if (this.menu != null && this.menu.findItem(R.id.menu_more_select) != null) {
                this.menu.findItem(R.id.menu_more_select).setEnabled(!timelineMap.isEmpty());
            }
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_filter_all:
                        case R.id.menu_filter_image:
                        case R.id.menu_filter_movie:
                        case R.id.menu_filter_favorite:
                            // Changing the filter stores it, checks the chosen item and updates
                            // the toolbar icon before rebuilding.
                            photoFilter.changeFilter(Filter.FilterEnum.getFromMenuId(item.getItemId()));
                            item.setChecked(true);
                            menu.findItem(R.id.menu_filter).setIcon(photoFilter.getIconId());
                            // With timelineMap null, GetThumbTask's count comparison cannot cancel
                            // it, so the list is always rebuilt with the new filter.
                            timelineMap = null; // 一覧を必ず作り直させるため
                            new TimelineAlbumActivity.GetThumbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case R.id.menu_thumbnail:
                            // Opens the thumbnail album, stores false under the timeline-shown key
                            // and finishes this activity so it leaves the back stack.
                            AppAlbumActivity.startView(TimelineAlbumActivity.this);
                            SharedPreferences.Editor pref_edit = pref.edit();
                            pref_edit.putBoolean("SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME", false);
                            pref_edit.apply();
                            finish();
                            break;
                        case R.id.menu_more_select:
                            changePhaseTo(Phase.SELECTING);
                            break;
                        case R.id.menu_more_gallery:
                            SelectFileTypeDialog selectFileTypeDialog = new SelectFileTypeDialog();
                            selectFileTypeDialog.showAllowingStateLoss(getFragmentManager());
                            break;
                        case R.id.menu_import:
                            // Import needs storage write permission; when it is missing,
                            // onRequestPermissionsResult calls importPhotos for this request code
                            // whatever the grant result.
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                requestPermissions(permissions, PERMISSION_REQUEST_IMPORT_PHOTOS);
                            } else {
                                importPhotos();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            findViewById(R.id.imageView_floating_shooting_button).setVisibility(View.VISIBLE);
            // The filter icon and checked item are restored from photoFilter each time the
            // browsing menu is rebuilt.
            menu.findItem(R.id.menu_filter).setIcon(photoFilter.getIconId());
            menu.findItem(photoFilter.getMenuId()).setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a new selection map from timelineMap, hands it to the adapter so rows bound later
     * show as checked, then marks the currently visible children directly because they are already
     * bound.
     */
    private void allItemsSelected() {
        // The field now points to a new map, so the adapter has to be given this map again below
        // or it would keep showing the previous selection.
        photosToBedeleted = new HashMap<>(timelineMap);

        // Iterates over a copy of the keys so entries can be removed from the map during the loop.
        for (String thumbKey : new ArrayList<>(photosToBedeleted.keySet())) {
            Photo photo = dbAdapter.select(thumbKey, null, null, null);

            //フィルタに合わないものは選択対象から外す
            if (photo == null || !photoFilter.matchFilter(photo)) {
                photosToBedeleted.remove(thumbKey);
            }
        }
        ((TimelineSphereAdapter) listView.getAdapter()).setCheckedThumbMap((HashMap<String, Integer>) photosToBedeleted);
        int visibleItemCount = this.visibleItemCount;
        // Only the first visibleItemCount children are bound views; rows scrolled into view later
        // take their state from the adapter's map.
        for (int i = 0; i < visibleItemCount; i++) {
            listView.getChildAt(i).findViewById(R.id.check_screen).setVisibility(View.VISIBLE);
            ((ImageView) listView.getChildAt(i).findViewById(R.id.check_mark))
                    .setImageResource(R.drawable.select_check_on);
        }
        changeSelectCount();
    }

    /**
     * Clears the map in place, so the adapter and any open DeleteDialog holding the same map see
     * it empty.
     */
    private void clearAllSelectedItems() {
        photosToBedeleted.clear();

        ((TimelineSphereAdapter) listView.getAdapter()).setCheckedThumbMap((HashMap<String, Integer>) photosToBedeleted);
        // Resets the visible children to the unchecked mark; rows bound later read the now empty
        // map.
        int visibleItemCount = this.visibleItemCount;
        for (int i = 0; i < visibleItemCount; i++) {
            listView.getChildAt(i).findViewById(R.id.check_screen).setVisibility(View.INVISIBLE);
            ((ImageView) listView.getChildAt(i).findViewById(R.id.check_mark))
                    .setImageResource(R.drawable.select_check_black_off);
        }
        changeSelectCount();
    }

    /**
     * The title shows the selection count and delete is enabled only when both the list and the
     * selection are non-empty; with 3 selected the title is select_count formatted with 3.
     */
    private void changeSelectCount() {
        int selectedIndex = photosToBedeleted.size();
        int albumImageCount = timelineMap.size();

        if (albumImageCount != 0 && selectedIndex != 0) {
            String titlePrefix = getString(R.string.select_count);
            setTitle(String.format(titlePrefix, selectedIndex));
            if (menu != null && menu.findItem(R.id.menu_delete) != null) {
                menu.findItem(R.id.menu_delete).setEnabled(true);
            }
        } else {
            setTitle(R.string.select_item);
            if (menu != null && menu.findItem(R.id.menu_delete) != null) {
                menu.findItem(R.id.menu_delete).setEnabled(false);
            }
        }
    }

    /**
     * Switches between browsing and selecting: the toolbar menu is rebuilt, the adapter's select
     * mode is set for rows bound later, and the visible children are updated directly.
     */
    @Override
    void changePhaseTo(Phase newPhase) {
        invalidateOptionsMenu();
        switch (newPhase) {
            case SELECTING:
                //表示中のものだけ選択可能モードに変更
                selectMode = true;
                ((TimelineSphereAdapter) listView.getAdapter()).setSelectMode(true);

                tab.setVisibility(View.GONE);
                setTitle(R.string.select_item);

                // Visible rows hide their info bar and show an unchecked mark; children that are
                // null are skipped.
                for (int i = 0; i < visibleItemCount; i++) {
                    View view = listView.getChildAt(i);
                    if (view != null) {
                        view.findViewById(R.id.timeline_sphere_infobar).setVisibility(View.INVISIBLE);
                        ImageView checkmark = view.findViewById(R.id.check_mark);
                        checkmark.setImageResource(R.drawable.select_check_black_off);
                        checkmark.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case BROWSING:
                selectMode = false;
                ((TimelineSphereAdapter) listView.getAdapter()).setSelectMode(false);

                tab.setVisibility(View.VISIBLE);
                // Leaving select mode empties the selection, which also resets the title and
                // disables delete before the activity title is restored.
                clearAllSelectedItems();
                setTitle(activityTitle);

                for (int i = 0; i < visibleItemCount; i++) {
                    View view = listView.getChildAt(i);
                    if (view != null) {
                        view.findViewById(R.id.timeline_sphere_infobar).setVisibility(View.VISIBLE);
                        ImageView checkmark = view.findViewById(R.id.check_mark);
                        checkmark.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * The no-image message depends on the total number of app photos in the database, not on how
     * many pass the current filter.
     */
    @Override
    protected boolean isNeedViewNoImageMessage() {
        DBAdapter dbAdapter = new DBAdapter(TimelineAlbumActivity.this);
        return dbAdapter.numberOfPhotosInApp() == 0;
    }

    /**
     * Every touch goes through the gesture detector, which decides whether to call the default
     * dispatch; multi-touch events never reach the child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return timelineGestureDetector.onTouchEvent(ev);
    }

    /**
     * When the app is in the background, the start is stored as a listener in the base class and
     * runs once the app is back in the foreground.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startViewTimelineAlbum(activity);
        } else {
            //フォアグラウンドに戻った時点で起動する
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewTimelineAlbum(activity);
                }
            };
        }
    }

    private static void startViewTimelineAlbum(Activity activity) {
        Intent intent = new Intent(activity, TimelineAlbumActivity.class);
        // With SINGLE_TOP and CLEAR_TOP an existing instance on the stack is reused, the
        // activities above it are closed, and it receives onNewIntent instead of being created
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Used by GetThumbTask for records whose image file is missing: the record is removed or
     * cleared, then the app's files for it are deleted.
     */
    protected void deleteObject(Photo photo) throws IOException {
        String imageFilePath = photo.getImageFilePath();
        String appThumbFileName = photo.getAppThumbFileName();
        String cameraThumbFileName = photo.getCameraThumbFileName();
        String videoFileName = photo.getVideoFileName();

        DBAdapter dbAdapter = new DBAdapter(this);
        //カメラ側サムネイルがなければレコードを削除し、あればアプリ側の情報のみクリアする
        if (cameraThumbFileName == null) {
            dbAdapter.delete(photo);
        } else {
            photo.setImageFilePath(null);
            photo.setAppThumbFileName(null);
            photo.setVideoFileName(null);
            dbAdapter.save(photo);
        }

        // The app thumbnail lives in internal storage, so it is removed with deleteFile.
        if (appThumbFileName != null) {
        	deleteFile(appThumbFileName);
        }
        // For a video, imageFilePath is an internal thumbnail and the video is in external
        // storage; for a still image, imageFilePath itself is the external file.
        if (imageFilePath != null) {
            if(videoFileName != null){
                //動画の場合、imageFilePathは内部保存のサムネイル、videoFileNameは動画ファイル
                deleteFile(imageFilePath);
                FileUtil.deleteExternalImageFile(getApplicationContext(), videoFileName);
            }else {
                FileUtil.deleteExternalImageFile(getApplicationContext(), imageFilePath);
            }
        }
    }

    /**
     * Flattens the grouped result into rows, a CaptureDate header per date followed by its Image
     * rows, and records each image's row position in timelineMap.
     */
    protected void makeThumbListView(Map<String, List<Photo>> result) {
        List<TimelineListRow> imageList = new ArrayList<TimelineListRow>();
        // Row index of the next row to add; with date A holding two photos and date B one, rows
        // are A at 0, images at 1 and 2, B at 3, image at 4, padding at 5, and the map gets
        // positions 1, 2 and 4.
        int count = 0;

        // Dates appear in the iteration order of the map returned by groupThumbsByCaptureDate.
        for (String captureDate : result.keySet()) {
            List<Photo> photoList = result.get(captureDate);
            TimelineListRow.CaptureDate item = new TimelineListRow.CaptureDate();
            item.setCaptureDate(captureDate);
            imageList.add(item);
            ++count;

            for (Photo photo : photoList) {
                TimelineListRow.Image image = new TimelineListRow.Image();
                File thumbFile = new File(photo.getImageFilePath());
                // Relative paths are resolved against the app's private files directory with
                // getFileStreamPath.
                if (!thumbFile.isAbsolute()) {
                    thumbFile = getFileStreamPath(photo.getImageFilePath());
                }

                image.setImageFile(thumbFile);
                image.setFilePath(photo.getImageFilePath());
                image.setVideoPlayTime(photo.getVideoPlayTime());
                image.setObjectFormat(photo.getObjectFormat());
                image.setVideoFilePath(photo.getVideoFileName());
                image.setFavorite(photo.isFavorite());
                imageList.add(image);

                // Only Image rows get an entry, so any position read back from timelineMap points
                // at an Image row.
                timelineMap.put(photo.getImageFilePath(), count);
                ++count;
            }
        }
        // A Padding row ends every list, so the last image row always has a row after it.
        TimelineListRow.Padding pad = new TimelineListRow.Padding();
        imageList.add(pad);

        TimelineSphereAdapter adapter = new TimelineSphereAdapter(getApplicationContext(), 0, imageList);
        adapter.setOnTimelineAdapterListener(timelineButtonListener);
        // The selection map is passed to the new adapter so checks survive a rebuild.
        adapter.setCheckedThumbMap((HashMap<String, Integer>) photosToBedeleted);
        listView.setAdapter(adapter);
        updateNoImageMessageVisibility();
        // Select is enabled only when the rebuilt list has images.
        if (menu != null && menu.findItem(R.id.menu_more_select) != null) {
            menu.findItem(R.id.menu_more_select).setEnabled(!timelineMap.isEmpty());
        }
    }

    /**
     * Android 6.0 以降の対応処理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the start-sphere request the latch awaited in StartAppSphereTask is released,
        // including when the permissions array is empty; the task then checks the permission
        // itself.
        if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW
            && (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))) {
            countDownLatch.countDown();
        } else
        if (requestCode == PERMISSION_REQUEST_IMPORT_PHOTOS) {
            importPhotos();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The base class uses the new intent, this screen's PostUtil and the last touched renderer
        // to decide whether to start posting.
        startPostActivityIfRequired(intent, this.postUtil, this.renderer);
    }

    private void importPhotos() {
        // The preference flag guards against starting a second import; it is set before the task
        // starts and cleared in onPostImporting on both success and error.
        boolean isImportRunning = pref.getBoolean("SHARED_PREFERENCE_KEY_IMPORT", false);

        if (isImportRunning) {
            Toast.makeText(this, R.string.text_import_running, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_IMPORT", true);
        editor.apply();

        String importRunningTitle = getString(R.string.text_import_running);
        showNotification(importRunningTitle);

        // The import runs on the thread pool; when it completes, success is reported either at
        // once or after the little planet thumbnails are rebuilt.
        new ImportTask(getApplicationContext(), new ImportTask.ImportCallback() {
            @Override
            public void onComplete() {
                // The receiver unregisters itself on the first broadcast it gets, so success is
                // reported once.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LocalBroadcastManager.getInstance(TimelineAlbumActivity.this.getApplicationContext()).unregisterReceiver(this);
                        onPostImporting(true);
                    }
                };

                // The receiver is registered before the service restarts, so the completion
                // broadcast is not missed.
                if (!dbAdapter.selectCircleThumbInApp().isEmpty()) {
                    IntentFilter intentFilter = new IntentFilter("ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB");
                    LocalBroadcastManager.getInstance(TimelineAlbumActivity.this.getApplicationContext()).registerReceiver(receiver, intentFilter);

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

    /**
     * Reports the import result as a notification, tracks successful imports, and clears the
     * import-running flag so a new import can start.
     */
    private void onPostImporting(boolean isResultSuccess) {
        String tickerText;
        if (isResultSuccess) {
            tickerText = getString(R.string.text_import_success);
            FirebaseTracking.track(getApplicationContext(), "import", null);
        } else {
            tickerText = getString(R.string.text_import_failure);
        }
        // Uses the same notification id as the running message, so the result replaces it.
        showNotification(tickerText);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_IMPORT", false);
        editor.apply();
    }

    /**
     * Posts a notification with a fixed id of 0, so each call replaces the previous one.
     */
    private void showNotification(String tickerText) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.icon_status_bar);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(getString(R.string.status_bar_title));
        builder.setContentText(tickerText);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later the channel id and name both come from R.string.text_import; the
        // channel is created with high importance only when it does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = getString(R.string.text_import);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(notificationChannelId);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(notificationChannelId, getString(R.string.text_import), importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel = notificationManager.getNotificationChannel(notificationChannelId);
            }
            builder.setChannelId(notificationChannelId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop up to before O the notification gets an accent color instead of a
            // channel.
            builder.setColor(this.getResources().getColor(R.color.notification_icon_bg));
        }

        notificationManager.notify(0, builder.build());
    }

    /**
     * Deletes the selected items in the background, then removes their rows on the UI thread and
     * shifts the positions stored in timelineMap.
     */
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DBAdapter dbAdapter = new DBAdapter(TimelineAlbumActivity.this);
            // Each key is an image path as stored in timelineMap; the record is looked up by it.
            for (String key : photosToBedeleted.keySet()) {
                Photo photo = dbAdapter.select(key, null, null, null);

                try {
                    // Each item's record and file changes are made while holding the activity's
                    // lock object.
                    synchronized (lock) {
                        String appThumbFileName = photo.getAppThumbFileName();
                        String cameraThumbFileName = photo.getCameraThumbFileName();
                        String videoFileName = photo.getVideoFileName();

                        //カメラ側サムネイルがなければレコードを削除し、あればアプリ側の情報のみクリアする
                        if (cameraThumbFileName == null) {
                            dbAdapter.delete(photo);
                        } else {
                            photo.setImageFilePath(null);
                            photo.setAppThumbFileName(null);
                            photo.setVideoFileName(null);
                            dbAdapter.save(photo);
                        }

                        if (appThumbFileName != null) {
                            deleteFile(appThumbFileName);
                        }
                        // For a video, key is the internal thumbnail and the video file is in
                        // external storage; otherwise key is the external image file.
                        if (key != null) {
                            if(videoFileName != null){
                                //動画の場合、keyは内部保存のサムネイル、videoFileNameは動画ファイル
                                deleteFile(key);
                                FileUtil.deleteExternalImageFile(getApplicationContext(), videoFileName);
                            }else {
                                FileUtil.deleteExternalImageFile(getApplicationContext(), key);
                            }
                        }
                        // Removing the key keeps timelineMap's size in step with the database for
                        // GetThumbTask's count comparison.
                        timelineMap.remove(key);
                    }
                } catch (IOException e) {
                    // An IOException on one item shows a toast and the loop goes on with the next
                    // key.
                    ThetaToast thetaToast = new ThetaToast(getApplicationContext(), R.string.err_data_corrupt, Toast.LENGTH_LONG);
                    thetaToast.showWithUI(TimelineAlbumActivity.this);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TimelineSphereAdapter adapter = (TimelineSphereAdapter) listView.getAdapter();
            // Positions are handled from highest to lowest, so removing a row never shifts a
            // position still waiting to be processed; selected rows 2 and 5 are removed as 5 then
            // 2.
            List<Integer> selectedIndexes = new ArrayList<Integer>(photosToBedeleted.values());
            Collections.sort(selectedIndexes);
            Collections.reverse(selectedIndexes);

            TimelineListRow currentItem, nextItem, beforeItem;
            beforeItem = nextItem = null;
            for (Integer selectedIndex : selectedIndexes) {
                // 選択されたアイテムを取得。
                int count = adapter.getCount();
                // Positions below zero, or beyond the adapter's row count, are skipped.
                if(count <= 0 || selectedIndex < 0 || count < selectedIndex) {
                    continue;
                }
                currentItem = adapter.getItem(selectedIndex);

                //２つ以上行があった場合、対象の前後の行を保存。
                if (count > 1 && selectedIndex > 0) {
                    // The rows before and after the target decide whether its date header is left
                    // empty and has to go as well.
                    beforeItem = adapter.getItem(selectedIndex - 1);
                }
                // count is reduced first, so the next row is read only when the target is not the
                // last row.
                if (--count > selectedIndex) {
                    nextItem = adapter.getItem(selectedIndex + 1);
                }

                //削除した行数(後ろの行の位置をずらす量)
                int removeIndex = 1;
                if (beforeItem != null && nextItem == null) {
                    //対象行の後ろが存在しない場合
                    if (beforeItem instanceof TimelineListRow.Image) {
                        //１つ前の行がImageの場合、対象のImage行のみ削除
                        adapter.remove(currentItem);
                    } else {
                        //最後のImage行と日付行を一度に削除
                        adapter.remove(beforeItem);
                        adapter.remove(currentItem);
                        removeIndex = 2;
                    }
                } else if(beforeItem != null && nextItem != null) {
                    // With rows A header, a1, B header, b1, padding, deleting b1 at 3 finds a
                    // CaptureDate before it and a non-Image row after it, so the header and the
                    // image are removed together.
                    if (beforeItem instanceof TimelineListRow.CaptureDate && !(nextItem instanceof TimelineListRow.Image)) {
                        //日付行の下の唯一のImage行の場合、日付行ごと削除
                        adapter.remove(beforeItem);
                        adapter.remove(currentItem);
                        removeIndex = 2;
                    } else {
                        //それ以外は対象行のみ削除
                        adapter.remove(currentItem);
                    }
                } else {
                    adapter.remove(currentItem);
                }

                //削除位置より後ろの項目の位置を削除した行数分ずらす
                for (Map.Entry<String, Integer> entry : timelineMap.entrySet()) {
                    Integer curValue = entry.getValue();
                    if(curValue > selectedIndex) {
                        curValue -= removeIndex;
                        timelineMap.put(entry.getKey(), curValue);
                    }
                }
            }
            // Back to browsing, which also empties the selection map.
            changePhaseTo(Phase.BROWSING);

            updateNoImageMessageVisibility();
        }
    }

    /**
     * Confirmation dialog for deletion; it holds the activity's selection map itself rather than a
     * copy in its arguments.
     */
    public static class DeleteDialog extends ThetaDialogFragment {
        public static final String KEY_DISCARD_SELECTION_IF_CANCELLED = "KEY_DISCARD_SELECTION_IF_CANCELLED";

        private Map<String, Integer> deleted;

        /**
         * The map is stored as given, not copied, so clearing it in onCancel clears the activity's
         * selection.
         */
        public static DeleteDialog newInstance(Map<String, Integer> appImageFilePathMap) {
            DeleteDialog dialog = new DeleteDialog();
            dialog.deleted = appImageFilePathMap;
            // Starts with empty arguments, so the cancel flag defaults to false.
            Bundle args = new Bundle();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.delete_confirm);
            builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimelineAlbumActivity activity = (TimelineAlbumActivity) getActivity();
                    // The delete task reads the activity's photosToBedeleted, not this dialog's
                    // map; both are the same object when the dialog was created from that field.
                    activity.new DeleteImageTask().execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return builder.create();
        }

        /**
         * Replaces the arguments with a bundle holding the flag; this must happen before show,
         * which onClickDelete does.
         */
        public void discardSelectionIfCancelled() {
            Bundle args = new Bundle();
            args.putBoolean(KEY_DISCARD_SELECTION_IF_CANCELLED, true);
            setArguments(args);
        }

        /**
         * Runs for the cancel button, Back and an outside tap alike. A recreated dialog has no map.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            // Without the flag, as with the toolbar delete, a cancel keeps the current selection.
            boolean discard = false;
            Bundle args = getArguments();
            if (args != null) {
                discard = args.getBoolean(KEY_DISCARD_SELECTION_IF_CANCELLED, false);
            }
            if (discard && deleted != null) {
                deleted.clear();
            }
        }
    }

    /**
     * Opens the single sphere view for a file, first waiting for storage permission when it is not
     * granted yet.
     */
    private class StartAppSphereTask extends AsyncTask<Void, Void, Void> {
        private String filePath;

        private StartAppSphereTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            // On the UI thread, the latch is created before the permission request, so the
            // background step can wait on it.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                countDownLatch = new CountDownLatch(1);
                requestPermissions(permissions, PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // Blocks the background thread until onRequestPermissionsResult counts the
                    // latch down.
                    countDownLatch.await();
                }
                // The permission is checked again after the wait: granted opens the viewer,
                // refused shows the permission message.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    AppSphereViewActivity.startView(TimelineAlbumActivity.this, filePath);
                } else {
                    checkPermission.showWithUI(TimelineAlbumActivity.this);
                }
            } catch (InterruptedException e) {
                // Do Nothing
            }
            return null;
        }
    }

    /**
     * Rebuilds the timeline from the database while a non-cancelable progress dialog is shown and
     * the screen ignores touches.
     */
    protected class GetThumbTask extends AsyncTask<Void, Integer, Map<String, List<Photo>>> {
        /**
         * Upper bound for the progress dialog's maximum.
         */
        private static final int BY_TYPE_VIEW_IMAGE_CHECK_LIMIT = 200;
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();
        String openFilePath = null;

        @Override
        protected void onPreExecute() {
            // untouchable is cleared again in both onPostExecute and onCancelled.
            untouchable = true;
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
        }

        @Override
        protected Map<String, List<Photo>> doInBackground(Void... params) {
            // All photos the database holds for the app, whatever the filter.
            List<Photo> photosInApp = getThumbnailKey();
            
            // Equal counts are taken to mean nothing changed, and the task cancels so onCancelled
            // dismisses the dialog; a null timelineMap, after a filter change, always goes on to
            // rebuild.
            if (timelineMap != null && timelineMap.size() == photosInApp.size()) {
                cancel(true);
            	return null;
            }
            // More map entries than records means items were removed, so the last opened path is
            // remembered and reselected after the rebuild.
            if(timelineMap != null && timelineMap.size() > photosInApp.size()) {
                // Mapの個数がDBより多い場合、最後に開いたファイルの位置を復元する
                openFilePath = lastOpenedImageFilePath;
            }
            
            // A fresh map, filled by makeThumbListView on the UI thread.
            timelineMap = new HashMap<>();
            // The maximum is the smaller of the photo count and 200; with 350 photos it is 200.
            cpDialog.setMaxProgress(Math.min(photosInApp.size(), BY_TYPE_VIEW_IMAGE_CHECK_LIMIT));

            List<Photo> invisiblePhotos = new ArrayList<>();
            int cntForNotify = 0;
            // Records whose image file is missing are removed through deleteObject, and formats
            // the app cannot show are set aside to be dropped below.
            for (Photo photo : photosInApp) {
                try {
                    String imageFilePath = photo.getImageFilePath();
                    //ファイルが存在しない場合はDBから削除
                    if(imageFilePath != null && !FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                        deleteObject(photo);
                    }

                    // 表示できない形式のものは除外
                    if (!ImageUtility.checkImageFormat(getApplicationContext(), imageFilePath)) {
                        invisiblePhotos.add(photo);
                    }
                } catch (IOException e) {
                    // An IOException while deleting hides the photo and skips its progress update.
                    invisiblePhotos.add(photo);
                    continue;
                }
                publishProgress(++cntForNotify);
            }
            // Items that failed the checks are removed before sorting and filtering.
            photosInApp.removeAll(invisiblePhotos);

            //タイムラインでは時系列にイメージを並べたいのでソートをかける。
            Collections.sort(photosInApp);

            List<Photo> filteredPhotos = new ArrayList<>();
            // フィルタに当てはまらないファイルを除外
            for (Photo photo : photosInApp) {
                // Only photos matching the current filter reach the rows.
                if (photoFilter.matchFilter(photo)) {
                    filteredPhotos.add(photo);
                }
            }
            // The keys of the grouped map become the CaptureDate headers in makeThumbListView.
            Map<String, List<Photo>> resultMap = groupThumbsByCaptureDate(filteredPhotos);
            return resultMap;
        }

        @Override
        protected void onProgressUpdate(Integer... imageCount) {
            cpDialog.setProgress(imageCount[0]);
        }

        @Override
        protected void onPostExecute(Map<String, List<Photo>> result) {
            untouchable = false;
            if (result == null) {
                failedToConnectToast.show();
                finish();
            } else {
                makeThumbListView(result);
                // Reselects the last opened file after the rebuild, or the top row when it is
                // gone.
                if (openFilePath != null) {
                    // 最後に開いたファイルの位置を選択
                    Integer openFileIndex = timelineMap.get(openFilePath);
                    listView.setSelection(openFileIndex != null ? openFileIndex : 0);
                }
            }
            cpDialog.dismissAllowingStateLoss();
            // Records the active filter in analytics after each rebuild.
            FirebaseTracking.track(getApplicationContext(), FirebaseTracking.makeFilterEvent(photoFilter), null);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            untouchable = false;
            cpDialog.dismissAllowingStateLoss();
        }

        private List<Photo> getThumbnailKey() {
            DBAdapter adapter = new DBAdapter(TimelineAlbumActivity.this);
            return adapter.selectPhotosInApp();
        }
    }

    /**
     * Turns touches into sphere control: the touched row's renderer is chosen on touch-down, drags
     * and flings move its camera, and pinches change its angle.
     */
    private class TimelineGestureDetector {

        private GestureDetector.OnGestureListener onSphereGestureListener = new GestureDetector.SimpleOnGestureListener() {

            public boolean onDown(MotionEvent event) {
                // A negative index means no row was hit, and the renderer from the previous touch
                // stays selected.
                int pos = listView.getTouchChildIndex((int) event.getX(), (int) event.getY());
                if (pos >= 0) {
                    TimelineTextureView tmpView = (TimelineTextureView) listView.getChildAt(pos).findViewById(R.id.glTimelineView);
                    renderer = tmpView.getRenderer();

                    if (renderer != null) {
                        renderer.stopFling();
                    }
                }
                return false;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (renderer != null) {
                    // Velocities in pixels per second are divided by 600, with X negated; a
                    // horizontal velocity of 1200 gives a fling X of -2.
                    renderer.setFlingX(-velocityX / (float) 600);
                    renderer.setFlingY(velocityY / (float) 600);
                }
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (renderer != null) {
                    // Scroll distances are divided by 400; a 40 pixel horizontal drag gives a
                    // camera X of 0.1.
                    renderer.setCameraX(distanceX / (float) 400);
                    renderer.setCameraY(-distanceY / (float) 400);
                }
                return false;
            }
        };

        private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private static final int PINCH_ADJAST = 5;

            float comparePos = 0;

            public boolean onScale(ScaleGestureDetector detector) {
                if (renderer != null) {
                    // Spreading the fingers lowers the angle and pinching raises it, by the span
                    // change divided by 5; a span going from 100 to 150 lowers the angle by 10.
                    float span = detector.getCurrentSpan();
                    float currentAngle = renderer.getAngle();
                    if (comparePos < span) {
                        currentAngle -= (span - comparePos) / PINCH_ADJAST;
                    } else if (comparePos > span) {
                        currentAngle += (comparePos - span) / PINCH_ADJAST;
                    }
                    renderer.setAngle(currentAngle);
                    // Storing the span makes each call apply only the change since the previous
                    // call.
                    comparePos = span;
                }
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The starting span is the reference, so the first onScale does not jump.
                comparePos = detector.getCurrentSpan();
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Reset so the next pinch starts from its own span.
                comparePos = 0;
                super.onScaleEnd(detector);
            }
        };

        private GestureDetector sphereGesDetector = new GestureDetector(getApplicationContext(), onSphereGestureListener);
        private ScaleGestureDetector scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), onScaleGestureListener);

        public boolean onTouchEvent(MotionEvent event) {
            //マルチタッチ時はピンチ操作として処理
            if (event.getPointerCount() > 1) {
                // Two or more pointers go only to the scale detector and are consumed, so the list
                // does not scroll during a pinch.
                scaleGesDetector.onTouchEvent(event);
                return true;
            } else {
                // Down records the start and reaches both the gesture detector and the list; moves
                // are held back until Scroll picks a direction.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scroll.start(event.getX(), event.getY());

                        sphereGesDetector.onTouchEvent(event);

                        // defaultの処理へ続ける
                    default:
                        // Down falls through to here, so the list also receives it and taps on
                        // rows still work.
                        sphereGesDetector.onTouchEvent(event);

                        return TimelineAlbumActivity.super.dispatchTouchEvent(event);
                    // While the direction is undecided the move is consumed; a horizontal drag
                    // rotates the sphere without scrolling the list, and a vertical one scrolls
                    // the list without rotating the sphere.
                    case MotionEvent.ACTION_MOVE:
                        scroll.move(event.getX(), event.getY());
                        Scroll.Direction direction = scroll.getDirection();
                        if (direction == Scroll.Direction.HORIZONTAL) {
                            sphereGesDetector.onTouchEvent(event);
                            return true;
                        } else if (direction == Scroll.Direction.VERTICAL) {
                            return TimelineAlbumActivity.super.dispatchTouchEvent(event);
                        } else {
                            return true;
                        }
                    // A horizontal gesture's up is consumed; any other up reaches the list so taps
                    // and list scrolls complete.
                    case MotionEvent.ACTION_UP:
                        direction = scroll.getDirection();
                        scroll.end();

                        sphereGesDetector.onTouchEvent(event);

                        if (direction == Scroll.Direction.HORIZONTAL) {
                            return true;
                        } else {
                            return TimelineAlbumActivity.super.dispatchTouchEvent(event);
                        }
                }
            }
        }
    }


    /**
     * Shares the video behind a tapped row: it checks permission, that the video file exists and
     * that there is free space, then lets the user pick a target and passes the file to
     * TrimMovieActivity.
     */
    public void startShareVideo(final File imageFile) {
        String filePath = imageFile.getName();
        // The thumbnail's file name is the key for the database lookup.
        Photo photo = dbAdapter.select(filePath, null,null,null);
        String movieFilePath = photo.getVideoFileName();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            checkPermission.show();
            return;
        }

        // A missing video path or file shows a message and finishes this activity.
        if(movieFilePath == null){
            fileNotFound.show();
            finish();
            return;
        }

        final File movieFile = new File(movieFilePath);
        //動画ファイルがあるかチェック
        if(!movieFile.exists()){
            fileNotFound.show();
            finish();
            return;
        }else{
            //ストレージの容量をチェック
            boolean isFreeExternalStorage = MovieCreator.hasFreeSpace(movieFile);

            // When MovieCreator.hasFreeSpace reports no room, a message is shown and nothing is
            // shared.
            if(!isFreeExternalStorage){
                sizeOverToShareConvert.show();
                return;
            }
        }
        ExternalShare.MovieShareDialog.newInstance(new ExternalShare.OnChooseListener() {
            @Override
            public void onChoose(final ComponentName component){
                final SharedPreferences p = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                // Files over 1024 * 1024 * 1024 bytes (1073741824) show a size alert unless the
                // do-not-show preference is true; a 1.5 GB file shows the alert.
                long size = movieFile.length();
                //1GB越える場合、alert出す
                if ((size > 1024 * 1024 * 1024) && !p.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", false)) {
                    // The next step runs when the size alert is cancelled, so dismissing it
                    // continues the share.
                    ExternalShare.AlertFileSizeDialog.newInstance(TimelineAlbumActivity.this.getApplicationContext(), new ExternalShare.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Choosing ShareActivity needs the check in
                            // ExternalShare.isFacebookEnabled to pass, then opens a second chooser
                            // before trimming; other targets go straight to TrimMovieActivity.
                            if (component != null && component.getClassName().equals(ShareActivity.class.getName())) {
                                if (component.getClassName().equals(ShareActivity.class.getName())){
                                    if (!ExternalShare.isFacebookEnabled(TimelineAlbumActivity.this.getApplicationContext())) {
                                        facebookAppIsInvalid.show();
                                        return;
                                    }
                                    ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                        @Override
                                        public void onChoose(ComponentName component1) {
                                            TrimMovieActivity.start(TimelineAlbumActivity.this, movieFile, component1);
                                        }
                                    }
                                    ).show(getFragmentManager(), "choose_dialog");
                                }
                            } else {
                                TrimMovieActivity.start(TimelineAlbumActivity.this, movieFile, component);
                            }
                        }
                    }).show(getFragmentManager(), "alert_file_size_dialog");

                } else {
                    // Same routing as in the size alert's cancel listener, for files under the
                    // limit or when the alert is turned off.
                    if (component != null && component.getClassName().equals(ShareActivity.class.getName())) {
                        if (component.getClassName().equals(ShareActivity.class.getName())){
                            if (!ExternalShare.isFacebookEnabled(TimelineAlbumActivity.this.getApplicationContext())) {
                                facebookAppIsInvalid.show();
                                return;
                            }
                            ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                @Override
                                public void onChoose(ComponentName component1) {
                                    TrimMovieActivity.start(TimelineAlbumActivity.this, movieFile, component1);
                                }
                            }
                            ).show(getFragmentManager(), "choose_dialog");
                        }
                    } else {
                        TrimMovieActivity.start(TimelineAlbumActivity.this, movieFile, component);
                    }
                }

            }
        }).show(getFragmentManager(), "choose_dialog");
    }
}
