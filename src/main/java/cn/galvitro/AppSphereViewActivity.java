/*
 * Shows one spherical image stored by the app and lets the user step to the older or newer photo
 * recorded in the database, delete it, open a linked movie, send it to an external editing app, or
 * share it after a network switch. It builds on SphereViewBaseActivity and shares its fields such
 * as imageFilePath, file, renderer, dbAdapter and the post-status flags. Changing photo rewrites
 * imageFilePath and file, then asks the renderer to swap the texture. updateViewItems re-checks
 * that the current file exists and refreshes the movie button and menu. The nested dialogs cast
 * their host back to this class and call its methods, and DeleteImageTask does the deletion.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;
import cn.galvitro.entity.Xmp;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.rexif.ExifReadException;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.XMPUtil;
import cn.galvitro.view.CircleProgressDialogFragment;
import cn.galvitro.view.ThetaDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DataFormatException;

public class AppSphereViewActivity extends SphereViewBaseActivity {

    /**
     * Used as the path part of the redirect URI that checkLogin builds, after the scheme and
     * "://".
     */
    public static final String ACTIVITY_PATH = "sphere/appview";

    private LinearLayout bottomBar;
    private ImageButton oldButton;
    private ImageButton newButton;
    private ImageButton movieButton;

    /**
     * Guards the file-existence check in updateViewItems and the database and file work in
     * DeleteImageTask, so the two do not interleave while imageFilePath is being deleted and
     * switched.
     */
    private final Object lock = new Object();

    /**
     * Set by setLightsOutMode; when true, updateViewItems lifts the movie button by
     * statusBarHeight.
     */
    private boolean isDisplayActionBar = false;

    private static final String TAG = "SphereViewActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first because the view lookups and dbAdapter queries below depend on what the base
        // class sets up.
        super.onCreate(savedInstanceState);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_area);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the bottom bar so they don't reach the views behind it
            }
        });

        oldButton = (ImageButton) findViewById(R.id.btn_old);
        newButton = (ImageButton) findViewById(R.id.btn_new);
        // Three cases. After a failed post, a confirmation dialog decides whether to switch, and
        // untouchable is reset because nothing changes yet. After a successful post, the status
        // area is hidden before the switch. Otherwise the viewer switches directly.
        oldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                untouchable = true;
                if (isPostFailed) {
                    untouchable = false;
                    OldPhotoDialog oldPhotoDialog = new OldPhotoDialog();
                    oldPhotoDialog.show(getFragmentManager(), null);
                } else if (isPostSuccessed) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    isPostStatusEnabled = false;
                    changeToOldPhoto();
                } else {
                    changeToOldPhoto();
                }
            }
        });
        // selectOldPhoto returns null when no older photo is recorded for the current path, so the
        // button starts disabled on the oldest photo.
        Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath);
        if (oldPhoto == null) {
            oldButton.setEnabled(false);
        } else {
            oldButton.setEnabled(true);
        }
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                untouchable = true;
                if (isPostFailed) {
                    untouchable = false;
                    NewPhotoDialog newPhotoDialog = new NewPhotoDialog();
                    newPhotoDialog.show(getFragmentManager(), null);
                } else if (isPostSuccessed) {
                    postStatusArea.setVisibility(View.INVISIBLE);
                    isPostStatusEnabled = false;
                    changeToNewPhoto();
                } else {
                    changeToNewPhoto();
                }
            }
        });
        // Same rule for the newer direction: no newer row means the button starts disabled.
        Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath);
        if (newPhoto == null) {
            newButton.setEnabled(false);
        } else {
            newButton.setEnabled(true);
        }

        // init movieButton visibility
        movieButton = (ImageButton) findViewById(R.id.btn_movie_transition);
        // Stays hidden until updateViewItems finds that the current row has the MP4 format.
        movieButton.setVisibility(View.INVISIBLE);

        LinearLayout bottom_bar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
        bottom_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        untouchable = false;
        // Hands the last shown path back to the caller. This can differ from the path the viewer
        // opened with, because navigation and deletion rewrite imageFilePath.
        setResult(RESULT_OK, getIntent().putExtra("EXTRA_NAME_LAST_OPENED_IMAGE_FILE_PATH", imageFilePath));
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus changes, including on return from another activity, the viewer re-checks
        // the file and closes if it was removed.
        updateViewItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // While a post is processing no items are added, so edit and delete cannot start mid-post.
        // The method still returns true so the menu shows whatever the base class added.
        if (!isPostProcessing) {
            Photo photo = dbAdapter.select(imageFilePath, null, null);
            // The edit entry is offered only for JPG rows and only on KitKat or newer.
            if (photo != null && "JPG".equals(photo.getObjectFormat())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MenuItem edit = menu.add(R.string.edit_with_theta_plus);
                    edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // If the editor package is installed it is launched at once. Otherwise
                            // the network switch is tagged TO_INSTALL_APP, so
                            // processAfterNetworkSwitching later calls installApp.
                            if (isInstalledApp("com.thetaplus")) {
                                ThetaPlusLauncher();
                            } else {
                                switchNetworkAndPost(ProcessAfterNetworkSwitching.TO_INSTALL_APP, R.string.text_choose_network_to_install_app);
                            }
                            return false;
                        }

                    });
                }
            }

            MenuItem delete = menu.add(R.string.text_delete);
            delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeleteDialog confirmDialog = new DeleteDialog();
                    confirmDialog.show(getFragmentManager(), null);
                    return false;
                }
            });
        }

        return true;
    }

    /**
     * Scans every installed package and compares names exactly. The result is false when none
     * matches or the list is empty.
     */
    private boolean isInstalledApp(String appPackageName) {
        List<PackageInfo> packlist = getPackageManager().getInstalledPackages(128);

        for (PackageInfo packageInfo : packlist) {
            if (packageInfo.packageName.equals(appPackageName))
                return true;
        }

        return false;
    }

    @Override
    protected void processAfterNetworkSwitching() {

        // Runs the action chosen before the network switch. The field is cleared afterwards so a
        // later callback does not repeat it.
        switch (processAfterNetworkSwitching) {
            case TO_POST:
                checkLogin();
                break;

            case TO_INSTALL_APP:
                installApp();
                break;

            default:
                break;
        }

        processAfterNetworkSwitching = null;
    }

    /**
     * Chooses what to post. With a designated composition it uses a private copy whose XMP carries
     * the current view direction; otherwise it uses the shown file. A logged-in user goes straight
     * to the post screen; anyone else is sent to login with a redirect. A failed copy surfaces
     * here as IOException and is reported with a toast.
     */
    private void checkLogin() {
        File willPostFile = null;
        try {
            if (isDesignatedComposition) {
                willPostFile = designateComposition();
            } else {
                willPostFile = file;
            }

            if (isLoggedIn()) {

                // CallPostCompositionActivity
                new StartPostActivityTask(willPostFile.getAbsolutePath()).execute();

            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("redirectTo", "post");
                params.put("SPHERE_IMAGE_FILENAME", file.getAbsolutePath());

                String redirectPath = getScheme() + "://" + ACTIVITY_PATH + "?" + "SPHERE_IMAGE_FILENAME" + "=" + file.getAbsolutePath();
                LoginStartActivity.startView(this, redirectPath, params);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), R.string.general_error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries the market: URI first. If startActivity throws, for example because no activity
     * handles that scheme, it opens the http details page instead. Each route records its own
     * analytics label.
     */
    private void installApp() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.thetaplus"));
        try {
            startActivity(i);
            GoogleAnalyticsTracking.track(this, "uiAction", "install_thetaplus", "install_by_app" );
        } catch (Exception e) {
            Intent i2 = new Intent();
            i2.setAction(Intent.ACTION_VIEW);
            i2.setData(Uri.parse("http://market.android.com/details?id=com.thetaplus"));
            startActivity(i2);
            GoogleAnalyticsTracking.track(this, "uiAction", "install_thetaplus", "install_by_browser" );
        }
    }

    /**
     * If the app is in the foreground the viewer opens now. Otherwise the launch is parked in the
     * static onActivityStartListener and runs when an activity of the app starts. A later call
     * replaces that listener, so only the last pending launch survives.
     */
    public static void startView(final Activity activity, final String imageFileName) {
        if (isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, imageFileName);
        } else {
            // Start later, once an Activity of the application starts again
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivity(activity, imageFileName);
                }
            };
        }
    }

    private static void startViewSphereViewActivity(final Activity activity, final String imageFileName) {
        Intent intent = new Intent(activity, AppSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
        // Started for a result so the caller receives the path set in finish().
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_ALUBM_PHOTO);
        GoogleAnalyticsTracking.track(activity.getApplicationContext(), "uiAction", "view_photo_from_assets", "success");
    }

    /**
     * The buttons are flipped first: moving newer always leaves an older photo behind. After
     * loading, the new button is re-enabled only if a photo newer than the new current one exists.
     * Example with A, B, C from oldest to newest, viewing A: pressing new shows B,
     * selectNewPhoto(B) finds C and the button stays on; pressing again shows C, finds nothing and
     * the button stays off.
     */
    private void changeToNewPhoto() {
        newButton.setEnabled(false);
        oldButton.setEnabled(true);
        Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath);

        if (newPhoto != null) {
            imageFilePath = newPhoto.getImageFilePath();
            // A row can outlive its file. In that case the caller is told the photo was deleted
            // and the viewer closes.
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with can't read");
                finish();
            } else {

                try {
                    file = newPhoto.getImageFile(getApplicationContext());
                    renderer.changeTexture(file);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                    FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with can't read");
                    finish();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with can't read");
                    finish();
                } catch (DataFormatException e) {
                    selectPanoramaPhotoToast.show();
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with error with wrong aspect");
                    finish();
                }
                // Queried with the already updated imageFilePath, so it looks one step beyond the
                // photo now shown.
                Photo morenNewPhoto = dbAdapter.selectNewPhoto(imageFilePath);
                if (morenNewPhoto != null) {
                    newButton.setEnabled(true);
                }
                // Shows the resolution label again after the switch; updateViewItems blanks its
                // text for movie rows.
                resolution.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onTextureCreated(boolean isMultiTexture) {
        super.onTextureCreated(isMultiTexture);
        updateViewItems();
    }

    public void updateViewItems() {
        // Shares the lock with DeleteImageTask so this check does not run while that task is
        // changing files and the current path.
        synchronized (lock) {
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
                return;
            }
        }
        // update Movie button
        movieButton = (ImageButton) findViewById(R.id.btn_movie_transition);
        // The movie button depends on the row's format, so the row is read again for whatever
        // imageFilePath holds now.
        Photo photo = dbAdapter.select(imageFilePath, null, null);
        if (photo != null && "MP4".equals(photo.getObjectFormat())) {
            // set button position in center of layout
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            // Centres the button vertically with integer halves. Example: display height 1920 and
            // button height 144 give 960 - 72 = 888; with the action bar shown and statusBarHeight
            // 63 the result is 825.
            float marginY = (size.y / 2) - (movieButton.getHeight() / 2);
            if (isDisplayActionBar) {
                marginY -= statusBarHeight;
            }
            movieButton.setY(marginY);

            movieButton.setVisibility(View.VISIBLE);
            // The listener reads the row and checks the file at click time, because imageFilePath
            // may have changed since the listener was attached.
            movieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Photo photo = dbAdapter.select(imageFilePath, null, null);
                    if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                        getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with can't read");
                        finish();
                    } else {
                        showMovieSphereView(photo.getVideoFileName());
                    }
                }
            });

            // remove resolution setting
            resolution.setText("");
        } else {
            movieButton.setVisibility(View.INVISIBLE);
        }

        // Rebuilds the options menu so the edit and delete entries match the current photo's
        // format and the post state.
        invalidateOptionsMenu();
    }

    /**
     * Passes the renderer's current sight position along with the movie path to the movie viewer;
     * untouchable is raised only around the launch.
     */
    protected void showMovieSphereView(String movieFilePath) {
        untouchable = true;

        // call for play movie activity
        SightPosition pos = renderer.getSight();
        MovieSphereViewActivity.startView(AppSphereViewActivity.this, movieFilePath, pos);

        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "play_movie_from_photos", "success");
        untouchable = false;
    }

    /**
     * Mirror of changeToNewPhoto for the older direction. Here a single IOException catch also
     * covers FileNotFoundException, so a missing file shows the corrupt-data toast and no cleanup
     * is run.
     */
    private void changeToOldPhoto() {
        oldButton.setEnabled(false);
        newButton.setEnabled(true);
        Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath);
        if (oldPhoto != null) {
            imageFilePath = oldPhoto.getImageFilePath();
            if (!FileUtil.checkFileExists(getApplicationContext(), imageFilePath)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_new", "error with can't read");
                finish();
            } else {
                try {
                    file = oldPhoto.getImageFile(getApplicationContext());
                    renderer.changeTexture(this.file);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_old", "error with can't read");
                    finish();
                } catch (DataFormatException e) {
                    selectPanoramaPhotoToast.show();
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "move_old", "error with error with wrong aspect");
                    finish();
                }
                // Looks one step further back from the photo now shown, to decide whether the old
                // button stays enabled.
                Photo morenOldPhoto = dbAdapter.selectOldPhoto(imageFilePath);
                if (morenOldPhoto != null) {
                    oldButton.setEnabled(true);
                }
                resolution.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from both delete confirmation dialogs. It records the action and hands the work to
     * DeleteImageTask.
     */
    private void deleteImage() {
        GoogleAnalyticsTracking.track(this, "uiAction", "delete", "execution");
        new DeleteImageTask().execute();
    }

    /**
     * isShow true means lights out: the action bar is hidden, the window goes fullscreen, the
     * bottom bar slides below the screen and the post status slides above it. false reverses this.
     * Example: heightPixels 1920, bar height 200 and statusBarHeight 63 slide the bar from 1920 to
     * 1657. The bar is not brought back while a post is processing.
     */
    @Override
    protected void setLightsOutMode(boolean isShow) {

        if (isShow) {
            getActionBar().hide();
            isDisplayActionBar = false;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            slideOut(bottomBar, getResources().getDisplayMetrics().heightPixels - bottomBar.getHeight(), getResources().getDisplayMetrics().heightPixels);

            if (isPostStatusEnabled) {
                slideOut(postStatusArea, postStatusArea.getY(), -postStatusArea.getHeight());
            }

        } else {
            getActionBar().show();
            isDisplayActionBar = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (!isPostProcessing) {
                slideIn(bottomBar, getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().heightPixels - bottomBar.getHeight() - statusBarHeight);
            }

            if (isPostStatusEnabled) {
                slideIn(postStatusArea, postStatusArea.getY(), getResources().getDimension(R.dimen.titlebar_height));
            }
        }

        // The GL view is sized for the chrome state, with true passed when the bars are shown.
        resizeGlView(isShow ? false : true);
        updateViewItems();
    }

    /**
     * Every label tracked through this hook gets " from app" appended; "share" becomes "share from
     * app".
     */
    @Override
    void makeAnalysticTrackAddInvoker(Context context, String category, String action, String label) {
        GoogleAnalyticsTracking.track(context, category, action, label + " from app");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateViewItems();
    }

    @Override
    void post() {
        // showAllowingStateLoss lets the dialog be shown even after the activity's state has been
        // saved.
        new ShareSettingDialog().showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Writes the renderer's current sight into the copy's XMP as the initial view. If XMP reading
     * fails, this is only logged and the copy is returned unchanged. A null copy raises a bare
     * IOException, which checkLogin catches.
     */
    private File designateComposition() throws IOException {
        File file = copyDesignatingComposition();
        if (file == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.general_error_occurred), Toast.LENGTH_LONG).show();
            throw new IOException();
        }

        try {
            XMPUtil xu = new XMPUtil(file);
            Xmp xmp = xu.getXmp();
            xmp.setInitialViewDegrees(renderer.getSight());
            xu.writeXMP(file, xmp);
        } catch (ExifReadException e) {
            Log.d(TAG, "failed to write xmp", e);
        }
        return file;
    }

    /**
     * Copies the shown file into app-private storage under one fixed name. MODE_PRIVATE truncates,
     * so each call overwrites the previous copy.
     */
    private File copyDesignatingComposition() throws IOException {
        String newFileName = "designatedCompositionfile.jpg";
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(file));
            outStream = new BufferedOutputStream(openFileOutput(newFileName, MODE_PRIVATE));
            byte[] buf = new byte[4096];
            int data;
            // read returns how many bytes it filled, up to 4096, and only that count is written.
            // It returns -1 at end of stream.
            while ((data = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, data);
            }
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "failed to close InputStream", e);
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "failed to close outStream", e);
                }
            }
        }

        return getFileStreamPath(newFileName);
    }

    protected void ThetaPlusLauncher() {
        if (imageFilePath != null) {
            Intent intent = new Intent();

            // A path under external storage is shared directly. Any other path is treated as an
            // app-private file and first copied to the public pictures folder.
            if (imageFilePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFilePath)));
            } else {
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copySampleToExStorage(imageFilePath)));
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            intent.setAction(Intent.ACTION_SEND);
            // Targets an explicit component of the editor package with ACTION_SEND and the file
            // URI in EXTRA_STREAM.
            intent.setClassName("com.thetaplus",
                    "com.thetaplus.activity.EditMainActivity");
            startActivity(intent);
            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "launcher_thetaplus", "success");
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The target is <external>/Pictures/<app folder>/<name>; for example, the name "sample.jpg"
     * ends up directly in that folder. An existing file is reused without copying. Otherwise the
     * private file is copied with transferTo and FileUtil.updateExternalMedia is called for the
     * new path. On failure a partly written file is removed and a plain IOException is thrown.
     */
    private File copySampleToExStorage(String sampleFileName) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/RICOH THETA/" + sampleFileName;
        File file = new File(path);

        if (!file.exists()) {
            FileChannel srcChannel = null;
            FileChannel dstChannel = null;
            try {
                srcChannel = new FileInputStream(getFileStreamPath(sampleFileName)).getChannel();
                dstChannel = prepareToSavePhoto(path).getChannel();
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                FileUtil.updateExternalMedia(getApplicationContext(), path);
            } catch (IOException e) {
                if (file.exists())
                    file.delete();
                throw new IOException();
            } finally {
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
        }

        return file;
    }

    /**
     * Offers two choices. Index 0 shares the composition currently in view, so
     * isDesignatedComposition is true; index 1 shares the file as stored. Both start a TO_POST
     * network switch that ends in checkLogin. The dialog is dismissed before the flags change.
     */
    public static class ShareSettingDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            final String[] selectArray = new String[]{
                    getString(R.string.text_share_current_composition),
                    getString(R.string.text_share_no_setting_composition),
            };

            builder.setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.text_share_composition_setting)
                    .setItems(selectArray,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    SphereViewBaseActivity sphereViewActivity = (SphereViewBaseActivity)getActivity();

                                    dismissAllowingStateLoss();
                                    sphereViewActivity.isPostStatusEnabled = false;

                                    switch (which) {
                                        case 0:
                                            sphereViewActivity.isDesignatedComposition = true;
                                            sphereViewActivity.switchNetworkAndPost(ProcessAfterNetworkSwitching.TO_POST,
                                                    R.string.text_choose_network_to_change_for_share);
                                            break;
                                        case 1:
                                            sphereViewActivity.isDesignatedComposition = false;
                                            sphereViewActivity.switchNetworkAndPost(ProcessAfterNetworkSwitching.TO_POST,
                                                    R.string.text_choose_network_to_change_for_share);
                                            break;

                                    }
                                }
                            });
            return builder.create();
        }
    }

    /**
     * Runs the deletion off the UI thread with a non-cancelable progress dialog. It then moves to
     * a neighbouring photo or finishes, and onPostExecute clears the post-status state.
     */
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        CircleProgressDialogFragment cpDialog = new CircleProgressDialogFragment();

        @Override
        protected void onPreExecute() {
            // Replaces the instance from the field initializer; onPostExecute dismisses whichever
            // instance was shown here.
            cpDialog = new CircleProgressDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            cpDialog.show(ft, "ProgressDialog");
            cpDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... ps) {
            // Opens its own DBAdapter on the background thread rather than using the activity's
            // field.
            DBAdapter dbAdapter = new DBAdapter(AppSphereViewActivity.this);
            Photo photo = dbAdapter.select(imageFilePath, null, null);
            if (photo == null) {
                return null;
            }
            // Neighbours are looked up before the row is changed, so they are found relative to
            // the photo being deleted.
            Photo newPhoto = dbAdapter.selectNewPhoto(imageFilePath);
            Photo oldPhoto = dbAdapter.selectOldPhoto(imageFilePath);
            try {
                synchronized (lock) {
                    String appThumbFileName = photo.getAppThumbFileName();
                    String cameraThumbFileName = photo.getCameraThumbFileName();
                    String videoFilePath = photo.getVideoFileName();

                    // If not camera image, completely remove from db
                    if (cameraThumbFileName == null) {
                        dbAdapter.delete(photo);
                    } else {
                        // Rows that have a camera thumbnail are kept, with their image, app
                        // thumbnail and video references cleared and saved back.
                        photo.setImageFilePath(null);
                        photo.setAppThumbFileName(null);
                        photo.setVideoFileName(null);
                        dbAdapter.save(photo);
                    }

                    if (appThumbFileName != null) {
                        deleteFile(appThumbFileName);
                    }
                    // When a video is linked, the image is a private file removed with deleteFile
                    // and the video is removed from external storage. Without a video, the image
                    // itself is removed as an external file.
                    if (imageFilePath != null) {
                        if (videoFilePath != null) {
                            deleteFile(imageFilePath);
                            FileUtil.deleteExternalImageFile(getApplicationContext(), videoFilePath);
                        } else {
                            FileUtil.deleteExternalImageFile(getApplicationContext(), imageFilePath);
                        }
                    }
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);

                    // After deletion the newer neighbour is preferred, then the older one; with
                    // neither, the viewer closes. The button state is changed through
                    // runOnUiThread because views belong to the UI thread.
                    if (newPhoto != null) {
                        imageFilePath = newPhoto.getImageFilePath();
                        file = newPhoto.getImageFile(getApplicationContext());
                        renderer.changeTexture(file);
                        final Photo photo2 = dbAdapter.selectNewPhoto(imageFilePath);
                        if(photo2 == null) {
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
                        final Photo photo2 = dbAdapter.selectOldPhoto(imageFilePath);
                        if (photo2 == null) {
                            runOnUiThread(new Runnable() {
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
                fileNotFoundPhotoToast.show();
                FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                finish();
            } catch (IOException e) {
                errDataCorruptToast.show();
                finish();
            } catch (DataFormatException e) {
                selectPanoramaPhotoToast.show();
                finish();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void ps) {
            // Whatever the outcome, the post-status area and its flags are reset and the progress
            // dialog is dismissed.
            postStatusArea.setVisibility(View.INVISIBLE);
            isPostStatusEnabled = false;
            isPostFailed = false;
            isPostSuccessed = false;
            cpDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Second confirmation, shown when deleting after a failed post. Confirming deletes the photo
     * and clears the failed-post state, and cancelling is recorded as a cancelled delete.
     */
    public static class DeleteDialogAfterPostFailed extends LosePostContentDialog {
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity sphereViewActivity = (AppSphereViewActivity)getActivity();

                    sphereViewActivity.deleteImage();
                    sphereViewActivity.isPostFailed = false;
                    sphereViewActivity.isPostStatusEnabled = false;
                    sphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                }
            };
        }

        public void onCancel(DialogInterface dialog) {
            GoogleAnalyticsTracking.track(getActivity(), "uiAction", "delete", "cancel");
        }
    }

    public static class DeleteDialog extends ThetaDialogFragment {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.single_delete_confirm);
            builder.setPositiveButton(R.string.text_delete,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppSphereViewActivity sphereViewActivity = (AppSphereViewActivity)getActivity();
                            // After a failed post the user must also accept losing the post
                            // content, so deletion goes through DeleteDialogAfterPostFailed.
                            if (sphereViewActivity.isPostFailed) {
                                new DeleteDialogAfterPostFailed().show(getFragmentManager(), null);
                            } else {
                                sphereViewActivity.deleteImage();
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(), not dismiss(), so the fragment's onCancel records the
                            // cancelled delete.
                            dialog.cancel();
                        }
                    });

            return builder.create();
        }

        public void onCancel(DialogInterface dialog) {
            GoogleAnalyticsTracking.track(getActivity(), "uiAction", "delete", "cancel");
        }
    }

    /**
     * Confirms leaving a failed post before moving to the older photo, clearing the post flags and
     * the status area first.
     */
    public static class OldPhotoDialog extends LosePostContentDialog {
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity sphereViewActivity = (AppSphereViewActivity)getActivity();

                    sphereViewActivity.setIsPostStatusEnabled(false);
                    sphereViewActivity.setIsPostFailed(false);
                    sphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                    sphereViewActivity.changeToOldPhoto();
                }
            };
        }
    }

    /**
     * Same confirmation as OldPhotoDialog, ending with the switch to the newer photo.
     */
    public static class NewPhotoDialog extends LosePostContentDialog {
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppSphereViewActivity sphereViewActivity = (AppSphereViewActivity)getActivity();

                    sphereViewActivity.setIsPostStatusEnabled(false);
                    sphereViewActivity.setIsPostFailed(false);
                    sphereViewActivity.postStatusArea.setVisibility(View.INVISIBLE);
                    sphereViewActivity.changeToNewPhoto();
                }
            };
        }
    }
}
