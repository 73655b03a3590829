/*
 * Shows a live preview by decoding incoming JPEG frames into a bitmap and letting a background
 * thread keep drawing the latest one onto the surface. Frames come in through the
 * PreviewEventListener callbacks and are swapped in under a lock. The loop draws the source
 * rectangle src into dst for as long as start() is in effect and the surface exists.
 * surfaceChanged resizes the view to match src's aspect ratio and builds dst. src is static, so
 * every instance shares it: setPreviewSize replaces it and init resets it to the 640x320 default.
 * Errors and capture-mode changes go to the listener set through setPreviewErrorListener.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnPreviewErrorListener;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.eventlistener.PreviewEventListener;

import timber.log.Timber;

public class EquiPreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback, PreviewEventListener {

    //RUNNING_PreviewModeのときのJPEG右上の座標
    private static final int JPEG_RECT_RIGHT_MID = 1024;

    //RUNNING_PreviewModeのときのJPEG左下の座標
    private static final int JPEG_RECT_BOTTOM_MID = 512;

    //LOWPreviewModeのときのJPEG右上の座標
    private static final int JPEG_RECT_RIGHT_LOW = 640;

    //LOWPreviewModeのときのJPEG左下の座標
    private static final int JPEG_RECT_BOTTOM_LOW = 320;

    //デフォルトのJPEG左上の座標
    private static final int JPEG_RECT_LEFT = 0;

    //デフォルトのJPEG左上の座標
    private static final int JPEG_RECT_TOP = 0;

    //JPEGの外側の上下黒削身
    private static final int JPEG_RECT_CUT = 0;

    /**
     * Static, so setPreviewSize and each init affect every instance. Constructing a new view
     * resets it to the default size.
     */
    private static Rect src;

    private SurfaceHolder mHolder;
    /**
     * volatile, so the draw loop sees the value that stop() or start() writes from another thread.
     */
    private volatile Thread mThread = null;
    private boolean surfaceDone = false;
    private boolean mRun = false;
    /**
     * Guards bitmapBuffer, so a frame is never replaced while it is being drawn.
     */
    private final Object lock = new Object();

    private Bitmap bitmapBuffer;

    private Rect dst;

    private OnPreviewErrorListener settingPreviewErrorListener;

    public EquiPreviewSurfaceView(Context context) {
        super(context);
        init();
    }

    public EquiPreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EquiPreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // プレビューループ
    private Thread createThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Paint mPaint = new Paint();
                // The loop also ends when mThread points elsewhere: stop() clears it, and a new
                // start() replaces it, so an older loop exits.
                while (mRun && mThread == Thread.currentThread()) {
                    Canvas c = null;
                    if (surfaceDone) {
                        try {
                            synchronized (mHolder) {
                                // lockCanvas can return null when the surface is gone; the catch
                                // below handles the resulting NullPointerException.
                                c = mHolder.lockCanvas();
                                c.drawColor(Color.BLACK);
                                synchronized (lock) {
                                    // Until the first frame decodes, only the black fill is shown.
                                    if (bitmapBuffer != null) {
                                        //ソースを切り抜いて描画
                                        c.drawBitmap(bitmapBuffer, src, dst, mPaint);
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            //Surface破棄後はlockCanvasがnullを返すことがある
                            Timber.e(e,"NullPointerExcetpion");
                        } finally {
                            // The canvas is only posted if it was obtained, since unlocking a null
                            // canvas would fail.
                            if (c != null) {
                                mHolder.unlockCanvasAndPost(c);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onGetFrameData(byte[] data) {
        setFrameData(data);
    }

    public void setFrameData(byte[] data) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Data that does not decode is dropped, so the last good frame stays on screen.
        if (bmp == null) {
            return;
        }

        synchronized (lock) {
            bitmapBuffer = bmp;
        }
    }

    @Override
    public void onError(String errorMessage, Exception e) {
        // Only ThetaIOException is forwarded; other errors are ignored here.
        if (e instanceof ThetaIOException) {
            settingPreviewErrorListener.onError();
        }
    }

    @Override
    public void onCaptureModeChange(String captureMode) {
        settingPreviewErrorListener.onCaptureModeChange(captureMode);
    }

    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        //一応def値を設定しておく
        src = new Rect(JPEG_RECT_LEFT, JPEG_RECT_TOP, JPEG_RECT_RIGHT_LOW, JPEG_RECT_BOTTOM_LOW);
    }

    public void start() {
        mRun = true;
        // A new thread is created only when none is alive. Calling start again while running just
        // keeps mRun true.
        if(mThread == null || !mThread.isAlive()) {
            mThread = createThread();
            mThread.start();
        }
    }

    public void stop() {
        // Clearing mThread makes the loop's identity check fail, so the thread ends after its
        // current pass.
        mRun = false;
        mThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Height follows src's aspect ratio. Example: a 640x320 source at width 1080 gives 320 *
        // 1080 / 640 = 540.
        ViewGroup.LayoutParams lp = getLayoutParams();
        //ソースの縦横比に合わせて高さを計算
        int bottom = src.height() * width / src.width();
        lp.width = width;
        lp.height = bottom;
        //サイズの設定
        setLayoutParams(lp);
        // The destination covers the resized view, so the cropped frame is scaled to fill it.
        dst = new Rect(0,0,width,bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDone = true;
        // Fills the new surface with capture_bg once, before any frame is drawn.
        Canvas c = holder.lockCanvas();
        c.drawColor(getResources().getColor(R.color.capture_bg));
        holder.unlockCanvasAndPost(c);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop keeps running but skips drawing until surfaceCreated sets this again.
        surfaceDone = false;
    }

    public boolean isStreaming() {
        return mRun;
    }

    public void setPreviewErrorListener(OnPreviewErrorListener listener) {
        this.settingPreviewErrorListener = listener;
    }

    /**
     * dst is not recalculated here; the new size changes the layout at the next surfaceChanged,
     * while the draw loop crops with it from its next frame on.
     */
    public static void setPreviewSize(Rect bitMapSize) {
        //プレビューの際のサイズの入れ替え
        src = bitMapSize;
    }
}
