/*
 * Displays a spherical photo given by file path in an OpenGL view that the user turns by dragging,
 * flinging and pinching, and runs a multi-step upload-and-post flow with an on-screen status area
 * and a share sheet. onCreate validates the file before handing it to the renderer, whose creation
 * callback comes back to the UI thread through onTextureCreated. A post starts from the share
 * button through the abstract post(), returns in onActivityResult and runs AsyncPostTask. The
 * task's flags isPostProcessing, isPostFailed and isPostSuccessed then decide how the back key,
 * screen taps, the options menu and the share button behave. Subclasses supply post(),
 * setLightsOutMode and the analytics hook.
 */
package cn.galvitro;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.api.entity.CreatePostResult;
import cn.galvitro.api.entity.Credentials;
import cn.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnCreateThumbBitmapListener;
import cn.galvitro.opengl.OpenGLRenderer;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.IntentShare;
import cn.galvitro.util.StorageException;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.SimpleProgressDialogFragment;
import cn.galvitro.view.ThetaDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

abstract class SphereViewBaseActivity extends AlbumTabBaseActivity{
    /**
     * Matched with String.matches, so the whole path must fit: any prefix, then ".jpg" or ".jpeg"
     * in all-lowercase or all-uppercase. "a/b.JPEG" matches, but "a/b.Jpg" does not and is
     * rejected in onCreate.
     */
    private static final String JPEG = ".*\\.(jpe?g|JPE?G)$";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String ERROR_NO_AUTHENTICATION = "b2b52c28-1206f231 4ef6906d-2ed74fb5";
    private static final String DIALOG_TAG_INTERRUPT_DIALOG = "interruptDialog";

    /**
     * Intent extra key for the image path; onCreate reads it from the launch intent and
     * onNewIntent reads it from the login redirect.
     */
    public static final String SPHERE_IMAGE_FILENAME = "SPHERE_IMAGE_FILENAME";
    protected static final String REDIRECT_TO_POST = "post";
    protected static final String THETAPLUS_PACKAGE_NAME = "com.thetaplus";
    protected static final String THETAPLUS_CLASS_NAME = "com.thetaplus.activity.EditMainActivity";
    protected static final String THETAPLUS_STORE_HTTP_URI = "http://market.android.com/details?id=com.thetaplus";
    protected static final String THETAPLUS_STORE_URI = "market://details?id=com.thetaplus";
    protected static final int THETAPLUS_MIN_SDKVERSION = 19;  // API LEVEL
    /**
     * Name of a file in the app's private storage; deleteDesignatedCompositionFile removes it in
     * onDestroy.
     */
    protected static final String DESIGNATED_COMPOSITION_FILE_NAME = "designatedCompositionfile.jpg";
    /**
     * Private-storage name for the JPEG thumbnail that StartPostActivityTask writes before opening
     * the post screen; it is also removed in onDestroy.
     */
    protected static final String TEMP_THUMB_FOR_POST_FILE_NAME = "tempThumbFile.jpg";
    /**
     * Bundle key under which isDesignatedComposition is saved and restored, so the choice survives
     * activity recreation and StartPostActivityTask still picks the right branch.
     */
    protected static final String BUNDLE_KEY_IS_DESIGNATED_COMPOSITION = "BUNDLE_KEY_IS_DESIGNATED_COMPOSITION";
    public static final String EXTRA_NAME_REDIRECT_TO = "redirectTo";
    public static final String ACTIVITY_HOST = "sphere";

    private GestureDetector simpleGesDetector;
    private ScaleGestureDetector scaleGesDetector;

    /**
     * Length in milliseconds of every slideIn and slideOut animation.
     */
    private static final int DURATION_TAP = 200;
    /**
     * Divisor that turns a change in pinch span (pixels) into a change of the renderer angle; a
     * span that grows by 50 px lowers the angle by 10.
     */
    private static final int PINCH_ADJAST = 5;
    private static final int PROGRESS_RATIO = 1;
    private static final String METADATA_FILENAME = "metadata.txt";
    // Animation
    private static final int DURATION_SHOW_RESOLUTION = 2000;
    private static final int DURATION_FADEOUT = 500;

    protected OpenGLRenderer renderer;
    private GLSurfaceView glView;
    /**
     * Display diagonal in pixels, handed to renderer.setupForView; a 1080 x 1920 screen gives
     * about 2203.
     */
    private float screenSize;
    /**
     * Saved across recreation; when true, StartPostActivityTask renders a thumbnail through the
     * renderer before opening the post screen.
     */
    protected boolean isDesignatedComposition = false;
    /**
     * Read in onResume to choose between the normal layout with the status area shown and
     * lights-out mode with it hidden.
     */
    protected boolean isPostStatusEnabled = false;
    /**
     * True from AsyncPostTask.onPreExecute until onPostExecute or onCancelled; while set, the back
     * key is swallowed, taps do not toggle the bars and the options menu stays empty.
     */
    protected boolean isPostProcessing = false;
    /**
     * Set when a post ends in failure; the back key and the share button then ask for confirmation
     * before the failed post's content is discarded.
     */
    protected boolean isPostFailed = false;
    /**
     * Set after a successful post, so the share button reopens the share sheet with the stored
     * result instead of posting again.
     */
    protected boolean isPostSuccessed = false;

    protected Toast selectPanoramaPhotoToast = null;
    private Toast selectSavedPhotoToast = null;

    /**
     * Results of the last successful post, filled in onPostExecute and passed to showShare when
     * the share button is pressed again.
     */
    private String sphereUri = null;
    private String thumbnailUri = null;
    private String note = null;

    protected TextView resolution;
    protected AlphaAnimation animeFadeout;

    protected Toast fileNotFoundPhotoToast = null;
    protected Toast errDataCorruptToast = null;

    protected LinearLayout bottomBar;
    protected LinearLayout postStatusArea;
    private LinearLayout postStatusProcessing;
    private LinearLayout postStatusSucceeded;
    private LinearLayout postStatusFailed;
    private ProgressBar postProgressBar;
    private ImageButton postInterruptButton;
    private ImageButton postRetryButton;
    private ImageButton browseButton;
    /**
     * The most recently constructed AsyncPostTask; its constructor assigns itself here so
     * InterruptDialogFragment can find and cancel it.
     */
    private AsyncPostTask postTask;

    /**
     * Status bar height in pixels, used by resizeGlView as a negative top margin while the action
     * bar shows.
     */
    protected int statusBarHeight;

    protected File file;
    protected String imageFilePath;

    /**
     * Follow-up recorded by switchNetworkAndPost and acted on once the network switch is done.
     */
    protected ProcessAfterNetworkSwitching processAfterNetworkSwitching;

    /**
     * Looks up Photo records by path; their object format ("JPG" or "MP4") steers file validation,
     * the resolution notice and the options menu.
     */
    final DBAdapter dbAdapter = new DBAdapter(this);

    /**
     * Subclass hooks: an analytics call made when a post starts, the bar toggle used after taps
     * and posts, and the action that opens the post flow.
     */
    abstract void makeAnalysticTrackAddInvoker(Context context, String category, String action, String lable);
    abstract void setLightsOutMode(boolean isShow);
    abstract void post();

    protected void setIsPostStatusEnabled(boolean isEnable){
        isPostStatusEnabled = isEnable;
    }

    protected void setIsPostFailed(boolean isFailure){
        isPostFailed = isFailure;
    }

    /**
     * Builds the viewer. It stops early, finishing the activity, when permission is missing or the
     * file is unusable, and otherwise wires the renderer, gestures and status area in that order.
     * Every early exit returns right after finish(), so nothing below, including glView and the
     * detectors, is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sphereview);
        // Without write-storage permission it shows the prompt and finishes before any view or
        // renderer is created.
        int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            checkPermission.show();
            finish();
            return;
        }
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.sphereview_logo);
        actionBar.setDisplayShowCustomEnabled(true);

        Intent intent = getIntent();
        imageFilePath = intent.getStringExtra(SPHERE_IMAGE_FILENAME);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        // Uses the diagonal rather than one side, so the same value results in portrait and
        // landscape.
        screenSize = (float) Math.sqrt(width * width + height * height);

        resolution = (TextView)findViewById(R.id.text_texture_resolution);
        // Fades from opaque to transparent 2000 ms after it starts, over 500 ms; fillAfter keeps
        // the label invisible once the fade ends instead of snapping back.
        this.animeFadeout = new AlphaAnimation(1, 0);
        this.animeFadeout.setStartOffset(DURATION_SHOW_RESOLUTION);
        this.animeFadeout.setDuration(DURATION_FADEOUT);
        this.animeFadeout.setFillAfter(true);
        try {

            // A missing path extra means no file was given, so the activity reports it and closes.
            if(imageFilePath == null){
                Log.d("SphereViewActivity", "failed to load " + imageFilePath+ ". This file is not saved in device.");
                selectSavedPhotoToast.show();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "error with not saved in device");
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "failed to open sphereview");
                finish();
                return;
            }else{
                file = new File(imageFilePath);
            }
            // Relative path: the file is in the app's private storage.
            if (!file.isAbsolute()) {
                // A relative name is resolved inside the app's private files directory; such files
                // skip the database and extension checks below.
                file = getFileStreamPath(imageFilePath);
            }
            else //Normal flow
            {
                // photo is null when the path has no database record; such a file is judged only
                // by whether it exists.
                Photo photo=dbAdapter.select(imageFilePath,null,null);
                boolean movieFileIsDeleted;
                // For an MP4 record, the still image can still exist while the video it points to
                // is gone; that case counts as a missing file too.
                if( photo != null && "MP4".equals(photo.getObjectFormat()) && ! new File(photo.getVideoFileName()).exists() ){
                    // The movie file attached to this database does not exists.
                   movieFileIsDeleted = true;
                } else {
                   movieFileIsDeleted = false;
                }
                // Either case removes what is left of the photo, marks the activity's own intent
                // with EXTRA_NAME_PHOTO_DELETED and finishes.
                if (!file.exists() || movieFileIsDeleted) {
                    Log.d("SphereViewActivity", "failed to load " + imageFilePath+ ". This file is not saved in device.");
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "error with file is not exist");
                    GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "failed to open sphereview");
                    fileNotFoundPhotoToast.show();
                    // Clean up what remains of the deleted file.
                    FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                    finish();
                    return;
                } else {
                    // Only absolute paths reach this extension check; for example
                    // ".../R0010001.JPG" passes and a ".png" path ends the activity.
                    if (imageFilePath.matches(JPEG)) {
                        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "success");
                    } else {
                        Log.d("SphereViewActivity", "failed to load " + imageFilePath + ". This file is not JPEG.");
                        selectPanoramaPhotoToast.show();
                        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "error with file is not JPEG");
                        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "failed to open sphereview");
                        finish();
                        return;
                    }
                }
            }

            // The renderer reports texture creation from its own thread, so the callback hops to
            // the UI thread with runOnUiThread before onTextureCreated touches views and dialogs.
            renderer = new OpenGLRenderer();
            renderer.setOnCreateListener(new OpenGLRenderer.onCreateListener() {
                @Override
                public void onCreate(final boolean isMultiTexture) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTextureCreated(isMultiTexture);
                        }
                    });
                }
            });
            // Throws IOException when the file cannot be read, shown as corrupt data, or
            // DataFormatException, which is logged as a wrong aspect and shown as "select a
            // panorama photo"; both end the activity.
            renderer.setupForView(file, screenSize);
        } catch (IOException e) {
            Log.e("SphereViewActivity", "failed to open sphere view", e);
            Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "error with can't read");
            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "failed to open sphereview");
            finish();
            return;
        } catch (DataFormatException e) {
            Log.e("SphereViewActivity", "failed to open sphere view", e);
            selectPanoramaPhotoToast.show();
            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "import", "error with error with wrong aspect");
            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "failed to open sphereview");
            finish();
            return;
        }

        glView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        // Requests an OpenGL ES 2.0 context; GLSurfaceView requires this to be set before
        // setRenderer.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);

        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
        // Suppress tap events of plugin actions bar.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        simpleGesDetector = new GestureDetector(getApplicationContext(), onSimpleGestureListener);
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), onScaleGestureListener);

        // Reads the system status bar dimension; when the resource id is 0, it estimates 25 dp,
        // e.g. ceil(25 x 3.0) = 75 px at density 3.0.
        int statusBarHeightResourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (0 == statusBarHeightResourceId) {
            statusBarHeight = (int) Math.ceil(25.0f * metrics.density);
        }  else {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightResourceId);
        }

        // Suppress tap events of post status area.
        postStatusArea = (LinearLayout)findViewById(R.id.layout_post_status_area);
        // Same touch-swallowing reason as the bottom bar: taps on the post status area must not
        // fall through to the sphere's gestures.
        postStatusArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        postStatusProcessing = (LinearLayout)findViewById(R.id.post_status_processing);
        postStatusSucceeded = (LinearLayout)findViewById(R.id.post_status_succeeded);
        postStatusFailed = (LinearLayout)findViewById(R.id.post_status_failed);
        postProgressBar = (ProgressBar)findViewById(R.id.progress_bar_post);
        postInterruptButton = (ImageButton) findViewById(R.id.btn_post_interrupt);
        postRetryButton = (ImageButton) findViewById(R.id.btn_post_retry);
        browseButton = (ImageButton) findViewById(R.id.btn_browse);
        GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "sphereview", "sphereview open");
   }

    /**
     * Runs on the UI thread after the renderer has built its texture, and only then allows touches
     * by clearing untouchable. A multi-texture image needs no notice; a single texture gets a
     * one-time dialog and, for JPG records, a fading notice when the texture was reduced.
     */
    protected void onTextureCreated(final boolean isMultiTexture){
        untouchable = false;

        if (!isMultiTexture) {
            // Single texture image.
            SharedPreferences sharedPreference = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            // The preference defaults to true, so the very first single-texture image shows the
            // dialog; the flag is written false before the dialog is shown.
            if (sharedPreference.getBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", true)) {
                // First time such an image is opened. Show the degraded resolution notice dialog.
                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.putBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", false);
                // commit() writes the flag synchronously, so the dialog is not shown again even if
                // the activity is recreated right away.
                editor.commit();

                LowQualityImageDialogFragment lowQualityImageDialog = new LowQualityImageDialogFragment();
                lowQualityImageDialog.show(getFragmentManager(), null);
            }
            Photo photo = dbAdapter.select(imageFilePath, null, null);
            // Requires a database record of format "JPG"; files with no record, such as those in
            // private storage, never show the reduced-resolution label here.
            if (photo != null && "JPG".equals(photo.getObjectFormat()) && renderer.isTextureReduction()) {
                SphereViewBaseActivity.this.resolution.setText(getString(R.string.text_reduced));
                SphereViewBaseActivity.this.resolution.setVisibility(View.VISIBLE);
                SphereViewBaseActivity.this.resolution.startAnimation(animeFadeout);
            }
        }
    }

    /**
     * Notice about the reduced image quality; its only button closes it with no further action.
     */
    public static class LowQualityImageDialogFragment extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setMessage(R.string.low_quality_image);

            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Creates the toasts used on onCreate's error paths and on later failures; each is built once
     * and shown again as needed.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void makeToast() {
        super.makeToast();
        selectPanoramaPhotoToast = Toast.makeText(getApplicationContext(), getString(R.string.select_panorama_photo), Toast.LENGTH_LONG);
        selectSavedPhotoToast = Toast.makeText(getApplicationContext(), getString(R.string.select_saved_photo), Toast.LENGTH_LONG);
        fileNotFoundPhotoToast = Toast.makeText(getApplicationContext(), getString(R.string.error_file_not_found), Toast.LENGTH_LONG);
        errDataCorruptToast = Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG);
    }

    /**
     * Removes the temporary composition and thumbnail files so they do not outlive the viewer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteDesignatedCompositionFile();
    }

    /**
     * Brings the layout back in line with isPostStatusEnabled: after a post has started, the bars
     * and status area show; otherwise lights-out mode is used and the status area is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set layout to normal mode.
        if(isPostStatusEnabled) {
            setLightsOutMode(false);
            postStatusArea.setVisibility(View.VISIBLE);
        } else {
            setLightsOutMode(true);
            postStatusArea.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles the login screen's redirect back here. Posting resumes only when calledFrom is
     * "login", the API status is 200 or 201, loginResult is "ok" and the redirect target is
     * "post". The redirect extra is then removed from the intent and StartPostActivityTask opens
     * the post screen for the image named in the extra.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        String calledFrom = intent.getStringExtra("calledFrom");
        if(calledFrom != null && "login".equals(calledFrom)){
            String apiStatus = intent.getStringExtra("apiStatus");
            String loginResult = intent.getStringExtra("loginResult");
            String imageFile = intent.getStringExtra(SPHERE_IMAGE_FILENAME);
            if(apiStatus != null && loginResult != null
                    && (String.valueOf(HttpURLConnection.HTTP_OK).equals(apiStatus) || String.valueOf(HttpURLConnection.HTTP_CREATED).equals(apiStatus))
                    && "ok".equals(loginResult)){
                String redirectTo = intent.getStringExtra(EXTRA_NAME_REDIRECT_TO);
                if(redirectTo != null && REDIRECT_TO_POST.equals(redirectTo)){
                    intent.removeExtra(EXTRA_NAME_REDIRECT_TO);
                    new StartPostActivityTask(imageFile).execute();

                }
            }

        }
    }
    /**
     * Rotation changes the display metrics, so the GL view is resized to the new width and height
     * with the margin matching the current action bar state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeGlView(getActionBar().isShowing());
    }

    /**
     * Detects taps, drags, flings and presses and turns them into bar toggles and renderer camera
     * moves; every handler returns false.
     */
    private GestureDetector.OnGestureListener onSimpleGestureListener = new GestureDetector.OnGestureListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored while a post is running; otherwise the current action bar
            // visibility is passed to setLightsOutMode.
            if (!isPostProcessing) {
                setLightsOutMode(getActionBar().isShowing());
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLongPress(MotionEvent e) {}

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Passes the scroll distances in pixels since the last event to the camera, with Y
            // negated so the view follows the finger vertically.
            renderer.setCameraX(distanceX);
            renderer.setCameraY(-distanceY);
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts inertial rotation from the fling velocity in pixels per second; X is negated
            // here, in contrast to onScroll, which negates Y.
            renderer.setFlingX(-velocityX);
            renderer.setFlingY(velocityY);
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch stops a running fling, so putting a finger down halts the spinning
            // sphere.
            renderer.stopFling();
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShowPress(MotionEvent e) {}
    };

    /**
     * Pinch zoom operations.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /** Distance between two fingers. */
        float comparePos = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooms by finger distance. A span that grows lowers the renderer angle and a span
            // that shrinks raises it, by the change divided by PINCH_ADJAST. From span 300 to 350,
            // an angle of 60 becomes 50. comparePos then takes the current span, so each call
            // measures only the change since the previous one.
            float currentPos = detector.getCurrentSpan();
            float angle = renderer.getAngle();

            if(comparePos < currentPos){
                angle -= (currentPos - comparePos) / PINCH_ADJAST;
            }else if (comparePos > currentPos){
                angle += (comparePos - currentPos) / PINCH_ADJAST;
            }
            renderer.setAngle(angle);

            // save distance between two fingers
            comparePos = currentPos;

            return super.onScale(detector);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // save distance between two fingers
            comparePos = detector.getCurrentSpan();
            // Seeding comparePos with the start span matters: from 0, the first onScale would
            // treat the whole span as growth, e.g. 400 px would cut the angle by 80 at once.
            return super.onScaleBegin(detector);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // reset distance between two fingers
            comparePos = 0;
            super.onScaleEnd(detector);
        }
    };

    /**
     * Both detectors see every event, so a two-finger gesture can scroll and pinch at once;
     * returning false leaves the event to other handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        simpleGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);

        return false;
    }

    /**
     * Animates the view's Y from start to end over DURATION_TAP ms. At animation start the view
     * becomes visible and, for a reduced single texture, the resolution label shows again and
     * restarts its delayed fade.
     */
    protected void slideIn(final View view, float start, float end){
        ObjectAnimator anime = ObjectAnimator.ofFloat(view, View.Y, start, end);

        anime.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //slide in
                view.setVisibility(View.VISIBLE);
                // animate resolution text
                if(!renderer.isMultiTexture() && renderer.isTextureReduction()){
                    SphereViewBaseActivity.this.resolution.setText(getString(R.string.text_reduced));
                    SphereViewBaseActivity.this.resolution.setVisibility(View.VISIBLE);
                    SphereViewBaseActivity.this.resolution.startAnimation(SphereViewBaseActivity.this.animeFadeout);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set again at the end so the view stays shown however the animation
                // began.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Do nothing.
            }
        });
        anime.setDuration(DURATION_TAP);
        anime.start();
    }

    /**
     * Animates the view's Y from start to end and hides it only when the animation finishes, so it
     * stays visible while it slides away.
     */
    protected void slideOut(final View view, float start, float end){
        ObjectAnimator anime = ObjectAnimator.ofFloat(view, View.Y, start, end);
        anime.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Do nothing.
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do nothing.
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cancelling the fade and clearing the text keeps the resolution label from
                    // reappearing while the bars are hidden; slideIn shows it again.
                    view.setVisibility(View.INVISIBLE);
                    SphereViewBaseActivity.this.animeFadeout.cancel();
                    resolution.setText("");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Do nothing.
                }
            });
        anime.setDuration(DURATION_TAP);
        anime.start();
    }

    // Size the GL view to the display; shift it up by the status bar height while the action bar shows.
    protected void resizeGlView(boolean isActionBarShowing) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        if (isActionBarShowing) {
            // The negative margin pulls the GL view up under the status bar while the action bar
            // shows, so the sphere still fills the whole display.
            layoutParams.topMargin = -statusBarHeight;
        }
        glView.setLayoutParams(layoutParams);
    }

    /**
     * While posting, the back key is swallowed on both press and release, so an upload cannot be
     * left. After a failed post, the release opens BackDialog, which asks before leaving. In all
     * other cases normal back handling runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() ) {
            if(isPostProcessing) {
                // Do nothing.
                return true;
            }

            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (isPostFailed) {
                    untouchable = false;
                    BackDialog alertDialog = new BackDialog();
                    alertDialog.show(getFragmentManager(), null);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the post screen returns RESULT_OK, it shows the action bar and a fresh status area and
     * starts AsyncPostTask with the image path, note, privacy and hash-tag choice from the result
     * extras. Any other request or result is left to the parent class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (REQUEST_CODE_POST == requestCode) {
            if (RESULT_OK == resultCode) {
                // Show action bar.
                getActionBar().show();
                // Show post status area.
                isPostStatusEnabled = true;
                // Clears the previous post's outcome so the share button does not act on an
                // earlier success or failure while the new upload runs.
                isPostFailed = false;
                isPostSuccessed = false;

                String filePath = intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME");
                String note = intent.getStringExtra("note");
                String privacy = intent.getStringExtra("privacy");
                boolean hashTagOn = intent.getBooleanExtra("hashTagOn", false);
                new AsyncPostTask(filePath, note, privacy, hashTagOn).execute();
            }
        }
    }

    /**
     * Rebuilds the share button according to the photo's format. While posting, no items are
     * added. A photo with no record is treated as "JPG". An "MP4" photo gets no menu (false) when
     * MovieCreator is not available. Other formats get no items, but the method still returns
     * true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String type;
        if (!isPostProcessing) {
            Photo photo = dbAdapter.select(imageFilePath,null,null);
            if (photo == null) {
                type = "JPG";
            } else {
                type = photo.getObjectFormat();
            }

            // "MP4" can only come from a non-null record, so photo is non-null inside the MP4
            // branch below.
            if ("MP4".equals(type) && !MovieCreator.isAvailable()) {
                return false;
            }

            MenuInflater inflater = getMenuInflater();
            switch(type){
                case "JPG":
                    inflater.inflate(R.menu.menu_share, menu);
                    MenuItem itemShare = menu.findItem(R.id.share_button);
                    View btnShare = itemShare.getActionView();
                    ImageButton shareBtn = (ImageButton) btnShare.findViewById(R.id.btn_share);
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One button, three behaviours: after a failure, confirm discarding
                            // the content and post again; after a success, reopen the share sheet
                            // with the stored result; otherwise start a new post with the status
                            // area turned off.
                            if(isPostFailed){
                                untouchable = false;
                                ReShareDialog imageInfoDialog = new ReShareDialog();
                                imageInfoDialog.show(getFragmentManager(), null);
                            }else if(isPostSuccessed) {
                                SphereViewBaseActivity.this.showShare(sphereUri, thumbnailUri, note);
                            }else{
                                isPostStatusEnabled = false;
                                post();
                            }
                        }
                    });
                    break;
                case "MP4":
                    inflater.inflate(R.menu.menu_share_other_service, menu);
                    MenuItem itemShareOtherService = menu.findItem(R.id.share_other_service_button);
                    View btnShareOtherService = itemShareOtherService.getActionView();

                    ImageButton shareOtherServiceBtn = (ImageButton) btnShareOtherService.findViewById(R.id.btn_share_other_service);
                    shareOtherServiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares the record's video file, not the still image; the storage
                            // permission is checked again because it can be revoked while the
                            // activity is open.
                            File file = new File(photo.getVideoFileName());
                            try {
                                int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                    IntentShare.share(SphereViewBaseActivity.this, file, null);
                                } else {
                                    checkPermission.show();
                                }
                            }catch (StorageException e){
                                Log.e("SphereViewBaseActivity","Share Movie failed.",e);
                                // A StorageException from IntentShare is shown to the user as the
                                // size-over-to-share message.
                                sizeOverToShareConvert.show();
                            }
                        }
                    });
                    break;
            }
        }
        return true;
    }

    /**
     * Builds an empty JSON object and always returns the two-character string "{}".
     */
    private static String generateMetadata()  {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Writes contents as UTF-8 to a file in private storage and returns that file. MODE_PRIVATE
     * replaces any existing file of the same name. Closing the writer flushes it and also closes
     * the underlying stream.
     */
    private File createPrivateFile(String fileName, String contents)
            throws IOException {
        FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, CHARSET_UTF8));
        writer.append(contents);
        writer.close();
        return getFileStreamPath(fileName);
    }

    /**
     * Stores the follow-up first so it is still known after the switch. While connected to the
     * camera's network, it switches to the general network, passing a message resource for errors.
     * Otherwise it runs processAfterNetworkSwitching() at once.
     */
    protected void switchNetworkAndPost(ProcessAfterNetworkSwitching process, int errorMessageLabelId) {
        this.processAfterNetworkSwitching = process;
        if (WifiController.isConnectedToOsc(SphereViewBaseActivity.this)) {
            // Connected to the camera; switch to the general network first.
            switchNetworkToGeneralNetwork(errorMessageLabelId);
        } else {
            processAfterNetworkSwitching();
        }
    }

    /**
     * Uploads the image and creates a post in five steps: token, initiate upload, take
     * credentials, upload the file, complete the upload, create the post. Each step adds 1 to a
     * bar of maximum 5, so success ends at 5 of 5. Cancellation is checked between steps; a cancel
     * or an API failure stops the run with false and logs an analytics label. The constructor
     * registers the task as the activity's postTask.
     */
    protected class AsyncPostTask extends AsyncTask<Void, Integer, Boolean> {
        CreatePostResult postResult;
        SimpleProgressDialogFragment dialog;
        private String imageFileName;
        private String note;
        private String privacy;
        private boolean hashTagOn;
        private int statusCode;
        private String errorCode;
        private boolean willPostFacebook;
        private boolean willPostTwitter;

        protected AsyncPostTask(String imageFileName, String note, String privacy, boolean hashTagOn) {
            this.imageFileName = imageFileName;
            this.note = note;
            this.privacy = privacy;
            this.hashTagOn = hashTagOn;
            postTask =this;
        }

        /**
         * dialog is created only when the interrupt button is pressed, so this is called only
         * after that click, from InterruptDialogFragment.
         */
        protected void showSimpleProgressDialog() {
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        /**
         * Runs on the UI thread before the background work. It rebuilds the options menu (empty
         * while posting), shows only the processing row, hides the bottom bar and resets the
         * progress to 0 of 5.
         */
        @Override
        protected void onPreExecute() {
            // Create option menu again.
            invalidateOptionsMenu();
            // Show post processing status.
            postStatusProcessing.setVisibility(View.VISIBLE);
            postStatusSucceeded.setVisibility(View.GONE);
            postStatusFailed.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            // Interrupt button asks for confirmation before cancelling.
            if (null != postInterruptButton) {
                postInterruptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InterruptDialogFragment dialog = new InterruptDialogFragment();
                        // Prepares the progress dialog that is shown if the user confirms the
                        // interrupt and dismissed again in onCancelled.
                        SphereViewBaseActivity.AsyncPostTask.this.dialog = new SimpleProgressDialogFragment();
                        dialog.show(getFragmentManager(), DIALOG_TAG_INTERRUPT_DIALOG);
                    }
                });
            } // else {nop}

            postProgressBar.setMax(5);
            postProgressBar.setProgress(0);
            postProgressBar.setSecondaryProgress(0);
            // Set before doInBackground starts, so taps, the back key and the menu are blocked for
            // the whole upload.
            isPostProcessing = true;
            makeAnalysticTrackAddInvoker(getApplicationContext(), "uiAction", "post", "post");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            getAccessToken();

            if (isCancelled()) {
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeCancelLabel(hashTagOn, willPostFacebook, willPostTwitter) );
                return false;
            }
            // initiate upload to get credentials
            InitiateSphericalphotoUploadResult initiateResult;
            try {
                // Each ThetaApiException records its HTTP status and error code; they go into the
                // error label and the run ends with false.
                initiateResult = ThetaApiConnector.initiateSphericalphotoUpload();
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Log.e("SphereViewActivity", "error occurred when initiate sphericalphoto upload.");
                Log.e("SphereViewActivity", statusCode + " : " + errorCode, e);
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeErrorLabel(e, statusCode, errorCode, "error with initiating upload.", hashTagOn, willPostFacebook, willPostTwitter));
                return false;
            }
            publishProgress(1);

            if (isCancelled()) {
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeCancelLabel(hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }

            Credentials credentials = initiateResult.getCredentials();
            publishProgress(1);



            // Sends the image file to the URI from the initiate result, using the session date and
            // token from its credentials.
            ThetaApiConnector.upload(imageFileName, credentials.getSessionDate(), credentials.getSessionToken(), initiateResult.getEquirectangular().getUri());
            publishProgress(1);

            if (isCancelled()) {
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeCancelLabel(hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }

            // complete upload
            String sphereId;
            try {
                Log.d("SphereViewActivity", "edit : " + initiateResult.getEdit());
                // The edit value from the initiate step plus the session token finish the upload
                // and yield the sphere id used by createPost.
                sphereId = ThetaApiConnector.completeSphericalphotoUpload(initiateResult.getEdit(), credentials.getSessionToken());
                Log.d("SphereViewActivity", "sphereId : " + sphereId);
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Log.e("SphereViewActivity", "error occurred when complete sphericalphoto upload.");
                Log.e("SphereViewActivity", statusCode + " : " + errorCode, e);
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeErrorLabel(e, statusCode, errorCode, "error with completing upload.", hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }
            publishProgress(1);

            if (isCancelled()) {
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeCancelLabel(hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }

            // create post
            try {
                // create note
                if (this.note.equals("")) {
                    // An empty note is replaced by the default note text before posting.
                    this.note = getString(R.string.text_note_default);
                }

                if(hashTagOn ){
                    // Append the hash tag to the note.
                    note += note.isEmpty() ? note : " ";
                    // With the hash tag on, a space separates a non-empty note from the tag text.
                    note += getString(R.string.text_hash_tag);
                }

                String with = null;
                // with is passed as null; the post uses the sphere id, the final note, privacy and
                // the session token.
                postResult = ThetaApiConnector.createPost(with,
                        sphereId, note, privacy, credentials.getSessionToken());
                Log.d("SphereViewActivity", "id : " + postResult.getId());
                Log.d("SphereViewActivity", "note : " + postResult.getNote());
                Log.d("SphereViewActivity", "sphere_uri : " + postResult.getSphereUri());
                Log.d("SphereViewActivity", "thumbnail_uri : " + postResult.getThumbnailUri());
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Log.e("SphereViewActivity", "error occurred when create post.");
                Log.e("SphereViewActivity", statusCode + " : " + errorCode, e);
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeErrorLabel(e, statusCode, errorCode, "error with creating post.", hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }
            publishProgress(1);

            if (isCancelled()) {
                GoogleAnalyticsTracking.track(SphereViewBaseActivity.this, "uiAction", "post", makeCancelLabel(hashTagOn, willPostFacebook, willPostTwitter));

                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each call carries 1, so the bar moves one of its five steps per completed stage.
            postProgressBar.incrementProgressBy(values[0]);
        }

        /**
         * Runs on the UI thread when the task was not cancelled. The task's final note, after
         * default text and hash tag, is copied to the activity in both outcomes. Success stores
         * the URIs, sets the browse button and opens the share sheet. Failure shows the retry row.
         * Both end in lights-out mode.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            SphereViewBaseActivity.this.note = note;
            // Create option menu again.
            invalidateOptionsMenu();

            isPostProcessing = false;
            if (result) {
                postStatusProcessing.setVisibility(View.GONE);
                postStatusSucceeded.setVisibility(View.VISIBLE);
                postStatusFailed.setVisibility(View.GONE);
                sphereUri = postResult.getSphereUri();
                thumbnailUri = postResult.getThumbnailUri();

                if (null != browseButton) {
                    browseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the post's sphere URI with ACTION_VIEW, leaving the platform
                            // to choose an app such as a browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postResult.getSphereUri()));
                            startActivity(intent);
                        }
                    });
                } // else {nop}
                isPostSuccessed = true;
                isPostFailed = false;
                SphereViewBaseActivity.this.showShare(sphereUri, thumbnailUri, note);
            } else {
                postStatusProcessing.setVisibility(View.GONE);
                postStatusSucceeded.setVisibility(View.GONE);
                postStatusFailed.setVisibility(View.VISIBLE);
                if (null != postRetryButton) {
                    postRetryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry builds a new task with this task's image, note, privacy and
                            // hash-tag setting; its constructor makes it the activity's postTask.
                            new AsyncPostTask(imageFileName, note, privacy, hashTagOn).execute();
                        }
                    });
                } // else {nop}
                isPostFailed = true;
            }
            // Reset layout.
            setLightsOutMode(true);
        }

        /**
         * Called instead of onPostExecute after cancel(true). It dismisses the progress dialog
         * only if it is showing, then clears every post flag and hides the status area, so the
         * screen looks as it did before the post.
         */
        @Override
        protected void onCancelled() {
            if(dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }
            // Create option menu again.
            invalidateOptionsMenu();
            // Reset layout.
            postStatusArea.setVisibility(View.INVISIBLE);
            isPostProcessing = false;
            isPostStatusEnabled = false;
            isPostFailed = false;
            setLightsOutMode(true);
        }

        /**
         * Each label builder collects parts in order and joins them with
         * GoogleAnalyticsTracking.makeTrackLabel.
         */
        private String makeSuccessLabel(boolean hashTagOn, boolean willPostFacebook, boolean willPostTwitter, boolean isTwitterPostFailed) {
            List<String> label = new ArrayList<String>();
            label.add("success");
            label.addAll(makeSnsLabelList(hashTagOn, willPostFacebook, willPostTwitter));
            if (isTwitterPostFailed) {
                label.add("failTwitter");
            }
            return GoogleAnalyticsTracking.makeTrackLabel(label);
        }

        /**
         * The label reports whether the designated composition was used, as "1stView on" or
         * "1stView off" after "success".
         */
        private String makeSuccessLabel1stView(boolean isDesignatedComposition){
            List<String> label = new ArrayList<>();
            label.add("success");
            if (isDesignatedComposition) {
                label.add("1stView on");
            } else {
                label.add("1stView off");
            }
            return GoogleAnalyticsTracking.makeTrackLabel(label);
        }

        private String makeCancelLabel(boolean hashTagOn, boolean willPostFacebook, boolean willPostTwitter) {
            List<String> label = new ArrayList<String>();
            label.add("cancel");
            label.addAll(makeSnsLabelList(hashTagOn, willPostFacebook, willPostTwitter));
            return GoogleAnalyticsTracking.makeTrackLabel(label);
        }

        /**
         * The part order is fail, exception class name, message, then the social flags.
         */
        private String makeErrorLabel(Exception e, String message, boolean hashTagOn, boolean willPostFacebook, boolean willPostTwitter) {
            List<String> label = new ArrayList<String>();
            label.add("fail");
            label.add(e.getClass().getSimpleName());
            label.add(message);
            label.addAll(makeSnsLabelList(hashTagOn, willPostFacebook, willPostTwitter));
            return GoogleAnalyticsTracking.makeTrackLabel(label);
        }

        /**
         * For example, a ThetaApiException with status 401 while creating a post, with the hash
         * tag on, yields parts fail, ThetaApiException, 401, the error code, "error with creating
         * post." and hashTag.
         */
        private String makeErrorLabel(Exception e, int errorStatus, String errorCode, String message, boolean hashTagOn, boolean willPostFacebook, boolean willPostTwitter) {
            List<String> label = new ArrayList<String>();
            label.add("fail");
            label.add(e.getClass().getSimpleName());
            label.add(String.valueOf(errorStatus));
            label.add(errorCode);
            label.add(message);
            label.addAll(makeSnsLabelList(hashTagOn, willPostFacebook, willPostTwitter));
            return GoogleAnalyticsTracking.makeTrackLabel(label);
        }

        /**
         * Adds only the flags that are set, in the fixed order hashTag, facebook, twitter; all
         * false gives an empty list.
         */
        private List<String> makeSnsLabelList(boolean hashTagOn, boolean willPostFacebook, boolean willPostTwitter) {
            List<String> label = new ArrayList<String>();
            if (hashTagOn) {
                label.add("hashTag");
            }
            if (willPostFacebook) {
                label.add("facebook");
            }
            if (willPostTwitter) {
                label.add("twitter");
            }
            return label;
        }

    }

    /**
     * Asks for confirmation before cancelling the upload. The positive button reads the activity's
     * postTask and cancels it only while it is RUNNING, first showing its progress dialog until
     * onCancelled dismisses it. The negative button just closes.
     */
    public static class InterruptDialogFragment extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_confirm_cancel_upload);
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SphereViewBaseActivity.AsyncPostTask task = ((SphereViewBaseActivity) getActivity()).postTask;
                    if (AsyncTask.Status.RUNNING == task.getStatus()) {
                        task.showSimpleProgressDialog();
                        task.cancel(true);
                    } // nop
                }
            });
            builder.setNegativeButton(R.string.not_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // nop
                }
            });

            return builder.create();
        }
    }

    /**
     * Warns that the posted content will be lost; subclasses supply only the action for the
     * continue button, and cancel just closes.
     */
    public static abstract class LosePostContentDialog extends ThetaDialogFragment{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(null);
            builder.setMessage(R.string.text_confirm_to_lost_posted_content);
            builder.setPositiveButton(R.string.continuation,getOnPositiveClicked());
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nop
                }
            });

            AlertDialog dialog = builder.create();

            return dialog;

        }

        protected abstract DialogInterface.OnClickListener getOnPositiveClicked();

    }

    /**
     * Confirms a new post after a failed one: it clears the enabled and failed flags, hides the
     * status area and calls post() on the hosting activity.
     */
    public static class ReShareDialog extends LosePostContentDialog{

        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked(){
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SphereViewBaseActivity activity = (SphereViewBaseActivity) getActivity();

                    activity.setIsPostStatusEnabled(false);
                    activity.setIsPostFailed(false);
                    activity.postStatusArea.setVisibility(View.INVISIBLE);
                    activity.post();
                }
            };
        }

    }

    /**
     * Confirms leaving after a failed post; the failure flag is cleared before finish() so the
     * back key is not intercepted again.
     */
    public static class BackDialog extends LosePostContentDialog{
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked(){
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SphereViewBaseActivity activity = (SphereViewBaseActivity) getActivity();

                    activity.setIsPostFailed(false);
                    activity.finish();
                }
            };
        }
    }

    /**
     * Error dialog whose message resource is given in the constructor; it cannot be dismissed by
     * outside touches or the back key, only by its close button.
     */
    @SuppressLint("ValidFragment")
    public static class SNSPostFailureDialog extends ThetaDialogFragment{
        private int messageLabelId;

        SNSPostFailureDialog(int messageLabelId){
            this.messageLabelId = messageLabelId;
        }
        @Override
        public Dialog onCreateDialog(Bundle bundle){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(messageLabelId);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nop
                }
            });

            AlertDialog dialog = builder.create();

            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);

            return dialog;
        }

    }

    /**
     * Opens the post screen for a file, showing a progress dialog meanwhile. Without a designated
     * composition, it starts PostActivity at once with no thumbnail. Otherwise the renderer builds
     * a thumbnail bitmap, which is written as JPEG at quality 100 to the private temporary file.
     * Its path is passed on; if the file cannot be opened, the path stays null and PostActivity
     * still starts.
     */
    protected class StartPostActivityTask extends AsyncTask<Void, Void, Void> {
        private static  final int THUMB_JPEG_QUALITY = 100;
        private SimpleProgressDialogFragment dialog;
        private String file;

        public StartPostActivityTask(String file) {
            this.dialog = new SimpleProgressDialogFragment();
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            dialog.showAllowingStateLoss(getFragmentManager());
        }

        @Override
        protected Void doInBackground(Void ...params) {
            if (!isDesignatedComposition) {
                dialog.dismissAllowingStateLoss();
                PostActivity.startView(SphereViewBaseActivity.this, file, null);
            } else {
                // create a tempFile for thumb
                OnCreateThumbBitmapListener callback = new OnCreateThumbBitmapListener() {
                    @Override
                    public void onCreate(Bitmap thumbBitmap) {
                        OutputStream output = null;
                        try {
                            output = openFileOutput(TEMP_THUMB_FOR_POST_FILE_NAME,  Context.MODE_PRIVATE);
                        } catch (FileNotFoundException e) {
                            Log.e("StartPostActivityTask", "failed to create thumbnail", e);
                        }
                        String thumbFile = null;
                        if (output != null) {
                            // create a temporary thumbnail file for post
                            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, THUMB_JPEG_QUALITY, output);
                            // The bitmap is recycled right after compressing, since the written
                            // file is all that is needed from then on.
                            thumbBitmap.recycle();
                            thumbFile = getFileStreamPath(TEMP_THUMB_FOR_POST_FILE_NAME).getAbsolutePath();
                        }
                        dialog.dismissAllowingStateLoss();
                        PostActivity.startView(SphereViewBaseActivity.this, file, thumbFile);
                    }
                };
                renderer.startCreateThumbForPost(callback);
            }
            return null;
        }
    }

    /**
     * What to do once the network switch in switchNetworkAndPost has finished: post or install an
     * app.
     */
    protected enum ProcessAfterNetworkSwitching {
        TO_POST, TO_INSTALL_APP
    }

    private void showShare(String sphereUri, String thumbnailUri, String note) {
        ShareSDK.initSDK(SphereViewBaseActivity.this);
        OnekeyShare oks = new OnekeyShare();

        String imageUrl = thumbnailUri.replace("https://", "http://");

        oks.setTitle("RICOH THETA分享");

        oks.setText((note + " " + sphereUri));
        oks.setImageUrl(imageUrl);
        oks.setUrl(sphereUri);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle("【RICOH THETA分享】" + note);
                    paramsToShare.setText(note);
                }

                if(Wechat.NAME.equals(platform.getName())||WechatFavorite.NAME.equals(platform.getName())) {
                    paramsToShare.setText(note);
                }
            }
        });
        // Off silent mode.
        oks.setSilent(false);
        // Show share view.
        oks.show(SphereViewBaseActivity.this);
    }

    /**
     * Removes both temporary files kept in private storage: the designated composition and the
     * post thumbnail.
     */
    private void deleteDesignatedCompositionFile() {
        deleteTempFile(DESIGNATED_COMPOSITION_FILE_NAME);
        deleteTempFile(TEMP_THUMB_FOR_POST_FILE_NAME);
    }

    /**
     * deleteFile is called only when the file exists.
     */
    private void deleteTempFile(String fileName) {
        File tempFile = getFileStreamPath(fileName);
        if (tempFile.exists()) {
            deleteFile(fileName);
        }
    }

    /**
     * Restores the flag saved in onSaveInstanceState under BUNDLE_KEY_IS_DESIGNATED_COMPOSITION.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        isDesignatedComposition = savedInstanceState.getBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION);
    }

    /**
     * Saves isDesignatedComposition, because it decides whether StartPostActivityTask renders a
     * thumbnail first.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION, isDesignatedComposition);
    }
}
