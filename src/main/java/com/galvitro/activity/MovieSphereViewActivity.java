/*
 * Plays a 360-degree movie from a local file or a remote URI by wiring a movie player, an OpenGL
 * sphere renderer, a movie controller fragment and a head-tracking manager. Nearly all setup
 * happens in onResume, because onStop releases the player. It checks the source, reads the capture
 * model and full-range flag from the MP4 boxes, builds the player with prepareMovie, adds the
 * controller and resolves unresolved movies in the background with MovieResolver. prepareGLView
 * then builds the renderer, whose onPrepare callback starts playback at the position saved in
 * onPause. Sharing checks the file and then routes through chooser dialogs to TrimMovieActivity,
 * and ChangeViewDialog switches between flat and VR split patterns.
 */
package com.galvitro.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiException;
import com.galvitro.exiflibrary.correction.QuaternionSensorData;
import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.DualfisheyeParametersReader;
import com.galvitro.dualfisheye.MovieConvertBlackList;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnMovieErrorListener;
import com.galvitro.exiflibrary.Box;
import com.galvitro.exiflibrary.Box2;
import com.galvitro.movie.MovieController;
import com.galvitro.movie.PrimeRenderer;
import com.galvitro.movie.ThetaMoviePlayer;
import com.galvitro.movie.mp4.MP4Reader;
import com.galvitro.opengl.SightPosition;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;
import com.galvitro.sns.ExternalShare;
import com.galvitro.sphere.HeadTrackingManager;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.thetaexiflibrary.Mpeg4BoxReader;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.sphere.ScreenHelper;
import com.galvitro.view.sphere.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the MovieController.Holder, giving the controller fragment the current player, the
 * reset-sight listener and whether the controls start out visible.
 */
public class MovieSphereViewActivity extends ThetaBaseActivity
        implements MovieController.Holder {

    /**
     * Intent extra keys for the starting sight position. startViewSphereViewActivity writes them
     * and onCreate reads them back.
     */
    private static final String SPHERE_SIGHT_POSITION_ANGLE = "SPHERE_SIGHT_POSITION_CAMERA_ANGLE";
    private static final String SPHERE_SIGHT_POSITION_PITCH = "SPHERE_SIGHT_POSITION_PITCH";
    private static final String SPHERE_SIGHT_POSITION_YAW = "SPHERE_SIGHT_POSITION_YAW";
    private static final String INIT_SPLIT_PATTERN = "INIT_SPLIT_PATTERN";

    /**
     * Set from movie.stop() in onPause (0 if stop throws IllegalStateException) and passed to
     * controller.play in the renderer's onPrepare, so playback resumes where it stopped.
     */
    private int stoppedPosition = 0;
    private int displayHeight;
    private int displayWidth;

    /**
     * Read from the extra in onCreate; when true, mSitePos is filled from the passed angle, yaw
     * and pitch before prepareGLView runs.
     */
    private boolean isCallFromApp = false; //call for MovieSphereViewActivity from Single or Two screen

    private Uri movieUri = null;

    /**
     * One sight position shared by the renderer, both gesture listeners and the reset button. It
     * is created in onCreate for in-app starts, otherwise lazily in prepareGLView.
     */
    private SightPosition mSitePos = null;

    private GestureDetector simpleGesDetector;
    private ScaleGestureDetector scaleGesDetector;
    private GestureDetector flickGesDetector;

    private PrimeRenderer renderer;
    private MovieController controller;
    private ThetaMoviePlayer movie;
    private MovieResolver resolver;
    private HeadTrackingManager headTrackingManager;
    private DualfisheyeParameters dualfisheyeParameters;

    private View.OnClickListener resetSightButtonListener;
    private SightPosition.SightPositionListener positionListener;
    private SphereGestureListener flickGestureListener;
    /**
     * Starts true so the first onResume builds the GL view. onResume sets it false once the
     * surface resumes and onPause sets it true again, and it gates both prepareGLView and the
     * surface onResume.
     */
    private boolean doesGlSurfaceViewPaused = true;
    /**
     * Shared by every MovieController instance and the player; any reported exception shows the
     * access error and finishes the activity.
     */
    private OnMovieErrorListener errorListener = new OnMovieErrorListener() {
        @Override
        public void onException(final Exception e) {
            showMovieOpenError(e);
            finishCleanly();
        }
    };

    /**
     * Raw bytes of the first AMOD box decoded as a String, or null when the box is absent or the
     * source is a content URI. onCreateOptionsMenu checks it to decide whether sharing is offered.
     */
    private String captureModel = null;

    /**
     * Opens a gallery item with a request code so the caller gets a result when this activity
     * closes.
     */
    public static void startFromGallery(Activity activity,
                                        Uri uri) {
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY_CONTENT);
    }

    /**
     * Starts at once when the app is in the foreground; otherwise the start is stored in the
     * shared onActivityStartListener field to run later with the same arguments.
     */
    public static void startView(final Activity activity,
                                 final String movieFilePath,
                                 final SightPosition pos,
                                 final SplitPattern initSplitPattern) {
        if (isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, movieFilePath, pos, initSplitPattern);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    MovieSphereViewActivity.startViewSphereViewActivity(activity, movieFilePath, pos, initSplitPattern);
                }
            };
        }
    }

    /**
     * Builds an ACTION_VIEW intent with a file URI. Only callers that are AppSphereViewActivity
     * pass the sight position and split pattern and wait for a result, so position must be
     * non-null on that branch. Other callers get a plain start, so onCreate falls back to its
     * defaults.
     */
    private static void startViewSphereViewActivity(Activity activity,
                                 String movieFilePath,
                                 SightPosition position,
                                 SplitPattern pattern) {
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(movieFilePath));
        intent.setData(uri);
        if (activity instanceof AppSphereViewActivity) {
            intent.putExtra("EXTRA_NAME_OPEN_FROM_SINGLE_VIEW", true);
            intent.putExtra(SPHERE_SIGHT_POSITION_ANGLE, position.getAngle());
            intent.putExtra(SPHERE_SIGHT_POSITION_PITCH, position.getPitch());
            intent.putExtra(SPHERE_SIGHT_POSITION_YAW, position.getYaw());
            intent.putExtra(INIT_SPLIT_PATTERN, pattern);
            activity.startActivityForResult(intent, REQUEST_CODE_SINGLE_VIEW);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to a 120-degree angle and zero yaw and pitch.
        isCallFromApp = getIntent().getBooleanExtra("EXTRA_NAME_OPEN_FROM_SINGLE_VIEW", false);
        if (isCallFromApp) {
            mSitePos = new SightPosition();
            mSitePos.setAngle(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_ANGLE, 120f));
            mSitePos.setYaw(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_YAW, 0f));
            mSitePos.setPitch(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_PITCH, 0f));
        }
    }

    /**
     * While the activity was stopped the file may have been deleted. movieUri comes from the
     * earlier onResume, and a null or missing path shows the not-found message and closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        String path = FileUtil.getMovieFilePath(getApplicationContext(), movieUri);
        if (path == null || !(new File(path).exists())) {
            fileNotFound.show();
            finishCleanly();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logo placement is recomputed here, once the window has focus.
        ScreenHelper.setLogoPosition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change recomputes the display size and swaps in a fresh controller
        // fragment rather than rebuilding the player.
        updateDisplaySize();
        replaceMovieController();
        ScreenHelper.setLogoPosition(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // A result for TrimMovieActivity's request code closes the viewer; results for any other
        // request code are ignored.
        if (requestCode == TrimMovieActivity.REQUEST_CODE_START) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Releases any player still left unreleased before a new one is created below.
        if ((movie != null) && !movie.isReleased()) {
            movie.release();
        }

        Intent intent = getIntent();
        movieUri = intent.getData();

        // The layout is inflated again on every resume, so each view lookup below finds fresh
        // instances.
        setContentView(R.layout.activity_movie_sphere_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.sphereview_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // When the hide-navigation flag is set the GL surface is resized to fullscreen; when the
        // system bars come back, toggleUi switches the screen mode to match.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                boolean visibleHideNavigation = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
                if (visibleHideNavigation) {
                    getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(MovieSphereViewActivity.this,
                            headTrackingManager.isStarted()));
                } else {
                    toggleUi();
                }
            }
        });

        // The app scheme or a published movie page counts as contents: the local-file checks below
        // are skipped, there are no dual-fisheye parameters, and full range is set later by
        // MovieResolver.
        boolean isContentsUri = false;
        final String scheme = getString(R.string.app_scheme);
        if (scheme.equals(movieUri.getScheme()) || FileUtil.isPublishedMoviePage(getApplicationContext(), movieUri)) {
            isContentsUri = true;
        }
        boolean fullRange = false;
        if (!isContentsUri) {

            // Local files need storage permission before any path is resolved.
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkPermission.show();
                // finish() does not return by itself, so onResume returns here after the
                // permission message is shown.
                finish();
                return;
            }

            String path;
            path = FileUtil.getMovieFilePath(getApplicationContext(), movieUri);
            if (path == null) {
                showMovieOpenError(R.string.select_saved_movie);
                finishCleanly();
                return;
            }

            // The test is case-insensitive, so "CLIP.MOV" is also rejected with the panorama-photo
            // message.
            if (path.toLowerCase().endsWith(".mov")) {
                showMovieOpenError(R.string.select_panorama_photo);
                finishCleanly();
                return;
            }

            File file = new File(path);
            // A non-null result switches the whole activity to dual-fisheye rendering through
            // isDualfisheye.
            dualfisheyeParameters = DualfisheyeParametersReader.readOrNull(file);

            Mpeg4BoxReader mp4Reader;
            // Dual-fisheye movies count as full range without reading the file; otherwise the MP4
            // reader decides. The value is applied to the renderer after prepareGLView creates it.
            try {
                mp4Reader = new Mpeg4BoxReader(file);
                List<Mp4Box> boxes = mp4Reader.searchBox(BoxType.AMOD);
                if (boxes.size() > 0) {
                    Mp4Box movieBox = boxes.get(0);
                    byte[] data = mp4Reader.getData(movieBox);
                    captureModel = new String(data);
                }
                fullRange = isDualfisheye() || MP4Reader.isVideoFullRange(file);
            } catch (IOException | Mpeg4ReadException e) {
                showMovieOpenError(e);
                finish();
                return;
            }
        } else {
            dualfisheyeParameters = null;
            FirebaseTracking.track(this, "play_movie_from_download", null);
        }

        // prepareMovie shows a loading spinner and throws IOException when the intent has no data.
        try {
            movie = prepareMovie(movieUri, captureModel);
        } catch (IOException e) {
            showMovieOpenError(e);
            finishCleanly();
            return;
        }
        // The validity check applies only to equirectangular movies; dual-fisheye movies skip it.
        if (!isDualfisheye() && !movie.isValid()) {
            //bad mp4
            showMovieOpenError(R.string.select_panorama_photo);
            finishCleanly();
            return;
        }

        // Pushes each sight change to the player; the same listener is given to the renderer and
        // to head tracking.
        positionListener = new SightPosition.SightPositionListener() {
            @Override
            public void onUpdatePosition(SightPosition sitePos) {
                movie.setSightPosition(sitePos);
            }
        };

        // Null when no pattern was passed, for example after startFromGallery.
        SplitPattern initSplitPattern = (SplitPattern) getIntent().getSerializableExtra(INIT_SPLIT_PATTERN);

        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", 0);
        controller = new MovieController(errorListener);
        // With this preference on, onTouchEvent resumes playback on finger-up after a scroll or
        // scale.
        boolean isPauseMovie = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_PAUSE_MOVIE", false);
        controller.setPauseMovie(isPauseMovie);
        if(isPauseMovie) {
            FirebaseTracking.track(getApplicationContext(), "play_with_pause_viewing", null);
        }
        // commitAllowingStateLoss lets the fragment be added even if the instance state was
        // already saved.
        getFragmentManager().beginTransaction()
                .add(R.id.layout_movie_controller_area_container, controller)
                .commitAllowingStateLoss();

        // An unresolved movie is resolved in the background. Its RUNNING status keeps the later
        // block from starting it a second time.
        if (movie.isUnresolved()) {
            resolver = new MovieResolver();
            resolver.execute();
        }

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        headTrackingManager = new HeadTrackingManager(sensorManager);

        Bundle args = new Bundle();
        if (!headTrackingManager.hasRequiredSensor()) {
            args.putBoolean("HEAD_TRACKING_ENABLED", false);
            Timber.e("Sensor not enough.");
        } else {
            args.putBoolean("HEAD_TRACKING_ENABLED", true);
        }
        if (headTrackingManager.isStarted()) {
            args.putBoolean("VR_VIEW_ON", true);
        } else {
            args.putBoolean("VR_VIEW_ON", false);
        }
        controller.setArguments(args);

        // The renderer and flickGestureListener must exist before setFullRange and
        // updateDisplaySize below use them.
        if (doesGlSurfaceViewPaused) {
            prepareGLView(initSplitPattern);
        }

        if (!isContentsUri) {
            renderer.setFullRange(fullRange);
        }

        updateDisplaySize();

        // Any starting pattern other than FullScreen starts the VR view and keeps the screen on.
        if (initSplitPattern != null && (initSplitPattern != SplitPattern.FullScreen)) {
            startVRView();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        headTrackingManager.onResume();

        if (doesGlSurfaceViewPaused) {
            getGLSurfaceView().onResume();
            doesGlSurfaceViewPaused = false;
        }

        // A resolver is recreated only when none exists or the old one finished, since an
        // AsyncTask runs once. Only a PENDING task is executed.
        try {
            if(controller != null) {
                controller.onRestart();
                if (movie.isUnresolved()) {
                    if (resolver == null || AsyncTask.Status.FINISHED == resolver.getStatus()) {
                        resolver = new MovieResolver();
                    }
                    if (AsyncTask.Status.PENDING == resolver.getStatus()) {
                        resolver.execute();
                    }
                }
            }
        } catch (IOException | Mpeg4ReadException e) {
            showMovieOpenError(e);
            finishCleanly();
        }
    }

    /**
     * If pausing the surface or head tracking throws, the method returns early and stoppedPosition
     * keeps its previous value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            getGLSurfaceView().onPause();
            doesGlSurfaceViewPaused = true;
            headTrackingManager.onPause();
        } catch (Exception e) {
            Timber.e(e);
            return;
        }

        try {
            stoppedPosition = movie.stop();
        } catch (IllegalStateException e) {
            stoppedPosition = 0;
        }
    }

    /**
     * Cancels a running resolver with interruption and releases the player; onResume builds
     * everything again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (resolver != null) {
            resolver.cancel(true);
        }
        if (movie != null) {
            movie.release();
        }
    }

    /**
     * The share item is added only for dual-fisheye movies or the two listed capture-model
     * strings, and only when the width is not on the conversion blacklist. Otherwise true is
     * returned and the toolbar gets no menu. The menu goes straight onto the toolbar, not into the
     * passed Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!isDualfisheye() && !"RICOH THETA V".equals(captureModel) && !"RICOH THETA Z1".equals(captureModel)) return true;
        if(MovieConvertBlackList.isUnavailable(movie.getMovieWidth())) return true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        toolbar.inflateMenu(R.menu.menu_share_other_service);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The path is resolved again at click time and may be null; startShare handles
                // that case.
                startShare(FileUtil.getMovieFilePath(getApplicationContext(), movieUri));
                return true;
            }
        });

        return true;
    }

    /**
     * The tap detector always sees the event, so taps toggle the UI even in VR. While head
     * tracking runs, drags and pinches are ignored because the sensors steer the view. After a
     * scroll or scale with pause-movie on, finger-up resumes playback and clears the flag. The
     * method always returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        simpleGesDetector.onTouchEvent(event);
        if(headTrackingManager.isStarted()) return false;

        flickGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);

        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(controller.isScrolledOrScaled() && controller.isPauseMovie()) {
                if(controller != null) {
                    try {
                        controller.play();
                        controller.setScrolledOrScaled(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Mpeg4ReadException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public ThetaMoviePlayer getMoviePlayer() {
        return movie;
    }

    @Override
    public View.OnClickListener getResetSightButtonListener() {
        return resetSightButtonListener;
    }

    /**
     * The controls start visible when the action bar is showing or there is no action bar.
     */
    @Override
    public boolean isMovieControllerVisibleInitially() {
        ActionBar ab = getSupportActionBar();
        return (ab == null) || ab.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Pauses a playing movie before default back handling closes the activity.
        if(KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if(movie.isPlaying()) {
                movie.pause();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks run in order (permission, non-null path, existing file, free space) and the first
     * failure stops sharing. Playback is paused before the chooser appears.
     */
    private void startShare(final String movieFilePath) {
        if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            checkPermission.show();
            return;
        }

        if(movieFilePath == null) {
            fileNotFound.show();
            finishCleanly();
            return;
        }
        final File movieFile = new File(movieFilePath);
        if(!movieFile.exists()) {
            fileNotFound.show();
            finishCleanly();
            return;
        }

        if (!MovieCreator.hasFreeSpace(movieFile)) {
            sizeOverToShareConvert.show();
            return;
        }

        controller.pause();
        ExternalShare.MovieShareDialog.newInstance(new ExternalShare.OnChooseListener() {
            @Override
            public void onChoose(final ComponentName component) {
                long size = movieFile.length();
                SharedPreferences sp = getSharedPreferences("RICOH_THETA", 0);
                // 1073741824 bytes is 1 GiB (2^30). A larger file shows a size alert unless the
                // user turned it off, and sharing goes on only from that alert's cancel callback.
                if(movieFile.length() > 1073741824L
                        && !sp.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", false)) {
                    ExternalShare.AlertFileSizeDialog.newInstance(getApplicationContext(), new ExternalShare.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A ShareActivity target first needs its app to be enabled and then a
                            // second chooser. Any other target goes straight to TrimMovieActivity,
                            // whose result closes this activity in onActivityResult.
                            if(component != null && component.getClassName().equals(ShareActivity.class.getName())) {
                                if(component.getClassName().equals(ShareActivity.class.getName())) {
                                    if(!ExternalShare.isFacebookEnabled(getApplicationContext())) {
                                        facebookAppIsInvalid.show();
                                        return;
                                    }
                                    ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                        @Override
                                        public void onChoose(ComponentName component) {
                                            TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, component);
                                        }
                                    }).show(getFragmentManager(), "choose_dialog");
                                }
                            } else {
                                TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, component);
                            }
                        }
                    }).show(getFragmentManager(), "alert_file_size_dialog");
                } else {
                    // Same routing as the alert path above, used when no size alert is needed.
                    if(component != null && component.getClassName().equals(ShareActivity.class.getName())) {
                        if(component.getClassName().equals(ShareActivity.class.getName())) {
                            if(!ExternalShare.isFacebookEnabled(getApplicationContext())) {
                                facebookAppIsInvalid.show();
                                return;
                            }
                            ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                @Override
                                public void onChoose(ComponentName component) {
                                    TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, component);
                                }
                            }).show(getFragmentManager(), "choose_dialog");
                        }
                    } else {
                        TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, component);
                    }
                }
            }
        }).show(getFragmentManager(), "choose_dialog");
    }

    /**
     * <p>Update MovieController's views on the UI thread.</p>
     */
    public void updateViews() {
        if (controller != null) {
            // The controller is a Runnable, so its run() updates its views on the UI thread.
            runOnUiThread(controller);
        }
    }

    /**
     * Keeps an existing mSitePos so a position passed by the caller survives. The reset listener
     * clears the position and stops any fling. The renderer type follows isDualfisheye, and
     * onPrepare starts playback at stoppedPosition. The gesture detectors are bound to the
     * controller that exists at this point.
     */
    private void prepareGLView(SplitPattern initSplitPattern) {
        if (mSitePos == null) {
            mSitePos = new SightPosition();
        }

        resetSightButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSitePos.reset();
                mSitePos.stopFling();
            }
        };

        if (isDualfisheye()) {
            renderer = PrimeRenderer.createForDualfisheye(this, mSitePos, movie,
                    dualfisheyeParameters, initSplitPattern, positionListener);
        } else {
            // Zenith data is read only for local files that come neither from a published page nor
            // from an external app intent; otherwise it stays null.
            String filePath = FileUtil.getMovieFilePath(getApplicationContext(), movieUri);
            final boolean isPublishedPage = FileUtil.isPublishedMoviePage(getApplicationContext(), movieUri);
            QuaternionSensorData zenith = (!isPublishedPage && !FileUtil.isExternalMovieAppIntent(getApplicationContext(), movieUri)) ? extractInitialZenithData(filePath) : null;
            renderer = PrimeRenderer.createForEquirectangular(this, mSitePos, movie, initSplitPattern, zenith, positionListener);
        }
        renderer.setStateListener(new PrimeRenderer.MovieRendererStateListener() {
            @Override
            public void onPrepare() {
                try {
                    controller.play(stoppedPosition);
                } catch (IOException | Mpeg4ReadException e) {
                    showMovieOpenError(e);
                    finishCleanly();
                }
            }
        });

        GLSurfaceView glSurfaceView = getGLSurfaceView();
        // The ES 2 context version must be set before setRenderer, as GLSurfaceView requires.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);

        simpleGesDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleUi();
                return false;
            }
        });
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), new SphereScaleGestureListener(mSitePos, controller));
        flickGestureListener = new SphereGestureListener(mSitePos, controller);
        flickGesDetector = new GestureDetector(getApplicationContext(), flickGestureListener);
    }

    /**
     * <p>Reads the zenith sensor data of the movie when the camera has not applied top/bottom
     * correction and the correction is enabled in the settings; otherwise returns null.</p>
     */
    private QuaternionSensorData extractInitialZenithData(String filePath) {
        // needsCorrection defaults to true, so a file whose correction flag cannot be read is
        // still corrected. The result is null when the setting is off, the camera already applied
        // correction, the RDTH box is missing or reading fails. The tracking event fires whenever
        // the read succeeds, even with no box data.
        boolean needsCorrection = true;
        try (Box2 box = new Box2(filePath)) {
            needsCorrection = box.getTopBottomCorrection() == VideoTopBottomCorrection.DISAPPLY;
        } catch (Exception e) {
            Timber.e(e);
        }

        QuaternionSensorData zenith = null;
        boolean topBottomEnabled = getSharedPreferences("RICOH_THETA", 0)
                .getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM", true);
        if (needsCorrection && topBottomEnabled) {
            try {
                Box box = new Box(this, Uri.fromFile(new File(filePath)));
                byte[] boxData = box.getBoxData(com.galvitro.exiflibrary.values.BoxType.RDTH);
                if (boxData != null) {
                    zenith = new QuaternionSensorData(boxData);
                } else {
                    zenith = null;
                }
                FirebaseTracking.track(this, "play_with_zenith_correction", null);
            } catch (Exception e) {
                // The Kotlin Box declares none of the exceptions it throws on a file it cannot read.
                Timber.e(e);
            }
        }
        return zenith;
    }

    /**
     * The spinner is handed to the player with the error listener. Back while it shows, before the
     * player is prepared, finishes the activity. shouldFinish is read before super.onBackPressed
     * because the default handling dismisses the dialog.
     */
    private ThetaMoviePlayer prepareMovie(final Uri data, final String captureModel) throws IOException {
        if (data == null) {
            throw new IOException("Intent data isn't set.");
        }

        ProgressDialog loading = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                boolean shouldFinish = isShowing();
                super.onBackPressed();

                if (shouldFinish && (movie != null) && !movie.isPrepared()) {
                    Timber.d("Finish by Back key.");
                    finishCleanly();
                }
            }
        };
        loading.setCanceledOnTouchOutside(false);
        loading.setMessage(getString(R.string.moviesphere_msg_loading));
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();

        // A published page is replayed through the app scheme: a path "/v/a" becomes
        // "<app_scheme>://./v/a".
        if (FileUtil.isPublishedMoviePage(getApplicationContext(), data)) {
            Uri localUri = Uri.parse(getString(R.string.app_scheme) + "://." + data.getPath());
            return ThetaMoviePlayer.getInstance(getApplicationContext(), localUri, captureModel, loading, errorListener);
        } else {
            return ThetaMoviePlayer.getInstance(getApplicationContext(), data, captureModel, loading, errorListener);
        }
    }

    /**
     * <p>Finish this Activity and release media resources because of an error.</p>
     */
    public void finishCleanly() {
        if (movie != null) {
            movie.release();
        }
        finish();
    }

    private void showMovieOpenError(final int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The exception is only logged; the user sees the generic access error.
     */
    private void showMovieOpenError(final Exception e) {
        Timber.e(e, "Failed to open the movie");
        showMovieOpenError(R.string.moviesphere_err_failed_to_access);
    }

    private GLSurfaceView getGLSurfaceView() {
        return (GLSurfaceView) findViewById(R.id.glSurfaceView);
    }

    /**
     * Builds the same head-tracking and VR arguments as onResume for a new controller and replaces
     * the old fragment in the container.
     */
    private void replaceMovieController(){
        Bundle args = new Bundle();
        if (!headTrackingManager.hasRequiredSensor()) {
            args.putBoolean("HEAD_TRACKING_ENABLED", false);
            Timber.e("Sensor not enough.");
        } else {
            args.putBoolean("HEAD_TRACKING_ENABLED", true);
        }
        if(headTrackingManager.isStarted()){
            args.putBoolean("VR_VIEW_ON" , true);
        } else {
            args.putBoolean("VR_VIEW_ON" , false);
        }

        controller = new MovieController(errorListener);
        controller.setArguments(args);

        getFragmentManager().beginTransaction()
                .replace(R.id.layout_movie_controller_area_container, controller)
                .commitAllowingStateLoss();
    }

    /**
     * The gesture modifier is the screen diagonal in pixels: 1080x1920 gives sqrt(1166400 +
     * 3686400) ≈ 2202.9. The listener is null until prepareGLView runs, so the modifier is skipped
     * before then.
     */
    private void updateDisplaySize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
        if (flickGestureListener != null) {
            flickGestureListener.setGestureModifier((float) Math.sqrt((displayHeight * displayHeight) + (displayWidth * displayWidth)));
        }
    }

    /**
     * Keeps the renderer's split and the controller's view mode in step.
     */
    private void setSplitPattern(SplitPattern pattern) {
        renderer.setSplitPattern(pattern);
        controller.changeViewMode(pattern);
    }

    //Fullscreen mode and Normal mode
    private void toggleUi() {
        // The current toolbar visibility decides which mode ScreenHelper switches to; without the
        // toolbar view nothing happens.
        View toolbarLayout = findViewById(R.id.toolbar_sphere);
        if (toolbarLayout == null) {
            return;
        }
        boolean show = toolbarLayout.isShown();
        ScreenHelper.setScreenMode(this, getGLSurfaceView(), controller, show,
                headTrackingManager.isStarted());
    }

    /**
     * True only when parameters were read from a local file in onResume.
     */
    private boolean isDualfisheye() {
        return dualfisheyeParameters != null;
    }

    /**
     * Head tracking takes over the renderer's sight and reports through positionListener. The
     * layout is then recomputed for the started state and the UI mode toggled.
     */
    protected void startVRView() {
        headTrackingManager.startVRView(this, renderer.getSight(), positionListener);
        getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
        toggleUi();
    }

    /**
     * Unlike startVRView, this does not toggle the UI.
     */
    protected void stopVRView() {
        headTrackingManager.stopVRView(this, renderer.getSight());
        getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
    }

    public void callChangeViewDialog() {
        new ChangeViewDialog().showAllowingStateLoss(getFragmentManager());
    }

    public ThetaToast getNotSupportMovieToast() {
        return notSupportMovieToast;
    }

    // region Inner classes

    /**
     * <p>Asynchronous task for resolving the movie URI.</p>
     */
    private class MovieResolver extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(final Void... params) {
            try {
                movie.resolveMovie();

                if (!isCancelled()) {
                    Uri uri = movie.getMovieFileUri();
                    // The three-argument URL constructor uses the default port and only the path,
                    // so any port or query in the URI is dropped.
                    URL url = new URL(uri.getScheme(), uri.getHost(), uri.getPath());
                    renderer.setFullRange(MP4Reader.isVideoFullRange(url));
                    controller.rebuildMovie();
                }

                return null;
            } catch (ThetaApiException | IOException | Mpeg4ReadException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(final Exception e) {
            if ((e != null)) {
                // A socket failure as cause is logged as a connection error; both branches show
                // the same access message and then finish.
                if (e.getCause() instanceof SocketException) {
                    Timber.e(e, "Failed to connect to the server.");
                    showMovieOpenError(R.string.moviesphere_err_failed_to_access);
                } else {
                    showMovieOpenError(e);
                }

                finishCleanly();
            }
        }
    }

    /**
     * Item order maps to modes: 0 and 1 stop VR (single and two panes) and clear keep-screen-on,
     * while 2 and 3 start VR (one and two) and keep the screen on. The dialog dismisses itself
     * before switching, and the host activity must be a MovieSphereViewActivity.
     */
    public static class ChangeViewDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            final String[] items = new String[]{getString(R.string.moviesphere_panes_single),
                    getString(R.string.moviesphere_panes_two),
                    getString(R.string.text_vr_view_one),
                    getString(R.string.text_vr_view_two)};
            builder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_change_view)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MovieSphereViewActivity activity = (MovieSphereViewActivity) getActivity();
                            ChangeViewDialog.this.dismissAllowingStateLoss();
                            switch (which) {
                                case 0:
                                    activity.stopVRView();
                                    activity.setSplitPattern(SplitPattern.FullScreen);
                                    ChangeViewDialog.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                                case 1:
                                    activity.stopVRView();
                                    activity.setSplitPattern(SplitPattern.TwoPane);
                                    ChangeViewDialog.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    FirebaseTracking.track(ChangeViewDialog.this.getActivity().getApplicationContext(), "presentation_mode_double_screen", null);
                                    break;
                                case 2:
                                    activity.startVRView();
                                    activity.setSplitPattern(SplitPattern.VRFullScreen);
                                    ChangeViewDialog.this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                                case 3:
                                    activity.startVRView();
                                    activity.setSplitPattern(SplitPattern.VRTwoPane);
                                    ChangeViewDialog.this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                            }
                        }
                    });
            Dialog dialog = builder.create();
            return dialog;
        }
    }
    // endregion
}
