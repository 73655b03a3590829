/*
 * Shows one stored item in a sphere viewer. From the toolbar, bottom bar and options menu the user
 * can step to the older or newer item, toggle the favourite, show or hide the EXIF panel,
 * re-compose or reset the opening view, open an external editor, or delete the item. Every action
 * reads the shared imageFilePath through dbAdapter and replaces it when moving to another item,
 * then passes the new file to the renderer. When a post has failed (currentStatus), moving away or
 * deleting first shows a dialog asking to drop that post. The EXIF choice is kept both in one
 * shared-preferences boolean and in isSlideExifView. finish sends back, in the result intent, the
 * last path shown, whether the opening view was edited, and whether the favourite changed.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Filter;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.eventlistener.OnCreateThumbBitmapListener;
import cn.galvitro.service.LittlePlanet;
import cn.galvitro.sphere.ShareStatus;
import cn.galvitro.sphere.SplitPattern;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.sphere.ScreenHelper;
import cn.galvitro.view.sphere.ScreenUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import timber.log.Timber;

/**
 * Fields such as dbAdapter, imageFilePath, file, renderer, currentStatus, exifView, postStatusArea
 * and untouchable are not declared here and come from the superclass chain; every method below
 * reads or rewrites them.
 */
public class AppSphereViewActivity extends SphereViewBaseActivity {

    /**
     * Returned by getRedirectDestinationAfterLogin so the login flow knows where to come back to.
     */
    public static final String ACTIVITY_PATH = "sphere/appview";

    /**
     * Guards the file-existence check in updateViewItems and the whole delete block in
     * DeleteImageTask, so a UI-thread check cannot interleave with the background deletion of the
     * same file.
     */
    private final Object lock = new Object();
    private ImageButton oldButton;
    private ImageButton newButton;
    private ImageButton movieButton;
    private ImageButton favoriteButton;
    /**
     * Set by both the edit-first-view menu action and FirstViewTask. It is nulled after dismissal,
     * so each dialog is dismissed at most once.
     */
    private SimpleProgressDialog firstViewProgress;
    /**
     * Holds the inverse of the last lights-out flag from setLightsOutMode; updateViewItems uses it
     * to lift the movie button by the status bar height.
     */
    private boolean isDisplayActionBar = false;

    /**
     * Set to true when the user edits or resets the opening view; finish reports it as
     * EXTRA_IS_FIRST_VIEW.
     */
    private boolean isFirstView = false;

    /**
     * Compared with currentFavoriteStatus in finish. An odd number of toggles reports a change; an
     * even number reports none.
     */
    private boolean firstFavoriteStatus = false;
    private boolean currentFavoriteStatus = false;

    /**
     * Passed to every selectOldPhoto/selectNewPhoto call, so the neighbours reached by the arrow
     * buttons are chosen under the same filter.
     */
    private Filter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_menu_sphereview);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_sphere));
        ActionBar actionBar = getSupportActionBar();
        // A custom logo layout takes the place of the title, which is switched off on the next
        // line.
        actionBar.setCustomView(R.layout.sphereview_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        filter = new Filter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        oldButton = (ImageButton)findViewById(R.id.btn_old);
        newButton = (ImageButton)findViewById(R.id.btn_new);
        // The photo is read once here to set up the EXIF path and the favourite icon. The click
        // handlers read it again later because imageFilePath can change.
        final Photo photo = dbAdapter.select(imageFilePath, null, null, null);

        // Only JPG items get an EXIF source. A null path leaves exifView without an image, and
        // setLightsOutMode checks that through isImageFile.
        if("JPG".equals(photo.getObjectFormat())) {
            exifView.setImageFilePath(imageFilePath);
        } else {
            exifView.setImageFilePath(null);
        }

        // Starts hidden; setLightsOutMode and slideExifViewTo decide later whether it slides in.
        exifView.setVisibility(View.GONE);

        oldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is blocked while switching. The Failure branch unblocks at once, because
                // it only opens a confirmation dialog whose positive button does the switch
                // itself.
                untouchable = true;
                // Failure: ask before leaving the failed post. Success: hide the post status and
                // return to plain viewing before switching. Any other status switches straight
                // away.
                if(currentStatus.equals(ShareStatus.Failure)) {
                    untouchable = false;
                    DialogFragment oldPhotoDialog = new OldPhotoDialog();
                    oldPhotoDialog.show(getFragmentManager(), null);
                } else if(currentStatus.equals(ShareStatus.Success)) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    currentStatus = ShareStatus.ShowSphere;
                    changeToOldPhoto();
                } else {
                    changeToOldPhoto();
                }
            }
        });

        // Disabled when no older item exists under the filter, so a first tap can never find a
        // null neighbour.
        if(dbAdapter.selectOldPhoto(imageFilePath, filter) == null) {
            oldButton.setEnabled(false);
        } else {
            oldButton.setEnabled(true);
        }

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                untouchable = true;
                if(currentStatus.equals(ShareStatus.Failure)) {
                    untouchable = false;
                    DialogFragment newPhotoDialog = new NewPhotoDialog();
                    newPhotoDialog.show(getFragmentManager(), null);
                } else if(currentStatus.equals(ShareStatus.Success)) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    currentStatus = ShareStatus.ShowSphere;
                    changeToNewPhoto();
                } else {
                    changeToNewPhoto();
                }
            }
        });

        // Same check as for the old button, in the newer direction.
        if(dbAdapter.selectNewPhoto(imageFilePath, filter) == null) {
            newButton.setEnabled(false);
        } else {
            newButton.setEnabled(true);
        }

        movieButton = (ImageButton)findViewById(R.id.btn_movie_transition);
        // Hidden until updateViewItems finds an MP4 item and places it.
        movieButton.setVisibility(View.INVISIBLE);

        btnBottomVR = (ImageButton)findViewById(R.id.btn_vr_bottom);
        // The VR button is wired only when the head-tracking sensor exists. Otherwise it is hidden
        // and the field is nulled.
        if(headTrackingManager.hasRequiredSensor()) {
            btnBottomVR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChangeViewDialog().showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            btnBottomVR.setVisibility(View.GONE);
            btnBottomVR = null;
        }

        favoriteButton = (ImageButton)findViewById(R.id.btn_favorite);
        firstFavoriteStatus = photo.isFavorite();    // Save state of favorite in first created
        currentFavoriteStatus = firstFavoriteStatus;
        favoriteButton.setImageResource(photo.getFavoriteIconId());
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row again for the current imageFilePath rather than reusing the photo
                // from onStart, since the arrow buttons may have moved to another item.
                Photo photo = dbAdapter.select(imageFilePath, null, null, null);
                try {
                    // The icon and currentFavoriteStatus change only after save succeeds. On
                    // IOException the row, the icon and the flag all stay as they were.
                    photo.setFavorite(!photo.isFavorite());
                    dbAdapter.save(photo);
                    favoriteButton.setImageResource(photo.getFavoriteIconId());
                    // Flipped in step with the stored value; toggling twice brings it back to
                    // firstFavoriteStatus, so finish then reports no change.
                    currentFavoriteStatus = !currentFavoriteStatus;  // Save state of favorite in each time changed
                    if (photo.isFavorite()) {
                        FirebaseTracking.track(getApplicationContext(), "favorite_add", null);
                    } else {
                        FirebaseTracking.track(getApplicationContext(), "favorite_remove", null);
                    }
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        });

        // The post status area is removed from layout on every start.
        postStatusArea.setVisibility(View.GONE);
        // Reports the stored EXIF preference as a tracking event each time the activity starts.
        boolean isExifFlag = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("view", isExifFlag);
        FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
    }

    @Override
    public void finish() {
        untouchable = false;
        // Reuses the launching intent, so extras added earlier, such as EXTRA_NAME_PHOTO_DELETED
        // from a delete or a missing file, go back to the caller as well.
        Intent intent = getIntent();
        // The caller gets the item the user last looked at, which may differ from the one it
        // opened after arrow navigation or deletion.
        intent.putExtra("EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH", imageFilePath);
        intent.putExtra("EXTRA_IS_FIRST_VIEW", isFirstView);
        // If the favourite was never toggled, currentFavoriteStatus keeps the state at start, so
        // no change is reported.
        intent.putExtra("EXTRA_FAVORITE_CHANGED", (firstFavoriteStatus != currentFavoriteStatus));
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-checks that the file still exists and repositions the movie button whenever focus
        // returns.
        updateViewItems();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size changes on rotation, so the movie button's centred Y position is
        // computed again.
        updateViewItems();
    }

    @Override
    public void setLongPress(boolean isLongPress) {
        Timber.d("setLongPress");
        String objectFormat = dbAdapter.select(imageFilePath, null, null, null).getObjectFormat();
        if("JPG".equals(objectFormat)) {
            SharedPreferences sp = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
            if (sp.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false)) {
                if (isLongPress) {
                    setExif(false);
                    slideExifViewTo(true, false);
                } else {
                    setExif(true);
                    setLightsOutMode(false);
                }
            } else {
                setExif(true);
                if (isLongPress) {
                    slideExifViewTo(false, true);
                } else {
                    setLightsOutMode(false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // While sharing, only the items added by super appear. Returning true still shows the
        // menu.
        if(!currentStatus.equals(ShareStatus.Sharing)) {
            final Photo photo = dbAdapter.select(imageFilePath, null, null, null);
            if(photo != null) {
                if("JPG".equals(photo.getObjectFormat())) {
                    // The external-editor item is added only on KitKat and above.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        menu.add(R.string.edit_with_theta_plus)
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        FirebaseTracking.track(getApplicationContext(), "edit_with_theta_plus", null);
                                        FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                                        // If the editor package is installed it is launched with
                                        // the current image. Otherwise the download page opens,
                                        // but only from onSuccess of
                                        // switchNetworkToGeneralNetworkIfConnectedOsc.
                                        if (isInstalledApp(getString(R.string.thetaplus_package_name))) {
                                            ThetaPlusLauncher();
                                        } else {
                                            switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                                                @Override
                                                public void onSuccess() {
                                                    installApp();
                                                }
                                            });
                                        }
                                        // Returning false leaves the click unconsumed, so the
                                        // platform's normal menu handling still runs.
                                        return false;
                                    }
                                });
                    }
                }

                // The EXIF toggle and the opening-view items are offered only in full-screen mode,
                // not in the split VR layouts.
                if(renderer.getSplitPattern() == SplitPattern.FullScreen) {
                    if("JPG".equals(photo.getObjectFormat())) {
                        SharedPreferences sp = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                        MenuItem item = menu.add(R.string.text_exif);
                        item.setCheckable(true);
                        // The checkmark mirrors the stored preference. The menu is rebuilt by
                        // invalidateOptionsMenu in updateViewItems, which refreshes it after a
                        // toggle.
                        item.setChecked(sp.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The handler never calls setChecked, so isChecked() still gives
                                // the old state. If it was checked, false is stored and the panel
                                // slides out without animation; if not, true is stored and the
                                // panel slides in animated.
                                setExif(!item.isChecked());
                                if (item.isChecked()) {
                                    slideExifViewTo(true, false);
                                } else {
                                    slideExifViewTo(false, true);
                                }
                                FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                                return false;
                            }
                        });
                    }

                    // JPG paths are absolute. Other formats are stored relative to the app files
                    // directory, so "t.jpg" with a files directory of "/data/app/files" gives
                    // "/data/app/files/t.jpg".
                    String filePath = "JPG".equals(photo.getObjectFormat()) ?
                            photo.getImageFilePath() : String.format("%s/%s", getFilesDir().getPath(), photo.getImageFilePath());
                    File imageFile = new File(filePath);
                    // The opening view can be edited only if the item has a non-empty app
                    // thumbnail name and its file is writable.
                    boolean isAppViewAvailable =  photo.getAppThumbFileName() != null && !photo.getAppThumbFileName().isEmpty();

                    if (imageFile.canWrite() && isAppViewAvailable) {
                        menu.add(R.string.edit_first_view)
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Set before any work, so finish reports an edited opening
                                        // view even if a later write fails.
                                        isFirstView = true;
                                        firstViewProgress = new SimpleProgressDialog();
                                        firstViewProgress.showAllowingStateLoss(getFragmentManager());
                                        // The renderer captures the current view as a bitmap and
                                        // hands it back through the callback. Only a non-null
                                        // bitmap is saved and leads on to finish.
                                        renderer.startCreateThumbForPost(new OnCreateThumbBitmapListener() {
                                            @Override
                                            public void onCreate(Bitmap bmp) {
                                                if (bmp != null) {
                                                    // Overwrites the app thumbnail in private storage
                                                    // with a quality-100 JPEG. try-with-resources closes
                                                    // the stream even when compress fails.
                                                    try (FileOutputStream fos = openFileOutput(photo.getAppThumbFileName(), MODE_PRIVATE)) {
                                                        if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                                            Timber.d("Can not save bmp.");
                                                        }
                                                    } catch (IOException e) {
                                                        Timber.e(e);
                                                    }

                                                    String filePath = "JPG".equals(photo.getObjectFormat()) ?
                                                            photo.getImageFilePath() : String.format("%s/%s", getFilesDir().getPath(), photo.getImageFilePath());

                                                    File imageFile;
                                                    try {
                                                        imageFile = new File(filePath);
                                                        // designateComposition returns a temporary file
                                                        // holding the image with the current sight applied.
                                                        // It is then copied over the original path.
                                                        File tmp = renderer.designateComposition(AppSphereViewActivity.this, renderer.getSight(), imageFile);
                                                        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(tmp));
                                                             BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(filePath))) {
                                                            // Copies in 4096-byte chunks. A 10000-byte file
                                                            // reads 4096, 4096 and 1808, then -1 ends the loop.
                                                            byte[] buffer = new byte[4096];
                                                            while (true) {
                                                                int read = is.read(buffer);
                                                                if (read == -1) {
                                                                    break;
                                                                }
                                                                os.write(buffer, 0, read);
                                                            }
                                                            FirebaseTracking.track(getApplicationContext(), "thumbnail_customized", null);
                                                            FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);

                                                        } catch (IOException e) {
                                                            Timber.e(e);
                                                        }

                                                        // The temporary file is removed whether the copy
                                                        // succeeded or not, as long as designateComposition
                                                        // itself did not throw.
                                                        tmp.delete();
                                                        // Makes the renderer pick up the rewritten file as
                                                        // its initial view.
                                                        renderer.updateInitial(imageFile);
                                                    } catch (IOException e) {
                                                        Timber.e(e);
                                                    }

                                                    // Dismissed on every path after the save attempt,
                                                    // including after logged IO errors.
                                                    if (firstViewProgress != null) {
                                                        firstViewProgress.dismissAllowingStateLoss();
                                                        firstViewProgress = null;
                                                    }

                                                    // Finishes so that finish returns isFirstView = true
                                                    // to the caller.
                                                    finish();
                                                }
                                            }
                                        });
                                        return false;
                                    }
                                });

                        // The reset item appears only when the renderer reports a custom opening
                        // view.
                        if (renderer.isFirstView()) {
                            menu.add(R.string.init_first_view)
                                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Resetting rewrites files, so it runs in
                                            // FirstViewTask off the UI thread.
                                            new FirstViewTask(photo).execute();
                                            FirebaseTracking.track(getApplicationContext(), "thumbnail_reset", null);
                                            FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                                            return false;
                                        }
                                    });
                        }
                    }
                }
            }

            // Delete is offered whenever not sharing, even when the row lookup returned null.
            menu.add(R.string.text_delete)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            new DeleteDialog().show(getFragmentManager(), null);
                            FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                            return false;
                        }
                    });
        }
        return true;
    }

    /**
     * Scans every installed package and compares the name exactly; it returns false when nothing
     * matches.
     */
    private boolean isInstalledApp(String packageName) {
        PackageManager pm = getPackageManager();
        Iterator<PackageInfo> piIter = pm.getInstalledPackages(PackageManager.GET_META_DATA).iterator();
        PackageInfo pi;
        while (piIter.hasNext()) {
            pi = piIter.next();
            if (pi.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * start ViewActivity
     * @param activity
     */
    public static void startView(final Activity activity, final String imageFileName) {
        // In the foreground the viewer starts now. Otherwise the start is deferred by storing a
        // listener in the static onActivityStartListener, which captures the activity and file
        // name.
        if(ThetaBaseActivity.isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, imageFileName);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivity(activity, imageFileName);
                }
            };
        }
    }

    private static void startViewSphereViewActivity(Activity activity, String fileName) {
        // Started for a result with REQUEST_CODE_SELECT_ALUBM_PHOTO, so the extras set in finish
        // reach the caller's onActivityResult.
        Intent intent = new Intent(activity, AppSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SPHERE_IMAGE_FILENAME", fileName);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_ALUBM_PHOTO);
    }

    private void changeToNewPhoto() {
        // The buttons are set before the lookup. After the move, new is turned on again only if a
        // still newer item exists. Viewing A in A, B, C moves to B with new on; viewing C leaves
        // new off.
        newButton.setEnabled(false);
        oldButton.setEnabled(true);
        Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath, filter);
        // With no newer item nothing else happens, and new stays disabled.
        if(newPhoto != null) {
            imageFilePath = newPhoto.getImageFilePath();
            // checkFileExists is External Storage
            if(!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                // Tells the caller the list changed, so it can refresh after this activity
                // finishes.
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
            try {
                // Replaces the shared file field before handing it to the renderer, so other code
                // reading file sees the item now shown.
                file = newPhoto.getImageFile(getApplicationContext());
                renderer.changeTexture(file);
                favoriteButton.setImageResource(newPhoto.getFavoriteIconId());

                boolean isExifFlag = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
                if("JPG".equals(newPhoto.getObjectFormat())) {
                    exifView.setImageFilePath(imageFilePath);
                    // For JPG, the panel slides in animated only if the preference is on and it is
                    // not already showing.
                    if (isExifFlag && !isSlideExifView) {
                        slideExifViewTo(false, true);
                    }
                }
                else {
                    // Non-JPG items have no EXIF source, so the panel is slid out without
                    // animation.
                    exifView.setImageFilePath(null);
                    slideExifViewTo(true, false);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("view", isExifFlag);
                FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);

            } catch(FileNotFoundException e) {
                fileNotFound.show();
                // clean up directories
                FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
                finish();
            } catch (DataFormatException e) {
                // DataFormatException means the file is not a usable panorama; a toast explains
                // this and the activity closes.
                selectPanoramaPhotoToast.show();
                finish();
            }

            if(dbAdapter.selectNewPhoto(imageFilePath, filter) != null) {
                newButton.setEnabled(true);
            }
            // The resolution notice is shown when a single reduced texture is in use.
            if(!renderer.isMultiTexture()) {
                if(renderer.isTextureReduction()) {
                    resolution.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onTextureCreated(boolean isSuccess) {
        // Once the texture is ready, movie controls and the menu are refreshed for the loaded
        // item.
        super.onTextureCreated(isSuccess);
        updateViewItems();
    }

    public void updateViewItems(){
        // check that file exists in External Storage
        synchronized (lock) {
            // If the file has gone from storage, the activity reports deletion and closes instead
            // of updating controls.
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
        }
        movieButton = (ImageButton) findViewById(R.id.btn_movie_transition);
        ImageButton movieButtonVRLeft = (ImageButton) findViewById(R.id.btn_movie_transition_vr_left);
        ImageButton movieButtonVRRight = (ImageButton) findViewById(R.id.btn_movie_transition_vr_right);
        Photo photo = dbAdapter.select(imageFilePath, null, null, null);

        // Only MP4 items show the movie transition button. A null row takes the else branch and
        // hides every movie button.
        if (photo != null && "MP4".equals(photo.getObjectFormat())) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Integer division happens before the float conversion. Screen height 1920 with a 144
            // px button gives 960 - 72 = 888; before layout the height is 0, which gives 960.
            float calcY = (size.y / 2) - (movieButton.getHeight() / 2);
            if (isDisplayActionBar) {
                // In case of ActionBar can be shown, Y axis of the button shifts to the position
                // excluding status bar height (If considering Y axis from ActionBar).
                calcY = calcY - ScreenUtil.getStatusBarHeight(getResources());
            }
            movieButton.setY(calcY);
            movieButton.setVisibility(View.VISIBLE);

            // Re-checks existence at click time, since the file may be removed between layout and
            // tap.
            final View.OnClickListener movieMotion = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Photo photo = dbAdapter.select(imageFilePath, null, null, null);
                    if (FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                        showMovieSphereView(photo.getVideoFileName());
                    } else {
                        fileNotFound.show();
                        getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                        finish();
                    }
                }
            };

            movieButton.setOnClickListener(movieMotion);
            // In the two-pane VR layout one button per eye replaces the centred button.
            if (renderer.getSplitPattern() == SplitPattern.VRTwoPane) {
                movieButtonVRLeft.setOnClickListener(movieMotion);
                movieButtonVRRight.setOnClickListener(movieMotion);
                movieButtonVRLeft.setVisibility(View.VISIBLE);
                movieButtonVRRight.setVisibility(View.VISIBLE);
                movieButton.setVisibility(View.GONE);
            } else {
                movieButton.setVisibility(View.VISIBLE);
                movieButtonVRLeft.setVisibility(View.GONE);
                movieButtonVRRight.setVisibility(View.GONE);
            }
            // Movies hide the resolution notice that still images may show.
            resolution.setVisibility(View.INVISIBLE);
        } else {
            movieButton.setVisibility(View.INVISIBLE);
            movieButtonVRLeft.setVisibility(View.GONE);
            movieButtonVRRight.setVisibility(View.GONE);
        }
        // Rebuilds the options menu so its items match the current item's format and the share
        // state.
        invalidateOptionsMenu();
    }

    protected void showMovieSphereView(String movieFileName) {
        untouchable = true;
        // Passes the current sight and split pattern, so the movie viewer opens with the same
        // orientation and layout.
        MovieSphereViewActivity.startView(this, movieFileName, renderer.getSight(), renderer.getSplitPattern());
        untouchable = false;
    }

    private void changeToOldPhoto() {
        // Mirrors changeToNewPhoto in the older direction. Old is re-enabled only if another older
        // item exists after the move.
        oldButton.setEnabled(false);
        newButton.setEnabled(true);
        Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath, filter);
        if(oldPhoto != null) {
            imageFilePath = oldPhoto.getImageFilePath();
            // checkFileExists is External Storage
            if(!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
            try {
                file = oldPhoto.getImageFile(getApplicationContext());
                renderer.changeTexture(file);
                favoriteButton.setImageResource(oldPhoto.getFavoriteIconId());

                boolean isExifFlag = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
                if("JPG".equals(oldPhoto.getObjectFormat())) {
                    exifView.setImageFilePath(imageFilePath);
                    if (isExifFlag && !isSlideExifView) {
                        slideExifViewTo(false, true);
                    }
                }
                else {
                    exifView.setImageFilePath(null);
                    slideExifViewTo(true, false);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("view", isExifFlag);
                FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.show();
                finish();
            }

            if(dbAdapter.selectOldPhoto(imageFilePath, filter) != null) {
                oldButton.setEnabled(true);
            }
            if(!renderer.isMultiTexture()) {
                if(renderer.isTextureReduction()) {
                    resolution.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A static nested fragment, so the framework can recreate it. It reaches the activity by
     * casting getActivity().
     */
    public static class DeleteDialog extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.single_delete_confirm);
            builder.setPositiveButton(R.string.text_delete,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppSphereViewActivity activity = (AppSphereViewActivity)getActivity();
                            // After a failed post a second dialog asks to drop the post content
                            // before deleting; otherwise deletion starts at once.
                            if(activity.currentStatus.equals(ShareStatus.Failure)) {
                                DialogFragment dialogAfterFailed = new DeleteDialogAfterPostFailed();
                                dialogAfterFailed.show(getFragmentManager(), null);
                            } else {
                                activity.deleteImage();
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }

        /**
         * Overrides the parent's cancel handling with no action.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    public static class DeleteDialogAfterPostFailed extends LosePostContentDialog {

        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity activity = (AppSphereViewActivity)getActivity();
                    // Deletes, then resets the share state and hides the status area.
                    // DeleteImageTask.onPostExecute repeats both after the work ends.
                    activity.deleteImage();
                    activity.currentStatus = ShareStatus.ShowSphere;
                    activity.postStatusArea.setVisibility(View.INVISIBLE);
                }
            };
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Replaced in onPreExecute before it is shown.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            cpDialog.show(fragmentTransaction, "ProgressDialog");
            // Not cancellable, so the user cannot dismiss the progress while files and rows are
            // being removed.
            cpDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Uses its own adapter instance for the background thread.
            DBAdapter dbAdapter = new DBAdapter(AppSphereViewActivity.this);
            Photo photo = dbAdapter.select(imageFilePath, null, null, null);
            // Both neighbours are looked up before the current row is deleted or changed, while
            // imageFilePath still names it.
            Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath, filter);
            Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath, filter);
            try {
                synchronized (lock) {
                    String appThumbFileName = photo.getAppThumbFileName();
                    String cameraThumbFileName = photo.getCameraThumbFileName();
                    String movie360ThumbFileName = photo.getVideoFileName();

                    // delete from db
                    if (cameraThumbFileName == null) {
                        dbAdapter.delete(photo);
                    } else {
                        photo.setImageFilePath(null);
                        photo.setAppThumbFileName(null);
                        photo.setVideoFileName(null);
                        dbAdapter.save(photo);
                    }

                    if (appThumbFileName != null) {
                        // The app thumbnail lives in private storage, so the Context's deleteFile
                        // removes it.
                        deleteFile(appThumbFileName);
                    }

                    // delete pictures
                    if (imageFilePath != null) {
                        // With a video name, imageFilePath is removed as a private file and the
                        // video from external storage. Otherwise the image itself is removed from
                        // external storage.
                        if (movie360ThumbFileName != null) {
                            deleteFile(imageFilePath);
                            FileUtil.deleteExternalImageFile(getApplicationContext(), movie360ThumbFileName);
                        } else {
                            FileUtil.deleteExternalImageFile(getApplicationContext(), imageFilePath);
                        }
                    }
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);

                    // Prefers the newer neighbour, then the older one. With neither left, the
                    // activity closes.
                    if (newPhoto != null) {
                        imageFilePath = newPhoto.getImageFilePath();
                        file = newPhoto.getImageFile(getApplicationContext());
                        renderer.changeTexture(file);
                        showPhotoInfo(newPhoto);
                        // Button state must change on the UI thread, hence runOnUiThread from
                        // doInBackground.
                        if (dbAdapter.selectNewPhoto(imageFilePath, AppSphereViewActivity.this.filter) == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    newButton.setEnabled(false);
                                }
                            });
                        }
                    } else if (oldPhoto != null) {
                        imageFilePath = oldPhoto.getImageFilePath();
                        file = oldPhoto.getImageFile(getApplicationContext());
                        renderer.changeTexture(file);
                        showPhotoInfo(oldPhoto);
                        if (dbAdapter.selectOldPhoto(imageFilePath, AppSphereViewActivity.this.filter) == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    oldButton.setEnabled(false);
                                }
                            });
                        }
                    } else {
                        // New/Old Photo not found, there are no images.
                        finish();
                    }
                }
            } catch(FileNotFoundException e) {
                // The showWithUI variants are used here because this code runs on the background
                // thread.
                fileNotFound.showWithUI(AppSphereViewActivity.this);
                // clean up directories
                FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
            }  catch(IOException e) {
                errDataCorruptToast.showWithUI(AppSphereViewActivity.this);
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.showWithUI(AppSphereViewActivity.this);
                finish();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void result){
            // delete post status
            postStatusArea.setVisibility(View.INVISIBLE);
            currentStatus = ShareStatus.ShowSphere;
            cpDialog.dismissAllowingStateLoss();
        }
    }

    private void deleteImage() {
        // Each call starts a new task instance.
        new DeleteImageTask().execute();
    }

    private void showPhotoInfo(final Photo shown) {
        // Posts the favourite icon and EXIF updates to the UI thread, since DeleteImageTask calls
        // this from the background.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setImageResource(shown.getFavoriteIconId());
                if ("JPG".equals(shown.getObjectFormat())) {
                    exifView.setImageFilePath(shown.getImageFilePath());
                } else {
                    exifView.setImageFilePath(null);
                    slideExifViewTo(true, false);
                }
            }
        });
    }

    /**
     * Confirms dropping the failed post content, then resets the share state and moves to the
     * older item.
     */
    public static class OldPhotoDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity activity = (AppSphereViewActivity)getActivity();
                    activity.currentStatus = ShareStatus.ShowSphere;
                    activity.postStatusArea.setVisibility(View.INVISIBLE);
                    activity.changeToOldPhoto();
                }
            };
        }
    }

    /**
     * The same flow as OldPhotoDialog, moving to the newer item instead.
     */
    public static class NewPhotoDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity activity = (AppSphereViewActivity)getActivity();
                    activity.currentStatus = ShareStatus.ShowSphere;
                    activity.postStatusArea.setVisibility(View.INVISIBLE);
                    activity.changeToNewPhoto();
                }
            };
        }
    }

    @Override
    protected void setLightsOutMode(boolean isLightsOut) {
        // Stored before updateViewItems, which reads it to place the movie button.
        isDisplayActionBar = !isLightsOut;
        updateViewItems();

        boolean isExifFlag = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
        // The resolution notice is passed only for a single reduced texture, and exifView only
        // when it holds an image file; null tells ScreenHelper to leave that view alone.
        ScreenHelper.setScreenMode(AppSphereViewActivity.this, currentStatus, postStatusArea, glView,
                (!renderer.isMultiTexture() && renderer.isTextureReduction()) ? resolution : null, animeFadeout,
                exifView.isImageFile() ? exifView : null, bottomImage, bottomBar, isLightsOut, isExifFlag, headTrackingManager.isStarted());
        // Shown state is true only when the preference is on and the current item has an EXIF
        // source.
        if (isExifFlag && exifView.isImageFile()) {
            isSlideExifView = true;
        } else {
            isSlideExifView = false;
        }
    }

    private void installApp() {
        // Opens the download page with ACTION_VIEW, which the platform sends to a browser or other
        // viewer.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor.example/cn/support/download/android/plus/"));
        startActivity(intent);
    }

    protected void ThetaPlusLauncher() {
        // A null path shows a not-found toast instead of launching.
        if(imageFilePath != null) {
            File imageFile;
            // Files already on external storage are used in place. Others are copied there first,
            // since the external app cannot read private app files.
            if (imageFilePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                imageFile = new File(imageFilePath);
            } else {
                try {
                    imageFile = copySampleToExStorage(imageFilePath);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The media scan yields a content Uri, which is passed as EXTRA_STREAM in an explicit
            // ACTION_SEND to the class named in resources.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getPath()}, null
                    , new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent();
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setClassName(getString(R.string.thetaplus_package_name), getString(R.string.thetaplus_exported_class_name));
                            startActivity(intent);
                            FirebaseTracking.track(getApplicationContext(), "edit_image_with_theta_plus", null);

                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The copy goes into a subfolder of the pictures directory under the same file name. An
     * existing destination is returned without copying again.
     */
    private File copySampleToExStorage(String fileName) throws IOException {
        File destFile = null;
        String dest = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PICTURES
                + "/RICOH THETA/" + fileName;
        destFile = new File(dest);
        if(!destFile.exists()) {
            FileChannel srcChannel = null;
            FileChannel dstChannel = null;
            try {
                srcChannel = new FileInputStream(getFileStreamPath(fileName)).getChannel();
                dstChannel = prepareToSavePhoto(dest).getChannel();
                // Transfers the whole source, from position 0 through its size, into the
                // destination channel.
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                FileUtil.updateExternalMedia(getApplicationContext(), dest);
            } catch(IOException ex) {
                // A partial destination is deleted so the next call does not mistake it for a
                // finished copy, then a new IOException is thrown.
                if(destFile.exists()) {
                    destFile.delete();
                }
                throw new IOException();
            } finally {
                // Close errors are ignored so that they cannot hide the result of the copy.
                try {
                    if(srcChannel!=null){
                        srcChannel.close();
                    }
                    if(dstChannel!=null) {
                        dstChannel.close();
                     }
                } catch(IOException ignore) {
                }
            }
        }
        return destFile;
    }

    /**
     * Slide exif view
     * @param isVisible true:not display, false:display
     * @param isAnimation true:animation, false:not animation
     */
    private void slideExifViewTo(boolean isVisible, boolean isAnimation) {
        // isSlideExifView follows the animation flag, not visibility: an animated slide marks the
        // panel as shown, and an instant one marks it as not shown.
        if(isAnimation) {
            if(!isSlideExifView) {
                isSlideExifView = true;
            }
        } else {
            if(isSlideExifView) {
                isSlideExifView = false;
            }
        }
        ScreenHelper.slideExifViewTo(currentStatus, exifView, bottomImage, getResources(), isVisible, isAnimation);
    }

    private void setExif(boolean isExif) {
        // apply writes the preference asynchronously. A tracking event with the new value follows.
        SharedPreferences.Editor editor = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_EXIF", isExif);
        editor.apply();
        Bundle bundle = new Bundle();
        bundle.putBoolean("view", isExif);
        FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
    }

    /**
     * Resets the opening view: it resets the camera, writes the composed image back over the file,
     * then regenerates the app thumbnail from it.
     */
    private class FirstViewTask extends AsyncTask<Void, Void, Void> {
        private Photo photo;

        public FirstViewTask(Photo photo) {
            this.photo = photo;
        }

        @Override
        protected void onPreExecute() {
            firstViewProgress = new SimpleProgressDialog();
            firstViewProgress.showAllowingStateLoss(getFragmentManager());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set on the background thread before any work, so finish reports the reset even if
            // writing fails.
            isFirstView = true;
            // The camera is reset before getSight is read, so the composition uses the sight after
            // the reset.
            renderer.initCamera();

            String filePath = "JPG".equals(photo.getObjectFormat()) ?
                    photo.getImageFilePath() : String.format("%s/%s", getFilesDir().getPath(), photo.getImageFilePath());

            File imageFile;
            try {
                imageFile = new File(filePath);
                File tmp = renderer.designateComposition(AppSphereViewActivity.this, renderer.getSight(), imageFile);
                try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(tmp));
                     BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = is.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        os.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Timber.e(e);
                }

                // The temporary file is removed after the copy attempt, whether or not the copy
                // succeeded.
                tmp.delete();
            } catch (IOException e) {
                Timber.e(e);
            }

            // The little-planet thumbnail is built from the rewritten file and stored as a
            // quality-100 JPEG under the app thumbnail name.
            try (FileOutputStream fos = openFileOutput(photo.getAppThumbFileName(), MODE_PRIVATE)) {
                Bitmap littlePlanet = LittlePlanet.create(new File(filePath));
                if (!littlePlanet.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    Timber.d("Can not save bmp.");
                }
            } catch (IOException e) {
                Timber.e(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On the UI thread, the progress is dismissed before finish reports the reset to the
            // caller.
            if (firstViewProgress != null) {
                firstViewProgress.dismissAllowingStateLoss();
                firstViewProgress = null;
            }
            finish();
        }
    }

    // for check login
    @Override
    protected String getRedirectDestinationAfterLogin() {
        // Returns the constant path for this screen.
        return ACTIVITY_PATH;
    }
}
