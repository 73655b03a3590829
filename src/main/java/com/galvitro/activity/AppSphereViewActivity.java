/*
 * Shows one stored panorama from the local photo database in a sphere renderer, and lets the user
 * step to newer or older entries, toggle the favorite flag and the EXIF panel, open the linked
 * movie, delete the entry, bake the current view in as the initial view, or hand the file to an
 * external editor app. The field imageFilePath is the state that all of this shares: navigation
 * and deletion rewrite it, and onStart, updateViewItems, the menu builder and every click handler
 * read it back to look up the current Photo. onCreate sets up the toolbar and the Filter, and
 * onStart then binds buttons and reads the current row. updateViewItems runs after focus changes,
 * configuration changes, texture loads and screen-mode changes; it checks that the file still
 * exists, lays out the movie buttons and invalidates the options menu so it is rebuilt from the
 * current photo. finish returns the last path shown, the first-view flag and whether the favorite
 * state changed to the caller, through the launch intent.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.entity.Filter;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StorageLocation;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;
import com.galvitro.service.LittlePlanet;
import com.galvitro.sphere.ShareStatus;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.view.CircleProgressDialogFragment;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.hint.HintMaskView;
import com.galvitro.view.hint.HintView;
import com.galvitro.view.sphere.ScreenHelper;
import com.galvitro.view.sphere.ScreenUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Objects;
import java.util.zip.DataFormatException;

import timber.log.Timber;

/**
 * The app sphere view activity.
 */
public class AppSphereViewActivity extends SphereViewBaseActivity {

    /**
     * Tells the path for appSphere view.
     */

    public static final String ACTIVITY_PATH = "sphere/appview";

    /**
     * Navigation buttons. Each one is enabled only while the database reports a newer or older
     * entry than imageFilePath under the filter; onStart, both change methods and DeleteImageTask
     * keep this up to date.
     */
    private ImageButton newButton;
    private ImageButton oldButton;
    /**
     * Found again in updateViewItems, which shows it only for MP4 entries and centres it
     * vertically on the display.
     */
    private ImageButton movieButton;
    private ImageButton favoriteButton;
    /**
     * Created in onCreate, so it exists before onStart runs. It is passed to every newer or older
     * lookup, including those in the background deletion task.
     */
    private Filter filter;

    /**
     * Guards the file-exists check in updateViewItems and the delete-and-switch block in
     * DeleteImageTask, which runs on a worker thread, so one cannot interleave with the other.
     */
    private final Object lock = new Object();

    /**
     * Holds the inverse of the argument last given to setLightsOutMode. When true, updateViewItems
     * moves the movie button up by the status bar height.
     */
    private boolean isDisplayActionBar = false;

    /**
     * Set when the user saves or resets the initial view. finish returns it as
     * EXTRA_IS_FIRST_VIEW.
     */
    private boolean isFirstView = false;
    /**
     * Progress dialog shared by the save-initial-view menu flow and FirstViewTask. Whichever
     * finishes dismisses it and sets it to null, so it is never dismissed twice.
     */
    private SimpleProgressDialog firstViewProgress;

    /**
     * The favorite state when onStart ran. finish compares it with currentFavoriteStatus, which
     * flips on every tap, so only an odd number of taps is reported as a change: two taps leave
     * both true or both false and report false.
     */
    private boolean firstFavoriteStatus = false;
    private boolean currentFavoriteStatus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById, here and in onStart.
        setContentView(R.layout.activity_bottom_menu_sphereview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // A custom logo view takes the place of the title text.
        actionBar.setCustomView(R.layout.sphereview_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        filter = new Filter(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Buttons are looked up in onStart and not in onCreate, so they are rebound each time the
        // activity becomes visible again.
        oldButton = (ImageButton) findViewById(R.id.btn_old);
        newButton = (ImageButton) findViewById(R.id.btn_new);

        // The row for the current path must exist, because its result is used below with no null
        // check. It supplies the format, the favorite state and the icon.
        Photo photo = dbAdapter.select(imageFilePath, null, null, null);
        // Only JPG entries give the EXIF panel a path. Every other format clears it, and the panel
        // starts hidden either way.
        if ("JPG".equals(photo.getObjectFormat())) {
            exifView.setImageFilePath(imageFilePath);
        } else {
            exifView.setImageFilePath(null);
        }
        exifView.setVisibility(View.GONE);

        // untouchable is raised before the switch. In Failure state no switch happens yet, so the
        // flag is lowered again and a dialog asks before the failed post content is dropped. In
        // Success state the post status area is hidden and the state goes back to ShowSphere
        // first. Any other state switches at once.
        oldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                untouchable = true;
                if (currentStatus.equals(ShareStatus.Failure)) {
                    untouchable = false;
                    OldPhotoDialog oldPhotoDialog = new OldPhotoDialog();
                    oldPhotoDialog.show(getFragmentManager(), null);
                } else if (currentStatus.equals(ShareStatus.Success)) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    currentStatus = ShareStatus.ShowSphere;
                    changeToOldPhoto();
                } else {
                    changeToOldPhoto();
                }
            }
        });
        // An older entry has to exist under the filter for the button to be usable at all.
        if (dbAdapter.selectOldPhoto(imageFilePath, filter) == null) {
            oldButton.setEnabled(false);
        } else {
            oldButton.setEnabled(true);
        }

        // Mirrors the older-button handler, but moves to the newer neighbour.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                untouchable = true;
                if (currentStatus.equals(ShareStatus.Failure)) {
                    untouchable = false;
                    NewPhotoDialog newPhotoDialog = new NewPhotoDialog();
                    newPhotoDialog.show(getFragmentManager(), null);
                } else if (currentStatus.equals(ShareStatus.Success)) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    currentStatus = ShareStatus.ShowSphere;
                    changeToNewPhoto();
                } else {
                    changeToNewPhoto();
                }
            }
        });
        if (dbAdapter.selectNewPhoto(imageFilePath, filter) == null) {
            newButton.setEnabled(false);
        } else {
            newButton.setEnabled(true);
        }

        // Hidden here. updateViewItems makes it visible once it knows the entry is an MP4.
        movieButton = (ImageButton) findViewById(R.id.btn_movie_transition);
        movieButton.setVisibility(View.INVISIBLE);

        btnBottomVR = (ImageButton)findViewById(R.id.btn_vr_bottom);
        // The VR view dialog is offered only when head tracking has the sensor it needs. If not,
        // the button is hidden and the field is cleared, so it no longer points at a hidden view.
        if ( headTrackingManager.hasRequiredSensor() == true ) {
            btnBottomVR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeViewDialog changeViewDialog = new ChangeViewDialog();
                    changeViewDialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            btnBottomVR.setVisibility(View.GONE);
            btnBottomVR = null;
        }

        favoriteButton = (ImageButton) findViewById(R.id.btn_favorite);
        // Both favorite fields start equal, so finish reports no change until the button is
        // tapped.
        firstFavoriteStatus = photo.isFavorite();
        currentFavoriteStatus = firstFavoriteStatus;
        favoriteButton.setImageResource(photo.getFavoriteIconId());
        // The row is read again by imageFilePath instead of reusing the photo above, because
        // navigation may have moved to another entry since onStart. If the save throws, the icon
        // and currentFavoriteStatus stay unchanged.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Photo photo2 = dbAdapter.select(imageFilePath, null, null, null);
                    photo2.setFavorite(!photo2.isFavorite());
                    dbAdapter.save(photo2);
                    favoriteButton.setImageResource(photo2.getFavoriteIconId());
                    // Flips on every successful toggle, whichever entry was toggled. finish only
                    // compares it with its starting value.
                    currentFavoriteStatus = !currentFavoriteStatus;

                    if (photo2.isFavorite()) {
                        FirebaseTracking.track(getApplicationContext(), "favorite_add", null);
                    } else {
                        FirebaseTracking.track(getApplicationContext(), "favorite_remove", null);
                    }
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        });

        postStatusArea.setVisibility(View.GONE);

        // Logs an analytics event carrying the EXIF preference stored in the private preferences
        // file, which defaults to false.
        SharedPreferences sp = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        boolean isExif = sp.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("view", isExif);
        FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
    }

    @Override
    public void finish(){
        // The launch intent itself is returned as the result, so extras put on it earlier, such as
        // EXTRA_NAME_PHOTO_DELETED, reach the caller with the three set here.
        untouchable = false;
        Intent intent = getIntent();
        intent.putExtra("EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH", imageFilePath);
        intent.putExtra("EXTRA_IS_FIRST_VIEW", isFirstView);
        // True only when the start and current favorite states differ. For example, start false
        // plus one tap gives current true, and the extra is true.
        intent.putExtra("EXTRA_FAVORITE_CHANGED", !((firstFavoriteStatus == currentFavoriteStatus)));
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The movie button's height is used to centre it. Gaining window focus happens after
        // layout, so the height is known here, while before layout it reads as 0.
        updateViewItems();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display size, so the movie button's vertical position has to be
        // worked out again.
        updateViewItems();
    }

    @Override
    public void setLongPress(boolean isLongPressed){
        Timber.d("setLongPress");
        Photo photo = dbAdapter.select(imageFilePath, null, null, null);
        // Long press only affects JPG entries, the only ones with an EXIF panel.
        if ("JPG".equals(photo.getObjectFormat())) {
            SharedPreferences sp = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            boolean isExif = sp.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
            // With EXIF on, a press turns the preference off and slides the panel out, and a
            // release sets it on and calls setLightsOutMode(false). With EXIF off, the preference
            // is set on, a press slides the panel in and a release calls setLightsOutMode(false).
            // So every release leaves the preference true.
            if (isExif) {
                if (isLongPressed) {
                    setExif(false);
                    slideExifViewTo(true, false);
                } else {
                    setExif(true);
                    setLightsOutMode(false);
                }
            } else {
                setExif(true);
                if (isLongPressed) {
                    slideExifViewTo(false, true);
                } else {
                    setLightsOutMode(false);
                }
            }
        }
    }

    @Override
    protected void showHintView() {
        final SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        // The hint shows only on a fresh install and only until its OK button has stored the flag
        // below.
        if (PackageUtil.INSTANCE.isNewInstall(this)
                && !sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_NOTICE_SINGLE_MENU", false)) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
            // The overflow button is taken as child index 1 of the layout that holds the
            // menu_timeline item. This relies on that toolbar layout keeping its children in that
            // order.
            LinearLayoutCompat toolBarLayout = ((LinearLayoutCompat) toolbar.findViewById(R.id.menu_timeline).getParent());
            final View menuButton = toolBarLayout.getChildAt(1);
            HintView.showHintView(menuButton,
                    (HintView) findViewById(R.id.hint_view),
                    findViewById(R.id.hint_ok_button_top),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saving the flag before hiding the hint means it is not shown again
                            // on later visits.
                            sharedPreferences.edit().putBoolean(
                                    "SHARED_PREFERENCE_KEY_NOTICE_SINGLE_MENU", true).apply();
                            HintView.finishHintView((HintView) findViewById(R.id.hint_view));
                        }
                    },
                    getResources().getDisplayMetrics().density,
                    HintView.HintType.VIEW_TOP_RIGHT,
                    R.string.hint_label_app_sphere_menu,
                    HintMaskView.MaskViewType.CIRCLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is rebuilt each time updateViewItems invalidates it, so every item here
        // reflects the photo and preferences current at that moment.
        super.onCreateOptionsMenu(menu);
        final SharedPreferences shared =
                getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
        // Options handling when it's not during sharing
        if (!currentStatus.equals(ShareStatus.Sharing)) {
            final Photo photo = dbAdapter.select(imageFilePath, null, null, null);
            // A missing row skips every photo-specific item, but the delete item below is still
            // added.
            if (photo != null) {

                //Theta+ linkage
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    menu.add(R.string.edit_with_theta_plus).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                //Activate Theta+
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    FirebaseTracking.track(getApplicationContext(), "edit_with_theta_plus", null);
                                    boolean isThetaPlusInstalled;
                                    // The package name to look for depends on the region. Outside
                                    // China it is a literal, and inside China it comes from a
                                    // string resource.
                                    if(!LocalizationUtil.isChina()) {
                                        isThetaPlusInstalled = isInstalledApp("com.thetaplus");
                                    } else {
                                        isThetaPlusInstalled = isInstalledApp(getString(R.string.thetaplus_package_name));
                                    }
                                    if (isThetaPlusInstalled) {
                                        ThetaPlusLauncher(photo);
                                    } else {
                                        // When the editor is not installed, the network is
                                        // switched first, and the store listing opens only from
                                        // the onSuccess callback of that switch.
                                        switchNetworkToGeneralNetworkIfConnectedOsc(
                                                new NetworkSwitcher.SimpleListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        installApp();
                                                    }
                                                });
                                    }
                                    // Returning false marks the click as not consumed, so normal
                                    // menu dispatch carries on after the handler.
                                    return false;
                                }
                            });
                }

                //TopBottom
                if("MP4".equals(photo.getObjectFormat()) && "RICOH THETA SC2".equals(photo.getModelName())) {
                    try (Box2 box2 = new Box2(photo.getVideoFileName())) {
                        if(box2.getTopBottomCorrection() == VideoTopBottomCorrection.DISAPPLY) {
                            // The preference defaults to true, so an unset value shows the item as
                            // checked.
                            final boolean isTopBottom = shared.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM", true);
                            MenuItem topBottom = menu.add(R.string.text_top_bottom);
                            topBottom.setCheckable(true);
                            topBottom.setChecked(isTopBottom);
                            topBottom.setOnMenuItemClickListener(
                                    new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Only the inverted preference is stored. The
                                            // checkmark is not set here, so it shows the new value
                                            // when the menu is rebuilt.
                                            setTopBottom(!item.isChecked());
                                            return false;
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }



                //EXIF ON/OFF
                if (renderer.getSplitPattern() == SplitPattern.FullScreen) {
                    if("JPG".equals(photo.getObjectFormat())) {
                        MenuItem exif = menu.add(R.string.text_exif);
                        exif.setCheckable(true);
                        exif.setChecked(shared.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false));
                        exif.setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // An item that was checked turns EXIF off and slides the
                                        // panel out. An unchecked one turns it on and slides the
                                        // panel in.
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
                    if("MP4".equals(photo.getObjectFormat())) {
                        MenuItem pauseMovie = menu.add(R.string.text_pause_movie);
                        pauseMovie.setCheckable(true);
                        pauseMovie.setChecked(shared.getBoolean("SHARED_PREFERENCE_KEY_PAUSE_MOVIE", false));
                        pauseMovie.setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Only the preference is stored here, and the item's
                                        // checkmark updates on the next rebuild.
                                        SharedPreferences.Editor editor = shared.edit();
                                        editor.putBoolean("SHARED_PREFERENCE_KEY_PAUSE_MOVIE", !item.isChecked());
                                        editor.apply();
                                        return false;
                                    }
                                });
                    }
                    // "First View" registration display
                    if ((photo.getAppThumbFileName() != null)
                            && (!photo.getAppThumbFileName().isEmpty())) {
                        menu.add(R.string.edit_first_view).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    //Processing when a menu item pressed
                                    @Override
                                    public boolean onMenuItemClick(MenuItem arg0) {
                                        // Set before any work starts, so finish reports it even
                                        // when the bitmap below comes back null.
                                        isFirstView = true;
                                        //progress dialog
                                        firstViewProgress = new SimpleProgressDialog();
                                        firstViewProgress.showAllowingStateLoss(getFragmentManager());

                                        // The renderer hands back a bitmap of the current view
                                        // through the callback. With a bitmap, the code saves it
                                        // as the thumbnail, bakes the current sight into the image
                                        // file and reloads the renderer. Then the dialog is closed
                                        // and the activity finishes, with or without a bitmap.
                                        renderer.startCreateThumbForPost(
                                                new OnCreateThumbBitmapListener() {
                                                    @Override
                                                    public void onCreate(Bitmap bmp) {
                                                        // A null bitmap skips all saving.
                                                        if (bmp != null) {
                                                            // MODE_PRIVATE replaces any existing app-private
                                                            // file of this name, so the old thumbnail is
                                                            // overwritten at JPEG quality 100. A write error
                                                            // only logs, and the image is still rewritten.
                                                            try (FileOutputStream fos =
                                                                    openFileOutput(photo.getAppThumbFileName(),
                                                                            Context.MODE_PRIVATE)) {
                                                                if (!bmp.compress(Bitmap.CompressFormat.JPEG,
                                                                        100,
                                                                        fos)) {
                                                                    Timber.d("Can not save bmp.");
                                                                }
                                                            } catch (IOException e) {
                                                                Timber.e(e);
                                                            }
                                                            String imagePath;
                                                            // JPG entries keep their stored path. Any other
                                                            // format is read relative to the app's files
                                                            // directory, so a stored value x becomes
                                                            // <filesDir>/x.
                                                            imagePath = "JPG".equals(photo.getObjectFormat()) ? photo.getImageFilePath() : String.format("%s/%s", getFilesDir().getPath(), photo.getImageFilePath());
                                                            try {


                                                                File imageFile = new File(imagePath);
                                                                // designateComposition returns a temporary file
                                                                // holding the image turned to the current sight. The
                                                                // copy below writes it over the original image file.
                                                                File tempFile = renderer.designateComposition(AppSphereViewActivity.this,
                                                                        renderer.getSight(),
                                                                        imageFile);

                                                                Context context = getApplicationContext();
                                                                StorageLocation storageLocation = StorageLocation.getInstance(context);
                                                                // Movies are never treated as on the SD card. A
                                                                // still image on the card is written through a
                                                                // stream from StorageLocationUtil, and everything
                                                                // else through a plain FileOutputStream on the same
                                                                // path.
                                                                boolean isSdCardUri = !photo.isMovie() && StorageLocationUtil.isOnSdCard(context, storageLocation, imagePath);

                                                                try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(tempFile));
                                                                     BufferedOutputStream writer =
                                                                             new BufferedOutputStream(
                                                                             isSdCardUri ?
                                                                                     Objects.requireNonNull(StorageLocationUtil.createNewFileStream(context,
                                                                                             storageLocation,
                                                                                             FileUtil.getFileNameForPath(imagePath))) :
                                                                                     new FileOutputStream(imagePath))) {
                                                                    // Copies in 4096-byte chunks until read returns -1
                                                                    // at end of file. The analytics events are sent only
                                                                    // if the whole copy finishes without an IOException.
                                                                    byte[] buf = new byte[4096];
                                                                    int len;
                                                                    while ((len = reader.read(buf)) != -1) {
                                                                        writer.write(buf, 0, len);
                                                                    }
                                                                    FirebaseTracking.track(getApplicationContext(), "thumbnail_customized", null);
                                                                    FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                                                                } catch (IOException e) {
                                                                    Timber.e(e);
                                                                }

                                                                // The temporary file is deleted whether or not the
                                                                // copy worked. The renderer is then given the image
                                                                // file through updateInitial.
                                                                tempFile.delete();
                                                                renderer.updateInitial(imageFile);

                                                            } catch (IOException e) {
                                                                Timber.e(e);
                                                            }
                                                        }
                                                        // Runs whether or not a bitmap arrived, so the
                                                        // progress dialog is always closed before finish.
                                                        if (firstViewProgress != null) {
                                                            firstViewProgress.dismissAllowingStateLoss();
                                                            firstViewProgress = null;
                                                        }

                                                        finish();
                                                    }
                                                });
                                        return false;
                                    }
                                });

                        // "Initial reset" display
                        if (renderer.isFirstView()) {
                            menu.add(R.string.init_first_view).setOnMenuItemClickListener(
                                    new MenuItem.OnMenuItemClickListener() {
                                        //Processing when a menu item pressed
                                        @Override
                                        public boolean onMenuItemClick(MenuItem arg0) {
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

            // Delete display
            menu.add(R.string.text_delete).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        //Processing when a menu item pressed
                        @Override
                        public boolean onMenuItemClick(MenuItem arg0) {
                            DeleteDialog deleteDialog = new DeleteDialog();
                            deleteDialog.show(getFragmentManager(), null);
                            FirebaseTracking.track(getApplicationContext(), "menu_button_tapped", null);
                            return false;
                        }
                    });
        }
        // Returning true tells the system to show the menu.
        return true;
    }

    /**
     * Returns true if the package is installed, false otherwise.
     *
     * @param packagename whether there is installed package name
     * @return return true if the package is installed, false otherwise
     */
    private boolean isInstalledApp(String packagename) {

        // Get a list of installed applications
        PackageManager pm = getPackageManager();
        // Scans every installed package and matches the exact package name, returning true at the
        // first match and false if none matches.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Start this activity. Start this activity immediately, if the application is
     * in the foreground. If not, start this activity after returning to the foreground.
     *
     * @param activity the activity to call startActivity from.
     * @param imageFileName the file path of the image to display.
     */
    public static void startView(final Activity activity,
                                 final String imageFileName) {
        // If the app is in the foreground, the activity starts now. Otherwise a listener is stored
        // in the shared static onActivityStartListener, replacing any earlier one, and the start
        // waits until that listener is called.
        if (isApplicationForeground(activity)) {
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

    private static void startViewSphereViewActivity(Activity activity, String imageFileName) {
        Intent intent = new Intent(activity,
                AppSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
        // Started for a result, so the extras that finish puts on the intent come back to the
        // calling activity with this request code.
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_ALUBM_PHOTO);
    }

    /**
     * Swipe through images textures: Display the following images to switch.
     */
    private void changeToNewPhoto() {
        // The buttons are set first: newer is disabled until it is known that a further newer
        // entry exists, and older is enabled because the entry being left is older. If no newer
        // row is found, they stay like this.
        newButton.setEnabled(false);
        oldButton.setEnabled(true);
        Photo photo = dbAdapter.selectNewPhoto(imageFilePath, filter);
        if (photo != null) {
            // imageFilePath changes before the existence check, so a finish caused by a missing
            // file reports the new path as the last one opened.
            imageFilePath = photo.getImageFilePath();
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
            try {
                // getImageFile can fail in three ways. A missing file also cleans up through
                // deletedFileCleanUp and is flagged as deleted. Other I/O errors show the
                // data-corrupt toast, and a DataFormatException shows the panorama toast. Each of
                // these ends the activity. FileNotFoundException is caught before IOException
                // because it is a subclass.
                file = photo.getImageFile(getApplicationContext());
                renderer.changeTexture(file);
                favoriteButton.setImageResource(photo.getFavoriteIconId());
                SharedPreferences shared =
                        getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE);
                boolean isExif = shared.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
                // For a JPG, the panel slides in only when the preference is on and it is not
                // already shown. For any other format, the path is cleared and the panel slides
                // out.
                if ("JPG".equals(photo.getObjectFormat())) {
                    exifView.setImageFilePath(imageFilePath);
                    if (isExif && !isSlideExifView) {
                        slideExifViewTo(false, true);
                    }
                } else {
                    exifView.setImageFilePath(null);
                    slideExifViewTo(true, false);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("view", isExif);
                FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
            } catch (FileNotFoundException e) {
                fileNotFound.show();
                FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.err_data_corrupt),
                        Toast.LENGTH_LONG).show();
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.show();
                finish();
            }

            // The newer button is enabled again only if there is a further newer entry beyond the
            // one now shown.
            if (dbAdapter.selectNewPhoto(imageFilePath, filter) != null) {
                newButton.setEnabled(true);
            }
            // The reduced-resolution indicator is shown only when the renderer uses a single
            // texture that it had to scale down.
            if (!renderer.isMultiTexture() && renderer.isTextureReduction()) {
                resolution.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onTextureCreated(boolean isFinish) {
        // A new texture can mean a new format, so the movie buttons and the menu are refreshed.
        super.onTextureCreated(isFinish);
        updateViewItems();
    }

    public void updateViewItems() {
        // Held together with DeleteImageTask's block, so a file being deleted cannot be seen as
        // present here. A missing file marks the entry deleted and finishes, skipping the rest.
        synchronized (lock) {
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
        }

        movieButton = (ImageButton)findViewById(R.id.btn_movie_transition);
        final ImageButton vrMovieBtnL = (ImageButton) findViewById(R.id.btn_movie_transition_vr_left);
        final ImageButton vrMovieBtnR = (ImageButton) findViewById(R.id.btn_movie_transition_vr_right);
        Photo photo = dbAdapter.select(imageFilePath, null, null, null);
        if (photo != null && "MP4".equals(photo.getObjectFormat())) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            // size.y / 2 is integer division. For example, a 1920-pixel-tall display with a
            // 120-pixel button gives y = 960 - 60 = 900, and then the status bar height is taken
            // off when the action bar is shown.
            float y = size.y / 2 - (movieButton.getHeight() / 2);

            if (isDisplayActionBar) {
                y = y - ScreenUtil.getStatusBarHeight(getResources());
            }

            movieButton.setY(y);
            movieButton.setVisibility(View.VISIBLE);

            // The row is read again at click time, since navigation may have changed imageFilePath
            // after this listener was set.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Photo photo = dbAdapter.select(imageFilePath, null, null, null);

                    if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                        fileNotFound.show();
                        getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                        finish();
                        return;
                    }

                    showMovieSphereView(photo.getVideoFileName());
                }
            };

            movieButton.setOnClickListener(listener);
            // In the VR two-pane pattern, the single button is replaced by one button per pane,
            // all sharing the same listener.
            if (renderer.getSplitPattern() == SplitPattern.VRTwoPane) {
                vrMovieBtnL.setOnClickListener(listener);
                vrMovieBtnR.setOnClickListener(listener);
                vrMovieBtnL.setVisibility(View.VISIBLE);
                vrMovieBtnR.setVisibility(View.VISIBLE);
                movieButton.setVisibility(View.GONE);
            } else {
                movieButton.setVisibility(View.VISIBLE);
                vrMovieBtnL.setVisibility(View.GONE);
                vrMovieBtnR.setVisibility(View.GONE);
            }
            // The resolution indicator is hidden for movies, and the non-MP4 branch leaves it as
            // the change methods set it.
            resolution.setVisibility(View.INVISIBLE);
        } else {
            movieButton.setVisibility(View.INVISIBLE);
            vrMovieBtnL.setVisibility(View.GONE);
            vrMovieBtnR.setVisibility(View.GONE);
        }

        // Forces onCreateOptionsMenu to run again so the items match the current entry.
        invalidateOptionsMenu();
    }

    /**
     * Jump to the movie sphere view activity.
     *
     * @param imageFileName the file path of the video to display.
     */
    protected void showMovieSphereView(String imageFileName) {
        // untouchable is raised only for the moment the movie activity is being started, and the
        // sight and split pattern are carried over to it.
        untouchable = true;
        MovieSphereViewActivity.startView(this, imageFileName, renderer.getSight(), renderer.getSplitPattern());
        untouchable = false;
    }

    /**
     * Swipe through images textures: Display the older images to switch.
     */
    private void changeToOldPhoto() {
        // Mirrors changeToNewPhoto with the directions swapped. One difference: a
        // FileNotFoundException here is handled by the IOException branch and shows the
        // data-corrupt toast, with no cleanup.
        oldButton.setEnabled(false);
        newButton.setEnabled(true);
        Photo photo = dbAdapter.selectOldPhoto(imageFilePath, filter);
        if (photo != null) {
            imageFilePath = photo.getImageFilePath();
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                fileNotFound.show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
            try {
                file = photo.getImageFile(getApplicationContext());
                renderer.changeTexture(file);
                favoriteButton.setImageResource(photo.getFavoriteIconId());
                SharedPreferences shared = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                boolean isExif = shared.getBoolean("SHARED_PREFERENCE_KEY_EXIF", false);
                if ("JPG".equals(photo.getObjectFormat())) {
                    exifView.setImageFilePath(imageFilePath);
                    if (isExif && !isSlideExifView) {
                        slideExifViewTo(false, true);
                    }
                } else {
                    exifView.setImageFilePath(null);
                    slideExifViewTo(true, false);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("view", isExif);
                FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.err_data_corrupt),
                        Toast.LENGTH_LONG).show();
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.show();
                finish();
            }
            // The older button is enabled again only when there is a further older entry.
            if (dbAdapter.selectOldPhoto(imageFilePath, filter) != null) {
                oldButton.setEnabled(true);
            }
            if (!renderer.isMultiTexture() && renderer.isTextureReduction()) {
                resolution.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates only the favorite icon and the EXIF panel path. DeleteImageTask calls it on the UI
     * thread after switching the texture.
     */
    private void showPhotoState(Photo photo) {
        favoriteButton.setImageResource(photo.getFavoriteIconId());
        exifView.setImageFilePath("JPG".equals(photo.getObjectFormat()) ? photo.getImageFilePath() : null);
    }

    /**
     * Delete this Photo's image file.
     */
    private void deleteImage() {
        // Runs deletion and the switch to a neighbour entry on a background task behind a progress
        // dialog.
        DeleteImageTask mDeleteImageTask = new DeleteImageTask();
        mDeleteImageTask.execute();
    }

    /**
     * Shown when the user steps back while a post has failed. Confirming resets the status to
     * ShowSphere, clears the post-failed flag, hides the status area and then moves to the older
     * entry. The cast assumes the host activity is this class.
     */
    public static class OldPhotoDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSphereViewActivity appSphereViewActivity =
                            (AppSphereViewActivity) getActivity();
                    appSphereViewActivity.currentStatus = ShareStatus.ShowSphere;
                    appSphereViewActivity.setIsTwitterPostFailed(false);
                    appSphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                    appSphereViewActivity.changeToOldPhoto();
                }
            };

        }
    }

    /**
     * Does the same as OldPhotoDialog, but moves to the newer entry.
     */
    public static class NewPhotoDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSphereViewActivity appSphereViewActivity =
                            (AppSphereViewActivity) getActivity();
                    appSphereViewActivity.currentStatus = ShareStatus.ShowSphere;
                    appSphereViewActivity.setIsTwitterPostFailed(false);
                    appSphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                    appSphereViewActivity.changeToNewPhoto();
                }
            };
        }
    }

    /**
     * Asks for delete confirmation. If the current state is Failure, a second dialog warns that
     * the failed post will be dropped; otherwise the image is deleted at once.
     */
    public static class DeleteDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.single_delete_confirm);
            builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSphereViewActivity appSphereViewActivity =
                            (AppSphereViewActivity) getActivity();
                    if (appSphereViewActivity.currentStatus.equals(ShareStatus.Failure)) {
                        DeleteDialogAfterPostFailed deleteDialogAfterPostFailed =
                                new DeleteDialogAfterPostFailed();
                        deleteDialogAfterPostFailed.show(getFragmentManager(), null);
                    } else {
                        appSphereViewActivity.deleteImage();
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            return builder.create();
        }

        /**
         * An empty override, so cancelling runs no handler here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Second confirmation for deleting after a failed post. The task is started before the status
     * is reset, and the task's onPostExecute resets it the same way.
     */
    public static class DeleteDialogAfterPostFailed extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSphereViewActivity appSphereViewActivity =
                            (AppSphereViewActivity) getActivity();
                    appSphereViewActivity.deleteImage();
                    appSphereViewActivity.currentStatus = ShareStatus.ShowSphere;
                    appSphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                }
            };
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Assigned again in onPreExecute, so the dialog that is shown is the one dismissed in
         * onPostExecute. It is made non-cancelable so the user cannot close it while the deletion
         * runs.
         */
        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A separate DBAdapter instance is used on the worker thread instead of the activity's
            // dbAdapter.
            DBAdapter dbAdapter = new DBAdapter(AppSphereViewActivity.this);
            Photo photo = dbAdapter.select(imageFilePath, null, null, null);
            // Both neighbours are looked up before anything is deleted, while the current path can
            // still anchor the newer and older queries.
            Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath, filter);
            Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath, filter);
            try {
                // Shares the lock with updateViewItems, so its existence check never runs halfway
                // through this deletion and switch.
                synchronized (lock) {
                    String appThumbFileName = photo.getAppThumbFileName();
                    String cameraThumbFileName = photo.getCameraThumbFileName();
                    String fileName = photo.getVideoFileName();
                    // A row with no camera thumbnail is removed. A row that has one is kept, with
                    // its image, app thumbnail and video names cleared.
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
                    // When the entry has a video file, the image path is removed from app-private
                    // storage with deleteFile and the video is deleted externally. Otherwise the
                    // image file itself is deleted externally.
                    if (imageFilePath != null) {
                        if (fileName != null) {
                            deleteFile(imageFilePath);
                            FileUtil.deleteExternalImageFile(getApplicationContext(), fileName);
                        } else {
                            FileUtil.deleteExternalImageFile(getApplicationContext(), imageFilePath);
                        }
                    }
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);

                    // The newer neighbour is shown first if there is one, then the older, and with
                    // neither the activity finishes. Button changes and showPhotoState go through
                    // runOnUiThread because this runs on the worker thread.
                    if (newPhoto != null) {
                        imageFilePath = newPhoto.getImageFilePath();
                        file = newPhoto.getImageFile(getApplicationContext());
                        renderer.changeTexture(file);
                        final Photo shownNewPhoto = newPhoto;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPhotoState(shownNewPhoto);
                            }
                        });
                        // The newer button is turned off only when nothing newer is left beyond
                        // the entry now shown.
                        if (dbAdapter.selectNewPhoto(imageFilePath, filter) == null) {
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
                        final Photo shownOldPhoto = oldPhoto;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPhotoState(shownOldPhoto);
                            }
                        });
                        if (dbAdapter.selectOldPhoto(imageFilePath, filter) == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    oldButton.setEnabled(false);
                                }
                            });
                        }
                    } else {
                        finish();
                    }
                }

            } catch (FileNotFoundException e) {
                // The showWithUI variants are given the activity because this code runs off the UI
                // thread. Every failure here ends the activity.
                fileNotFound.showWithUI(AppSphereViewActivity.this);
                FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
            } catch (IOException e) {
                errDataCorruptToast.showWithUI(AppSphereViewActivity.this);
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.showWithUI(AppSphereViewActivity.this);
                finish();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the work: it hides the post status area, goes back to
            // ShowSphere and closes the progress dialog.
            postStatusArea.setVisibility(View.INVISIBLE);
            currentStatus = ShareStatus.ShowSphere;
            cpDialog.dismissAllowingStateLoss();
        }
    }

    private void installApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (!LocalizationUtil.isChina()) {
            // The store scheme is tried first. If starting it throws, the catch builds the same
            // request as a web URL and starts that instead.
            intent.setData(Uri.parse("market://details?id=" + "com.thetaplus"));
        } else {
            intent.setData(Uri.parse("market://details?id=" + getString(R.string.thetaplus_package_name)));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            //GooglePlay
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (!LocalizationUtil.isChina()) {
                intent.setData(Uri.parse("http://market.android.com/details?id=" + "com.thetaplus"));
            } else {
                intent.setData(Uri.parse("http://market.android.com/details?id=" + getString(R.string.thetaplus_package_name)));
            }
            startActivity(intent);
        }
    }

    /**
     * Activate Theta+ processing
     *
     * @param photo Target photo to be sent to Theta +
     */
    protected void ThetaPlusLauncher(final Photo photo) {
        String fileName;

        // A JPG is sent as its image path, and any other format as its video file name. An empty
        // or null name shows the file-not-found toast.
        fileName = "JPG".equals(photo.getObjectFormat())? photo.getImageFilePath():photo.getVideoFileName();
        if (!TextUtils.isEmpty(fileName)) {
            File file;
            // Paths already under the external storage root are used as they are. Anything else is
            // first copied to a public Pictures or Movies folder, and if that copy fails, the
            // toast is shown and the method returns.
            if (fileName.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                file = new File(fileName);
            } else {
                File intent = new File(fileName);
                try {
                    file = "JPG".equals(photo.getObjectFormat())? copySampleToExStorage(intent, true): copySampleToExStorage(intent, false);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The media scan supplies a content Uri for the file. The send intent is built only
            // once the scan completes, with that Uri as EXTRA_STREAM and the editor's activity
            // class named explicitly.
            MediaScannerConnection.OnScanCompletedListener scannerClient = new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    // Send the scanned file to Theta+
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setAction(Intent.ACTION_SEND);
                    if (!LocalizationUtil.isChina()) {
                        intent.setClassName("com.thetaplus", "com.thetaplus.activity.EditMainActivity");
                    } else {
                        intent.setClassName(getString(R.string.thetaplus_package_name), "com.thetaplus.activity.EditMainActivity");
                    }
                    startActivity(intent);
                    FirebaseTracking.track(getApplicationContext(), "edit_image_with_theta_plus", null);
                }
            };
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getPath() }, null, scannerClient);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save file to external strage.
     *
     * @param originalFile Target photo to duplicate
     * @param isPicture Flag for distinguishing between pictures and video files
     * @return Copy destination file
     * @exception IOException When file copy fails
     */
    private File copySampleToExStorage(File originalFile, boolean isPicture) throws IOException {
        String child = "";
        if (isPicture) {
            // The destination is <external root>/<Pictures or Movies>/<fixed subfolder>/<source
            // name>. isPicture chooses between Pictures and Movies.
            child = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_PICTURES;
        } else {
            child = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_MOVIES;
        }
        String path = child + "/RICOH THETA/" + originalFile.getName();
        File newFile = new File(path);

        // An existing file with the same name is returned as it is, and no copy is made.
        if (newFile.exists()) {
            return newFile;
        }

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(originalFile.getAbsolutePath()).getChannel();
            dstChannel = FileUtil.prepareToSavePhoto(path).getChannel();
            // Moves the whole source into the prepared destination in one transferTo call, then
            // registers the new path with the media store.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);

            FileUtil.updateExternalMedia(getApplicationContext(), path);
        } catch (Exception e) {
            // Any failure deletes the partial destination and throws a new IOException with no
            // cause. The caller turns it into the file-not-found toast.
            if (newFile.exists()) {
                newFile.delete();
            }
            throw new IOException();
        } finally {
            // Both channels are closed in finally, and errors while closing are ignored so they
            // cannot hide the result.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
            }
        }
        return newFile;
    }

    @Override
    protected void setLightsOutMode(boolean isActionBar) {
        // updateViewItems runs before the screen mode is applied, so the movie button is
        // positioned using the new action bar state.
        isDisplayActionBar = !isActionBar;
        updateViewItems();

        SharedPreferences shared =
                getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);

        boolean isExif = shared.getBoolean(
                "SHARED_PREFERENCE_KEY_EXIF", false);
        // ScreenHelper receives the resolution indicator only when it currently applies and the
        // EXIF panel only when it has an image file. In every other case it gets null for them.
        ScreenHelper.setScreenMode(
                this,
                currentStatus,
                postStatusArea,
                glView,
                (!renderer.isMultiTexture() && renderer.isTextureReduction()) ? resolution : null,
                animeFadeout,
                (exifView.isImageFile()) ? exifView : null,
                bottomImage,
                bottomBar,
                isActionBar,
                isExif,
                headTrackingManager.isStarted());
        // Records whether the panel ends up shown: it needs both the preference on and a JPG path
        // loaded.
        if ( isExif == true && exifView.isImageFile() ) {
            isSlideExifView = true;
        } else {
            isSlideExifView = false;
        }
    }

    /**
     * The task for making the first view image.
     */
    private class FirstViewTask extends AsyncTask<Void, Void, Void> {
        /**
         * The entry whose initial view is reset. It is captured when the menu item is clicked, so
         * a later change of imageFilePath does not affect it.
         */
        private Photo photo;

        public FirstViewTask(Photo photo) {
            this.photo = photo;
        }

        @Override
        protected void onPreExecute() {
            // Uses the shared firstViewProgress field, which onPostExecute dismisses and clears.
            firstViewProgress = new SimpleProgressDialog();
            firstViewProgress.showAllowingStateLoss(getFragmentManager());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isFirstView = true;
            // The camera is reset first, so the sight baked into the image below is the reset one.
            // The image path is resolved the same way as in the save-initial-view flow.
            renderer.initCamera();
            String imagePath = "JPG".equals(photo.getObjectFormat())? photo.getImageFilePath():String.format("%s/%s", getFilesDir().getPath(), photo.getImageFilePath());
            try {
                File imageFile = new File(imagePath);
                File tempFile = renderer.designateComposition(AppSphereViewActivity.this,
                        renderer.getSight(),
                        imageFile);

                Context context = getApplicationContext();
                StorageLocation storageLocation = StorageLocation.getInstance(context);
                boolean isSdCardUri = !photo.isMovie() && StorageLocationUtil.isOnSdCard(context, storageLocation, imagePath);

                // Same SD-card or plain-file choice and 4096-byte copy as in the menu flow. The
                // temporary file is deleted after the copy whether or not it worked.
                try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(tempFile));
                     BufferedOutputStream writer =
                             new BufferedOutputStream(
                             isSdCardUri ?
                                     Objects.requireNonNull(StorageLocationUtil.createNewFileStream(getApplicationContext(),
                                             StorageLocation.getInstance(getApplicationContext()),
                                             FileUtil.getFileNameForPath(imagePath))) :
                                     new FileOutputStream(imageFile))) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = reader.read(buf)) != -1) {
                        writer.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    Timber.e(e);
                }
                tempFile.delete();
            } catch (IOException e) {
                Timber.e(e);
            }

            //And create new thumbnail.
            try (FileOutputStream fos = openFileOutput(photo.getAppThumbFileName(), Context.MODE_PRIVATE)){
                Bitmap bmp = LittlePlanet.create(new File(imagePath));
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    Timber.d("Can not save bmp.");
                }
            } catch (IOException e) {
                Timber.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            // Closes the dialog and then finishes, so the caller gets isFirstView true and can
            // reload the entry.
            if (firstViewProgress != null) {
                firstViewProgress.dismissAllowingStateLoss();
                firstViewProgress = null;
            }
            finish();
        }
    }

    /** Sets use or not use short EXIF view */
    private void setExif(boolean isExif){
        // Stores the EXIF flag in the private preferences file, which setLongPress, the menu and
        // the change methods all read, and logs an analytics event with the new value.
        SharedPreferences.Editor editor;
        SharedPreferences shared =
                getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
        editor = shared.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_EXIF", isExif);
        editor.apply();
        Bundle bundle = new Bundle();
        bundle.putBoolean("view", isExif);
        FirebaseTracking.track(getApplicationContext(), "exif_show", bundle);
    }

    /** Sets use or not use TopBottom Correction view */
    private void setTopBottom(boolean isCorrection){
        // Only stores the top-bottom preference, which the menu item reads back when it is
        // rebuilt.
        SharedPreferences.Editor editor;
        SharedPreferences sharedPref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM", isCorrection);
        editor.apply();
    }

    private void slideExifViewTo(boolean invisible, boolean visible) {
        // The VR full-screen and VR two-pane patterns are both passed to ScreenHelper as a VR
        // view.
        boolean isVRView = false;
        if (renderer.getSplitPattern() == SplitPattern.VRFullScreen || renderer.getSplitPattern() == SplitPattern.VRTwoPane) {
            isVRView = true;
        }
        // After these branches, isSlideExifView always equals visible, and invisible does not
        // affect it. For example, slideExifViewTo(true, false) leaves it false.
        if ( visible == true && isSlideExifView == false ) {
            isSlideExifView = true;
        } else if ( visible == false && isSlideExifView == true ) {
            isSlideExifView = false;
        }
        ScreenHelper.slideExifViewTo(currentStatus, exifView, bottomImage, getResources(), invisible, visible, isVRView);
    }

    @Override
    protected String getRedirectDestinationAfterLogin(){
        // The path string defined at the top of the class, used as the destination to go back to
        // after a login.
        return ACTIVITY_PATH;
    }
}
