/*
 * Shows a spherical movie on an OpenGL surface, inside an activity that also hosts a playback
 * controller fragment. Callers start it in one of two ways: with a file or content URI as intent
 * data, or with a file path and saved sight angles as extras. onCreate resolves that source, turns
 * away unsupported files and builds the movie object, then the renderer and gesture detectors, all
 * of which share one SightPosition. A movie that is not yet resolved is finished by a background
 * task, which probes its colour range and asks the controller to rebuild playback. Lifecycle
 * callbacks pause the GL view, cancel that task and release the movie, while a single tap shows or
 * hides the action bar, the controller and full-screen mode together.
 */
package cn.galvitro;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.galvitro.api.ThetaApiException;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.DualfisheyeParameters;
import cn.galvitro.dualfisheye.DualfisheyeParametersReader;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.movie.MovieController;
import cn.galvitro.movie.MovieEquirectangular;
import cn.galvitro.movie.PrimeRenderer;
import cn.galvitro.movie.mp4.MP4Reader;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.IntentShare;
import cn.galvitro.util.Logger;
import cn.galvitro.util.StorageException;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a spherical movie with playback controls.
 */
public class MovieSphereViewActivity extends ThetaBaseActivity
        implements MovieController.Holder, MediaPlayer.OnErrorListener {

    /**
     * Scheme that sends getMovieFilePath through the content path lookup, and the only scheme that
     * resolveIrregularUri rewrites.
     */
    private static final String CONTENT_SCHEME = "content";
    private static final Logger LOG = new Logger(MovieSphereViewActivity.class.getSimpleName());
    /**
     * A web link's path must start with this prefix for isPublishedMoviePage to treat the link as
     * a published movie page.
     */
    private static final String PATH_PREFIX = "/m/";

    private static final String HTTPS_SCHEME = "https";
    private static final String HTTP_SCHEME = "http";
    private static final String FILE_SCHEME = "file";
    /**
     * These extra keys are used only when the activity is launched from AppSphereViewActivity;
     * onCreate reads them back with defaults of 120, 0 and 0 for angle, yaw and pitch.
     */
    private static final String SPHERE_MOVIE_FILE_PATH = "SPHERE_MOVIE_FILENAME";
    private static final String SPHERE_SIGHT_POSITION_ANGLE = "SPHERE_SIGHT_POSITION_CAMERA_ANGLE";
    private static final String SPHERE_SIGHT_POSITION_PITCH = "SPHERE_SIGHT_POSITION_PITCH";
    private static final String SPHERE_SIGHT_POSITION_YAW = "SPHERE_SIGHT_POSITION_YAW";
    /**
     * Fallback for getStatusBarHeight when the platform has no status_bar_height dimension; it is
     * multiplied by display density, so 25 at density 3.0 gives 75 pixels.
     */
    private static final int DEFAULT_STATUS_BAR_HEIGHT = 25; // [dp]

    private MovieEquirectangular movie;
    private PrimeRenderer renderer;
    /**
     * One sight state shared by the renderer, both gesture listeners and the reset button
     * listener, so when any of them moves or resets it, the drawn view changes.
     */
    private SightPosition mSitePos;
    private MovieController controller;
    /**
     * Background task that finishes resolving the movie; it is kept in a field so onResume can
     * restart it and onStop can cancel it.
     */
    private MovieResolver resolver;
    private GestureDetector simpleGesDetector;
    private ScaleGestureDetector scaleGesDetector;
    private SphereGestureListener simpleGestureListener;
    /**
     * Null unless the file carries dual-fisheye parameters. Whether it is null alone decides
     * isDualfisheye, which picks the renderer and skips the validity check.
     */
    private DualfisheyeParameters dualfisheyeParameters;
    /**
     * Pixel size taken from the current display metrics. It is refreshed on create and on every
     * configuration change, and it sizes the GL view and scales gestures.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Set when the intent carries EXTRA_NAME_OPEN_FROM_SINGLE_VIEW; in that case getMovieUri
     * returns movieUriFromApp instead of the intent data.
     */
    private boolean isCallFromApp = false;
    private Uri movieUriFromApp = null;
    private View.OnClickListener resetSightButtonListener;

    /**
     * Opens a gallery content URI and asks for a result. The success tracking event is sent as
     * soon as the launch is requested, before anything is known about playback.
     */
    public static void startFromGallery(Activity activity, Uri movieUri) {
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(movieUri);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY_CONTENT);

        GoogleAnalyticsTracking.track(
                activity.getApplicationContext(),
                "uiAction",
                "play_movie_from_assets",
                "success");
    }

    /**
     * If the application is in the foreground, the activity launches at once. Otherwise a listener
     * goes into the shared onActivityStartListener slot, so the launch happens when an activity
     * next starts; this replaces any listener stored there before.
     */
    public static void startView(final Activity activity, final String movieFilePath, final SightPosition pos) {
        if (isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, movieFilePath, pos);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivity(activity, movieFilePath, pos);
                }
            };
        }
    }

    /**
     * A caller of type AppSphereViewActivity passes the path and sight angles as extras and asks
     * for a result; any other caller passes a plain file URI as intent data. pos is read only in
     * the first branch.
     */
    private static void startViewSphereViewActivity(final Activity activity, final String movieFilePath, final SightPosition pos) {
        Intent intent = new Intent(activity, MovieSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        if (activity instanceof AppSphereViewActivity) {
            intent.putExtra(SPHERE_MOVIE_FILE_PATH, movieFilePath);
            intent.putExtra("EXTRA_NAME_OPEN_FROM_SINGLE_VIEW", true);
            intent.putExtra(SPHERE_SIGHT_POSITION_ANGLE, pos.getAngle());
            intent.putExtra(SPHERE_SIGHT_POSITION_PITCH, pos.getPitch());
            intent.putExtra(SPHERE_SIGHT_POSITION_YAW, pos.getYaw());
            activity.startActivityForResult(intent, REQUEST_CODE_SINGLE_VIEW);
        } else {
            intent.setData(Uri.fromFile(new File(movieFilePath)));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the scheme checks below, because getMovieUri returns
        // movieUriFromApp, which is set here.
        isCallFromApp = getIntent().getBooleanExtra("EXTRA_NAME_OPEN_FROM_SINGLE_VIEW", false);
        if (isCallFromApp) {
            movieUriFromApp = Uri.fromFile(new File(getIntent().getStringExtra(SPHERE_MOVIE_FILE_PATH)));
            mSitePos = new SightPosition();
            mSitePos.setAngle(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_ANGLE, 120.0f));
            mSitePos.setYaw(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_YAW, 0.0f));
            mSitePos.setPitch(getIntent().getFloatExtra(SPHERE_SIGHT_POSITION_PITCH, 0.0f));
        }

        setContentView(R.layout.activity_movie_sphere_view);
        buildActionBar();

        // Published web pages and the app's own scheme skip the local file checks and dual-fisheye
        // probing. Every other URI must resolve to a local file path.
        final boolean published = isPublishedMoviePage(getMovieUri());
        final boolean isOriginalScheme = getString(R.string.app_scheme).equals(getMovieUri().getScheme()) || published;
        boolean isFullRange = false;
        if (isOriginalScheme) {
            dualfisheyeParameters = null;
        } else {
            final String movieFilePath = getMovieFilePath();
            // Null here means the scheme is neither file nor content, or the content lookup found
            // no path.
            if (movieFilePath == null) {
                showMovieOpenError(R.string.select_saved_movie);
                finish();
                return;
            }
            // Files ending in .mov, in any letter case, are turned away before any parsing.
            if (movieFilePath.toLowerCase().endsWith(".mov")) {
                showMovieOpenError(R.string.select_panorama_photo);
                finish();
                return;
            }
            final File movieFile = new File(movieFilePath);
            dualfisheyeParameters = DualfisheyeParametersReader.readOrNull(movieFile);
            try {
                // Dual-fisheye movies count as full range without reading the file. Other movies
                // have their MP4 data checked, and a read failure ends the activity.
                isFullRange = isDualfisheye() || MP4Reader.isVideoFullRange(movieFile);
            } catch (IOException e) {
                showMovieOpenError(e);
                finish();
                return;
            }
        }

        try {
            movie = prepareMovie();
        } catch (IOException e) {
            showMovieOpenError(e);
            finish();
            return;
        }

        // The validity check applies only to movies that are not dual-fisheye. An invalid movie is
        // released before the activity finishes.
        if (!isDualfisheye() && !movie.isValid()) {
            movie.release();
            showMovieOpenError(R.string.select_panorama_photo);
            finish();
            return;
        }

        // This must follow prepareMovie, because the renderer is built around the movie. Full
        // range is set here only for local files; unresolved movies get it later from
        // MovieResolver.
        prepareGLView();
        if (!isOriginalScheme) renderer.setFullRange(isFullRange);
        controller = new MovieController();
        // The controller fragment reads the movie and the reset listener back through this
        // activity's Holder methods, so both must exist before this commit.
        getFragmentManager().beginTransaction().add(R.id.layout_movie_controller_area_container, controller).commit();
        // An unresolved movie is resolved off the UI thread; onResume checks this same state
        // again.
        if (movie.isUnresolved()) {
            resolver = new MovieResolver();
            resolver.execute();
        }
        // Runs after prepareGLView so the gesture listener already exists and receives its
        // modifier.
        updateDisplaySize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LOG.d("onRestart()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDisplaySize();

        // A new controller fragment replaces the old one after every configuration change. State
        // loss is allowed, so the swap still commits if state has already been saved.
        replaceMovieController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.d("onResume()");

        // The GLSurfaceView is told about resume and pause so its render thread follows the
        // activity.
        getGLSurfaceView().onResume();

        try {
            // Nothing is restarted while no controller exists.
            if (controller != null) {
                controller.onRestart();
                if (movie.isUnresolved()) {
                    // An AsyncTask can run only once, so a finished task is replaced and only a
                    // pending task is started. A task that is still running is left alone.
                    if (resolver == null || AsyncTask.Status.FINISHED == resolver.getStatus()) {
                        resolver = new MovieResolver();
                    }
                    if (AsyncTask.Status.PENDING == resolver.getStatus()) {
                        resolver.execute();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from controller.onRestart releases the movie and ends the activity.
            showMovieOpenError(e);
            finishCleanly();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.d("onPause()");
        getGLSurfaceView().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.d("onStop()");
        // Cancels any background resolve, interrupting its thread, and releases the movie while
        // the activity is not visible.
        if (resolver != null) resolver.cancel(true);
        if (movie != null) movie.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without write permission for storage, the permission prompt is shown and the activity
        // finishes instead of building the menu.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkPermission.show();
            finish();
        } else {
            getMenuInflater().inflate(R.menu.menu_movie_controller, menu);
            // The share button is added only when MovieCreator is available and the movie is
            // either dual-fisheye or has a DBAdapter record for its path.
            if (MovieCreator.isAvailable() && (isDualfisheye() || new DBAdapter(this).select(getMovieFilePath(), null, null) != null)) {
                getMenuInflater().inflate(R.menu.menu_share_other_service, menu);
                MenuItem mi = menu.findItem(R.id.share_other_service_button);
                mi.getActionView().findViewById(R.id.btn_share_other_service).setOnClickListener(new View.OnClickListener() {
                    // Starting counter for tryRebuildMovie; the attempt count it leads to is
                    // traced in that method.
                    private static final int TRY_REBUILD_COUNT = 5;

                    @Override
                    public void onClick(View v) {
                        // Permission is checked again when the button is clicked, since it can
                        // change after the menu was built.
                        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            checkPermission.show();
                        } else {
                            shareMovie();
                        }
                    }

                    private void shareMovie() {
                        File movieFile = new File(getMovieFilePath());

                        // Playback is paused, the thread sleeps for 66 ms, and the movie is
                        // released before the file goes to the share flow. The movie is rebuilt
                        // when sharing completes, and also when it fails because storage is full.
                        controller.pause();
                        try {
                            Thread.sleep(66);
                        } catch (InterruptedException e) {
                        }
                        controller.releaseMovie();
                        try {
                            IntentShare.share(MovieSphereViewActivity.this, movieFile, new IntentShare.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    try {
                                        tryRebuildMovie(TRY_REBUILD_COUNT);
                                    } catch(IOException e) {
                                        showMovieOpenError(R.string.moviesphere_err_failed_to_access);
                                    }
                                }
                            });
                        } catch(StorageException e) {
                            // When storage is full, the failure is tracked and a message is shown,
                            // and playback is rebuilt anyway.
                            Log.e("MovieSphereViewActivity", "Share Movie failed.", e);
                            GoogleAnalyticsTracking.track(
                                    getApplicationContext(),
                                    "uiAction",
                                    "share_movie_other_app",
                                    "failed with android storage full");
                            sizeOverToShareConvert.show();
                            try {
                                tryRebuildMovie(TRY_REBUILD_COUNT);
                            } catch(IOException ioe) {
                                showMovieOpenError(R.string.moviesphere_err_failed_to_access);
                            }
                        }
                    }

                    /**
                     * Rebuilds the movie; on failure releases it, waits and retries
                     * until the counter drops below zero.
                     */
                    private void tryRebuildMovie(final int counter) throws IOException {
                        // Recursion stops at the first success. Starting from 5, the calls run
                        // with 5, 4, 3, 2, 1, 0 and -1, so there are up to seven attempts, and
                        // only a failure at -1 is rethrown. Each retry first releases the movie,
                        // ignoring any error, then sleeps for 100 ms.
                        try {
                            controller.rebuildMovie();
                        } catch (IOException e) {
                            Log.e("", "rebuildMovie failed", e);
                            if (counter < 0) {
                                throw e;
                            }
                            try {
                                try {
                                    controller.releaseMovie();
                                } catch (Throwable ignore) {}
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {}
                            Log.e("", "retry count " + counter);
                            tryRebuildMovie(counter - 1);
                        }
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Picking a pane item changes the renderer only if that item was not already checked.
        switch (item.getItemId()) {
            case R.id.menu_moviesphere_panes_single:
                setSplitPattern(PrimeRenderer.SplitPattern.FullScreen, item);
                break;
            case R.id.menu_moviesphere_panes_two:
                setSplitPattern(PrimeRenderer.SplitPattern.TwoPane, item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors, one for drags and taps and one for pinches.
        // Returning false reports the event as not consumed.
        simpleGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int messageId;
        // If the server died, or extra reports a timeout, the no-response message is shown; any
        // other error shows the general access-failure message.
        if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what || MediaPlayer.MEDIA_ERROR_TIMED_OUT == extra) {
            messageId = R.string.moviesphere_err_no_response;
        } else {
            messageId = R.string.moviesphere_err_failed_to_access;
        }
        showMovieOpenError(messageId);

        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called.
        return true;
    }

    @Override
    public MovieEquirectangular getMovieEquirectangular() {
        return movie;
    }

    @Override
    public View.OnClickListener getResetSightButtonListener() {
        return resetSightButtonListener;
    }

    @Override
    public boolean isMovieControllerVisibleInitially() {
        // With no action bar the controller starts visible; otherwise it follows the bar's current
        // state.
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return true;
        }
        return actionBar.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Pressing back during playback records play time and pauses. The position divided by 1000
        // is sent, with 1 for anything up to 1000: for example, 4500 gives 4 and 800 gives 1. The
        // key event is passed on in every case.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && movie.isPlaying()) {
            GoogleAnalyticsTracking.track(
                    getApplicationContext(),
                    "uiAction",
                    "play_time",
                    GoogleAnalyticsTracking.makeVideoTimeLabel(
                            (movie.getCurrentPosition() > 1000 ? movie.getCurrentPosition() / 1000 : 1)));
            movie.pause();
        }
        return super.dispatchKeyEvent(event);
    }

    public void updateViews() {
        if (controller != null) {
            // The controller is a Runnable; posting it makes its refresh run on the UI thread,
            // whatever thread calls this method.
            runOnUiThread(controller);
        }
    }

    /**
     * Initialize ActionBar and display logo
     */
    private void buildActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.sphereview_logo);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Initializes GLSurfaceView
     */
    private void prepareGLView() {
        // Keeps a sight restored from extras in onCreate; otherwise starts from a new default
        // position.
        if (mSitePos == null) {
            mSitePos = new SightPosition();
        }

        // The reset listener acts on the same sight object the renderer draws from, and the
        // controller gets it through getResetSightButtonListener.
        resetSightButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSitePos.reset();
                mSitePos.stopFling();
            }
        };
        // The renderer follows isDualfisheye. Published and app-scheme movies always take the
        // equirectangular path, because their parameters are null.
        if (isDualfisheye()) {
            renderer = PrimeRenderer.createForDualfisheye(this, mSitePos, movie, dualfisheyeParameters);
        } else {
            renderer = PrimeRenderer.createForEquirectangular(this, mSitePos, movie);
        }

        GLSurfaceView glView = getGLSurfaceView();

        // configure context
        glView.setEGLContextClientVersion(2);

        // configure renderer
        glView.setRenderer(renderer);

        // configure Listeners
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), new SphereScaleGestureListener(mSitePos));
        // A single tap toggles the UI; other gestures are left to the base listener, which works
        // on the shared sight.
        simpleGestureListener = new SphereGestureListener(mSitePos) {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleUi();
                return false;
            }
        };
        simpleGesDetector = new GestureDetector(getApplicationContext(), simpleGestureListener);
    }

    /**
     * Retrieves a movie from intent
     */
    private MovieEquirectangular prepareMovie() throws IOException {
        Uri movieUri = getMovieUri();
        if (movieUri == null) {
            throw new IOException("Intent data isn't set.");
        }
        LOG.d("Intent data: " + movieUri);

        // Back on the spinner closes it. If the spinner was showing and the movie is not yet
        // prepared, the activity also ends. The dialog reads the movie field, which onCreate
        // assigns once this method returns.
        ProgressDialog loadingIndicator = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                boolean wasShowing = isShowing();
                super.onBackPressed();
                if (wasShowing && movie != null && !movie.isPrepared()) {
                    LOG.d("Finish by Back key.");
                    finishCleanly();
                }
            }
        };
        // Touches outside the spinner do not close it, so back is the only way for the user to
        // close it.
        loadingIndicator.setCanceledOnTouchOutside(false);
        loadingIndicator.setMessage(getString(R.string.moviesphere_msg_loading));
        loadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingIndicator.show();

        MovieEquirectangular me;
        if (isPublishedMoviePage(movieUri)) {
            // Published web links are rewritten to the app scheme with "." as host, so a path of
            // /m/abc becomes the app scheme followed by ://./m/abc.
            Uri thetaUri = Uri.parse(getString(R.string.app_scheme) + "://." + movieUri.getPath());
            LOG.d(movieUri.toString() + " => " + thetaUri.toString());
            me = MovieEquirectangular.newInstance(this, thetaUri);
        } else {
            me = MovieEquirectangular.newInstance(this, movieUri);
        }
        // The movie takes over the spinner, and its playback errors are reported back through
        // onError.
        me.setLoadingIndicator(loadingIndicator);
        me.setOnErrorListener(this);

        return me;
    }

    /**
     * Needs movie to be set; it releases the movie before finishing.
     */
    private void finishCleanly() {
        movie.release();
        finish();
    }

    /**
     * True only for http or https, with a host equal to the server_webhost string and a path
     * starting with /m/.
     */
    private boolean isPublishedMoviePage(Uri movieByIntent) {
        return (HTTPS_SCHEME.equals(movieByIntent.getScheme())
                || HTTP_SCHEME.equals(movieByIntent.getScheme()))
                && getString(R.string.server_webhost).equals(movieByIntent.getHost())
                && movieByIntent.getPath().startsWith(PATH_PREFIX);
    }

    private void showMovieOpenError(int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    private void showMovieOpenError(Exception e) {
        // Logs the exception, then shows the general access-failure toast.
        LOG.e("Failed to open the movie", e);
        showMovieOpenError(R.string.moviesphere_err_failed_to_access);
    }

    private GLSurfaceView getGLSurfaceView() {
        return (GLSurfaceView) findViewById(R.id.glSurfaceView);
    }

    private int getStatusBarHeight() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        // Uses the platform's status bar dimension when it exists. An id of 0 means none was
        // found, so the default is scaled by density and rounded up; for example, 25 at density
        // 1.5 gives 38 pixels.
        int statusBarHeightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = (statusBarHeightId == 0) ?
                (int) Math.ceil(DEFAULT_STATUS_BAR_HEIGHT * displayMetrics.density) : // DPI converted value
                this.getResources().getDimensionPixelSize(statusBarHeightId);
        return statusBarHeight;
    }

    private void resizeGLView(boolean actionBarShowing) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // With no action bar, the GL view keeps its current layout.
            RelativeLayout.LayoutParams glViewParam = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
            if (actionBarShowing) {
                // While the bar is showing, a negative top margin equal to the status bar height
                // pulls the view up by that amount.
                glViewParam.topMargin = -getStatusBarHeight();
            }
            getGLSurfaceView().setLayoutParams(glViewParam);
        }
    }

    private void replaceMovieController() {
        controller = new MovieController();
        getFragmentManager().beginTransaction().replace(R.id.layout_movie_controller_area_container, controller).commitAllowingStateLoss();
    }

    private void updateDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        resizeGLView(getActionBar().isShowing());
        if (simpleGestureListener != null) {
            // The gesture scale is the screen diagonal in pixels; for example, 1080 by 1920 gives
            // about 2203.
            simpleGestureListener.setGestureModifier((float) Math.sqrt(displayHeight * displayHeight + displayWidth * displayWidth));
        }

    }

    private void setSplitPattern(PrimeRenderer.SplitPattern splitPattern, MenuItem item) {
        if (!item.isChecked()) {
            renderer.setSplitPattern(splitPattern);
            item.setChecked(true);
        }
    }

    private void toggleUi() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View controllerContainer = findViewById(R.id.layout_movie_controller_area_container);
            // Measured before toggling, so both hiding and showing start from the same container
            // height.
            int containerHeight = controllerContainer.getHeight();

            boolean isShow = actionBar.isShowing();
            // Hiding removes the bar, the controller and the status bar, and sets the controller's
            // bottom to the full container height. Showing brings the status bar back and raises
            // the bottom by the status bar height.
            if (isShow) {
                actionBar.hide();
                controller.setBottomY(containerHeight);
                controller.hide();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                actionBar.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                controller.setBottomY(containerHeight - getStatusBarHeight());
                controller.show();
            }
            // Passes the new bar state, which is the opposite of the state read before toggling.
            resizeGLView(!isShow);
        }
    }

    /**
     * Each overload fills in a default and calls the next: one argument uses action
     * movie_sphere_view, two arguments use category uiAction, and the last sends the event to the
     * tracking call.
     */
    private void trackEvent(String event) {
        trackEvent("movie_sphere_view", event);
    }

    private void trackEvent(String action, String event) {
        trackEvent("uiAction", action, event);
    }

    private void trackEvent(String category, String action, String event) {
        GoogleAnalyticsTracking.track(getApplicationContext(), category, action, event);
    }


    /**
     * Resolves the movie on a worker thread and returns any failure as its result for the UI
     * thread. Null means the work succeeded or was cancelled after resolving.
     */
    private class MovieResolver extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
            Exception ex;
            try {
                movie.resolveMovie();
                // If the task was cancelled after resolving, probing and rebuild are skipped, but
                // null is still returned.
                if (!isCancelled()) {
                    Uri movieFile = movie.getMovieFile();
                    // The URL is rebuilt from scheme, host and path only, so the URI's port, query
                    // and fragment are not carried over.
                    URL url = new URL(movieFile.getScheme(), movieFile.getHost(), movieFile.getPath());
                    // Full range is probed from the resolved file first, then the controller
                    // rebuilds playback on the resolved movie.
                    renderer.setFullRange(MP4Reader.isVideoFullRange(url));
                    controller.rebuildMovie();
                }
                ex = null;
            } catch (ThetaApiException | IOException e) {
                ex = e;
            }
            return ex;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            if (ex != null) {
                // Failures caused by a SocketException show the no-response message. Every failure
                // ends the activity.
                if (ex.getCause() instanceof SocketException) {
                    LOG.e("Failed to connect to the server.", ex);
                    showMovieOpenError(R.string.moviesphere_err_no_response);
                } else {
                    showMovieOpenError(ex);
                }
                finishCleanly();
            }
        }
    }

    private boolean isDualfisheye() {
        return dualfisheyeParameters != null;
    }

    private Uri getMovieUri() {
        if (!isCallFromApp) {
            // movie passed as intent data
            return getIntent().getData();
        } else {
            // movie passed by AppSphereViewActivity
            return movieUriFromApp;
        }
    }

    /**
     * Gets the movie file path, also correctly handles schemes 'file://' and 'content://'.
     * @return Movie absolute file path, or null for other schemes
     */
    private String getMovieFilePath() {
        String result;
        Uri movieUri = getMovieUri();
        switch (movieUri.getScheme()) {
            case CONTENT_SCHEME:
                // Content URIs go through resolveIrregularUri before the file path lookup.
                result = FileUtil.getFilePath(getApplicationContext(), resolveIrregularUri(movieUri));
                break;
            case FILE_SCHEME:
                result = movieUri.getPath();
                break;
            default:
                result = null;
        }
        return result;
    }

    /*
     * Some content providers provide irregular uri (workaround).
     */
    private static Uri resolveIrregularUri(Uri movieUri) {
        // Only this one content authority gets the rewrite; every other URI is returned unchanged.
        if (CONTENT_SCHEME.equals(movieUri.getScheme())
                && "com.google.android.apps.photos.contentprovider".equals(movieUri.getAuthority())) {
            // Matches two integer segments that may be negative, then a payload, then a final
            // ACTUAL segment. For example, /-1/7/X/ACTUAL yields X, which is parsed as the new
            // URI; paths that do not match are left as they are.
            Pattern p = Pattern.compile("^/-?\\d+/-?\\d+/(.+)/ACTUAL$");
            Matcher m = p.matcher(movieUri.getPath());
            if (m.find())
                movieUri = Uri.parse(m.group(1));
        }
        return movieUri;
    }
}
