/*
 * Draws the latest Bitmap passed to setBitmap onto a SurfaceView, in a loop that start launches on
 * Dispatchers.Default. The surface callbacks set isActive and, on a size change, compute the
 * destination rectangle. The loop draws only while isRun and isActive are both true and the
 * surface is valid. The source rectangle is fixed in init from the current live preview size and
 * covers the whole frame at that size. stop clears isRun so the loop ends, and surfaceDestroyed
 * calls it.
 */
package com.galvitro.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.LivePreviewSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Mjpegの表示用View
 */
class MjpegView(context: Context?, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    /**
     * 表示用のBitmap
     */
    private var bitmap: Bitmap? = null

    /**
     * 表示中かどうかのフラグ
     */
    private var isActive = false

    /**
     * 描画
     */
    private var mjpegViewJob: Job? = null
    @Volatile
    var isRun: Boolean
        private set

    /**
     * 解像度と位置
     */
    private val src: Rect
    private var dst: Rect? = null

    override fun surfaceCreated(holder: SurfaceHolder) {
        isActive = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Every preview size is 2:1, so the view height becomes half the width. A 1080-pixel-wide
        // surface gives 1080*512/1024 = 540, with integer division dropping any fraction.
        val scaleHeight = width * src.height() / src.width()
        layoutParams.width = width
        layoutParams.height = scaleHeight
        // Assigning layoutParams back to itself goes through setLayoutParams, which requests a new
        // layout with the changed size.
        layoutParams = layoutParams
        dst = Rect(0, 0, width, scaleHeight)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isActive = false
        stop()
        // Blocks the caller for 500 ms after isActive and isRun are cleared, giving the draw loop
        // time to see the flags.
        Thread.sleep(500)
    }

    /**
     * 初期化処理
     * 現在のライブプレビューサイズから描画サイズの設定を行う
     */
    init {
        holder.addCallback(this)
        // The size is read once per view, so a later change of preview size does not update src.
        src = when (val size = ThetaObject.getLivePreviewSize()) {
            LivePreviewSize.SMALL -> {
                Rect(0, 0, JPEG_RECT_RIGHT_512, JPEG_RECT_BOTTOM_256)
            }
            LivePreviewSize.MEDIUM -> {
                Rect(0, 0, JPEG_RECT_RIGHT_640, JPEG_RECT_BOTTOM_320)
            }
            LivePreviewSize.LARGE -> {
                Rect(0, 0, JPEG_RECT_RIGHT_1024, JPEG_RECT_BOTTOM_512)
            }
        }
        isRun = false
    }

    /**
     * 描画開始
     */
    fun start() {
        isRun = true
        // The loop runs without pausing, re-checking the flags on each pass until isRun is false.
        CoroutineScope(Dispatchers.Default).launch {
            val paint = Paint()
            while (isRun) {
                if (isActive) {
                    if (holder.surface.isValid) {
                        // lockCanvas can return null while the surface is not ready; that pass is
                        // skipped and retried.
                        val canvas = holder.lockCanvas() ?: continue
                        try {
                            synchronized(canvas) {
                                // canvasの色を黒で塗りつぶす
                                canvas.drawColor(Color.BLACK)
                                // Until setBitmap is called, each frame is plain black.
                                if (bitmap != null) {
                                    canvas.drawBitmap(bitmap!!, src, dst!!, paint)
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        } finally {
                            try {
                                // The canvas is posted only if the surface is still valid, and
                                // posting errors are logged so the loop keeps running.
                                if (holder.surface.isValid)
                                    holder.unlockCanvasAndPost(canvas)
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 描画停止
     */
    fun stop() {
        isRun = false
        runBlocking {
            mjpegViewJob?.cancel()
        }
    }

    /**
     * 表示用Bitmapの保存
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
    }

    companion object {
        private const val JPEG_RECT_RIGHT_512 = 512
        private const val JPEG_RECT_RIGHT_640 = 640
        private const val JPEG_RECT_RIGHT_1024 = 1024
        private const val JPEG_RECT_BOTTOM_256 = 256
        private const val JPEG_RECT_BOTTOM_320 = 320
        private const val JPEG_RECT_BOTTOM_512 = 512
    }
}
