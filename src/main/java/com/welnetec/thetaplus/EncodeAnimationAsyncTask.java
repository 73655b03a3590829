/*
 * Renders a viewpoint animation of a panoramic image with OpenGL on an offscreen surface and
 * captures each frame. Each frame is converted to YUV and fed to an H.264 MediaCodec encoder, and
 * a MediaMuxer writes the encoder output into an MP4. onPreExecute shows a progress dialog and
 * stops the shared tween. doInBackground then sets up the encoder and GL, and drives a
 * ViewPointPlayer whose callbacks move the renderer's camera, stepping one 1/30 s frame at a time
 * until completion, cancellation or an error. An optional still image leads the video for 1.5 s
 * and then fades out, and the temporary MP4 is copied to the public Movies folder and registered
 * with the media scanner on success.
 */
package com.welnetec.thetaplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import com.welnetec.gles.EglCore;
import com.welnetec.gles.OffscreenSurface;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
import com.welnetec.theta.opengl.util.GLUtil;
import com.welnetec.theta.opengl.util.MathUtil;
import com.welnetec.theta.util.FileUtil;
import com.welnetec.thetaplus.animation.AnimationInfo;
import com.welnetec.thetaplus.animation.PRTween.PRTween;
import com.welnetec.thetaplus.animation.ViewPoint;
import com.welnetec.thetaplus.animation.ViewPointPlayer;
import com.welnetec.thetaplus.filter.ImageFilter;
import com.welnetec.thetaplus.model.Projection;
import com.welnetec.thetaplus.utils.AnimationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MP4 Video encode AsyncTask class
 */
public class EncodeAnimationAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    /**
     * Scale from the cropped capture size to the movie size: 0.5 halves each side, so a 1000x777
     * crop becomes 500x388 before alignment.
     */
    public static final double EXPORT_MOVIE_SCALE = 0.5;

    /**
     * Stored in mResult on any failure; -1, set in onPreExecute, means running or succeeded, and 0
     * means the dialog's Cancel button was pressed.
     */
    private static final int RESULT_ERROR    = 1;
    private static final String TAG          = "ViewPointPlayer";

    private static final String MIME_TYPE           = "video/avc";    // H.264 Advanced Video
    private static final String CONTENT_TYPE_MP4    = "video/mp4";
    /**
     * The interval is given in seconds, so at 30 fps a key frame is requested about every 30
     * frames.
     */
    private static final int IFRAME_INTERVAL = 1;          // 1 seconds between I-frames
    /**
     * 12 * 1024 * 1024 = 12,582,912 bits per second, the floor applied by videoEncodeBitRate.
     */
    private static final int MIN_BPS = 12 * 1024 * 1024;    // bit rate low end minimum

    private MediaCodec mEncoder;
    /**
     * Reused by every dequeueOutputBuffer call in drainEncoder; it holds the offset, size, flags
     * and timestamp of the buffer just dequeued.
     */
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Set from addTrack once the encoder reports its output format; -1 until then.
     */
    private int mTrackIndex;
    private MediaMuxer mMuxer;
    /**
     * Guards muxer stop in releaseEncoder and rejects a second format change, since the muxer can
     * only be stopped after it has started.
     */
    private boolean mMuxerStarted;

    /**
     * Used as the Context for the progress dialog, the private files directory and the media
     * scanner.
     */
    private Activity mListener;

    private AnimationInfo mAnimationInfo;
    private int mFps;
    /**
     * mBitRate, mWidth and mHeight stay -1 until doInBackground reads its parameters.
     */
    private int mBitRate = -1;
    private int mWidth = -1;
    private int mHeight = -1;

    private File mImageFile;
    private OpenGLRenderer mGLRenderer;

    /**
     * Taken from the caller's renderer in the constructor and applied to the offscreen renderer in
     * prepareGl; it is null when no renderer was given.
     */
    private Bitmap mBackgroundImage;

    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;
    /**
     * When non-null, this image fills the first 1.5 s of the video and is then faded out over the
     * first animation frames.
     */
    private String mThumbnailFilePath;

    private ProgressDialog mProgressDialog;
    private String mPath;

    private ViewPointPlayer mViewPointPlayer;
    /**
     * Set by the player's completion callback; the encode loop checks it on every pass to send
     * end-of-stream.
     */
    private boolean mIsComplete = false;

    /**
     * Crop origin inside the captured view, with mWidth and mHeight as the crop size.
     */
    private int mLeft   = -1;
    private int mTop    = -1;
    /**
     * Shared by the Cancel button and the background loop: -1 running or success, 0 cancelled,
     * RESULT_ERROR failed. The loop stops as soon as it leaves -1.
     */
    private Integer mResult;
    /**
     * Encoded frame size: the crop scaled by EXPORT_MOVIE_SCALE and then aligned in
     * doInBackground.
     */
    private int mMovieWidth  = -1;
    private int mMovieHeight = -1;

    /**
     * Size of the offscreen GL surface and of each full frame capture.
     */
    private int mViewWidth   = -1;
    private int mViewHeight  = -1;

    /**
     * Raw angle of view from the last prepare callback, before conversion by AnimationUtil.
     */
    private double mCurrentAngleOfView;
    /**
     * Crop-sized buffer reused across frames: each capture is cropped into it and the thumbnail
     * blended on top before scaling to movie size.
     */
    private Bitmap mSnapshotBitmap;

    /**
     * The bit rate grows linearly with pixels per second at 0.8 bits per pixel, with MIN_BPS as
     * the floor. Example: 1920x1080 at 30 fps gives 0.8 * 2,073,600 * 30 = 49,766,400. 960x540 at
     * 30 fps gives 12,441,600, which is below 12,582,912, so MIN_BPS is returned.
     */
    public static int videoEncodeBitRate(final int width, final int height, final int fps) {
        int bps;
        bps = (int) (0.8 * width * height * fps);

        return (bps < MIN_BPS) ? MIN_BPS : bps;
    }

    /**
     * Only stores references; no codec, GL or file work happens before doInBackground. The
     * renderer may be null and is used only for its background image. The frame rate is fixed at
     * 30.
     */
    public EncodeAnimationAsyncTask(Activity listener, OpenGLRenderer renderer, AnimationInfo animationInfo,
                                    File imageFile, String thumbnailFilePath)
    {
        mListener = listener;
        mAnimationInfo = animationInfo;
        mFps = 30;
        mImageFile = imageFile;
        if (renderer != null) {
            mBackgroundImage = renderer.getBackgroundImage();
        }
        mThumbnailFilePath = thumbnailFilePath;

    }
    @Override
    protected void onPreExecute() {
        // Pre-Processing
        mResult = -1;

        // Runs on the UI thread before doInBackground. The bar stays indeterminate until the first
        // progress update switches it to percentage mode.
        mProgressDialog = new ProgressDialog(mListener);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage("Encoding Video");

        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // A null format hides the current/max counter text, so only the percentage is shown.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 marks a user cancellation; the loop breaks on its next check, and the
                        // final drain, copy and media registration are skipped.
                        mResult = 0;
                        dialog.cancel();
                    }
                });
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // hard key prohibition
                if (keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;

                return false;
            }
        });
        mProgressDialog.show();

        // The encode loop steps this shared tween itself through update(), and doInBackground
        // starts it again when it finishes.
        PRTween.sharedInstance().stop();
    }

    /**
     * params must hold six ints in this order: view width, view height, crop left, crop top, crop
     * width, crop height. It returns mResult: -1 on success with mPath set, 0 if cancelled, 1 on
     * error.
     */
    @Override
    protected Integer doInBackground(Integer... params) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        mViewWidth   = params[0];
        mViewHeight  = params[1];
        mLeft        = params[2];
        mTop         = params[3];
        mWidth       = params[4];
        mHeight      = params[5];
        // Example: a 1000x777 crop gives 500x388, since the int cast truncates 388.5.
        mMovieWidth  = (int)(mWidth  * EXPORT_MOVIE_SCALE);
        mMovieHeight = (int)(mHeight * EXPORT_MOVIE_SCALE);

        // H/W accelerated Video codec Aligned to 16 decision
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mMovieWidth  -= (mMovieWidth  % 16);
            mMovieHeight -= (mMovieHeight % 16);
        } else {
            if (mMovieWidth % 2 != 0) {
                mMovieWidth--;
            }

            if (mMovieHeight % 2 != 0) {
                mMovieHeight--;
            }
        }

        mBitRate = videoEncodeBitRate(mMovieWidth, mMovieHeight, mFps);

        // Temporary path in the app's files directory; any leftover file with that name is deleted
        // before the muxer writes to it.
        String encodeFile = getFileName(true);

        File file = new File(encodeFile);
        if (file.exists()) {
            file.delete();
        }

        try {

            // The encoder is set up before GL. A failure in either jumps to the catch, which sets
            // RESULT_ERROR, and finally releases whatever was created.
            prepareEncoder(encodeFile);
            prepareGl();

            // Make the EGL context current
            mOffscreenSurface.makeCurrent();

            final Projection.ProjectionType projectionType = mAnimationInfo.projectionType;
            // Applied when the player enters a viewpoint: it sets the animation's projection and
            // places the camera at the point's rotation with the converted angle of view.
            ViewPointPlayer.ViewPointPrepareCallback prepareCallback = new ViewPointPlayer.ViewPointPrepareCallback() {
                @Override
                public void prepareCallback(ViewPoint viewPoint) {
                    if (mGLRenderer == null) {
                        return;
                    }
                    Log.d(TAG, String.format("prepareCallback() %f %f %f", viewPoint.rotation.y, viewPoint.rotation.x, viewPoint.angleOfView));

                    double angleOfView = AnimationUtil.getAngleOfViewAtAnimationToView(viewPoint.angleOfView, projectionType);
                    mGLRenderer.setProjection(projectionType);
                    mGLRenderer.setViewPoosition((float) viewPoint.rotation.y, (float) viewPoint.rotation.x, (float) angleOfView);
                    mCurrentAngleOfView = viewPoint.angleOfView;
                }
            };

            // Called on each tween step: both rotations are converted to degrees, the y rotation
            // is negated, and they are passed on with the converted angle of view.
            ViewPointPlayer.ViewPointUpdateCallback updateCallback = new ViewPointPlayer.ViewPointUpdateCallback() {
                @Override
                public void updateCallback(ViewPoint viewPoint) {
                    if (mGLRenderer == null) {
                        return;
                    }
                    double ath = MathUtil.radianToDegree(viewPoint.rotation.x);
                    double theta = MathUtil.radianToDegree(viewPoint.rotation.y) * -1;
                    Log.d(TAG, String.format("updateCallback() %f %f %f", theta, ath, viewPoint.angleOfView));

                    double angleOfView = AnimationUtil.getAngleOfViewAtAnimationToView(viewPoint.angleOfView, projectionType);
                    mGLRenderer.setViewPoosition((float) ath, (float) theta, (float) angleOfView);
                }
            };

            // Tells the player to continue straight away at each relay point, so no user action is
            // needed during export.
            ViewPointPlayer.ViewPointRelayCallback relayCallback = new ViewPointPlayer.ViewPointRelayCallback() {
                @Override
                public void relayCallback(ViewPointPlayer sender) {
                    Log.d(TAG, "relayCallback()");
                    sender.continueAnimation();
                }
            };
            // Only raises the flag; end-of-stream is queued on the loop's next pass.
            ViewPointPlayer.ViewPointCompletionCallback completionCallback = new ViewPointPlayer.ViewPointCompletionCallback() {
                @Override
                public void completionCallback() {
                    Log.d(TAG, "completionCallback()");
                    mIsComplete = true;
                }
            };

            // The player is built from the animation's viewpoints, stopped first and then started.
            mViewPointPlayer = new ViewPointPlayer(mAnimationInfo.getViewPoints(), prepareCallback, updateCallback, relayCallback, completionCallback);
            mViewPointPlayer.stopAnimation(null);
            mViewPointPlayer.animate();

            boolean isDrawThumbnail = false;
            // One frame is drawn before the loop; glFinish blocks until the GPU has finished it.
            mGLRenderer.onDrawFrame(null);
            GLES20.glFinish();
            // Fetched once and indexed by the values that dequeueInputBuffer returns.
            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
            // View-sized capture target, reused for every frame.
            Bitmap bitmapSnapshot = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);

            mSnapshotBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

            // Crop window inside the view capture. Example: left 40, top 100 and a 1000x777 crop
            // give (40,100)-(1040,877), copied 1:1 into destRect.
            Rect srcRect = new Rect(mLeft, mTop, mLeft + mWidth, mHeight + mTop);
            Rect destRect = new Rect(0, 0, mWidth, mHeight);

            double nextFrameTime = 0.0;
            // 1.5 s at 1/30 s per frame is 45 thumbnail frames before the first animation frame;
            // without a thumbnail the animation starts at time 0.
            double thumbnailDuration = (mThumbnailFilePath != null) ? 1.5 : 0.0;
            // Denominator for progress. Example: a 1.5 s thumbnail plus 3 s of animation gives
            // 4.5, so a frame at 2.25 s reports 50%.
            double totalDuration = thumbnailDuration + mViewPointPlayer.getAnimationDuration();

            // One YUV 4:2:0 semi-planar frame: a full Y plane plus interleaved chroma at quarter
            // size. Example: 496x384 needs 190,464 * 3 / 2 = 285,696 bytes.
            byte[] input = new byte[mMovieWidth * mMovieHeight * 3 / 2];
            // Thumbnail overlay opacity; it starts fully opaque and drops by 9 per animation
            // frame.
            int alpha   = 0xFF;
            Paint paint = new Paint();

            Bitmap croppedBmp           = null;
            Rect croppedRect            = null;

            // The thumbnail is oriented, letterboxed to movie size and converted to YUV once, and
            // the same input array is queued for every thumbnail frame.
            if (null != mThumbnailFilePath) {

                Bitmap thumbnailBitmap = rotateBitmap(mThumbnailFilePath);

                croppedBmp = createResizedBitmap (mMovieWidth, mMovieHeight, thumbnailBitmap);
                croppedRect = new Rect(0, 0, mMovieWidth, mMovieHeight);
                nativeEncodeYUV420spFromBitmap(input, croppedBmp, mMovieWidth, mMovieHeight);
            }

            Log.d(TAG, String.format("movWidth:%s, movHeigth: %s",mMovieWidth, mMovieHeight));

            // Encode MP4
            while (true) {
                boolean isInputEos = false;

                // Once the thumbnail time has passed, render the animation frames
                if (nextFrameTime >= thumbnailDuration) {
                    isDrawThumbnail = true;
                }

                if (isDrawThumbnail) {
                    // A fresh buffer for each animation frame, so the precomputed thumbnail bytes
                    // are not overwritten.
                    input = new byte[mMovieWidth * mMovieHeight * 3 / 2];
                    // Wait until the tween has caught up with the next frame time
                    if(nextFrameTime > PRTween.sharedInstance().update() + thumbnailDuration){
                        continue;
                    }
                    mGLRenderer.onDrawFrame(null);
                    GLES20.glFinish();
                    // Finished output is moved to the muxer before each new frame is prepared, so
                    // encoder output buffers are emptied as encoding goes on.
                    drainEncoder(false);
                    // Reads the offscreen framebuffer into bitmapSnapshot.
                    GLUtil.openGlCaptureBitmap(mViewWidth, mViewHeight, bitmapSnapshot);

                    Canvas canvas = new Canvas(mSnapshotBitmap);
                    canvas.drawBitmap(bitmapSnapshot, srcRect, destRect, null);

                    // Fade out the thumbnail over the first animation frames
                    if (alpha > 9 && croppedBmp != null) {

                        alpha -= 9;
                        paint.setAlpha(alpha);
                        canvas.drawBitmap(croppedBmp, croppedRect, destRect, paint);

                    }
                    // Scaling the crop to the aligned movie size can change the aspect ratio
                    // slightly, for example 1000x777 into 496x384.
                    nativeEncodeYUV420spFromBitmap(input, Bitmap.createScaledBitmap(mSnapshotBitmap, mMovieWidth, mMovieHeight, false), mMovieWidth, mMovieHeight);
                } else {
                    // Thumbnail frames re-queue the precomputed bytes, so only the output is
                    // drained here.
                    drainEncoder(false);
                }

                ///////////////////////////////////////////////////////////////////////////////////////////////////////
                long pts = (long) (nextFrameTime * 1000 * 1000);

                // wait up to 1 second for an input buffer
                int inputBufIndex = mEncoder.dequeueInputBuffer(1000 * 1000);
                if (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && inputBufIndex >= 0) {
                    final ByteBuffer buffer = inputBuffers[inputBufIndex];
                    buffer.clear();
                    buffer.put(input);
                    mEncoder.queueInputBuffer(inputBufIndex, 0, input.length, pts, 0);
                }

                // The end-of-stream buffer is empty, with timestamp 0. If no buffer is free within
                // a second, the loop runs again and queues another frame before retrying.
                if (mIsComplete) {
                    int eosBufIndex = mEncoder.dequeueInputBuffer(1000 * 1000);
                    if (eosBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && eosBufIndex >= 0) {
                        mEncoder.queueInputBuffer(eosBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.d(TAG, String.format("mIsComplete=true nextFrameTime: %f", nextFrameTime));
                        isInputEos = true;
                    }
                }

                if (isInputEos) {
                    // end of stream loop
                    break;
                }

                ///////////////////////////////////////////////////////////////////////////////////////////////////////
                if (mResult != -1) {
                    break;
                }

                // Progress rises from the thumbnail through the animation; see totalDuration.
                publishProgress((int) (100.0 * nextFrameTime / totalDuration));

                // AsyncTask.cancel() leaves mResult at -1, so after this break the final drain,
                // copy and registration still run.
                if (isCancelled()) {
                    // Request to Cancel
                    break;
                }
                // advance by one frame at 30 fps
                nextFrameTime += 1.0 / 30.0;
                /////////////////////////////////////////////////////////////////////////////////////////////////////////
            }

            // Finish up
            if (mResult == -1) {
                publishProgress(100);
                drainEncoder(true);
            }

        } catch (Exception ex) {
            // Any exception, including the RuntimeExceptions raised in prepareEncoder and
            // drainEncoder, marks the task as failed.
            mResult = RESULT_ERROR;
            ex.printStackTrace();
        } finally {
            try {
                // The codec and muxer are released before GL; a failure here also counts as an
                // error.
                releaseEncoder();
                releaseGl();
            } catch (Exception ex) {
                mResult = RESULT_ERROR;
                ex.printStackTrace();
            }
        }

        // The copy runs only on success. An IOException from it is only logged, so the existence
        // check that follows is what turns a failed copy into RESULT_ERROR.
        if (mResult == -1) {
            mPath = getFileName(false);
            if( mPath != null) {
                try {
                    copyFile(encodeFile, mPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (new File(mPath).exists()) {
                    registerAndroidDB(mPath);
                } else {
                    Log.d(TAG, "export file not found. " + mPath);
                    mResult = RESULT_ERROR;
                }
            } else {
                // Cannot obtain file system
                mResult = RESULT_ERROR;
            }
        }

        // EncodeVideo File Deletion
        File temp = new File(encodeFile);
        // The temporary file is removed whether the export succeeded, was cancelled or failed.
        if (temp.exists()) {
            temp.delete();
        }

        // Animation ReStart
        PRTween.sharedInstance().start();

        // The tween is restarted on every path that reaches here, balancing the stop in
        // onPreExecute.
        return mResult;
    }

    /**
     * Creates the EGL core and a view-sized offscreen surface, makes them current, and sets up a
     * renderer for mImageFile at that size. It must run on the encode thread, because an EGL
     * context is current per thread.
     */
    private void prepareGl() throws IOException, OpenGLException {
        mEglCore = new EglCore(null, 3);
        mOffscreenSurface = new OffscreenSurface(mEglCore, mViewWidth, mViewHeight);

        // Make the EGL context current
        mOffscreenSurface.makeCurrent();


        mGLRenderer = new OpenGLRenderer();
        // do not restrict view rotation
        mGLRenderer.setLimitViewRotation(false);

        // View diagonal in pixels. Example: 1080x1920 gives sqrt(1,166,400 + 3,686,400), about
        // 2202.9.
        double diff = Math.sqrt((mViewWidth * mViewWidth) + (mViewHeight * mViewHeight));
        mGLRenderer.setupForView(mImageFile, (float) diff, false);
        mGLRenderer.setFilter(ImageFilter.FilterType.NONE);

        // The surface lifecycle callbacks are called directly, created and then changed, with the
        // offscreen size and null GL arguments.
        mGLRenderer.onSurfaceCreated(null, null);
        mGLRenderer.onSurfaceChanged(null, mViewWidth, mViewHeight);

        // ### 1. Setting Projection ###
        mGLRenderer.setProjection(Projection.ProjectionType.MIRROR_BALL);

        GLES20.glClearColor(0, 0, 0, 1);

        if(mBackgroundImage != null) {
            mGLRenderer.applyBackground(mBackgroundImage);
        }
    }

    /**
     * The renderer is released before the surface and EGL core its GL objects belong to. Each
     * field is nulled, so a second call does nothing.
     */
    private void releaseGl() {

        if (mGLRenderer != null) {
            mGLRenderer.release(null);
            mGLRenderer.onDrawFrame(null);
            mGLRenderer = null;
        }
        if (mOffscreenSurface != null) {
            mOffscreenSurface.release();
            mOffscreenSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Creates the destination's parent folders before FileUtil copies the bytes.
     */
    private static void copyFile(String pathFrom, String pathTo) throws IOException {
        File fileFrom = new File(pathFrom);
        File fileTo = new File(pathTo);

        File folderTo = fileTo.getParentFile();
        folderTo.mkdirs();

        FileUtil.copy(fileFrom, fileTo);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; the first update switches the dialog from indeterminate to a
        // percentage bar.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only dismisses the dialog and stops the player; the result is not passed on from here.
        mProgressDialog.dismiss();

        if(mViewPointPlayer != null) {
            mViewPointPlayer.stopAnimation(null);
        }
    }

    /**
     * The temporary path is tmp.MP4 in the app's files directory, or null if that directory is
     * missing. The export path is a timestamped file in a subfolder of the public Movies
     * directory, or null if the folder cannot be created. The kk pattern prints hours as 1 to 24,
     * so 00:30 prints as 2430.
     */
    private String getFileName(boolean toTemporary) {
        File dir;
        if (!toTemporary) {
            Date now = new Date();
            SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddkkmmss");
            dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).toString()
                    + "/RICOH THETA/animation_"
                    + yyyyMMddHHmmss.format(now) + ".MP4");
            if (!dir.getParentFile().exists() && !dir.getParentFile().mkdirs()) {
                dir = null;
            }
        } else {
            dir = new File(mListener.getFilesDir(), "tmp.MP4");
            if (!dir.getParentFile().exists()) {
                dir = null;
            }
        }

        String path = null;

        if (dir != null) {
            path = dir.toString();
        } else {
            // Error dir is null or Directory creation failed
            Log.e("EncodeFlipBookAsyncTask", "Failed Create Dir");
        }

        return path;
    }

    /**
     * Asks the media scanner to index the exported file with the MP4 MIME type; no completion
     * callback is given.
     */
    private void registerAndroidDB(String path) {
        // Register to index.
        String[] paths = new String[1];
        String[] mineTypes = new String[1];

        paths[0] = path;
        mineTypes[0] = CONTENT_TYPE_MP4;

        MediaScannerConnection.scanFile(mListener, paths, mineTypes, null);
    }

    /**
     * Configures an H.264 encoder for ByteBuffer input at movie size with the computed bit rate,
     * starts it, and creates the muxer. Adding the track and starting the muxer wait for
     * drainEncoder.
     */
    private void prepareEncoder(String outputPath) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mMovieWidth, mMovieHeight);

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        // Create a MediaCodec encoder, and configure it with our format.  Input frames are
        // fed through the encoder's input ByteBuffers.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because the track format is only available from the encoder after it has
        // started processing data.
        try {
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            // Wrapped so the failure still reaches doInBackground's catch; releaseEncoder then
            // releases the encoder that was already started.
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }

        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * The codec is stopped before the muxer. MediaMuxer.stop throws if the muxer was never
     * started, so it is called only when mMuxerStarted is set.
     */
    private void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
                mMuxerStarted = false;
            }
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * Moves every finished encoder buffer into the muxer. With false it returns once no output
     * arrives within 10 ms; with true it keeps polling until a buffer flagged END_OF_STREAM
     * appears.
     */
    private void drainEncoder(boolean endOfStream) {

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();

        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                // The track is added and the muxer started on the first format change; a second
                // change throws.
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                // The buffer goes back to the codec even when nothing was written, or the encoder
                // runs out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Decodes the file and applies its EXIF orientation. A missing tag gives null, which parseInt
     * rejects with NumberFormatException, so orientation stays 0 and the decoded image is returned
     * unchanged. Codes 2, 4, 5 and 7 mirror, codes 3, 6 and 8 only rotate, and other values use an
     * identity matrix. Returns null if creating the transformed bitmap runs out of memory.
     */
    private Bitmap rotateBitmap(String orgFilePath) {
        int orientation = 0;

        try {
            final ExifInterface exifInterface =
                    new ExifInterface(orgFilePath);
            orientation = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        final Bitmap orgImage =
                BitmapFactory.decodeFile(orgFilePath);

        Matrix m = new Matrix();

        switch (orientation) {
            case 2:
                m.setScale(-1, 1);
                break;
            case 4:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case 5:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case 7:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case 3:
                m.setRotate(180);
                break;
            case 6:
                m.setRotate(90);
                break;
            case 8:
                m.setRotate(-90);
                break;
            case 0:
            case 1:
                return orgImage;
            default:
                break;
        }
        try {
            Bitmap rotated = Bitmap.createBitmap(orgImage
                    , 0, 0
                    , orgImage.getWidth()
                    , orgImage.getHeight()
                    , m, true);
            orgImage.recycle();
            return rotated;
        }catch (java.lang.OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Called with a frame array of width * height * 3 / 2 bytes and a bitmap of width x height;
     * the array's contents are then queued as the encoder's YUV420 semi-planar input.
     */
    private native static void nativeEncodeYUV420spFromBitmap(byte[] pixels, Bitmap bmp,
                                                             int width, int height);

    /**
     * Fits the bitmap into a black canvas of the given size, keeping its aspect ratio.
     */
    private Bitmap createResizedBitmap (int outWidth, int outHeigth, Bitmap orgImage) {
        // Example: a 2000x1000 image (ratio 2.0) into 496x384 (ratio about 1.29) is scaled to
        // 496x248 and drawn at y = 192 - 124 = 68, leaving 68-pixel black bars above and below.
        Log.i(TAG, "crateResizedBitmap");

        Bitmap newImage     = Bitmap.createBitmap(outWidth, outHeigth, Bitmap.Config.ARGB_8888);
        Canvas cvsBackGround = new Canvas(newImage);

        cvsBackGround.drawColor(Color.BLACK);

        // With a zero output size, scaling is skipped and the original image is centred unscaled,
        // with negative offsets clipped by the canvas.
        if (0 < outHeigth && 0 < outWidth) {
            float imgWidth  = orgImage.getWidth();
            float imgHeight = orgImage.getHeight();

            float radioImg = imgWidth / imgHeight;
            float radioOut = (float) outWidth / outHeigth;
            int scaleWidth;
            int scaleHeight;

            // A narrower image fills the height and is pillarboxed; otherwise it fills the width
            // and is letterboxed.
            if (radioImg < radioOut) {
                scaleHeight = outHeigth;
                scaleWidth  = (int)(scaleHeight * radioImg);
            } else {
                scaleWidth  = outWidth;
                scaleHeight = (int)(scaleWidth / radioImg);
            }

            orgImage = Bitmap.createScaledBitmap(orgImage, scaleWidth, scaleHeight, true);
        }

        Rect rect = new Rect(0, 0, orgImage.getWidth(), orgImage.getHeight());

        int dstX = cvsBackGround.getWidth()/2 - orgImage.getWidth()/2;
        int dstY = cvsBackGround.getHeight()/2 - orgImage.getHeight()/2;

        Rect dstRect = new Rect(dstX, dstY, dstX + orgImage.getWidth(), dstY + orgImage.getHeight());
        cvsBackGround.drawBitmap(orgImage, rect, dstRect, null);

        return newImage;
    }

    /**
     * Video encode surface
     */
    private static class CodecInputSurface {
        /**
         * Wraps a Surface together with EGL handles that start at the EGL14 no-display, no-context
         * and no-surface values; the drawing methods shown use lockCanvas rather than EGL.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;

        private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

        private Surface mSurface;

        /**
         * Creates a CodecInputSurface from a Surface.
         */
        public CodecInputSurface(Surface surface) {
            // A null surface is rejected immediately.
            if (surface == null) {
                throw new NullPointerException();
            }
            mSurface = surface;

        }

        /**
         * Releases the Surface that was passed to our constructor.
         */
        public void release() {
            mSurface.release();
            mSurface = null;
        }

        /**
         * Stretches the bitmap to fill width x height, possibly with different factors per axis.
         * Example: 1000x500 into 500x500 scales by 0.5 and 1.0. If lockCanvas returns null,
         * nothing is drawn or posted.
         */
        public void scaleDraw(Bitmap bmp, int width, int height) {
            Canvas c = mSurface.lockCanvas(new Rect(0, 0, width, height));
            float bmpW = bmp.getWidth();
            float bmpH = bmp.getHeight();
            float scaleW = (float) width/bmpW;
            float scaleH = (float) height/bmpH;
            if (c != null) {
                c.scale(scaleW, scaleH);
                c.drawBitmap(bmp, 0, 0, null);
                mSurface.unlockCanvasAndPost(c);
            }
        }

        /**
         * Draws the bitmap at the origin at its own size; anything outside the locked width x
         * height rectangle is clipped.
         */
        public void draw(Bitmap bmp, int width, int height) {
            Canvas c = mSurface.lockCanvas(new Rect(0, 0, width, height));
            if (c != null) {
                c.drawBitmap(bmp, 0, 0, null);
                mSurface.unlockCanvasAndPost(c);
            }
        }



    }
}
