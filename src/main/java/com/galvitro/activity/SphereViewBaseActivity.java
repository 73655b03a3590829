/*
 * Shows a stored spherical image in an OpenGL view, lets the user rotate, fling, pinch and switch
 * to head-tracked VR modes, and shares the image. onCreate resolves and checks the file, then
 * builds an OpenGLRenderer whose texture-ready callback is moved to the UI thread, and onStart
 * wires the views and full-screen toggling. Subclasses supply the hint, lights-out and long-press
 * behaviour. Sharing runs through AsyncPostTask, which uploads to the server and then optionally
 * posts to Twitter, Weibo and Facebook. Meanwhile currentStatus (ShowSphere, Sharing, Success,
 * Failure, Cancel) decides what the menu, the Back key and tap toggling do.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.AccessToken;
import com.galvitro.api.entity.CreatePostResult;
import com.galvitro.api.entity.Credentials;
import com.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import com.galvitro.aws.AwsUtil;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.MovieConvertBlackList;
import com.galvitro.dualfisheye.MovieCreator;
import com.galvitro.entity.Facebook;
import com.galvitro.entity.Photo;
import com.galvitro.entity.StoreReviewStatus;
import com.galvitro.opengl.OpenGLRenderer;
import com.galvitro.opengl.SphereImageRenderer;
import com.galvitro.sns.ExternalShare;
import com.galvitro.sphere.HeadTrackingManager;
import com.galvitro.sphere.ShareStatus;
import com.galvitro.spherelibrary.values.SplitPattern;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.common.utils.WxShareUtil;
import com.galvitro.view.ExifView;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.post.PostStatus;
import com.galvitro.view.sphere.ScreenHelper;
import com.galvitro.view.sphere.ScreenUtil;
import com.galvitro.weibolibrary.Timeline;
import com.galvitro.weibolibrary.http.ImageItem;
import com.galvitro.weibolibrary.model.WeiboException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import timber.log.Timber;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * SphereViewer activity.
 */
abstract class SphereViewBaseActivity extends ThetaBaseActivity {
    /**
     * Delay before the bars are hidden after the first layout pass, used when the app is not a new
     * install and no share is running.
     */
    private static final int FULL_SCREEN_DELAY_MILLI = 2000;
    /**
     * Progress units per finished step. AsyncPostTask sizes the bar as five server steps plus one
     * unit per enabled social post, and each finished step publishes exactly this amount.
     */
    private static final int PROGRESS_RATIO = 1;
    /**
     * Divisor for pinch gestures: the change in finger span, in pixels, divided by 5 gives the
     * change in renderer angle. For example, a 50 px spread lowers the angle by 10.
     */
    private static final int PINCH_ADJAST = 5;

    /**
     * The reduced-resolution label stays fully visible for DURATION_SHOW_RESOLUTION ms, then fades
     * over DURATION_FADEOUT ms.
     */
    private static final int DURATION_SHOW_RESOLUTION   = 2000;
    private static final int DURATION_FADEOUT           = 500;

    /**
     * Fragment tag under which the cancel-upload confirmation is shown.
     */
    private static final String DIALOG_TAG_INTERRUPT_DIALOG = "interruptDialog";
    /**
     * Matched against the whole path. It accepts names ending in jpg or jpeg in all-lower or
     * all-upper case, so "/a/b.JPEG" passes while a mixed case such as "/a/b.Jpg" is rejected as
     * not JPEG.
     */
    private static final String JPEG = ".*\\.(jpe?g|JPE?G)$";

    private static final int TWITTER_CHARACTER_LIMIT = 140;

    /**
     * Key under which isDesignatedComposition is kept in the saved instance state.
     */
    protected static final String BUNDLE_KEY_IS_DESIGNATED_COMPOSITION = "BUNDLE_KEY_IS_DESIGNATED_COMPOSITION";

    // トースト
    protected ThetaToast selectPanoramaPhotoToast = null;
    /**
     * Built in makeToast and shown when the intent carries no file name.
     */
    private Toast selectSavedPhotoToast = null;
    protected ThetaToast errDataCorruptToast = null;

    /**
     * Set on a single tap on API levels above 29. The next system-UI visibility callback then
     * clears it and returns early, so that one callback neither recomputes the GL layout nor calls
     * setLightsOutMode(false).
     */
    private boolean triggerFlag = false;

    /**
     * Created in onCreate only after the file passes every check. It is attached to the
     * GLSurfaceView in onStart and driven by the gesture listeners and the VR switches.
     */
    protected OpenGLRenderer renderer;
    private GestureDetector sphereGesDetector;
    private GestureDetector simpleGesDetector;
    private ScaleGestureDetector scaleGesDetector;
    /**
     * Its started state decides whether scroll, fling and pinch reach the renderer, and which
     * full-screen layout parameters the GL view gets.
     */
    protected HeadTrackingManager headTrackingManager;

    /**
     * Share state of the screen. Sharing hides the menu, swallows Back and disables tap toggling.
     * Failure routes Back and the share menu item through dialogs that warn about losing the post
     * content.
     */
    protected ShareStatus currentStatus;

    // 撮影画像のパス名
    protected String imageFilePath;
    /**
     * Pixel width read from the file header only; onCreateOptionsMenu checks it against
     * MovieConvertBlackList for MP4 entries.
     */
    protected int imageWidth;
    /**
     * The resolved image: an app-private file for a relative name, otherwise the absolute path as
     * given.
     */
    protected File file;

    protected static final String DESIGNATED_COMPOSITION_FILE_NAME = "designatedCompositionfile.jpg";
    protected static final String NOT_DESIGNATED_COMPOSITION_FILE_NAME = "notDesignatedCompositionfile.jpg";

    // Downscale Resolution Layout
    protected TextView resolution;
    /**
     * Built fresh in each onStart and started when the reduced-resolution label is shown.
     */
    protected AlphaAnimation animeFadeout;

    // ExifView Layout
    protected ExifView exifView;
    /**
     * Kept across activity recreation through onSaveInstanceState and onRestoreInstanceState.
     */
    protected boolean isDesignatedComposition = false;
    protected boolean isSlideExifView = false;

    // BottomBar Layout
    protected LinearLayout bottomBar;
    protected ImageView bottomImage;

    // PostBar Layout
    protected PostStatus postStatusArea;

    // Full Screen View
    protected GLSurfaceView glView;

    // 画面の対角サイズ
    private float screenSize;

    protected ImageButton btnHeaderVR = null;
    protected ImageButton btnBottomVR = null;
    protected static final String TEMP_THUMB_FOR_POST_FILE_NAME = "tempThumbFile.jpg";

    // ThetaPlus
    protected static final String THETAPLUS_STORE_URI_BASE = "market://details?id=";
    protected static final String THETAPLUS_PACKAGE_NAME = "com.thetaplus";
    protected static final String THETAPLUS_STORE_URI = "market://details?id=com.thetaplus";

    protected static final String THETAPLUS_STORE_HTTP_URI_BASE = "http://market.android.com/details?id=";
    protected static final String THETAPLUS_STORE_HTTP_URI = "http://market.android.com/details?id=com.thetaplus";
    protected static final String THETAPLUS_CLASS_NAME = "com.thetaplus.activity.EditMainActivity";
    protected static final int THETAPLUS_MIN_SDKVERSION = 19;
    /**
     * Created with the activity during field initialisation, before onCreate runs. It is queried
     * by path to learn the object format and the video file name.
     */
    final DBAdapter dbAdapter = new DBAdapter(this);

    /**
     * Created first thing in onCreate. It supplies the share-setting parameters, the tweet text
     * builder and the redirect destination.
     */
    protected PostUtil postUtil;

    /**
     * Failure flags written by AsyncPostTask and read in onPostExecute to choose which failure
     * dialogs to show. All three are cleared after a non-WeChat success. onCancelled clears
     * Twitter and Weibo, and the back and re-share dialogs clear only Twitter.
     */
    private boolean isTwitterPostFailed = false;
    private boolean isFacebookPostFailed = false;
    private boolean isWeiboPostFailed = false;

    /**
     * Lets the static dialog fragments clear the Twitter failure flag through their activity
     * reference.
     */
    protected void setIsTwitterPostFailed(boolean newState) {
        isTwitterPostFailed = newState;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Checks run in a fixed order: storage permission, intent path, existence, JPEG name,
        // header decode, then renderer setup. Each failure shows its own message and finishes. The
        // gesture detectors are built only when every check passes.
        super.onCreate(savedInstanceState);

        postUtil = new PostUtil(this, getRedirectDestinationAfterLogin(), false);

        //パーミッション未許可の場合、エラーダイアログを表示する
        if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Finishes immediately, so the image path, renderer and detectors stay unset.
            checkPermission.show();
            finish();
            return;
        }

        // get file name from intent-extra
        imageFilePath = getIntent().getStringExtra("SPHERE_IMAGE_FILENAME");

        // get screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen diagonal in pixels, passed to the renderer's setup. For example, 1080×1920 gives
        // sqrt(1,166,400 + 3,686,400) ≈ 2203.
        screenSize = (float) Math.sqrt(metrics.widthPixels * metrics.widthPixels +
                metrics.heightPixels * metrics.heightPixels);

        //SensorManagerの設定
        currentStatus = ShareStatus.ShowSphere;
        // The head-tracking manager receives the system sensor service; onPause and onResume below
        // pause and resume it.
        headTrackingManager = new HeadTrackingManager((SensorManager) getSystemService(SENSOR_SERVICE));

        try {
            // ファイル名が取得できていない場合(不正な遷移の場合)
            if (imageFilePath == null) {
                Timber.d("failed to load %s. This file is not saved in device.", imageFilePath);
                // Reached only with a null path; the intent carried no file name.
                selectSavedPhotoToast.show();
                finish();
                return;
            }

            // ファイルパスを判断し、内部ストレージファイルか、外部ストレージファイルか判断
            file = new File(imageFilePath);
            // Relative names refer to app-private files and are resolved through
            // getFileStreamPath. These skip the database lookup, the existence check and the JPEG
            // name check below.
            if (!file.isAbsolute()) {
                // 相対パスの場合は、内部ストレージファイル
                file = getFileStreamPath(imageFilePath);
            } else {
                File movieFile = null;
                // The database row decides whether the entry is a movie. When there is no row, the
                // file is treated as a still image and only its own existence is checked.
                Photo photo = dbAdapter.select(imageFilePath, null, null, null);
                if (photo != null && "MP4".equals(photo.getObjectFormat())) {
                    // Movieファイルをチェック
                    movieFile = new File(photo.getVideoFileName());
                }

                // ファイルの存在チェック
                if (!file.exists() || (photo != null && "MP4".equals(photo.getObjectFormat()) && movieFile != null && !movieFile.exists())) {
                    // Reached when the image file is missing, or when the row says MP4 and its
                    // separate video file is missing. Records for the path are cleaned up, and the
                    // extra "EXTRA_NAME_PHOTO_DELETED" is set on this activity's intent before
                    // finishing.
                    Timber.d("failed to load %s. This file is not saved in device.", imageFilePath);
                    fileNotFound.show();
                    FileUtil.deletedFileCleanUp(getApplicationContext(), imageFilePath);
                    getIntent().putExtra("EXTRA_NAME_PHOTO_DELETED", true);

                    finish();
                    return;
                }

                // For example, "/x/a.jpg" continues while "/x/a.png" shows the panorama toast and
                // finishes.
                if (!imageFilePath.matches(JPEG)) {
                    Timber.d("failed to load %s. This file is not JPEG.", imageFilePath);
                    selectPanoramaPhotoToast.show();
                    finish();
                    return;
                }
            }

            // inJustDecodeBounds makes decodeFile read only the header without allocating pixels;
            // only outWidth is kept from the result.
            BitmapFactory.Options bmp = new BitmapFactory.Options();
            bmp.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bmp);
            imageWidth = bmp.outWidth;

            // OpenGLのRendererの取得
            renderer = new OpenGLRenderer();
            // runOnUiThread moves onTextureCreated to the UI thread whichever thread the renderer
            // calls back on, because onTextureCreated changes views.
            renderer.setOnCreateListener(new SphereImageRenderer.onCreateListener() {
                @Override
                public void onCreate(final boolean isLoadedDownResolutionTexture) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTextureCreated(isLoadedDownResolutionTexture);
                        }
                    });
                }
            });
            // Can throw IOException, which shows the data-corrupt toast, or DataFormatException,
            // which shows the panorama toast. Both finish the activity.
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

        // OpenGLのDetectorの取得
        sphereGesDetector = new GestureDetector(getApplicationContext(), onSphereGestureListener);
        simpleGesDetector = new GestureDetector(getApplicationContext(), onSimpleGestureListener);
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), onScaleGestureListener);
    }

    /**
     * Called once the renderer has a texture, and touch input is enabled again. When the flag is
     * false, two things can happen. The first time any still image is opened, a low-quality notice
     * is shown. For a JPG database entry whose texture was reduced, the reduced-resolution label
     * appears and fades out.
     */
    protected void onTextureCreated(boolean isLoadedDownResolutionTexture) {
        untouchable = false;
        if (!isLoadedDownResolutionTexture) {
            final SharedPreferences sharedPref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            final boolean isFirstTime = sharedPref.getBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", true);
            if (isFirstTime) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("SHARED_PREFERENCE_KEY_SPHERICAL_STILL_IMAGE_IS_OPENED_FOR_THE_FIRST_TIME", false);
                // commit writes synchronously, so the first-time notice is not shown again even if
                // the process ends right after.
                editor.commit();
                LowQualityImageDialogFragment dialog = new LowQualityImageDialogFragment();
                dialog.show(getFragmentManager(), null);
            }

            Photo photo = dbAdapter.select(imageFilePath, null, null, null);
            // Files without a database row, such as app-private ones, never show the label.
            if (photo != null && "JPG".equals(photo.getObjectFormat()) && renderer.isTextureReduction()) {
                resolution.setVisibility(View.VISIBLE);
                resolution.startAnimation(animeFadeout);
            }
        }

        // When the flag is true, or when no reduction happened, the label is hidden and
        // clearAnimation stops any pending fade.
        if (isLoadedDownResolutionTexture || !renderer.isTextureReduction()) {
            resolution.clearAnimation();
            resolution.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void makeToast() {
        // The base class builds its own toasts first; the three below are the ones this screen
        // adds.
        super.makeToast();

        selectPanoramaPhotoToast = new ThetaToast(getApplicationContext(), R.string.select_panorama_photo, Toast.LENGTH_LONG);
        selectSavedPhotoToast = Toast.makeText(getApplicationContext(), getString(R.string.select_saved_photo), Toast.LENGTH_LONG);
        errDataCorruptToast = new ThetaToast(getApplicationContext(), R.string.err_data_corrupt, Toast.LENGTH_LONG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops head tracking while the activity is not in the foreground; onResume restarts it.
        headTrackingManager.onPause();
    }

    /**
     * Activityの終了
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the private temporary composition and thumbnail files when the activity is
        // destroyed.
        deleteDesignatedCompositionFile();
    }

    /**
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();

        // 縮小表示を行っている旨を表示
        resolution = (TextView) findViewById(R.id.text_texture_resolution);
        resolution.setText(getString(R.string.text_reduced));
        resolution.setVisibility(View.INVISIBLE);
        // Alpha goes from 1 to 0: it waits 2000 ms, fades over 500 ms, and fillAfter keeps the
        // label transparent afterwards.
        animeFadeout = new AlphaAnimation(1.0f, 0.0f);
        animeFadeout.setStartOffset(DURATION_SHOW_RESOLUTION);
        animeFadeout.setDuration(DURATION_FADEOUT);
        animeFadeout.setFillAfter(true);

        //OpenGL
        if (glView == null) {
            glView = (GLSurfaceView)findViewById(R.id.glSurfaceView);
            // Requests an OpenGL ES 2.0 context; this must happen before setRenderer.
            glView.setEGLContextClientVersion(2);
            glView.setRenderer(renderer);
            glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
        }

        // Exif情報(--- m ---MP 1/--s --/-mm ISO-----)
        exifView = (ExifView) findViewById(R.id.layout_exif_area);

        bottomImage = (ImageView) findViewById(R.id.bottomImage);

        // ボトムバーの領域を設定
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_area);
        // A click listener makes the bar clickable, so its touches are consumed there and never
        // reach the activity's onTouchEvent gesture handling.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 何も実行しないリスナー
            }
        });

        // 投稿状況の表示領域を設定
        postStatusArea = (PostStatus) findViewById(R.id.layout_post_status_area);
        // Same as the bottom bar: touches on the post status area do not rotate the sphere or
        // toggle the bars.
        postStatusArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 何も実行しないリスナー
            }
        });

        // View描画後に全画面表示を設定するためにListenerを設定する。
        final View toolbarView = findViewById(R.id.toolbar_sphere);
        // Waits for a layout pass so the toolbar has its size. The listener removes itself first,
        // so it runs once per onStart.
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setLightsOutMode(false);
                        // A new install keeps the bars visible and shows the hint 200 ms later.
                        // Otherwise the bars hide after FULL_SCREEN_DELAY_MILLI unless a share is
                        // in progress.
                        if (PackageUtil.INSTANCE.isNewInstall(SphereViewBaseActivity.this)) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showHintView();
                                }
                            }, 200);
                        } else if (!currentStatus.equals(ShareStatus.Sharing)) {
                            setLightsOutMode(true, FULL_SCREEN_DELAY_MILLI, TimeUnit.MILLISECONDS);
                        }
                    }
                });

        // Keeps the GL view in step with the system bars. When navigation is hidden, the
        // full-screen parameters are recomputed; when it is visible, the subclass is told to show
        // its bars.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (triggerFlag && Build.VERSION.SDK_INT > 29) {
                            triggerFlag = false;
                            return;
                        }
                        boolean lightsOut = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
                        if (lightsOut) {
                            // GLSurfaceView を表示状態に再調整
                            glView.setLayoutParams(
                                    ScreenUtil.getFullscreenLayoutParams(SphereViewBaseActivity.this, headTrackingManager.isStarted()));
                        } else {
                            setLightsOutMode(false);
                        }
                    }
                }
        );
    }

    /**
     * Implemented by subclasses and called only for new installs, once the first layout is done.
     */
    abstract void showHintView();

    /**
     * Implemented by subclasses to show (false) or hide (true) the bars. The private
     * three-argument overload below schedules a hide.
     */
    abstract void setLightsOutMode(boolean lightsOut);

    @Override
    protected void onResume() {
        super.onResume();
        headTrackingManager.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new intent open the post screen; the decision is made in the base class.
        startPostActivityIfRequired(intent, postUtil, renderer);
    }

    /**
     * onWindowFocusChanged
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Repositions the logo whenever focus changes; onConfigurationChanged does the same after
        // rotation.
        ScreenHelper.setLogoPosition(SphereViewBaseActivity.this);
    }

    /**
     * onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After rotation, the logo is repositioned and the GL view's full-screen parameters are
        // recomputed for the new orientation and tracking state.
        super.onConfigurationChanged(newConfig);
        ScreenHelper.setLogoPosition(SphereViewBaseActivity.this);

        // GLSurfaceView を回転状態に合わせて変更
        glView.setLayoutParams(
                        ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector always receives events, so bar toggling and long press still work
        // during head tracking, while scroll, fling and pinch do not. The method always returns
        // false.
        simpleGesDetector.onTouchEvent(event);

        // ヘッドトラッキング中はスクロール・ピンチ操作を受け付けない
        if (headTrackingManager.isStarted()) {
            return false;
        }

        sphereGesDetector.onTouchEvent(event);
        scaleGesDetector.onTouchEvent(event);
        return false;
    }

    private GestureDetector.OnGestureListener onSphereGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A finger landing on the screen stops any fling still in progress.
            renderer.stopFling();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
            // Scroll distances are previous minus current position, while fling velocities point
            // in the direction of motion. Negating X here and Y in onScroll gives both gestures
            // the same sign on each axis.
            renderer.setFlingX(-x);
            renderer.setFlingY(y);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            renderer.setCameraX(x);
            renderer.setCameraY(-y); // 縦方向は逆方向に取得されるため
            return false;
        }
    };

    private GestureDetector.OnGestureListener onSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap hides the bars when the toolbar is shown and asks to show them otherwise,
            // including when no toolbar is found. Taps are ignored while sharing.
            if (!currentStatus.equals(ShareStatus.Sharing)) {
                Toolbar toobar = (Toolbar) findViewById(R.id.toolbar_sphere);
                if (Build.VERSION.SDK_INT > 29) {
                    triggerFlag = true;
                }
                // Passes true (hide) only for a non-null, shown toolbar.
                setLightsOutMode(toobar != null && toobar.isShown());
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sphere);
            // Passes whether the toolbar is currently shown; the subclass decides what a long
            // press does.
            setLongPress(toolbar != null && toolbar.isShown());
        }
    };

    /**
     * Implemented by subclasses to react to a long press.
     */
    abstract void setLongPress(boolean isDisable);

    /**
     * comparePos keeps the finger span from the previous scale event, so each event applies only
     * the change since the last one.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        float comparePos = 0.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getCurrentSpan();
            float angle = renderer.getAngle();

            // A growing span lowers the angle and a shrinking span raises it. For example, a span
            // going from 300 to 350 subtracts 10, and one going from 350 to 330 adds 4.
            if (comparePos < scale) {
                angle -= (scale - comparePos) / PINCH_ADJAST;
            } else if (comparePos > scale) {
                angle += (comparePos - scale) / PINCH_ADJAST;
            }
            renderer.setAngle(angle);

            comparePos = scale;
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Seeding with the starting span keeps the first onScale step small; starting from 0
            // would subtract the whole span divided by 5.
            comparePos = detector.getCurrentSpan();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Reset between gestures; onScaleBegin sets it again before the next onScale.
            comparePos = 0.0f;
            super.onScaleEnd(detector);
        }

    };

    /**
     * After the given delay on a new single-thread scheduler, posts setLightsOutMode(true) to the
     * UI thread, because views may only be changed there.
     */
    private void setLightsOutMode(boolean lightsOut, int timeout, TimeUnit unit) {
        Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLightsOutMode(true);
                    }
                });
            }
        }, timeout, unit);
    }

    /**
     * キーイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key handling. While Sharing, both the down and up events are swallowed so the
        // upload screen cannot be left. In Failure, the key-up opens BackDialog to confirm
        // discarding the post. Other states pass the key on.
        if (event.KEYCODE_BACK == event.getKeyCode()) {
            if (currentStatus.equals(ShareStatus.Sharing)) {
                return true;
            }

            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (currentStatus.equals(ShareStatus.Failure)) {
                    untouchable = false;
                    new BackDialog().show(getFragmentManager(), null);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // 投稿フォームからの帰り
            case REQUEST_CODE_POST:
                // Only a confirmed post form starts an upload. The extras carry the image and
                // thumbnail names, the text, the privacy setting and the per-service switches, and
                // a missing switch counts as false.
                if (RESULT_OK == resultCode) {
                    String imageFileName = intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME");
                    String thumbFileName = intent.getStringExtra("EXTRA_NAME_THUMB_FILE_NAME");
                    String note = intent.getStringExtra("note");
                    String privacy = intent.getStringExtra("privacy");
                    boolean willPostFacebook = intent.getBooleanExtra("willpostFacebook", false);
                    boolean willPostTwitter = intent.getBooleanExtra("willpostTwitter", false);
                    boolean willPostWeibo = intent.getBooleanExtra("willpostWeibo", false);
                    boolean willPostWechat = intent.getBooleanExtra("willpostWechat", false);
                    boolean hashTagOn = intent.getBooleanExtra("hashTagOn", false);
                    boolean localHashTagOn = intent.getBooleanExtra("localHashTagOn", false);
                    // 投稿処理を開始させる
                    new AsyncPostTask(imageFileName, thumbFileName, note, privacy,
                            willPostFacebook, willPostTwitter, willPostWeibo, willPostWechat, hashTagOn, localHashTagOn).execute();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Most recently created upload task, set by the AsyncPostTask constructor and used by
     * InterruptDialogFragment to cancel it.
     */
    private AsyncPostTask postTask;

    /**
     * 上部ボタンを押された時の挙動
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu lives on the toolbar and is cleared and rebuilt on each invalidateOptionsMenu,
        // which AsyncPostTask calls when a post starts and ends.
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_sphere);
        toolbar.getMenu().clear();

        // 共有中はメニューを表示しない
        if (currentStatus.equals(ShareStatus.Sharing)) {
            return true;
        }

        // ファイルフォーマットを取得（DBにない場合はJPEGとして扱う）
        Photo photo = dbAdapter.select(imageFilePath, null, null, null);
        // Paths with no database row, such as app-private files, are treated as JPG.
        if (photo == null) {
            objctFormat = "JPG";
        } else {
            objctFormat = photo.getObjectFormat();
        }

        // ブラックリストに該当するMP4はメニューを表示しない
        if ("MP4".equals(objctFormat) && MovieConvertBlackList.isUnavailable(imageWidth)) {
            // Returning false leaves the menu empty for MP4 entries whose width is on the
            // blacklist.
            return false;
        }

        toolbar.inflateMenu(R.menu.menu_sphere);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the timeline item is handled; the listener returns false for every item.
                if (item.getItemId() == R.id.menu_timeline) {
                    // Reads the field when the item is clicked, not when the menu was built.
                    String objctFormat = SphereViewBaseActivity.this.objctFormat;
                    switch (objctFormat) {
                        case "JPG":
                            // After a failed share, sharing again first asks whether to discard
                            // the previous content.
                            if (currentStatus.equals(ShareStatus.Failure)) {
                                untouchable = false;
                                ReShareDialog dialog = new ReShareDialog();
                                dialog.show(getFragmentManager(), null);
                            } else {
                                // Otherwise the status is reset and the share settings open with
                                // the renderer and the resolved file.
                                currentStatus = ShareStatus.ShowSphere;
                                PostUtil.ShareSettingDialog.newInstance(SphereViewBaseActivity.this, renderer, file, postUtil.getPostInPostScreen(), postUtil.getRedirectDestinationAfterLogin())
                                        .showAllowingStateLoss(getFragmentManager());
                            }
                            break;
                        case "MP4":
                            // photo is non-null here because the format can only be "MP4" when it
                            // came from a database row; other formats do nothing.
                            startShareVideo(photo.getVideoFileName());
                            break;
                    }
                }
                return false;
            }
        });

        return true;
    }

    public void startShareVideo(String videofile) {

        //パーミッション未許可の場合、エラーダイアログを表示する
        if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Unlike onCreate, a missing permission here only shows the dialog and keeps the
            // screen open.
            checkPermission.show();
            return;
        }

        // A null video path shows the file-not-found message and closes the viewer.
        if (videofile == null) {
            fileNotFound.show();
            finish();
            return;
        }

        final File movieFile = new File(videofile);
        if (movieFile.exists()) {
            //encode空き容量判定
            if (!MovieCreator.hasFreeSpace(movieFile)) {
                sizeOverToShareConvert.show();
                return;
            }

            ExternalShare.OnChooseListener onExternalShareOnChooseListener = new ExternalShare.OnChooseListener() {
                @Override
                public void onChoose(final ComponentName component) {
                    SharedPreferences sharedPref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                    final long fileSize = movieFile.length();

                    // 1 GiB is 1,073,741,824 bytes, which still fits in an int before widening to
                    // long. Above this size, unless the user opted out, an alert appears first and
                    // its cancel callback does the same routing as the else branch.
                    final long fileSizeLimit = 1 * 1024 * 1024 * 1024;

                    if (fileSize > fileSizeLimit && !sharedPref.getBoolean("SHARED_PREFERENCE_KEY_DO_NOT_SHOW_ALERT_FILE_SIZE_DIALOG", false)) {

                        ExternalShare.OnCancelListener onExternalShareOnCancelListener = new ExternalShare.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Routing rules: no component, or any target other than
                                // ShareActivity, goes straight to trimming with that component.
                                // ShareActivity needs Facebook enabled and then shows a Facebook
                                // chooser whose choice also goes to trimming.
                                if (component == null || !component.getClassName().equals(ShareActivity.class.getName())) {
                                    TrimMovieActivity.start(SphereViewBaseActivity.this, movieFile, component);
                                } else if (component.getClassName().equals(ShareActivity.class.getName())) {
                                    if (!ExternalShare.isFacebookEnabled(getApplicationContext())) {
                                        facebookAppIsInvalid.show();
                                    } else {
                                        ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                            @Override
                                            public void onChoose(ComponentName component) {
                                                TrimMovieActivity.start(SphereViewBaseActivity.this, movieFile, component);
                                            }
                                        }).show(getFragmentManager(), "choose_dialog");
                                    }
                                }
                                return;
                            }
                        };

                        // The alert is shown with the application context; continuing depends on
                        // it being cancelled.
                        ExternalShare.AlertFileSizeDialog.newInstance(
                                getApplicationContext(),
                                onExternalShareOnCancelListener).show(getFragmentManager(), "alert_file_size_dialog");
                    } else {
                        // Same routing as inside the alert's cancel callback, used when the file
                        // is small enough or the alert is turned off.
                        if (component == null || !component.getClassName().equals(ShareActivity.class.getName())) {
                            TrimMovieActivity.start(SphereViewBaseActivity.this, movieFile, component);
                        } else if (component.getClassName().equals(ShareActivity.class.getName())) {
                            if (!ExternalShare.isFacebookEnabled(getApplicationContext())) {
                                facebookAppIsInvalid.show();
                            } else {
                                ExternalShare.FacebookDialog.newInstance(new ExternalShare.OnChooseListener() {
                                    @Override
                                    public void onChoose(ComponentName component) {
                                        TrimMovieActivity.start(SphereViewBaseActivity.this, movieFile, component);
                                    }
                                }).show(getFragmentManager(), "choose_dialog");
                            }
                        }
                    }

                }
            };

            // 外部共有ダイアログを表示
            ExternalShare.MovieShareDialog.newInstance(onExternalShareOnChooseListener)
                    .show(getFragmentManager(), "choose_dialog");
        } else {
            // The movie path was known but its file is gone.
            fileNotFound.show();
            finish();
        }
    }

    private File copyDesignatingComposition() throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            os = new BufferedOutputStream(openFileOutput(DESIGNATED_COMPOSITION_FILE_NAME, Context.MODE_PRIVATE));
            int b;
            byte[] buff = new byte[4096];
            while ((b = is.read(buff)) != -1) {
                os.write(buff, 0, b);
            }
        } finally {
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

    private String makeTweetNote(String note, boolean isHashTagOn, boolean isLocalHashTagOn, String sphereUrl) {
        final String hashTagStr = getString(R.string.text_hash_tag);
        final String localHashTagStr = getString(R.string.text_local_hash_tag);

        // 文字数制限の判定にURLを入れる。
        int limit = TWITTER_CHARACTER_LIMIT - (sphereUrl.length() + 1);

        StringBuilder sb = new StringBuilder();

        String mediaNote = note;
        if (isLocalHashTagOn) {
            mediaNote = mediaNote.substring(0, mediaNote.lastIndexOf(localHashTagStr) - 1);
            // Localが入れば、文字数制限に入れる。
            limit = limit - (localHashTagStr.length() + 1);
        }
        if (isHashTagOn) {
            mediaNote = mediaNote.substring(0, mediaNote.lastIndexOf(hashTagStr) - 1);
            // ハッシュタグが入れば、文字数制限に入れる。
            limit = limit - (hashTagStr.length() + 1);
        }
        if (mediaNote.length() > limit) {
            mediaNote = mediaNote.substring(0, limit);
        }

        sb.append(mediaNote);
        if (isHashTagOn) {
            sb.append(" ").append(hashTagStr);
        }
        if (isLocalHashTagOn) {
            sb.append(" ").append(localHashTagStr);
        }
        sb.append(" ").append(sphereUrl);
        return sb.toString();
    }

    /**
     * デザインを指定する撮影で取得した画像と生成したサムネイル画像の一時Fileを削除する
     */
    private void deleteDesignatedCompositionFile() {
        // All three names are app-private files; deleteTempFile skips any that do not exist.
        deleteTempFile(DESIGNATED_COMPOSITION_FILE_NAME);
        deleteTempFile(TEMP_THUMB_FOR_POST_FILE_NAME);
        deleteTempFile(NOT_DESIGNATED_COMPOSITION_FILE_NAME);
    }

    private void deleteTempFile(String fileName) {
        File tempFile = getFileStreamPath(fileName);
        // Only existing files are deleted, so destroying the screen without having created them is
        // harmless.
        if (tempFile.exists()) {
            deleteFile(fileName);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the composition flag saved in onSaveInstanceState.
        isDesignatedComposition = savedInstanceState.getBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_IS_DESIGNATED_COMPOSITION, isDesignatedComposition);
    }

    protected void startVRView(SplitPattern pattern) {
        // Starts head tracking from the renderer's current sight, switches the split pattern,
        // resizes the GL view for the tracking state and hides the bars.
        headTrackingManager.startVRView(this, renderer.getSight(), null);
        renderer.setSplitPattern(pattern);
        glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
        setLightsOutMode(true);
    }

    protected void stopVRView() {
        // Reverses startVRView back to the single FullScreen pattern; it does not show the bars.
        headTrackingManager.stopVRView(this, renderer.getSight());
        renderer.setSplitPattern(SplitPattern.FullScreen);
        glView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(this, headTrackingManager.isStarted()));
    }

    /**
     * Passed to PostUtil in onCreate as the screen to return to after login.
     */
    abstract protected String getRedirectDestinationAfterLogin();

    /**
     * ChooseDialog
     */
    public static class ChangeViewDialog extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The three items, in order, map to which = 0 (normal), 1 (single VR pane) and 2 (two
            // VR panes).
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            String[] items = new String[]{
                    getString(R.string.moviesphere_panes_single),
                    getString(R.string.text_vr_view_one),
                    getString(R.string.text_vr_view_two)};

            dialogBuilder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_change_view)
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity reference is taken before dismissing, then used to
                            // switch the view mode.
                            SphereViewBaseActivity activity = (SphereViewBaseActivity) getActivity();
                            dismissAllowingStateLoss();
                            switch (which) {
                                case 0:
                                    // 通常表示
                                    activity.stopVRView();
                                    // Only the VR modes keep the screen on; returning to normal
                                    // clears the flag again.
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    FirebaseTracking.track(
                                            getActivity().getApplicationContext(),
                                            "presentation_mode_normal", null);
                                    break;
                                case 1:
                                    // シングル
                                    activity.startVRView(SplitPattern.VRFullScreen);
                                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    FirebaseTracking.track(
                                            getActivity().getApplicationContext(),
                                            "presentation_mode_VR_one", null);
                                    break;
                                case 2:
                                    // デュアル
                                    activity.startVRView(SplitPattern.VRTwoPane);
                                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    FirebaseTracking.track(
                                            getActivity().getApplicationContext(),
                                            "presentation_mode_VR_two", null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

            return dialogBuilder.create();
        }
    }

    /**
     * 画像がかなり縮小されているときの注意を促すダイアログを表示
     */
    public static class LowQualityImageDialogFragment extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            dialogBuilder.setMessage(R.string.low_quality_image);
            // Close only dismisses the notice.
            dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return dialogBuilder.create();
        }
    }

    static public class SNSPostFailureDialog extends ThetaDialogFragment {

        /**
         * String resource shown as the message, set through the constructor.
         */
        private int messageLabelId;

        /**
         * Constructor
         * @param messageLabelId Label ID in resource
         */
        SNSPostFailureDialog(int messageLabelId) {
            this.messageLabelId = messageLabelId;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            dialogBuilder.setTitle(R.string.error);
            dialogBuilder.setMessage(messageLabelId);
            dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            // Neither an outside touch nor Back closes it; only the Close button does.
            alertDialog.setCanceledOnTouchOutside(false);
            setCancelable(false);

            return alertDialog;
        }
    }

    public abstract static class LosePostContentDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            dialogBuilder.setTitle(null);
            dialogBuilder.setMessage(R.string.text_confirm_to_lost_posted_content);
            // Each subclass supplies what "continue" does; cancel only dismisses.
            dialogBuilder.setPositiveButton(R.string.continuation, getOnPositiveClicked());
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 何もせずダイアログを閉じる。
                }
            });

            return dialogBuilder.create();
        }

        protected abstract DialogInterface.OnClickListener getOnPositiveClicked();
    }

    /**
     * 中断ダイアログ処理
     */
    public static class InterruptDialogFragment extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            dialogBuilder.setMessage(R.string.text_confirm_cancel_upload);
            dialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a RUNNING task is cancelled. The progress dialog is shown first and
                    // then dismissed in AsyncPostTask.onCancelled.
                    SphereViewBaseActivity activity = (SphereViewBaseActivity)getActivity();
                    AsyncTask task = activity.postTask;
                    if (AsyncTask.Status.RUNNING == task.getStatus()) {
                        // The progress dialog was created in the interrupt click handler together
                        // with this fragment.
                        activity.postTask.showSimpleProgressDialog();
                        // cancel(true) interrupts the worker thread. doInBackground checks
                        // isCancelled between steps, so a step already running finishes first.
                        activity.postTask.cancel(true);
                    }
                }
            });
            dialogBuilder.setNegativeButton(R.string.not_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 何もせずダイアログを閉じる。
                }
            });

            return dialogBuilder.create();
        }
    }

    public static class BackDialog extends LosePostContentDialog {
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears only the Twitter failure flag, then closes the viewer, discarding the
                    // failed post.
                    SphereViewBaseActivity activity = (SphereViewBaseActivity) getActivity();

                    // 失敗フラグをリセットする。
                    activity.setIsTwitterPostFailed(false);

                    // Activity 終了
                    activity.finish();
                }
            };
        }
    }

    /**
     * do re-share post
     */
    public class ReShareDialog extends LosePostContentDialog {
        /**
         * Non-static, so the dialog reads the outer activity's renderer, file and postUtil
         * directly.
         */
        @Override
        protected DialogInterface.OnClickListener getOnPositiveClicked() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SphereViewBaseActivity activity = (SphereViewBaseActivity)getActivity();
                    // Leaving Failure lets the menu and Back behave normally again.
                    activity.currentStatus = ShareStatus.ShowSphere;

                    // 失敗フラグをリセットする。
                    activity.setIsTwitterPostFailed(false);

                    // Hides the failure status before the share settings open again.
                    activity.postStatusArea.setVisibility(View.INVISIBLE);

                    PostUtil.ShareSettingDialog.newInstance(SphereViewBaseActivity.this, renderer, file, postUtil.getPostInPostScreen(),
                            postUtil.getRedirectDestinationAfterLogin())
                            .showAllowingStateLoss(getFragmentManager());
                }
            };
        }
    }

    /**
     * Written in onCreateOptionsMenu and read by the menu click listener.
     */
    String objctFormat = null;

    /**
     * Uploads in fixed order: token, initiate upload, image put, metadata put, complete upload,
     * then create post. Any failure in these steps returns false and shows the retry view.
     * Twitter, Weibo and Facebook posts follow; their failures only set flags, and the result
     * stays true.
     */
    protected class AsyncPostTask extends AsyncTask<Void, Integer, Boolean> {

        private String imageFileName;
        private String thumbFileName;
        private String note;
        private String privacy;
        private boolean willPostFacebook;
        private boolean willPostTwitter;
        private boolean willPostWeibo;
        private boolean willPostWechat;
        private boolean hashTagOn;
        private boolean localHashTagOn;
        /**
         * errorCode and statusCode are filled from server or S3 errors before the task returns
         * false.
         */
        private String errorCode;
        private int statusCode;
        /**
         * Created by the interrupt click handler so onPostExecute can dismiss it if it is still
         * open.
         */
        InterruptDialogFragment interruptDialog;

        SimpleProgressDialog dialog;

        /**
         * Result of the create-post step. Twitter, Weibo, WeChat and the success view read its
         * note and sphere URI.
         */
        CreatePostResult postResult;

        protected void showSimpleProgressDialog() {
            // Shows the dialog created by the interrupt click handler; call it only after that
            // handler has run.
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        protected AsyncPostTask(String imageFileName, String thumbFileName, String note, String privacy,
                                boolean willPostFacebook, boolean willPostTwitter, boolean willPostWeibo,
                                boolean willPostWechat, boolean hashTagOn, boolean localHashTagOn) {
            this.imageFileName = imageFileName;
            this.thumbFileName = thumbFileName;
            this.note = note;
            this.privacy = privacy;
            this.willPostFacebook = willPostFacebook;
            this.willPostTwitter = willPostTwitter;
            this.willPostWeibo = willPostWeibo;
            this.willPostWechat = willPostWechat;
            this.hashTagOn = hashTagOn;
            this.localHashTagOn = localHashTagOn;
            // Registers this task as the activity's current one, including on retries, so the
            // interrupt dialog cancels the newest task.
            SphereViewBaseActivity.this.postTask = this;
        }

        @Override
        protected void onPreExecute() {
            // Requests a menu rebuild, and onCreateOptionsMenu shows no items while Sharing.
            invalidateOptionsMenu();
            postStatusArea.setViewToProcessing();
            if (postStatusArea != null) {
                postStatusArea.setOnInterruptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interruptDialog = new InterruptDialogFragment();
                        dialog = new SimpleProgressDialog();
                        interruptDialog.show(getFragmentManager(), DIALOG_TAG_INTERRUPT_DIALOG);
                    }
                });
            }

            // For example, with Twitter and Weibo on and Facebook off, the maximum is 5 + 1 + 1 =
            // 7, matching the seven progress publications.
            int progressMax = PROGRESS_RATIO * 5;
            if (willPostTwitter) {progressMax = progressMax + PROGRESS_RATIO * 1;}
            if (willPostWeibo) {progressMax = progressMax + PROGRESS_RATIO * 1;}
            if (willPostFacebook && isThetaAccountCreatedByTwitterAccount()) {
                progressMax = progressMax + PROGRESS_RATIO * 1;
            }
            postStatusArea.initProgress(progressMax);
            // From here, Back and taps are blocked until onPostExecute or onCancelled changes the
            // status.
            currentStatus = ShareStatus.Sharing;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AccessToken accessToken = getAccessToken();
            if (accessToken == null) {
                // This runs on the worker thread, so the toast is shown through its UI-aware
                // helper.
                failedToShareSNSToast.showWithUI(SphereViewBaseActivity.this);
                return false;
            }

            // Cancellation is checked between steps; once it is seen, the task stops and
            // onCancelled runs.
            if (isCancelled()) {
                return false;
            }

            /********************************************************************************
             * Initiate sphericalphoto upload.
             ********************************************************************************/
            InitiateSphericalphotoUploadResult initiateSphericalphotoUploadResult;
            try {
                // Returns temporary storage credentials, target URIs and an edit value, all used
                // by the following steps.
                initiateSphericalphotoUploadResult = ThetaApiConnector.initiateSphericalphotoUpload(
                        accessToken.getAccessKeyId(), accessToken.getSecretAccessKey());
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();

                Timber.e("error occurred when initiate sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);

                return false;
            }
            publishProgress(PROGRESS_RATIO * 1);

            if (isCancelled()) {
                return false;
            }

            /********************************************************************************
             * Put equirectangular.
             ********************************************************************************/
            Credentials credentials = initiateSphericalphotoUploadResult.getCredentials();
            // The session credentials come from the initiate result, and the S3 client built from
            // them is used for both uploads.
            AWSSessionCredentials sessionCredentials = new BasicSessionCredentials(credentials.getAccessKeyId(),
                    credentials.getSecretAccessKey(), credentials.getSessionToken());
            AmazonS3 s3Client = new AmazonS3Client(sessionCredentials);

            try {
                Timber.d("equirectangular uri : %s", initiateSphericalphotoUploadResult.getEquirectangular().getUri());
                // generatePutObjectRequest can throw IOException, caught with the S3 errors below.
                PutObjectRequest request = AwsUtil.generatePutObjectRequest(
                        initiateSphericalphotoUploadResult.getEquirectangular().getUri(), new File(imageFileName));
                s3Client.putObject(request);
                Bundle bundle = new Bundle();
                bundle.putString("activityType", "amazon");
                FirebaseTracking.track(SphereViewBaseActivity.this, "share_image", bundle);
            } catch (AmazonServiceException e) {
                statusCode = e.getStatusCode();
                errorCode = e.getErrorCode();
                Timber.e("error occurred when put equirectangular.");
                Timber.e(e, "%d : %s", statusCode, errorCode);

                return false;
            } catch (AmazonClientException e) {
                Timber.e(e, "error occurred when put equirectangular.");

                return false;
            } catch (IOException e) {
                Timber.e(e, "error occurred when put equirectangular.");

                return false;
            }
            publishProgress(PROGRESS_RATIO * 1);

            if (isCancelled()) {
                return false;
            }

            /******************************************************************************
             * Put info.
             *******************************************************************************/
            try {
                Timber.d("metadata uri : %s", initiateSphericalphotoUploadResult.getMetadata().getUri());
                // The metadata is first written to a private temporary file, then uploaded to the
                // metadata URI.
                File metaTempFile = PostUtil.createPrivateFile(SphereViewBaseActivity.this, PostUtil.generateMetadata());
                PutObjectRequest request = AwsUtil.generatePutObjectRequest(
                        initiateSphericalphotoUploadResult.getMetadata().getUri(), metaTempFile);
                s3Client.putObject(request);
                Bundle bundle = new Bundle();
                bundle.putString("activityType", "amazon");
                FirebaseTracking.track(SphereViewBaseActivity.this, "share_image", bundle);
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

            publishProgress(PROGRESS_RATIO * 1);

            if (isCancelled()) {
                return false;
            }

            /*******************************************************************************
             * Complete sphericalphoto upload.
             ******************************************************************************/
            String sphereId;
            try {
                Timber.d("edit : %s", initiateSphericalphotoUploadResult.getEdit());
                // Completes the upload with the edit value and returns the sphere id used by
                // createPost.
                sphereId = ThetaApiConnector.completeSphericalphotoUpload(initiateSphericalphotoUploadResult.getEdit(),
                        accessToken.getAccessKeyId(), accessToken.getSecretAccessKey());
                Timber.d("sphereId : %s", sphereId);
            } catch (ThetaApiException e) {
                statusCode = e.getStatus();
                errorCode = e.getCode();

                Timber.e("error occurred when complete sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);

                return false;
            }
            publishProgress(PROGRESS_RATIO * 1);

            if (isCancelled()) {
                return false;
            }

            /*******************************************************************************
             * Create post.
             *******************************************************************************/
            try {
                // Tags are added with a separating space only when the text is not empty. For
                // example, "" with both tags gives "#a #b", and "hi" with the hash tag gives "hi
                // #a".
                String adjustedNote = note;

                if (hashTagOn) {
                    if (!adjustedNote.isEmpty()) { adjustedNote = adjustedNote + " "; }
                    adjustedNote = adjustedNote + getString(R.string.text_hash_tag);
                }
                if (localHashTagOn) {
                    if (!adjustedNote.isEmpty()) { adjustedNote = adjustedNote + " "; }
                    adjustedNote = adjustedNote + getString(R.string.text_local_hash_tag);
                }
                postResult = ThetaApiConnector.createPost(null, sphereId,
                        adjustedNote, privacy, accessToken.getAccessKeyId(), accessToken.getSecretAccessKey());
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
            publishProgress(PROGRESS_RATIO * 1);

            /********************************************************************************
             * Post to Twitter.
             ********************************************************************************/
            if (isCancelled()) {
                return false;
            }
            if (willPostTwitter) {
                // The stored Twitter access token is combined with the consumer key and secret
                // from resources.
                twitter4j.auth.AccessToken at = getTwitterShareSetting();
                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(
                        getString(R.string.twitter_consumer_key),
                        getString(R.string.twitter_consumer_secret));

                twitter.setOAuthAccessToken(at);

                // Option includes "hash tag" and "local hash tag".
                String sphereNote = postResult.getNote();

                // A note that is empty, or consists only of the enabled tags, gets the default
                // text so the tweet is not just tags. For example, with hashTagOn and a note equal
                // to the hash tag, the result is default + " " + tag.
                if (sphereNote.isEmpty()) {
                    sphereNote = getString(R.string.text_note_default);
                } else if (hashTagOn && sphereNote.equals(getString(R.string.text_hash_tag))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                } else if (localHashTagOn && sphereNote.equals(getString(R.string.text_local_hash_tag))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                } else if (hashTagOn && localHashTagOn && (sphereNote.equals(getString(R.string.text_hash_tag) + " " + getString(R.string.text_local_hash_tag)))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                }

                // URL分の文字数確保
                String tweetText = postUtil.makeTweetNote(sphereNote, hashTagOn, localHashTagOn, postResult.getSphereUri());

                // The tweet text is built by postUtil.makeTweetNote, which leaves room for the
                // sphere URI.
                StatusUpdate statusUpdate = new StatusUpdate(tweetText);

                try {
                    // Every failure branch below sets the same flag and only the log text differs;
                    // the task's result is unchanged.
                    twitter.updateStatus(statusUpdate);
                    isTwitterPostFailed = false;
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Twitter_success", null);
                } catch (TwitterException e) {
                    // This specific exception code is logged as a missing-permission case.
                    if ("b2b52c28-1206f231 4ef6906d-2ed74fb5".equals(e.getExceptionCode())) {
                        // 権限がない場合
                        Timber.e(e, "failed to tweet by not having authority");
                        isTwitterPostFailed = true;
                    } else if (e.isCausedByNetworkIssue()) {
                        // ネットワーク処理不備の場合
                        Timber.e(e, "failed to tweet by networkissue");
                        isTwitterPostFailed = true;
                    } else {
                        // 予期せぬもの
                        Timber.e(e, "failed to tweet");
                        isTwitterPostFailed = true;
                    }
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Twitter_fail", null);
                }
                publishProgress(PROGRESS_RATIO * 1);
            }

            /********************************************************************************
             * Post to Weibo.
             ********************************************************************************/
            if (willPostWeibo) {
                String accessToken_ = getWeiboShareSetting();

                String sphereNote = postResult.getNote();

                // Same default-text rule as the Twitter note above.
                if (sphereNote.isEmpty()) {
                    sphereNote = getString(R.string.text_note_default);
                } else if (hashTagOn && sphereNote.equals(getString(R.string.text_hash_tag))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                } else if (localHashTagOn && sphereNote.equals(getString(R.string.text_local_hash_tag))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                } else if (hashTagOn && localHashTagOn && (sphereNote.equals(getString(R.string.text_hash_tag) + " " + getString(R.string.text_local_hash_tag)))){
                    sphereNote = getString(R.string.text_note_default) + " " + sphereNote;
                }

                // URL分の文字数確保
                String tweetText = PostUtil.makeWeiboNote(sphereNote, postResult.getSphereUri());

                // Uploads the image bytes with URL-encoded UTF-8 text. Any exception sets the
                // Weibo flag and still publishes progress.
                Timeline timeline = new Timeline(accessToken_);
                try {
                    byte[] bytes = PostUtil.File2byte(new File(imageFileName));
                    ImageItem item = new ImageItem(bytes);
                    timeline.uploadStatus(URLEncoder.encode(tweetText, "UTF-8"), item);
                    isWeiboPostFailed = false;
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Weibo_success", null);
                } catch (WeiboException e) {
                    isWeiboPostFailed = true;
                    Timber.e(e, e.getMessage());
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Weibo_fail", null);
                } catch (Exception e) {
                    isWeiboPostFailed = true;
                    Timber.e(e, e.getMessage());
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Weibo_fail", null);
                }
                publishProgress(PROGRESS_RATIO * 1);
            }

            /********************************************************************************
             * Post to Facebook.
             ********************************************************************************/
            if (willPostFacebook) {
                // The Facebook callback is asynchronous; the latch, counted down on success,
                // cancel or error, lets this worker thread wait for it.
                final CountDownLatch latch = new CountDownLatch(1);

                try {
                    Facebook.postPhoto(postResult.getNote(), imageFileName, new FacebookCallback<GraphResponse>() {
                        @Override
                        public void onSuccess(GraphResponse graphResponse) {
                            Bundle bundle = new Bundle();
                            bundle.putString("activityType", "facebook");
                            FirebaseTracking.track(getApplicationContext(), "share_image", bundle);
                            latch.countDown();
                        }

                        @Override
                        public void onCancel() {
                            latch.countDown();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Timber.e(e, "failed to post by Facebook error(%s)", e.getMessage());
                            latch.countDown();
                            isFacebookPostFailed = true;
                        }

                    });
                } catch (FileNotFoundException e) {
                    Timber.e(e, "failed to post facebook");
                    isFacebookPostFailed = true;
                    // A missing image file returns true at once, skipping the Facebook progress
                    // unit; the flag makes onPostExecute show the Facebook failure dialog.
                    return true;
                }

                // Waits up to five minutes. If no callback arrives in time, the task continues and
                // returns true.
                try {
                    // Facebook への投稿完了を最大5分待つ。
                    latch.await(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Timber.e(e, "failed to post by latch error");
                    // An interrupt while waiting, such as from cancel(true), also returns true.
                    return true;
                }

                publishProgress(PROGRESS_RATIO * 1);
            }

            // Reaching here means the server post exists; social-network failures are reported
            // only through the flags.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Adds each published amount, always PROGRESS_RATIO here, to the bar sized in
            // onPreExecute.
            postStatusArea.incrementProgressBy(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Rebuilds the menu now that the status is about to leave Sharing.
            invalidateOptionsMenu();

            // An interrupt dialog still open when the upload ends is dismissed.
            if (interruptDialog != null && interruptDialog.getDialog() != null) {
                interruptDialog.dismissAllowingStateLoss();
            }
            if (aBoolean) {
                // Showing complete upload view and share url.
                if (willPostWechat) {
                    // With WeChat chosen, a chooser appears instead of the success view. The
                    // component's class name is a marker string that picks friend or moment
                    // sharing, and any other value does nothing. This branch leaves the failure
                    // flags as they are.
                    ExternalShare.weChatShareDialog.newInstance(
                            new ExternalShare.OnChooseListener() {
                                @Override
                                public void onChoose(ComponentName component) {
                                    if (component != null && component.getClassName().equals("WECHAT_SHARE_TO_FRIEND")) {
                                        //to Friend
                                        WxShareUtil.shareToWx(SphereViewBaseActivity.this, postResult.getSphereUri(),
                                                note, thumbFileName, false);
                                    } else if (component != null && component.getClassName().equals("WECHAT_SHARE_TO_FRIEND_MOMENT")) {
                                        //to Moment
                                        WxShareUtil.shareToWx(SphereViewBaseActivity.this, postResult.getSphereUri(),
                                                note, thumbFileName, true);
                                    }
                                }
                            }).show(getFragmentManager(), "choose_dialog");
                    currentStatus = ShareStatus.Success;
                } else {
                    // Tapping the success view opens the sphere URI with the extra query string
                    // appended.
                    postStatusArea.setViewToSucceeded(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(postResult.getSphereUri() + getString(R.string.param_utm_source_and_medium)));
                            startActivity(intent);
                        }
                    });

                    // SNS共有失敗フラグを見て、StoreReviewダイアログを表示するかを決める。
                    if (!isTwitterPostFailed || !isWeiboPostFailed) {
                        storeReviewDeal(StoreReviewStatus.ReviewFrequencyType.POST_THETA360_SUCCESS);
                    }
                    // 失敗ダイアログの表示。
                    if (isTwitterPostFailed) {
                        // Each failed service gets its own dialog, so up to three can appear one
                        // after another.
                        PostUtil.SNSPostFailureDialog dialog = new PostUtil.SNSPostFailureDialog(R.string.text_failed_to_tweet);
                        dialog.showAllowingStateLoss(getFragmentManager());
                    }
                    if (isWeiboPostFailed) {
                        PostUtil.SNSPostFailureDialog dialog = new PostUtil.SNSPostFailureDialog(R.string.text_failed_to_weibo);
                        dialog.showAllowingStateLoss(getFragmentManager());
                    }
                    if (isFacebookPostFailed) {
                        PostUtil.SNSPostFailureDialog dialog = new PostUtil.SNSPostFailureDialog(R.string.text_failed_to_facebook);
                        dialog.showAllowingStateLoss(getFragmentManager());
                    }

                    // The flags are cleared so the next post starts without stale failures.
                    currentStatus = ShareStatus.Success;
                    isTwitterPostFailed = false;
                    isFacebookPostFailed = false;
                    isWeiboPostFailed = false;
                }
            } else {
                // Showing failed view and retry post.
                postStatusArea.setViewToFailed();
                if (postStatusArea != null) {
                    // Retry builds a new task with the same arguments; its constructor makes it
                    // the activity's postTask.
                    postStatusArea.setOnPostRetryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SphereViewBaseActivity.AsyncPostTask(imageFileName, thumbFileName, note, privacy,
                                    willPostFacebook, willPostTwitter, willPostWeibo,
                                    willPostWechat, hashTagOn, localHashTagOn).execute();
                        }
                    });
                }
                // Failure makes Back and the share menu item ask before discarding the content.
                currentStatus = ShareStatus.Failure;
            }
            // Hides the bars in every outcome.
            setLightsOutMode(true);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel. It dismisses
            // the progress dialog shown by the interrupt dialog, hides the status area, clears the
            // Twitter and Weibo flags and sets the status to Cancel.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }
            invalidateOptionsMenu();
            postStatusArea.setVisibility(View.INVISIBLE);
            currentStatus = ShareStatus.Cancel;
            isTwitterPostFailed = false;
            isWeiboPostFailed = false;
            setLightsOutMode(true);
        }

    }
}
