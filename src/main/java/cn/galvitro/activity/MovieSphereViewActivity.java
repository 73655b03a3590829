/*
 * Plays a 360-degree movie on an OpenGL sphere, from a local file or from a remote source named by
 * the app's own URI scheme or a published-movie page. onResume rebuilds everything on each resume:
 * it inflates the layout, opens the player through prepareMovie, builds the renderer and gesture
 * detectors in prepareGLView, and adds a MovieController fragment. The renderer's onPrepare
 * callback then starts playback at stoppedPosition, which onPause saved. Unresolved remote movies
 * are finished by a MovieResolver background task. Head tracking, the split pattern chosen in
 * ChangeViewDialog and the toolbar state all decide the GL view's layout and which touch gestures
 * apply.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.dualfisheye.DualfisheyeParameters;
import cn.galvitro.dualfisheye.DualfisheyeParametersReader;
import cn.galvitro.dualfisheye.MovieConvertBlackList;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.eventlistener.OnMovieErrorListener;
import cn.galvitro.movie.MovieController;
import cn.galvitro.movie.PrimeRenderer;
import cn.galvitro.movie.ThetaMoviePlayer;
import cn.galvitro.movie.mp4.MP4Reader;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.sns.ExternalShare;
import cn.galvitro.sphere.HeadTrackingManager;
import cn.galvitro.sphere.SplitPattern;
import cn.galvitro.util.FileUtil;
import cn.galvitro.view.ThetaToast;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.sphere.ScreenHelper;
import cn.galvitro.view.sphere.ScreenUtil;

import com.galvitro.thetaexiflibrary.Mpeg4BoxReader;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

public class MovieSphereViewActivity extends ThetaBaseActivity implements MovieController.Holder {

    /**
     * Intent extra keys written by startViewSphereViewActivity and read back in onCreate (angle,
     * pitch, yaw) and onResume (split pattern).
     */
    private static final String SPHERE_SIGHT_POSITION_ANGLE = "SPHERE_SIGHT_POSITION_CAMERA_ANGLE";
    private static final String SPHERE_SIGHT_POSITION_PITCH = "SPHERE_SIGHT_POSITION_PITCH";
    private static final String SPHERE_SIGHT_POSITION_YAW = "SPHERE_SIGHT_POSITION_YAW";
    private static final String INIT_SPLIT_PATTERN = "INIT_SPLIT_PATTERN";

    /****************************************************
     * static method
     ***************************************************/
    public static void startFromGallery(Activity activity, Uri uri) {
        // Launches for a gallery URI and expects a result under REQUEST_CODE_OPEN_GALLERY_CONTENT;
        // this path sets none of the sight-position or split-pattern extras, so the viewer starts
        // from defaults.
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY_CONTENT);
    }



    /**
     * Launches at once when the app is in the foreground; otherwise the launch is wrapped in a
     * listener stored in onActivityStartListener and happens only if that listener is called
     * later.
     */
    public static void startView(final Activity activity, final String movieFilePath, final SightPosition pos, final SplitPattern initSplitPattern) {

        if (isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, movieFilePath, pos, initSplitPattern);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivity(activity, movieFilePath, pos, initSplitPattern);
                }
            };
        }
    }

    /**
     * Only a caller that is an AppSphereViewActivity passes sight position and split pattern and
     * waits for a result; there position must be non-null. Any other caller gets a plain launch
     * with just the file URI.
     */
    private static void startViewSphereViewActivity(Activity activity, String movieFilePath, SightPosition position, SplitPattern pattern) {
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(movieFilePath)));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sight position is restored only for launches from the single view; otherwise
        // mSitePos stays null and prepareGLView makes a fresh one. A missing extra gives angle
        // 120, yaw 0, pitch 0.
        isCallFromApp = getIntent().getBooleanExtra("EXTRA_NAME_OPEN_FROM_SINGLE_VIEW", false);
        if (isCallFromApp) {
            mSitePos = new SightPosition();
            mSitePos.setAngle(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_ANGLE, 120.0f));
            mSitePos.setYaw(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_YAW, 0.0f));
            mSitePos.setPitch(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_PITCH, 0.0f));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On returning from the background, the movie file may have been deleted; if it can no
        // longer be found, the viewer closes instead of resuming.
        String movieFilePath = FileUtil.getMovieFilePath(getApplicationContext(), movieUri);
        if (movieFilePath == null || !new File(movieFilePath).exists()) {
            fileNotFound.show();
            finishCleanly();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenHelper.setLogoPosition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Display size and GL layout are updated first; then the controller fragment is rebuilt so
        // that its arguments match the current head-tracking state.
        updateDisplaySize();
        replaceMovieController();
        ScreenHelper.setLogoPosition(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the trim screen that startShare opened returns, this viewer closes as well.
        if (requestCode == TrimMovieActivity.REQUEST_CODE_START) {
            finish();
        }
    }


    /**
     * Playback position saved by onPause and passed to controller.play when the renderer reports
     * onPrepare, so a resumed movie continues where it stopped.
     */
    private int stoppedPosition = 0;
    private SightPosition.SightPositionListener positionListener;
    private ThetaMoviePlayer movie;
    private MovieResolver resolver;
    private PrimeRenderer renderer;
    private GestureDetector simpleGesDetector;
    private GestureDetector flickGesDetector;
    private ScaleGestureDetector scaleGesDetector;
    private MovieController controller;
    private int displayWidth, displayHeight;
    private SphereGestureListener flickGestureListener;
    private boolean isCallFromApp = false;
    private Uri movieUri = null;
    private SightPosition mSitePos = null;
    private HeadTrackingManager headTrackingManager;

    /**
     * Starts true so that the first onResume builds and resumes the GL view. onResume sets it to
     * false after resuming the view, and onPause sets it back to true. Because onResume inflates a
     * new layout each time, the new GLSurfaceView needs prepareGLView again after every pause.
     */
    private boolean doesGlSurfaceViewPaused = true;
    private DualfisheyeParameters dualfisheyeParameters;
    private View.OnClickListener resetSightButtonListener;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume creates a new player each time, so a leftover one from an earlier resume is
        // released first.
        if (movie != null && !movie.isReleased()) {
            movie.release();
        }

        movieUri = getIntent().getData();

        // Inflate a layout.
        setContentView(R.layout.activity_movie_sphere_view);

        // Setup the toolbar for "PRO mode"
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.sphereview_logo);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Synchronize showing/hiding the tool bar with this.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Once navigation is hidden, the GL view is resized to full screen for the current
                // head-tracking mode; any other visibility change toggles the toolbar and
                // controller.
                boolean isNavigationHidden = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
                if (isNavigationHidden) {
                    getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(MovieSphereViewActivity.this, headTrackingManager.isStarted()));
                } else {
                    toggleUi();
                }
            }
        });

        //Get File Path
        boolean isCapturedByThetaS = false;
        boolean isFullRange = false;
        // Remote movies skip the local checks below and never use dual-fisheye parameters; their
        // colour range is set later by MovieResolver.
        if (getString(R.string.app_scheme).equals(movieUri.getScheme()) || FileUtil.isPublishedMoviePage(getApplicationContext(), movieUri)) {
            isCapturedByThetaS = true;
            this.dualfisheyeParameters = null;
        } else {
            // finish() here does not return by itself, so onResume returns after it and the
            // local-file checks below are skipped.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkPermission.show();
                finish();
                return;
            }

            // A null path means the URI could not be mapped to a saved movie file.
            String movieFilePath = FileUtil.getMovieFilePath(getApplicationContext(), movieUri);
            if (movieFilePath == null) {
                showMovieOpenError(R.string.select_saved_movie);
                finishCleanly();
                return;
            }

            // A .mov file is rejected, case-insensitively, before any parsing.
            if (movieFilePath.toLowerCase().endsWith(".mov")) {
                showMovieOpenError(R.string.select_panorama_photo);
                finishCleanly();
                return;
            }

            final File file = new File(movieFilePath);
            // A null result means the file has no dual-fisheye parameters; isDualfisheye then
            // returns false and the equirectangular renderer is used.
            this.dualfisheyeParameters = DualfisheyeParametersReader.readOrNull(file);

            try {
                Mpeg4BoxReader reader = new Mpeg4BoxReader(file);
                // The first AMOD box, if any, gives the capture model as a string decoded with the
                // platform default charset; onCreateOptionsMenu uses it to decide whether sharing
                // is offered.
                List<Mp4Box> searchBox = reader.searchBox(BoxType.AMOD);
                if (searchBox.size() > 0) {
                    byte[] modelData = reader.getData(searchBox.get(0));
                    captureModel = new String(modelData);
                }
                // Dual-fisheye movies are always treated as full range; other files are checked
                // with MP4Reader.
                isFullRange = isDualfisheye() || MP4Reader.isVideoFullRange(file);
            } catch (IOException | Mpeg4ReadException e) {
                showMovieOpenError(e);
                finish();
                return;
            }
        }


        // Prepare the movie instance.
        try {
            // prepareMovie throws if the URI is null and shows a loading dialog while the player
            // opens.
            movie = prepareMovie(movieUri, captureModel);
        } catch (IOException e) {
            showMovieOpenError(e);
            finishCleanly();
            return;
        }

        // The validity check applies only to non-dual-fisheye movies; a dual-fisheye file goes on
        // even if isValid is false.
        if (!isDualfisheye() && !movie.isValid()) {
            showMovieOpenError(R.string.select_panorama_photo);
            finishCleanly();
            return;
        }


        // Every sight update, from touch or head tracking, is forwarded to the player.
        positionListener = new SightPosition.SightPositionListener() {
            @Override
            public void onUpdatePosition(SightPosition position) {
                movie.setSightPosition(position);
            }
        };

        SplitPattern splitPattern = (SplitPattern) getIntent().getSerializableExtra(INIT_SPLIT_PATTERN);
        // Builds the renderer for the freshly inflated view; the split pattern may be null, as it
        // is for every launch except from the single view.
        if (doesGlSurfaceViewPaused) {
            prepareGLView(splitPattern);
        }

        // For remote movies the range is left to MovieResolver, which reads it after the file is
        // resolved.
        if (!isCapturedByThetaS) {
            renderer.setFullRange(isFullRange);
        }

        // Setup the movie controller.
        controller = new MovieController(errorListener);
        getFragmentManager().beginTransaction()
                .add(R.id.layout_movie_controller_area_container, controller)
                .commitAllowingStateLoss();

        // The first resolver run; this runs before the check further down, which needs a task that
        // already exists.
        if (movie.isUnresolved()) {
            resolver = new MovieResolver();
            resolver.execute();
        }

        // A new manager is created on every resume and has to exist before updateDisplaySize and
        // toggleUi, which both query it.
        headTrackingManager = new HeadTrackingManager((SensorManager) getSystemService(SENSOR_SERVICE));

        // These arguments tell the controller whether head tracking can be offered and whether VR
        // view is on; replaceMovieController builds the same bundle.
        Bundle args = new Bundle();
        if (!headTrackingManager.hasRequiredSensor()) {
            Timber.e("Sensor not enough.");
            args.putBoolean("HEAD_TRACKING_ENABLED", false);
        } else {
            args.putBoolean("HEAD_TRACKING_ENABLED", true);
        }

        if (headTrackingManager.isStarted()) {
            args.putBoolean("VR_VIEW_ON", true);
        } else {
            args.putBoolean("VR_VIEW_ON", false);
        }
        controller.setArguments(args);

        // Runs after prepareGLView so that flickGestureListener exists and gets the gesture
        // modifier.
        updateDisplaySize();

        // Any initial pattern other than FullScreen, including TwoPane, starts the VR view and
        // keeps the screen on.
        if (splitPattern != null && splitPattern != SplitPattern.FullScreen) {
            startVRView();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The manager is resumed even if VR view was not started.
        headTrackingManager.onResume();

        if (doesGlSurfaceViewPaused) {
            getGLSurfaceView().onResume();
            doesGlSurfaceViewPaused = false;
        }

        // controller.onRestart can throw movie-read errors, which close the viewer. An AsyncTask
        // can execute only once: a new resolver is made only if none exists or the last one has
        // FINISHED, and it is executed only while still PENDING. A resolver that is still RUNNING
        // is left alone.
        try {
            if (controller != null) {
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

    @Override
    protected void onPause() {
        super.onPause();

        // Pause the GL thread.
        try {
            // If pausing the GL view or head tracking throws, the error is logged and the method
            // returns, so the movie is not stopped and stoppedPosition keeps its old value.
            getGLSurfaceView().onPause();

            doesGlSurfaceViewPaused = true;

            headTrackingManager.onPause();
        } catch (Exception e) {
            Timber.e(e);
            return;
        }

        // Stop the movie.
        try {
            // stop() returns the position to resume from; if the player is in an illegal state,
            // playback restarts from 0.
            stoppedPosition = movie.stop();
        } catch (IllegalStateException e) {
            stoppedPosition = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Release the sub-thread in the movie instance.
        if (resolver != null) {
            // cancel(true) interrupts the background thread; doInBackground checks isCancelled
            // after resolveMovie and then skips the range and controller updates.
            resolver.cancel(true);
        }

        // Release the movie instance.
        if (movie != null) {
            movie.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu appears only if MovieCreator is available, the movie is dual-fisheye or
        // its capture model equals one of two fixed model strings, and its width is not on the
        // conversion black list. In every case the method returns true.
        if (!MovieCreator.isAvailable()) return true;

        if (!isDualfisheye() && !"RICOH THETA V".equals(captureModel)&& !"RICOH THETA Z1".equals(captureModel)) return true;

        if (MovieConvertBlackList.isUnavailable(movie.getMovieWidth())) return true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        toolbar.inflateMenu(R.menu.menu_share_other_service);

        // Every menu item starts sharing, whichever item was picked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    startShare(FileUtil.getMovieFilePath(getApplicationContext(), movieUri));
                    return true;
            }
        });

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Single taps always toggle the UI; flick and pinch gestures are ignored while head
        // tracking drives the view. The method always returns false.
        simpleGesDetector.onTouchEvent(event);
        if (headTrackingManager.isStarted()) {
            return false;
        }
        flickGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);

        return false;
    }

    /**
     * Callback method from MovieController.
     */
    @Override
    public ThetaMoviePlayer getMoviePlayer() {
        return movie;
    }

    /**
     * Null until prepareGLView has run; resets the sight position and stops any fling.
     */
    @Override
    public View.OnClickListener getResetSightButtonListener() {
        return resetSightButtonListener;
    }

    /**
     * The controller starts visible when no action bar exists or while it is shown.
     */
    @Override
    public boolean isMovieControllerVisibleInitially() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null || actionBar.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Pause the playing movie when the back key is pressed.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && movie.isPlaying()) {
            movie.pause();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks run in order: storage permission, path known, file exists, enough free space. Only a
     * missing path or file closes the viewer; the other checks just show a message.
     */
    private void startShare(String movieFilePath) {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkPermission.show();
            return;
        }

        if (movieFilePath == null) {
            fileNotFound.show();
            finishCleanly();
            return;
        }

        final File movieFile = new File(movieFilePath);

        if (!movieFile.exists()) {
            // ファイルがない
            fileNotFound.show();
            finishCleanly();
            return;
        }

        if (!MovieCreator.hasFreeSpace(movieFile)) {
            sizeOverToShareConvert.show();
            return;
        }

        // Playback is paused and the player released before the trim screen opens, with a 66 ms
        // wait between the two; an interrupt only cuts the wait short.
        controller.pause();
        try {
            Thread.sleep(66);
        } catch (InterruptedException e) {
            //Do nothing.
        }
        controller.releaseMovie();

        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

        // 1073741824 bytes is 1 GiB. A 1.5 GiB file with the opt-out preference unset shows the
        // size warning, and trimming starts only when that dialog is cancelled. A 900 MB file, or
        // any file once the preference is true, goes straight to trimming.
        if (1073741824L < movieFile.length() && !sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", false)) {
            ExternalShare.AlertFileSizeDialog
                    .newInstance(getApplicationContext(), new ExternalShare.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ComponentName componentName = null;

                            if (componentName != null && componentName.getClassName().equals(ShareActivity.class.getName())) {
                                return;
                            }
                            TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, null);
                        }
                    }).show(getFragmentManager(), "alert_file_size_dialog");
            return;
        }
        TrimMovieActivity.start(MovieSphereViewActivity.this, movieFile, null);
    }

    /**
     * The controller is a Runnable; its refresh is posted to the UI thread, so this can be called
     * from any thread.
     */
    public void updateViews() {
        if (controller != null) {
            runOnUiThread(controller);
        }
    }

    /**
     * Reuses the sight position from onCreate when present, so the renderer, the reset button and
     * both gesture listeners all act on one SightPosition object.
     */
    private void prepareGLView(SplitPattern pattern) {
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

        // Create the renderer.
        if (isDualfisheye()) {
            // The projection follows from the file: dual-fisheye uses the parameters read in
            // onResume, anything else is treated as equirectangular.
            renderer = PrimeRenderer.createForDualfisheye(this, mSitePos, movie, dualfisheyeParameters, pattern, positionListener);
        } else {
            renderer = PrimeRenderer.createForEquirectangular(this, mSitePos, movie, pattern, positionListener);
        }


        // Setup listeners from the renderer
        renderer.setStateListener(new PrimeRenderer.MovieRendererStateListener() {

            // Playback begins only once the renderer is ready, starting from the position saved by
            // onPause.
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

        // Setup the GL surface view.
        GLSurfaceView view = getGLSurfaceView();
        // The EGL version must be set before setRenderer.
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);

        // Gesture detectors.
        simpleGesDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            // Returning false leaves the tap unconsumed by this listener.
            public boolean onSingleTapUp(MotionEvent event) {
                toggleUi();
                return false;
            }
        });

        // Pinch zoom and flick rotation both write to mSitePos; the flick listener is kept in a
        // field so updateDisplaySize can set its modifier.
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), new SphereScaleGestureListener(this.mSitePos));
        flickGestureListener = new SphereGestureListener(this.mSitePos);
        flickGesDetector = new GestureDetector(getApplicationContext(), flickGestureListener);
    }

    /**
     * The progress dialog is shown here and passed to the player. If back is pressed while it is
     * showing and the movie is not yet prepared, the whole viewer closes.
     */
    private ThetaMoviePlayer prepareMovie(Uri uri, String captureModel) throws IOException {
        if (null == uri) {
            throw new IOException("Intent data isn't set.");
        }

        ProgressDialog progress = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                boolean wasShowing = isShowing();
                super.onBackPressed();
                if (wasShowing && movie != null && !movie.isPrepared()) {
                    Timber.d("Finish by Back key.");
                    finishCleanly();
                }
            }
        };
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(getString(R.string.moviesphere_msg_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        String scheme = getString(R.string.app_scheme);
        if (FileUtil.isPublishedMoviePage(getApplicationContext(), uri)) {
            // A published-page URI is rewritten to the app scheme: a path "/a/b.mp4" becomes the
            // scheme followed by "://./a/b.mp4", so the player gets an app-scheme URI for it.
            Uri newUri = Uri.parse(scheme + "://." + uri.getPath());
            return ThetaMoviePlayer.getInstance(
                    getApplicationContext(),
                    newUri,
                    captureModel,
                    progress,
                    errorListener);
        } else {
            return ThetaMoviePlayer.getInstance(
                    getApplicationContext(),
                    uri,
                    captureModel,
                    progress,
                    errorListener);
        }
    }

    /**
     * Releases the player before finishing, so playback does not outlive the screen; used on every
     * error path.
     */
    public void finishCleanly() {
        if (movie != null) {
            movie.release();
        }
        finish();
    }

    private void showMovieOpenError(int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * The exception is only logged; the user sees the same generic access-error message.
     */
    private void showMovieOpenError(Exception e) {
        Timber.e(e, "Failed to open the movie");
        showMovieOpenError(R.string.moviesphere_err_failed_to_access);
    }

    /**
     * A field initializer, so it exists before onResume passes it to prepareMovie and
     * MovieController. Any player or controller error shows a message and closes the viewer.
     */
    private OnMovieErrorListener errorListener = new OnMovieErrorListener() {

        @Override
        public void onException(Exception e) {
            showMovieOpenError(e);
            finishCleanly();
        }
    };

    /**
     * Looked up on each call because onResume inflates a new layout, and an old reference would
     * point to a detached view.
     */
    private GLSurfaceView getGLSurfaceView() {
        return (GLSurfaceView) findViewById(R.id.glSurfaceView);
    }

    /**
     * On a configuration change the controller fragment is replaced, not added, so only one sits
     * in the container, and it gets fresh head-tracking and VR arguments.
     */
    private void replaceMovieController() {
        Bundle args = new Bundle();
        if (!headTrackingManager.hasRequiredSensor()) {
            Timber.e("Sensor not enough.");
            args.putBoolean("HEAD_TRACKING_ENABLED", false);
        } else {
            args.putBoolean("HEAD_TRACKING_ENABLED", true);
        }
        if (headTrackingManager.isStarted()) {
            args.putBoolean("VR_VIEW_ON", true);
        } else {
            args.putBoolean("VR_VIEW_ON", false);
        }

        controller = new MovieController(errorListener);
        controller.setArguments(args);

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.layout_movie_controller_area_container, controller)
                .commitAllowingStateLoss();
    }

    /**
     * The flick modifier is the screen diagonal in pixels: 1080 by 1920 gives sqrt(1166400 +
     * 3686400), about 2202.9. Before prepareGLView has run, flickGestureListener is null and the
     * modifier is skipped.
     */
    private void updateDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));

        if (flickGestureListener != null) {
            float gesModifier = (float) Math.sqrt((double) (displayHeight * displayHeight + displayWidth * displayWidth));
            flickGestureListener.setGestureModifier(gesModifier);
        }
    }

    /**
     * Stays null unless a local file has an AMOD box; it is passed to the player and checked for
     * the share menu.
     */
    private String captureModel = null;

    /**
     * Resolves remote movies off the UI thread. It returns any failure instead of throwing, so
     * onPostExecute can report it on the UI thread.
     */
    private class MovieResolver extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Make the movie available.
                movie.resolveMovie();

                if (!isCancelled()) {
                    // Resolve the color model of the movie.
                    Uri uri = movie.getMovieFileUri();
                    // Rebuilds the URL from scheme, host and path only; any query or fragment in
                    // the URI is left out.
                    URL url = new URL(uri.getScheme(), uri.getHost(), uri.getPath());
                    renderer.setFullRange(MP4Reader.isVideoFullRange(url));

                    // Update the movie control bar.
                    controller.rebuildMovie();
                }
                return null;
            } catch (ThetaApiException | IOException | Mpeg4ReadException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // A socket-level cause is logged as a connection failure; either way the user sees the
            // access-error message and the viewer closes. A null result means success and does
            // nothing.
            if (e != null) {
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

    private boolean isDualfisheye() {
        return dualfisheyeParameters != null;
    }

    /**
     * Head tracking starts first because the layout params and toggleUi both read isStarted.
     */
    protected void startVRView() {
        headTrackingManager.startVRView(this, renderer.getSight(), positionListener);
        getGLSurfaceView().setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
        toggleUi();
    }

    /**
     * The renderer's sight is passed on stop as well as start; the layout is recomputed afterwards
     * for non-VR mode.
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

    /**
     * The dialog lists four views: single pane, two panes, VR single and VR two panes. Index 0
     * maps to FullScreen, 1 to TwoPane, 2 to VRFullScreen and 3 to VRTwoPane.
     */
    public static class ChangeViewDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            String[] items = {
                    getString(R.string.moviesphere_panes_single),
                    getString(R.string.moviesphere_panes_two),
                    getString(R.string.text_vr_view_one),
                    getString(R.string.text_vr_view_two)};

            builder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_change_view)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is fetched before dismissing. The VR cases start head
                            // tracking and keep the screen on; the others stop it and clear that
                            // flag.
                            MovieSphereViewActivity activity = (MovieSphereViewActivity) ChangeViewDialog.this.getActivity();
                            ChangeViewDialog.this.dismissAllowingStateLoss();

                            switch (which) {
                                case 0:
                                    activity.stopVRView();
                                    activity.setSplitPattern(SplitPattern.FullScreen);
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                                case 1:
                                    activity.stopVRView();
                                    activity.setSplitPattern(SplitPattern.TwoPane);
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                                case 2:
                                    activity.startVRView();
                                    activity.setSplitPattern(SplitPattern.VRFullScreen);
                                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                                case 3:
                                    activity.startVRView();
                                    activity.setSplitPattern(SplitPattern.VRTwoPane);
                                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    break;
                            }
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Renderer and controller are switched together so the rendered panes and the controller's
     * view mode match.
     */
    private void setSplitPattern(SplitPattern pattern) {
        renderer.setSplitPattern(pattern);
        controller.changeViewMode(pattern);
    }

    /**
     * Does nothing before the layout with the toolbar is inflated; otherwise the toolbar's current
     * visibility tells ScreenHelper which state to switch away from.
     */
    private void toggleUi() {
        View view = findViewById(R.id.toolbar_sphere);
        if (view == null) {
            return;
        }

        ScreenHelper.setScreenMode(this, getGLSurfaceView(), controller, view.isShown(), headTrackingManager.isStarted());
    }
}
