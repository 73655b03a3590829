/*
 * Renders a saved view-point animation of a panorama image off screen with OpenGL and encodes it
 * in the background as an H.264 MP4 file. onPreExecute shows a progress dialog and stops the
 * shared tween. doInBackground sizes the movie and calls prepare to set up an encoder input
 * surface, muxer, EGL context and renderer; a ViewPointPlayer then moves the camera while each
 * 1/30 s frame is drawn, stamped and drained to the muxer. release tears all of this down, the
 * temporary file goes to the callback for copying and is then deleted, and the tween restarts.
 * mResult and mIsComplete are shared by the dialog, the player callbacks and the frame loop.
 */
package com.welnetec.thetaplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import cn.galvitro.R;
import com.welnetec.gles.EglCore;
import com.welnetec.gles.WindowSurface;
import com.welnetec.theta.opengl.OpenGLException;
import com.welnetec.theta.opengl.OpenGLRenderer;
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
 * Takes six Integer parameters describing the view and source size, reports percent progress, and
 * returns mResult: -1 for a finished export, 0 after the cancel button, 1 on error.
 */
public class EncodeSurfaceAnimationAsyncTask extends
        AsyncTask<Integer, Integer, Integer>
{
    private static final String TAG = "EncodeAnimationTask";
    /**
     * H.264 (AVC) is the encoder type requested in prepare and the kind of track the MP4 muxer
     * receives.
     */
    private static final String MIME_TYPE = "video/avc";
    /**
     * Requests a key frame every second of video, that is every 30 frames at the fixed rate.
     */
    private static final int IFRAME_INTERVAL = 1;

    private static final int RESULT_ERROR = 1;

    private OpenGLRenderer mGLRenderer;
    private ViewPointPlayer mViewPointPlayer;

    /**
     * Seconds of video before the thumbnail starts fading; used only when a thumbnail path was
     * given.
     */
    private static final double DISPLAY_TIME_THUMBNAIL = 1.5;


    private ProgressDialog mProgressDialog;
    /**
     * -1 while the export runs and after success, 0 once the cancel button is pressed,
     * RESULT_ERROR on failure; written from the UI thread and from doInBackground, and polled by
     * the frame loop.
     */
    private Integer mResult;

    /**
     * Taken from the caller's renderer in the constructor and applied to the export renderer built
     * in prepare.
     */
    private Bitmap mBackgroundImage;

    private Activity mListener;
    private AnimationInfo mAnimationInfo;
    private File mImageFile;
    private String mThumbnailFilePath;
    private String mPath;
    private double mCurrentAngleOfView;
    private CallBackTask callbacktask;

    private final static String CONTENT_TYPE_MP4 = "video/mp4";

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;

    /**
     * Reused for every dequeueOutputBuffer call; holds the offset, size, flags and timestamp of
     * the current output buffer.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * -1 until the encoder reports its output format and the track is added to the muxer.
     */
    private int mTrackIndex;
    private boolean mMuxerStarted;

    /**
     * Fixed at 30 in the constructor; sets both the encoder frame rate and the 1/30 s step of the
     * frame loop.
     */
    private int mFps;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mLeft = -1;
    private int mTop = -1;
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    private int mBitRate = -1;
    /**
     * Set by the player's completion callback; the frame loop stops after encoding the frame
     * during which it became true.
     */
    private boolean mIsComplete;

    /**
     * Bit-rate floor of 12,582,912 bits per second.
     */
    private static final int MIN_BPS = 12 * 1024 * 1024;

    /**
     * Each source dimension is halved, then rounded down to an even value for the movie.
     */
    private final double EXPORT_MOVIE_SCALE = 0.5;
    private int mMovieWidth = -1;
    private int mMovieHeight = -1;

    /**
     * Only the background image is taken from the given renderer; prepare creates a separate
     * renderer for the encoder surface.
     */
    public EncodeSurfaceAnimationAsyncTask(Activity activity,
            OpenGLRenderer renderer, AnimationInfo animationInfo,
            File imageFile, String thumbnailFilePath,CallBackTask callback)
    {
        mListener = activity;
        mAnimationInfo = animationInfo;
        mFps = 30;

        mImageFile = imageFile;
        if (renderer != null){
            mBackgroundImage = renderer.getBackgroundImage();
        }
        mThumbnailFilePath = thumbnailFilePath;
        callbacktask = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // -1 marks the export as running; the cancel button below sets 0, which ends the frame
        // loop and skips the copy.
        mResult = -1;

        mProgressDialog = new ProgressDialog(mListener);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog
                .setMessage(mListener.getString(R.string.animation_saving));
        // Stays indeterminate until the first onProgressUpdate turns it into a percentage bar.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mListener.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mResult = 0;
                        dialog.cancel();
                        callbacktask.onCancel();
                    }
                });
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                // Consuming the back and search keys keeps the dialog open, so the cancel button
                // is the only way out.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    return true;
                }
                return false;
            }
        });
        mProgressDialog.show();
        // Stopped for the whole export; doInBackground polls the same shared instance and starts
        // it again at the end.
        PRTween.sharedInstance().stop();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // The player exists only if doInBackground got as far as creating it.
        if (null != mViewPointPlayer)
        {
            mViewPointPlayer.stopAnimation(null);
        }


    }

    @Override
    protected Integer doInBackground(Integer... params)
    {
        // params must hold at least six values in this order: view width, view height, left, top,
        // source width, source height; the view size is overwritten below with the movie size.
        mViewWidth = params[0];
        mViewHeight = params[1];
        mLeft = params[2];
        mTop = params[3];
        mWidth = params[4];
        mHeight = params[5];

        // Halve and force even sizes: a 1083x1921 source gives 541x960 after halving, then 540x960
        // once the odd pixel is dropped.
        mMovieWidth = (int) (mWidth * EXPORT_MOVIE_SCALE);
        mMovieHeight = (int) (mHeight * EXPORT_MOVIE_SCALE);
        if (mMovieWidth % 2 != 0)
        {
            mMovieWidth -= 1;
        }
        if (mMovieHeight % 2 != 0)
        {
            mMovieHeight -= 1;
        }

        mViewWidth = mMovieWidth;
        mViewHeight = mMovieHeight;
        // For 960x540 at 30 fps, 0.8*960*540*30 = 12,441,600, which is below the floor, so
        // 12,582,912 is used.
        mBitRate = videoEncodeBitRate(mViewWidth, mViewHeight, mFps);
        // Any leftover temporary file is removed so the muxer writes to an empty path.
        String tmpPath = getFileName(true);
        File tmpPathFile = new File(tmpPath);
        if (tmpPathFile.exists())
        {
            tmpPathFile.delete();
        }

        try
        {
            // Must run before the callbacks below fire, because it creates mGLRenderer on the
            // current EGL context.
            prepare(tmpPathFile.getAbsolutePath());
            final Projection.ProjectionType projType = mAnimationInfo.projectionType;
            // Called at the start of each view-point segment: sets the projection and places the
            // camera at the view point, converting its angle of view for that projection.
            ViewPointPlayer.ViewPointPrepareCallback preparecallback = new ViewPointPlayer.ViewPointPrepareCallback() {
                public void prepareCallback(ViewPoint viewpoint) {
                    if (mGLRenderer == null){
                        return;
                    }
                    Log.d(TAG, String.format("prepareCallback() %f %f %f", viewpoint.rotation.y, viewpoint.rotation.x,viewpoint.angleOfView));
                    double aov = AnimationUtil.getAngleOfViewAtAnimationToView(viewpoint.angleOfView, projType);
                    mGLRenderer.setProjection(projType);
                    mGLRenderer.setViewPoosition((float) viewpoint.rotation.y, (float) viewpoint.rotation.x, (float) aov);
                    mCurrentAngleOfView = viewpoint.angleOfView;
                }
            };

            // Called on each tween step: rotation arrives in radians and is converted to degrees,
            // with the y rotation negated, and here the x rotation is passed first.
            ViewPointPlayer.ViewPointUpdateCallback updatecallback = new ViewPointPlayer.ViewPointUpdateCallback() {

                public void updateCallback(ViewPoint viewpoint) {
                    if (mGLRenderer == null)
                    {
                        return;
                    }
                    double x = MathUtil.radianToDegree(viewpoint.rotation.x);
                    double y = MathUtil.radianToDegree(viewpoint.rotation.y) * (-1.0);
                    Log.d(TAG, String.format("updateCallback() %f %f %f", y, x, viewpoint.angleOfView));
                    mCurrentAngleOfView -= viewpoint.angleOfView;
                    final double mu = viewpoint.angleOfView;
                    final double aov = AnimationUtil.getAngleOfViewAtAnimationToView(mu, projType);
                    mGLRenderer.setViewPoosition((float) x, (float) y, (float) aov);
                }
            };


            // Resumes the player at once at each relay point, so the export runs without pausing
            // between segments.
            ViewPointPlayer.ViewPointRelayCallback relaycallback = new ViewPointPlayer.ViewPointRelayCallback() {
                public void relayCallback(ViewPointPlayer player) {
                    Log.d(TAG, "relayCallback()");
                    player.continueAnimation();
                }
            };

            ViewPointPlayer.ViewPointCompletionCallback completioncallback = new ViewPointPlayer.ViewPointCompletionCallback() {
                public void completionCallback() {
                    Log.d(TAG, "completionCallback()");
                    mIsComplete = true;
                }
            };

            mViewPointPlayer = new ViewPointPlayer(mAnimationInfo.getViewPoints(), preparecallback, updatecallback, relaycallback, completioncallback);

            mViewPointPlayer.stopAnimation(null);
            mViewPointPlayer.animate();
            // This first frame is drawn but never presented to the encoder, because swapBuffers is
            // not called for it.
            mGLRenderer.onDrawFrame(null);

            // Frame times run from 0 in steps of 1/mFps seconds, and progress is time over this
            // duration: 2.0 s of an 8.0 s animation publishes 25.
            double totalDuration = mViewPointPlayer.getAnimationDuration();
            double time = 0.0;
            double fps = 1.0 / mFps;
            float alpha = 1.0f;
            // Without a thumbnail the threshold is 0, so the alpha decrease starts on the first
            // frame.
            double thumbnailAlphaTime = mThumbnailFilePath != null ? DISPLAY_TIME_THUMBNAIL : 0.0;

            while (true)
            {
                // wait until the tween has advanced to the current frame time
                if (time > PRTween.sharedInstance().update())
                {
                    continue;
                }
                // Pulls out whatever the encoder has already produced before another frame is
                // queued; without EOS it returns as soon as no output is ready within 10 ms.
                drainEncoder(false);

                // Alpha drops by 0.03 per frame and is clamped to 0, so it reaches 0 about 35
                // frames (a little over a second) after the threshold.
                if (time >= thumbnailAlphaTime){
                    mGLRenderer.setThumbAlpha(alpha);
                    alpha = (alpha > 0.03f) ?alpha - 0.03f : 0.0f;
                }

                mGLRenderer.onDrawFrame(null);
                // Waits for rendering to finish before the frame is stamped and handed to the
                // encoder.
                GLES20.glFinish();

                // time is in seconds and is scaled by 1000*1000*1000 to nanoseconds; frame 3, at
                // 0.1 s, is stamped 100,000,000.
                mInputWindowSurface.setPresentationTime((long) (1000 *(time * 1000 * 1000)));
                mInputWindowSurface.swapBuffers();


                // Checked after the frame is submitted, so the frame during which the player
                // completed is still encoded.
                if (mIsComplete) {
                    break;
                }
                // A pressed cancel button (mResult 0) ends the loop; the partial movie is still
                // finished by the EOS drain but is not copied.
                if (mResult != -1)
                {
                    break;
                }
                publishProgress((int) (100 * time / totalDuration));
                if (isCancelled())
                {
                    break;
                }
                time += fps;
            }

            // Signals end of stream and loops until the encoder has emitted every remaining
            // buffer, so the muxer receives the last frames.
            drainEncoder(true);
            publishProgress(100);

        } catch (Exception e)
        {
            // Any failure in setup, rendering or encoding makes the result an error; release still
            // runs in finally.
            mResult = RESULT_ERROR;
            e.printStackTrace();
        } finally
        {
            try
            {
                // Errors during release also mark the result as an error, so an encode that
                // succeeded can still end without a copy.
                release();
            } catch (Exception e)
            {
                mResult = RESULT_ERROR;
                e.printStackTrace();
            }
        }

        // Only an uninterrupted, error-free export is handed on; the final path is a timestamped
        // file under the public Movies directory.
        if (mResult == -1)
        {
            mPath = getFileName(false);
            if (mPath != null){
                // The temporary file is deleted as soon as this call returns, so the callback must
                // finish the copy within the call.
                callbacktask.onCopyFile(tmpPath,mPath);
            }
            else {
                mResult = RESULT_ERROR;
            }

        }

        // The temporary file is removed whatever the result.
        File tmpPathFile_2 = new File(tmpPath);
        if (tmpPathFile_2.exists())
        {
            tmpPathFile_2.delete();
        }
        // Restarts the shared tween stopped in onPreExecute.
        PRTween.sharedInstance().start();
        if (callbacktask != null) {
            callbacktask.onComplete();
        }
        return mResult;
    }

    /**
     * Implemented by the caller. onComplete is invoked on the background thread after cleanup,
     * onCancel on the UI thread from the cancel button.
     */
    public interface CallBackTask {
        void onCopyFile(String fromPath, String toPath);

        void onComplete();

        void onError();

        void onCancel();
    }

    /**
     * Order matters: the encoder is configured before its input surface is created and started
     * after that, and the window surface is made current before the renderer is created, so all GL
     * work targets the encoder input.
     */
    private void prepare(String filePath) throws IOException,
            OpenGLException
    {
        mBufferInfo = new MediaCodec.BufferInfo();
        android.media.MediaFormat format = MediaFormat.createVideoFormat(
                MIME_TYPE, mMovieWidth, mMovieHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        // The muxer is not started here; drainEncoder starts it once the encoder reports its
        // output format.
        mMuxer = new MediaMuxer(filePath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;

        mEglCore = new EglCore(null, 1);
        mInputWindowSurface = new WindowSurface(mEglCore, mInputSurface, true);
        mInputWindowSurface.makeCurrent();
        // With a thumbnail, the EXIF-corrected image goes to the renderer and is faded out later
        // by the frame loop.
        if (mThumbnailFilePath != null){
            Bitmap thumb = rotateBitmap(mThumbnailFilePath);
            mGLRenderer = new OpenGLRenderer(thumb);
            mGLRenderer.fadeThumbImage(false);
        }
        else{
            mGLRenderer = new OpenGLRenderer();
        }
        mGLRenderer.setLimitViewRotation(false);
        // The diagonal of the movie frame: 960x540 gives about 1101.5.
        float maxTextureSize = (float)Math.sqrt(mViewHeight*mViewHeight + mViewWidth*mViewWidth);
        mGLRenderer.setupForView(mImageFile,maxTextureSize,false);
        mGLRenderer.setFilter(ImageFilter.FilterType.NONE);
        mGLRenderer.onSurfaceCreated(null,null);
        mGLRenderer.onSurfaceChanged(null,mViewWidth,mViewHeight);
        // MIRROR_BALL is only the starting projection; prepareCallback sets the animation's
        // projection at each segment.
        mGLRenderer.setProjection(Projection.ProjectionType.MIRROR_BALL);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        if (mBackgroundImage != null)
        {
            mGLRenderer.applyBackground(mBackgroundImage);
        }
    }

    /**
     * Moves encoded output buffers into the muxer. With endOfStream false it returns once no
     * output is ready within the 10 ms timeout; with true it first signals end of input, then
     * loops until a buffer flagged end of stream is released.
     */
    private void drainEncoder(boolean endOfStream)
    {
        Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream)
        {
            Log.d(TAG, "sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true)
        {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo,
                    10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                if (!endOfStream)
                {
                    break;
                } else
                {
                    Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // The muxer accepts a track only before it starts, so a second format change
                // cannot be handled.
                if (mMuxerStarted)
                {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // The format change must arrive before any sample data; samples that come before
                // it throw below.
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0)
            {
                Log.w(TAG,
                        "unexpected result from encoder.dequeueOutputBuffer: "
                                + encoderStatus);
            } else
            {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null)
                {
                    throw new RuntimeException("encoderOutputBuffer "
                            + encoderStatus + " was null");
                }

                // Setup data reaches the muxer through the track format, so such buffers are
                // emptied and not written.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0)
                {
                    if (!mMuxerStarted)
                    {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Restricts the buffer to the valid byte range reported in mBufferInfo.
                    encodedData.position(mBufferInfo.offset);
                    encodedData
                            .limit(mBufferInfo.offset + mBufferInfo.size);

                    mMuxer.writeSampleData(mTrackIndex, encodedData,
                            mBufferInfo);
                    Log.d(TAG,
                            "sent " + mBufferInfo.size + " bytes to muxer, ts="
                                    + mBufferInfo.presentationTimeUs);
                }

                // Each dequeued buffer is returned to the codec, including emptied config buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                // An end-of-stream flag ends the drain in either mode; when no EOS was requested
                // it is only logged.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    if (!endOfStream)
                    {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else
                    {
                        Log.d(TAG, "end of stream reached");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stops and releases the encoder before the muxer, which finalizes the MP4. It then frees the
     * renderer while the EGL context still exists, releases the EGL surface and context last, and
     * nulls each released member.
     */
    private void release()
    {
        Log.d(TAG, "releasing encoder objects");
        if (mEncoder != null)
        {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null)
        {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
        if (mGLRenderer != null)
        {
            mGLRenderer.release(null);
            mGLRenderer.onDrawFrame(null);
            mGLRenderer = null;
        }
        if (mInputWindowSurface != null)
        {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mEglCore != null)
        {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Returns the temporary path tmp.MP4 in the app's files directory when tmpFile is true,
     * otherwise a new animation_<timestamp>.MP4 path in a folder under the public Movies
     * directory; returns null when the folder is missing or cannot be created.
     */
    private String getFileName(boolean tmpFile)
    {
        File dir = null;
        if (tmpFile == false)
        {
            Date date = new Date();
            // kk is the 1-24 hour field, so a file made just after midnight has hour 24 in its
            // name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            String path = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES).toString()
                    + "/RICOH THETA";
            String fileName = "animation_" + sdf.format(date) + ".MP4";
            dir = new File(path, fileName);
            // If mkdirs fails, dir is left null and the caller treats the export as an error.
            if (!dir.getParentFile().exists())
            {
                if (!dir.getParentFile().mkdirs())
                {
                    dir = null;
                }
            }
        } else
        {
            // Nothing is created here; a missing files directory yields null.
            dir = new File(mListener.getFilesDir(), "tmp.MP4");
            if (!dir.getParentFile().exists())
            {
                dir = null;
            }
        }

        String fName = null;
        if (dir != null)
        {
            fName = dir.toString();
        } else
        {
            Log.e("EncodeFlipBookAsyncTask", "Failed Create Dir");
        }
        return fName;
    }

    /**
     * Asks the media scanner to index the file as video/mp4 so it shows up in the device's media
     * library.
     */
    private void registerAndroidDB(String path)
    {
        String[] filePath = {path};
        String[] fileType = {CONTENT_TYPE_MP4};
        MediaScannerConnection.scanFile(mListener, filePath, fileType, null);
    }

    /**
     * Creates the destination's parent folders, then copies through FileUtil.
     */
    private static void copyFile(String in, String out) throws IOException
    {
        File inDir = new File(in);
        File outDir = new File(out);
        outDir.getParentFile().mkdirs();
        FileUtil.copy(inDir, outDir);
    }

    /**
     * Decodes the image and applies its EXIF orientation. An unreadable EXIF header leaves the
     * orientation undefined, so the bitmap is returned as decoded. The original is recycled once a
     * transformed copy exists, and null is returned if that copy runs out of memory.
     */
    private Bitmap rotateBitmap(String fname){
        int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(fname);
            exifOrientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(fname);
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // -90 is the same turn as 270 degrees clockwise.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            // A vertical flip is a 180 degree turn followed by a horizontal mirror; transpose and
            // transverse likewise add the mirror to a 90 or -90 degree turn.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            }
        }

        try {
            // The last argument filters the result when it is rotated or scaled.
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotatedBmp;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 0.8 bits per pixel per frame, floored at MIN_BPS: 1920x1080 at 30 fps gives 49,766,400.
     */
    private static int videoEncodeBitRate(int width, int height, int framerate)
    {
        int bps = (int) (0.80 * width * height * framerate);
        if (bps < MIN_BPS)
        {
            bps = MIN_BPS;
        }
        return bps;
    }
}
