/*
 * Shows a spherical image in a full-screen OpenGL view and shares it, as a base class whose
 * subclasses supply the lights-out and long-press behaviour. onCreate checks storage permission
 * and the file, reads the image width from its header and prepares an OpenGLRenderer. onStart
 * attaches that renderer to the GLSurfaceView, and the renderer's texture callback returns to the
 * UI thread to show or hide the reduced-resolution label. Touch events go through gesture
 * detectors that scroll, fling and zoom the renderer, except in VR mode. Sharing a JPG goes
 * through a settings screen whose result starts AsyncPostTask, which uploads the image and
 * metadata, creates a post and moves currentStatus through Sharing to Success, Failure or Cancel;
 * that status then decides what the back key, the toolbar menu and taps do.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.api.entity.CreatePostResult;
import cn.galvitro.api.entity.Credentials;
import cn.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import cn.galvitro.db.DBAdapter;
import cn.galvitro.dualfisheye.MovieConvertBlackList;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.entity.Photo;
import cn.galvitro.opengl.OpenGLRenderer;
import cn.galvitro.opengl.SphereImageRenderer;
import cn.galvitro.sns.ExternalShare;
import cn.galvitro.sphere.HeadTrackingManager;
import cn.galvitro.sphere.ShareStatus;
import cn.galvitro.sphere.SplitPattern;
import cn.galvitro.util.FileUtil;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.view.ExifView;
import cn.galvitro.view.ThetaToast;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.post.PostStatus;
import cn.galvitro.view.sphere.ScreenHelper;
import cn.galvitro.view.sphere.ScreenUtil;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import timber.log.Timber;

/**
 * The ValidFragment lint check is suppressed for the whole class; the nested SNSPostFailureDialog
 * takes a constructor argument rather than having only a no-argument constructor.
 */
@SuppressLint("ValidFragment")
abstract class SphereViewBaseActivity extends ThetaBaseActivity {

    /**
     * Built in onCreate and attached to glView in onStart; the gesture listeners, the pinch
     * handler and VR switching all drive the view through it.
     */
    protected OpenGLRenderer renderer;
    /**
     * Image being shown: an absolute intent path is used as it is, while a relative one is
     * resolved inside the app's private files directory.
     */
    protected File file;
    /**
     * Survives activity recreation through onSaveInstanceState and onRestoreInstanceState under
     * BUNDLE_KEY_IS_DESIGNATED_COMPOSITION.
     */
    protected boolean isDesignatedComposition = false;
    /**
     * While started (VR mode), onTouchEvent skips the sphere and pinch detectors, and layout
     * params are computed for VR.
     */
    protected HeadTrackingManager headTrackingManager;
    private GestureDetector sphereGesDetector;
    private ScaleGestureDetector scaleGesDetector;
    private GestureDetector simpleGesDetector;
    protected AlphaAnimation animeFadeout;
    protected ExifView exifView;
    protected boolean isSlideExifView = false;
    protected ImageView bottomImage;
    protected LinearLayout bottomBar;
    protected ImageButton btnHeaderVR = null;
    protected ImageButton btnBottomVR = null;
    protected GLSurfaceView glView;
    /**
     * Drives the back key, the toolbar menu and single taps: Sharing while AsyncPostTask runs,
     * then Success, Failure or Cancel, and ShowSphere otherwise.
     */
    protected ShareStatus currentStatus;
    protected PostUtil postUtil;
    protected PostStatus postStatusArea;
    protected ThetaToast selectPanoramaPhotoToast = null;
    private Toast selectSavedPhotoToast = null;
    protected ThetaToast errDataCorruptToast = null;
    /**
     * Screen diagonal in pixels, computed in onCreate and passed to the renderer's setup.
     */
    private float screenSize;
    protected TextView resolution;
    private static final int DURATION_FADEOUT = 500;
    protected String imageFilePath;
    /**
     * Pixel width read from the file header only; onCreateOptionsMenu checks it against
     * MovieConvertBlackList for MP4 records.
     */
    protected int imageWidth;
    private static final int DURATION_SHOW_RESOLUTION = 2000;
    protected static final int THETAPLUS_MIN_SDKVERSION = 19;
    protected static final String THETAPLUS_WEBSITE_HTTP_URI = "https://vendor.example/cn/support/download/android/plus/";
    protected static final String NOT_DESIGNATED_COMPOSITION_FILE_NAME = "notDesignatedCompositionfile.jpg";
    protected static final String DESIGNATED_COMPOSITION_FILE_NAME = "designatedCompositionfile.jpg";
    protected static final String TEMP_THUMB_FOR_POST_FILE_NAME = "tempThumbFile.jpg";
    /**
     * Matches paths ending in .jpg, .jpeg, .JPG or .JPEG; a mixed-case ending such as .Jpg does
     * not match.
     */
    private static final String JPEG = ".*\\.(jpe?g|JPE?G)$";
    protected static final String BUNDLE_KEY_IS_DESIGNATED_COMPOSITION = "BUNDLE_KEY_IS_DESIGNATED_COMPOSITION";
    /**
     * Divisor that turns a change in pinch span (pixels) into a change of the renderer angle; see
     * onScale.
     */
    private static final int PINCH_ADJAST = 5;
    /**
     * Amount each completed upload step adds to the progress bar; the bar's maximum is 4 *
     * PROGRESS_RATIO + 1.
     */
    private static final int PROGRESS_RATIO = 1;
    private static final String DIALOG_TAG_INTERRUPT_DIALOG = "interruptDialog";
    private static final int FULL_SCREEN_DELAY_MILLI = 2000;

    /**
     * Latest upload task, set by the AsyncPostTask constructor so that InterruptDialogFragment can
     * reach it to cancel it.
     */
    private AsyncPostTask postTask;
    /**
     * sphereUri, thumbnailUri, note and curUploadedFilePath hold the last successful post, and
     * putThetaUrl holds its edit URL; the menu reuses them to show the share sheet again after
     * Success.
     */
    private String sphereUri = null;
    private String thumbnailUri = null;
    private String note = null;
    private String curUploadedFilePath = null;
    private String putThetaUrl = null;

    /**
     * Queried by image path to learn the record's object format (MP4 or JPG) and its movie file.
     */
    final DBAdapter dbAdapter = new DBAdapter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postUtil = new PostUtil(this, getRedirectDestinationAfterLogin(), false);

        // Without write permission the activity ends at once after showing the permission notice,
        // before any viewer state is set up.
        if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkPermission.show();
            finish();
            return;
        }

        // Path of the image to show, taken from the launching intent; a null path is handled
        // inside the try block.
        imageFilePath = getIntent().getStringExtra("SPHERE_IMAGE_FILENAME");

        DisplayMetrics metrix = getResources().getDisplayMetrics();
        final float widthPx = metrix.widthPixels;
        final float heightPx = metrix.heightPixels;
        // Diagonal by Pythagoras: a 1080 x 1920 screen gives sqrt(1080² + 1920²) ≈ 2203 pixels.
        screenSize = (float) Math.sqrt(widthPx * widthPx + heightPx * heightPx);

        currentStatus = ShareStatus.ShowSphere;

        headTrackingManager = new HeadTrackingManager((SensorManager) getSystemService(Service.SENSOR_SERVICE));

        try {
            if (null == imageFilePath) {
                Timber.d("failed to load %s. This file is not saved in device.", imageFilePath);
                selectSavedPhotoToast.show();
                finish();
                return;
            }
            file = new File(imageFilePath);

            if (file.isAbsolute()) {
                Photo photoEntity = dbAdapter.select(imageFilePath, null, null, null);
                // An MP4 record counts as missing when its separate movie file is gone, even if
                // the image file itself exists.
                boolean isNeedUncompressMovie = false;
                if (photoEntity != null) {
                    if ("MP4".equals(photoEntity.getObjectFormat())) {
                        isNeedUncompressMovie = !new File(photoEntity.getVideoFileName()).exists();
                    }
                }
                // A missing file or movie is cleaned up through FileUtil and flagged on the intent
                // with EXTRA_NAME_PHOTO_DELETED before the activity finishes.
                if (!file.exists() || isNeedUncompressMovie) {
                    Timber.d("failed to load %s. This file is not saved in device.", imageFilePath);
                    fileNotFound.show(); // NOPMD
                    FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                    Intent intent = getIntent();
                    intent.putExtra("EXTRA_NAME_PHOTO_DELETED", true);
                    finish();
                    return;
                }

                // Only absolute paths are checked for a JPEG name; relative ones skip both this
                // check and the existence check.
                if (!imageFilePath.matches(JPEG)) {
                    Timber.d("failed to load %s. This file is not JPEG.", imageFilePath);
                    selectPanoramaPhotoToast.show();
                    finish();
                    return;
                }
            } else {
                file = getFileStreamPath(imageFilePath);
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only the size fields without allocating
            // pixels, so reading the width of a large panorama stays cheap.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            imageWidth = opts.outWidth;

            renderer = new OpenGLRenderer();
            // The renderer reports texture creation from the GL thread; the listener posts it to
            // the UI thread because onTextureCreated changes views.
            renderer.setOnCreateListener(new SphereImageRenderer.onCreateListener() {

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
            // setupForView loads the image. An IOException is reported as corrupt data and a
            // DataFormatException as not a panorama photo; either one ends the activity before the
            // gesture detectors are built.
            renderer.setupForView(file, screenSize);
        } catch (IOException e) {
            Timber.e(e, "failed to open sphere view");
            Toast.makeText(getApplicationContext(), getString(R.string.err_data_corrupt), Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (DataFormatException e) {
            Timber.e(e, "failed to open sphere view");
            selectPanoramaPhotoToast.show();
            finish();
            return;
        }
        // simpleGesDetector handles taps and long presses, sphereGesDetector handles scroll and
        // fling, and scaleGesDetector handles pinch; onTouchEvent feeds all three.
        sphereGesDetector = new GestureDetector(getApplicationContext(), onSphereGestureListener);
        simpleGesDetector = new GestureDetector(getApplicationContext(), onSimpleGestureListener);
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), onScaleGestureListener);
    }

    /**
     * Runs on the UI thread once the renderer has built its textures, and re-enables touch by
     * clearing untouchable.
     */
    protected void onTextureCreated(final boolean isMultiTexture) {
        untouchable = false;
        if (!isMultiTexture) {
            SharedPreferences sp = getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
            // The preference defaults to true, so the low-quality notice appears only the first
            // time a single-texture image opens; after that the flag is stored as false.
            if (sp.getBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", true)) {
                Editor editor = sp.edit();
                editor.putBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", false);
                editor.commit();
                new LowQualityImageDialogFragment().show(getFragmentManager(), null);
            }

            Photo photoEntity = dbAdapter.select(imageFilePath, null, null, null);

            if (photoEntity != null) {
                String format = photoEntity.getObjectFormat();


                // Only JPG records whose texture was reduced show the label. It stays fully
                // visible for DURATION_SHOW_RESOLUTION (2000 ms), fades over DURATION_FADEOUT (500
                // ms), and setFillAfter keeps it transparent afterwards.
                if ("JPG".equals(format)) {
                    if (renderer.isTextureReduction()) {
                        resolution.setVisibility(View.VISIBLE);
                        resolution.startAnimation(animeFadeout);
                    }
                }
            }
        }
        // Clears any running fade so that a label left over from an earlier texture does not stay
        // visible when the texture is multi-texture or full size.
        if (isMultiTexture || (!renderer.isTextureReduction())) {
            resolution.clearAnimation();
            resolution.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void makeToast() {
        // The base toasts are made first; these add the ones this activity shows when the image
        // cannot be opened.
        super.makeToast();

        selectPanoramaPhotoToast = new ThetaToast(this.getApplicationContext(), R.string.select_panorama_photo, Toast.LENGTH_LONG);
        selectSavedPhotoToast = Toast.makeText(this.getApplicationContext(), this.getString(R.string.select_saved_photo), Toast.LENGTH_LONG);
        errDataCorruptToast = new ThetaToast(this.getApplicationContext(), R.string.err_data_corrupt, Toast.LENGTH_LONG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops head tracking while the activity is paused; onResume restarts it.
        headTrackingManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary composition and thumbnail files from private storage when the
        // activity goes away.
        deleteDesignatedCompositionFile();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onTextureCreated uses resolution and animeFadeout. The renderer is attached only further
        // down, so its texture callback comes after both are set.
        resolution = (TextView) findViewById(R.id.text_texture_resolution);
        resolution.setText(getString(R.string.text_reduced));
        resolution.setVisibility(View.INVISIBLE);
        animeFadeout = new AlphaAnimation(1.0f, 0.0f);
        animeFadeout.setStartOffset(DURATION_SHOW_RESOLUTION);
        animeFadeout.setDuration(DURATION_FADEOUT);
        animeFadeout.setFillAfter(true);

        // GLSurfaceView accepts setRenderer only once, and onStart runs again after every onStop,
        // so the view is configured only the first time.
        if (glView == null) {
            glView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
            glView.setEGLContextClientVersion(2);
            glView.setRenderer(renderer);
            glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
        }

        exifView = (ExifView) this.findViewById(R.id.layout_exif_area);
        bottomImage = (ImageView) this.findViewById(R.id.bottomImage);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_area);
        // Empty click listeners make the bottom bar and the status area clickable, so they consume
        // taps instead of passing them to the views beneath.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });


        postStatusArea = (PostStatus) findViewById(R.id.layout_post_status_area);
        postStatusArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final View decorView = findViewById(R.id.toolbar_sphere);
        // Runs once after the toolbar is laid out: the listener removes itself and shows the
        // system bars, then, unless a share is running, schedules lights-out mode after
        // FULL_SCREEN_DELAY_MILLI (2000 ms).
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setLightsOutMode(false);
                if (!currentStatus.equals(ShareStatus.Sharing)) {
                    setLightsOutMode(true, FULL_SCREEN_DELAY_MILLI, TimeUnit.MILLISECONDS);
                }
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Full screen means the navigation bar is hidden, and the GL view is then
                        // resized to fill the screen. When the bars reappear,
                        // setLightsOutMode(false) is called so the subclass shows its controls as
                        // well.
                        boolean isFullScreen = !((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);

                        if (isFullScreen) {
                            glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
                        } else {
                            setLightsOutMode(false);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        headTrackingManager.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The logo is placed again whenever focus changes; onConfigurationChanged does the same
        // and also resizes the GL view for the current mode.
        ScreenHelper.setLogoPosition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenHelper.setLogoPosition(this);
        glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector always sees events, so taps and long presses still work in VR mode,
        // where only rotation and zoom are blocked. The method returns false on both paths.
        simpleGesDetector.onTouchEvent(event);

        if (headTrackingManager.isStarted()) { // VR mode has no gesture.
            return false;
        }

        sphereGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);

        return false;
    }

    private GestureDetector.OnGestureListener onSphereGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // A new touch stops any fling that is still turning the view.
            renderer.stopFling();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling velocity is positive in the finger's direction, while scroll distance is the
            // previous position minus the current one. Negating velocityX here and distanceY in
            // onScroll gives the renderer the same sign convention from both gestures.
            renderer.setFlingX(-velocityX);
            renderer.setFlingY(velocityY);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            renderer.setCameraX(distanceX);
            renderer.setCameraY(-distanceY);
            return false;
        }
    };

    private GestureDetector.OnGestureListener onSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {

            if (currentStatus.equals(ShareStatus.Sharing)) {
                return false;
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
            // Named isFullScreen, but true when the toolbar is visible: a tap with the toolbar
            // shown enters lights-out mode, and a tap with it hidden leaves it.
            boolean isFullScreen = toolbar != null && toolbar.isShown();

            setLightsOutMode(isFullScreen);

            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
            boolean isFullScreen = toolbar != null && toolbar.isShown();
            setLongPress(isFullScreen);
        }
    };

    /**
     * Subclasses supply these two hooks: the long-press action and showing or hiding the toolbars
     * and system bars.
     */
    abstract void setLongPress(boolean isFullScreen);

    abstract void setLightsOutMode(boolean lightsOutMode);


    private void setLightsOutMode(final boolean lightsOutMode, int delay, TimeUnit unit) {
        // Each call makes its own single-thread scheduler. After the delay the task posts to the
        // UI thread, because the view changes must run there, and then enters lights-out mode.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLightsOutMode(true);
                    }
                });
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Span at the previous scale event. It is reset to 0 between pinches, so onScaleBegin must
        // seed it before the first onScale.
        float comparePos = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Spreading the fingers lowers the angle and pinching them together raises it, by span
            // change / PINCH_ADJAST: going from a 200 to a 250 pixel span subtracts 50 / 5 = 10.
            float currentPos = detector.getCurrentSpan();
            float newAngle = renderer.getAngle();
            if (comparePos < currentPos) {
                newAngle -= (currentPos - comparePos) / PINCH_ADJAST;
            } else if (comparePos > currentPos) {
                newAngle += (comparePos - currentPos) / PINCH_ADJAST;
            }
            renderer.setAngle(newAngle);

            // Storing the span makes each step relative to the previous event rather than to the
            // start of the pinch.
            comparePos = currentPos;
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            comparePos = detector.getCurrentSpan();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            comparePos = 0;
            super.onScaleEnd(detector);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While sharing, back is swallowed on both press and release. After a failure, the release
        // shows BackDialog, so leaving discards the failed post only after the user confirms.
        if ((KeyEvent.KEYCODE_BACK == event.getKeyCode())) {
            if (currentStatus.equals(ShareStatus.Sharing)) {
                return true;
            } else if (KeyEvent.ACTION_UP == event.getAction() && currentStatus.equals(ShareStatus.Failure)) {
                untouchable = false;
                new BackDialog().show(getFragmentManager(), null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The post settings screen returns the file, note, privacy and hashtag choice, and a new
        // AsyncPostTask uploads with them.
        if (REQUEST_CODE_POST == requestCode && Activity.RESULT_OK == resultCode) {
            String imageFileName = data.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME");
            String note = data.getStringExtra("note");
            String privacy = data.getStringExtra("privacy");
            boolean hashTagOn = data.getBooleanExtra("hashTagOn", false);
            (new SphereViewBaseActivity.AsyncPostTask(imageFileName, note, privacy, hashTagOn)).execute();
        }

    }

    /**
     * Format of the shown record; it is set each time the menu is built and read by the menu click
     * listener.
     */
    String objctFormat = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
        // The menu is cleared on every rebuild, so while currentStatus is Sharing the toolbar has
        // no items.
        toolbar.getMenu().clear();

        if (!currentStatus.equals(ShareStatus.Sharing)) {
            final Photo entity = dbAdapter.select(imageFilePath, null, null, null);

            // With no database record the image is treated as a JPG; entity is then null, and the
            // JPG branch does not use it.
            if (null == entity) {
                objctFormat = "JPG";
            } else {
                objctFormat = entity.getObjectFormat();
            }

            if ("MP4".equals(objctFormat)) {
                // An MP4 whose image width is blacklisted for movie conversion gets no menu at
                // all.
                if (MovieConvertBlackList.isUnavailable(imageWidth)) {
                    return false;
                }
            }

            toolbar.inflateMenu(R.menu.menu_sphere);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final int id = item.getItemId();
                    if (id == R.id.menu_timeline) {
                        // The share item acts by format and, for JPG, by currentStatus: Failure
                        // asks before re-sharing, Success reopens the share sheet with the stored
                        // post, and any other status opens the share settings dialog. Other
                        // formats do nothing.
                        switch (objctFormat) {
                            case "MP4":
                                startShareVideo(entity.getVideoFileName());
                                break;
                            case "JPG":
                                if (currentStatus.equals(ShareStatus.Failure)) {
                                    untouchable = false;
                                    new ReShareDialog().show(getFragmentManager(), null);
                                } else if (currentStatus.equals(ShareStatus.Success)) {
                                    ShareSDKUtil.showShare(SphereViewBaseActivity.this, sphereUri, thumbnailUri, note, curUploadedFilePath, putThetaUrl);
                                } else {
                                    currentStatus = ShareStatus.ShowSphere;
                                    PostUtil.ShareSettingDialog.newInstance(SphereViewBaseActivity.this, renderer, file, postUtil.getPostInPostScreen(), postUtil.getRedirectDestinationAfterLogin()).showAllowingStateLoss(getFragmentManager());
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        return true;
    }


    /**
     * Checks run in order: permission, then a non-null and existing movie file (either missing
     * ends the activity), then free space for conversion, then size. Each failing check shows its
     * own notice.
     */
    public void startShareVideo(String videoFileName) {
        //checkSelfPermission用于检测权限是否开启，PERMISSION_GRANTED代表存储卡写权限已开启
        if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkPermission.show();
            return;
        }

        if (null == videoFileName) {
            fileNotFound.show();
            finish();
            return;
        }
        final File movieFile = new File(videoFileName);

        if (!movieFile.exists()) {
            fileNotFound.show();
            finish();
            return;
        }

        if (!MovieCreator.hasFreeSpace(movieFile)) {
            sizeOverToShareConvert.show();
            return;
        }

        // Check file size
        try {
            Thread.sleep(66);
        } catch (InterruptedException e) {
        }

        SharedPreferences sp = getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
        final long fileSize = movieFile.length();
        // Movies over 1073741824 bytes (1 GiB) first show a size alert unless the user chose not
        // to see it again. Cancelling that alert opens the trim screen, and smaller files go
        // straight there.
        if ((fileSize > 1073741824L) && (!sp.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", false))) {

            ExternalShare.AlertFileSizeDialog.newInstance(getApplicationContext(), new ExternalShare.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    ComponentName componentName = null;

                    if ((componentName != null) && (componentName.getClassName().equals(ShareActivity.class.getName()))) {
                        return;
                    }
                    TrimMovieActivity.start(SphereViewBaseActivity.this, movieFile, null);
                }
            }).show(getFragmentManager(), "alert_file_size_dialog");
        } else {
            TrimMovieActivity.start(this, movieFile, null);
        }
    }

    /**
     * Copies file byte for byte, 4096 bytes at a time, into DESIGNATED_COMPOSITION_FILE_NAME in
     * the app's private storage and returns that file's path.
     */
    private File copyDesignatingComposition() throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            fis = new FileInputStream(file);
            is = new BufferedInputStream(fis);
            fos = openFileOutput(DESIGNATED_COMPOSITION_FILE_NAME, Context.MODE_PRIVATE);
            os = new BufferedOutputStream(fos);
            int readBytes = 0;
            byte[] buffer = new byte[4096];

            while ((readBytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, readBytes);
            }
        } finally {
            // Closing the buffered wrappers also closes the underlying file streams, and closing
            // os flushes its buffer. Close errors are only logged, so the path is still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Timber.e(e, "failed to close InputStream");
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Timber.e(e, "failed to close outStream");
                }
            }
        }
        return getFileStreamPath(DESIGNATED_COMPOSITION_FILE_NAME);
    }

    /**
     * Covers all three temporary files this class names; deleteTempFile removes each one only if
     * it exists.
     */
    private void deleteDesignatedCompositionFile() {
        deleteTempFile(DESIGNATED_COMPOSITION_FILE_NAME);
        deleteTempFile(TEMP_THUMB_FOR_POST_FILE_NAME);
        deleteTempFile(NOT_DESIGNATED_COMPOSITION_FILE_NAME);
    }

    private void deleteTempFile(String fileName) {
        File file = getFileStreamPath(fileName);
        if (file.exists()) {
            deleteFile(fileName);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isDesignatedComposition = savedInstanceState.getBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION, isDesignatedComposition);
    }

    protected void startVRView(SplitPattern splitPattern) {
        // Head tracking starts before the layout params are computed, so isStarted() already
        // reports VR. The renderer then draws with the given split pattern.
        headTrackingManager.startVRView(this, renderer.getSight(), null);
        renderer.setSplitPattern(splitPattern);
        glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
        setLightsOutMode(true);
    }

    protected void stopVRView() {
        headTrackingManager.stopVRView(SphereViewBaseActivity.this, renderer.getSight());
        // Leaving VR returns the renderer to a single full-screen pane and resizes the GL view for
        // normal mode.
        renderer.setSplitPattern(SplitPattern.FullScreen);
        glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
    }

    /**
     * Runs the share upload off the UI thread; progress and the result update postStatusArea and
     * currentStatus on the UI thread.
     */
    protected class AsyncPostTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * interruptDialog and dialog are created only when the interrupt button is tapped.
         * onPostExecute dismisses the first and onCancelled the second.
         */
        InterruptDialogFragment interruptDialog;
        private int statusCode;
        private String errorCode;
        SimpleProgressDialog dialog;
        /**
         * Set only when doInBackground succeeds, and onPostExecute reads it only in that case.
         */
        CreatePostResult postResult;

        private boolean willPostFacebook;
        private boolean willPostTwitter;

        /**
         * dialog is created in the interrupt click handler, so this call needs that tap to have
         * happened first.
         */
        protected void showSimpleProgressDialog() {
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        private String imageFileName;
        private String note;
        private String privacy;
        private boolean hashTagOn;
        private boolean localHashTagOn;

        protected AsyncPostTask(String imageFileName, String note, String privacy, boolean hashTagOn) {
            this.imageFileName = imageFileName;
            this.note = note;
            this.privacy = privacy;
            this.hashTagOn = hashTagOn;
            // Registering here means the most recently constructed task, including a retry, is the
            // one the interrupt dialog cancels.
            postTask = this;
        }

        @Override
        protected void onPreExecute() {
            // Requests a menu rebuild; onCreateOptionsMenu leaves the toolbar empty while
            // currentStatus is Sharing.
            invalidateOptionsMenu();
            postStatusArea.setViewToProcessing();
            if (postStatusArea != null) {
                postStatusArea.setOnInterruptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interruptDialog = new InterruptDialogFragment();
                        dialog = new SimpleProgressDialog(); // NOPMD
                        interruptDialog.show(getFragmentManager(), SphereViewBaseActivity.DIALOG_TAG_INTERRUPT_DIALOG);
                    }
                });
            }
            // Five steps each publish PROGRESS_RATIO, so with PROGRESS_RATIO = 1 the maximum is 4
            // * 1 + 1 = 5 and a full run fills the bar.
            postStatusArea.initProgress(4 * PROGRESS_RATIO + 1);
            currentStatus = ShareStatus.Sharing;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cancellation is checked between steps, but the image and metadata uploads run back
            // to back without a check between them.
            if (isCancelled()) {
                return false;
            }

            // The initiate call returns the credentials plus the image URI, the metadata URI and
            // the edit endpoint that the later steps use.
            InitiateSphericalphotoUploadResult initiateUploadResult;
            try {
                initiateUploadResult = ThetaApiConnector.initiateSphericalphotoUpload();
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Timber.e("error occurred when initiate sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }
            publishProgress(PROGRESS_RATIO);

            if (isCancelled()) {
                return false;
            }

            final Credentials credentials = initiateUploadResult.getCredentials();
            // An upload error ends the task as a failure. Otherwise progress is published right
            // after it whatever it returned.
            try {
                ThetaApiConnector.upload(this.imageFileName, credentials.getSessionDate(), credentials.getSessionToken(), initiateUploadResult.getEquirectangular().getUri(), credentials.getContentType());
            } catch (AmazonServiceException e) {
                statusCode = e.getStatusCode();
                errorCode = e.getErrorCode();
                Timber.e("error occurred when put sphericalphoto.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            } catch (AmazonClientException e) {
                Timber.e(e, "error occurred when put sphericalphoto.");
                return false;
            }
            publishProgress(PROGRESS_RATIO);

            try {
                Timber.d("metadata uri : %s", initiateUploadResult.getMetadata().getUri());
                // The metadata is written to a private file first and uploaded with its own
                // session token and content type. A failure writing that file ends the task just
                // as an upload error does.
                ThetaApiConnector.upload(PostUtil.createPrivateFile(SphereViewBaseActivity.this, PostUtil.generateMetadata()).getPath(), credentials.getSessionDate(), credentials.getMetadataSessionToken(), initiateUploadResult.getMetadata().getUri(), credentials.getMetadataContentType());
            } catch (AmazonServiceException e) {
                statusCode = e.getStatusCode();
                errorCode = e.getErrorCode();
                Timber.e("error occurred when put metadata.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            } catch (AmazonClientException e) {
                Timber.e(e, "error occurred when put metadata.");
                return false;
            } catch (IOException e) {
                Timber.e(e, "error occurred when put metadata.");
                return false;
            }

            publishProgress(PROGRESS_RATIO);

            if (isCancelled()) {
                return false;
            }

            String uploadId;
            try {
                Timber.d("edit : %s", initiateUploadResult.getEdit());
                uploadId = ThetaApiConnector.completeSphericalphotoUpload(initiateUploadResult.getEdit(), credentials.getSessionToken());
                putThetaUrl = initiateUploadResult.getEdit().replaceAll("http://", "https://");
                Timber.d("sphereId : %s", uploadId);
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Timber.e("error occurred when complete sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }
            publishProgress(PROGRESS_RATIO);

            if (isCancelled()) {
                return false;
            }


            try {
                // An empty note becomes the default text. With hashtags on, the hashtag text is
                // appended after a space, so "sunset" becomes "sunset", a space, then the hashtag
                // text. The result is stored back into note.
                if (note.equals("")) {
                    note = getString(R.string.text_note_default);
                }
                String hashedNote = note;

                if (hashTagOn) {
                    StringBuilder sb = new StringBuilder();
                    if (!hashedNote.isEmpty()) {
                        sb.append(hashedNote).append(" ");
                    }
                    hashedNote = sb.append(getString(R.string.text_hash_tag)).toString();
                }
                note = hashedNote;

                // The post is created from uploadId with the chosen privacy and the final note.
                postResult = ThetaApiConnector.createPost(null, uploadId, hashedNote, this.privacy, credentials.getSessionToken());

                Timber.d("id : %d", postResult.getId());
                Timber.d("note : %s", postResult.getNote());
                Timber.d("sphere_uri : %s", postResult.getSphereUri());
                Timber.d("thumbnail_uri : %s", postResult.getThumbnailUri());
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();
                Timber.e("error occurred when create post.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }

            publishProgress(PROGRESS_RATIO);

            if (isCancelled()) {
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each published value advances the bar by that amount.
            postStatusArea.incrementProgressBy(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The final note, possibly with default text and hashtag, is copied to the activity
            // for later re-sharing.
            SphereViewBaseActivity.this.note = this.note;
            invalidateOptionsMenu();

            // The interrupt confirmation may still be open when the task ends by itself.
            if (interruptDialog != null) {
                if (interruptDialog.getDialog() != null) {
                    interruptDialog.dismissAllowingStateLoss();
                }
            }
            if (success) {
                sphereUri = postResult.getSphereUri();
                thumbnailUri = postResult.getThumbnailUri();
                // The uploaded file path is taken from PostUtil.curUploadingFileName.
                curUploadedFilePath = PostUtil.curUploadingFileName;

                // After success, tapping the status area opens the post's sphere URI through
                // ACTION_VIEW.
                postStatusArea.setViewToSucceeded(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postResult.getSphereUri()));
                        startActivity(intent);
                    }
                });

                currentStatus = ShareStatus.Success;
                ShareSDKUtil.showShare(SphereViewBaseActivity.this, sphereUri, thumbnailUri, note, curUploadedFilePath,putThetaUrl);
            } else {
                postStatusArea.setViewToFailed();
                if (postStatusArea != null) {
                    postStatusArea.setOnPostRetryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry builds a new task with the same arguments, and that task
                            // also becomes postTask; the note passed is this task's updated note.
                            new AsyncPostTask(imageFileName, note, privacy, hashTagOn).execute();
                        }
                    });
                }

                currentStatus = ShareStatus.Failure;
            }
            setLightsOutMode(true);
        }

        @Override
        protected void onCancelled() {
            if (dialog != null) {
                if (dialog.getDialog() != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
            invalidateOptionsMenu();
            postStatusArea.setVisibility(View.INVISIBLE);
            currentStatus = ShareStatus.Cancel; // set as upload cancel
            setLightsOutMode(true);
        }
    }

    /**
     * Confirms leaving after a failed post; the positive button finishes the hosting activity.
     */
    public static class BackDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((SphereViewBaseActivity) getActivity()).finish();


                }
            };
        }
    }

    /**
     * Plain notice with a close button, shown by onTextureCreated on the first single-texture
     * opening.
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
     * Asks whether to stop the upload. The positive button, labelled cancel, shows the progress
     * dialog and then calls cancel(true), which interrupts the background thread; a task that is
     * no longer RUNNING is left alone.
     */
    public static class InterruptDialogFragment extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            builder.setMessage(R.string.text_confirm_cancel_upload);
            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AsyncPostTask task = ((SphereViewBaseActivity) getActivity()).postTask;
                            if (AsyncTask.Status.RUNNING == task.getStatus()) {
                                task.showSimpleProgressDialog();
                                task.cancel(true);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.not_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }

    /**
     * Error dialog whose message id is given at construction. Outside touches and the back key are
     * both disabled, so only its button closes it.
     */
    public static class SNSPostFailureDialog extends ThetaDialogFragment {
        private int messageLabelId;

        SNSPostFailureDialog(int messageLabelId) {
            this.messageLabelId = messageLabelId;
        }

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(messageLabelId);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            setCancelable(false);
            return alert;
        }
    }


    /**
     * This fragment reuses the hosting activity's renderer, file and
     * postUtil. The status area is hidden and the status is reset before the share setting dialog
     * opens again.
     */
    public static class ReShareDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SphereViewBaseActivity activity = (SphereViewBaseActivity) getActivity();
                    activity.currentStatus = ShareStatus.ShowSphere;
                    activity.postStatusArea.setVisibility(View.INVISIBLE);
                    PostUtil.ShareSettingDialog.newInstance(activity, activity.renderer, activity.file, activity.postUtil.getPostInPostScreen(), activity.postUtil.getRedirectDestinationAfterLogin()).showAllowingStateLoss(getFragmentManager());
                }
            };
        }
    }


    /**
     * Shared confirmation that continuing loses the posted content. Subclasses supply the positive
     * action, and the negative button only dismisses.
     */
    public abstract static class LosePostContentDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(null);
            builder.setMessage(R.string.text_confirm_to_lost_posted_content);
            builder.setPositiveButton(R.string.continuation, getOnPositiveClicked());

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }

        protected abstract DialogInterface.OnClickListener getOnPositiveClicked();
    }


    /**
     * Offers three view modes, and the item index picks the mode.
     */
    public static class ChangeViewDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            final String[] modes = {getString(R.string.moviesphere_panes_single), getString(R.string.text_vr_view_one), getString(R.string.text_vr_view_two)};
            builder.setIcon(R.mipmap.ic_launcher).setTitle(R.string.text_change_view).setItems(modes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SphereViewBaseActivity activity = (SphereViewBaseActivity) ChangeViewDialog.this.getActivity();
                    // The dialog is dismissed before the view mode changes.
                    ChangeViewDialog.this.dismissAllowingStateLoss();

                    // Change view mode
                    switch (which) {
                        // Normal view lets the screen sleep again while both VR modes keep it on;
                        // each choice is reported as a tracking event.
                        case 0: // Sphere view
                            activity.stopVRView();
                            ChangeViewDialog.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            FirebaseTracking.track(ChangeViewDialog.this.getActivity().getApplicationContext(), "presentation_mode_normal", null);
                            break;
                        case 1: // VR view (one pane)
                            activity.startVRView(SplitPattern.VRFullScreen);
                            ChangeViewDialog.this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            FirebaseTracking.track(ChangeViewDialog.this.getActivity().getApplicationContext(), "presentation_mode_VR_one", null);
                            break;
                        case 2: // VR view (two panes)
                            activity.startVRView(SplitPattern.VRTwoPane);
                            ChangeViewDialog.this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            FirebaseTracking.track(ChangeViewDialog.this.getActivity().getApplicationContext(), "presentation_mode_VR_two", null);
                            break;
                        default:
                            break;
                    }
                }
            });
            return builder.create();
        }
    }
}
