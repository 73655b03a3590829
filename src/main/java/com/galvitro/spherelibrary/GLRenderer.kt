/*
 * Draws the sphere scene for a GLSurfaceView on its GL thread. onSurfaceCreated and
 * onSurfaceChanged set up the Scene and record the size, which the Camera also receives. Each
 * onDrawFrame lets the listener and Scene prepare and advances any fling. It then draws the Scene
 * once per pane of splitPattern, filling the shared matrices from the Camera or from its opposite
 * sight. Afterwards it tells the listener whether the video surface changed and where the camera
 * points.
 */
package com.galvitro.spherelibrary

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.Surface
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.spherelibrary.values.SplitPattern
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renderer of the sphere views: draws the Scene through the Camera on the GL thread, once per
 * frame, in the panes of the current split pattern, and reports each frame to the listener.
 */
class GLRenderer(context: Context) : GLSurfaceView.Renderer {

    interface OnDrawListener {
        /**
         * Called on the GL thread before the scene is prepared.
         */
        fun onPrepareDraw() {}

        /**
         * isUpdateSurface is true when the video surface differs from the one of the last frame.
         */
        fun onDrawFinished(isUpdateSurface: Boolean)
        fun onUpdatePosition(yaw: Float, pitch: Float)
    }

    val camera = Camera()
    private val scene = Scene(context)
    private var listener: OnDrawListener? = null
    /**
     * Volatile so that a change made from another thread, as GLSphereView.setViewMode makes, is
     * seen by the next onDrawFrame.
     */
    @Volatile
    var splitPattern = SplitPattern.FullScreen

    private var width = 0
    private var height = 0
    /**
     * Scratch matrices reused for every pane; each draw fills them just before using them.
     */
    private val projectionMatrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)
    /**
     * The surface seen at the end of the last frame, compared by identity to detect a new video
     * surface.
     */
    private var lastSurface: Surface? = null

    val surface: Surface?
        get() = scene.getSurface()

    fun setListener(listener: OnDrawListener?) {
        this.listener = listener
    }

    fun resume() {
        scene.resume()
    }

    fun setImage(bitmap: Bitmap, elevation: Float, horizontalAngle: Float, isLivePreview: Boolean) {
        scene.setImage(bitmap, elevation, horizontalAngle, isLivePreview)
    }

    fun setVideo(dualFishParameters: DualFishParameters?, isSphere: Boolean) {
        scene.setVideo(dualFishParameters, isSphere)
    }

    fun setFrameIndex(frameIndex: Int) {
        scene.setFrameIndex(frameIndex)
    }

    fun setTiltMatrix(tiltMatrix: Matrix3) {
        scene.setTiltMatrix(tiltMatrix)
    }

    fun release() {
        scene.release()
        lastSurface = null
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        scene.onSurfaceCreated()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        camera.setDimension(width, height)
        scene.onSurfaceChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        listener?.onPrepareDraw()
        scene.prepareDraw()
        // The fling step runs before any matrix is filled, so every pane of this frame uses the
        // same updated yaw and pitch.
        if (camera.isFling) {
            camera.applyFling()
        }

        // The full viewport is set again because a split frame leaves it on its last pane.
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        when (splitPattern) {
            SplitPattern.FullScreen -> {
                camera.fillMatrix(projectionMatrix, modelMatrix, width, height)
                scene.draw(projectionMatrix, modelMatrix)
            }
            // The second pane looks the opposite way; panes stack along the longer side.
            SplitPattern.TwoPane -> {
                // In landscape the panes sit left and right. Otherwise the main sight gets y =
                // height / 2, which is the top half in GL's bottom-left coordinates. For 1080 x
                // 1920 the panes are (0, 960, 1080, 960) above and (0, 0, 1080, 960) below.
                if (width > height) {
                    drawPane(camera, 0, 0, width / 2, height)
                    drawPane(camera.getAnotherSight(), width / 2, 0, width / 2, height)
                } else {
                    drawPane(camera, 0, height / 2, width, height / 2)
                    drawPane(camera.getAnotherSight(), 0, 0, width, height / 2)
                }
            }
            // One pane per eye, side by side.
            SplitPattern.VRFullScreen -> {
                drawPane(camera, 0, 0, width / 2, height)
                drawPane(camera, width / 2, 0, width / 2, height)
            }
            SplitPattern.VRTwoPane -> {
                drawPane(camera, 0, 0, width / 2, height)
                drawPane(camera.getAnotherSight(), width / 2, 0, width / 2, height)
            }
        }

        val currentSurface = surface
        // True only for a non-null surface that differs from the last frame's. The first frame
        // with a surface reports true and later frames report false. A null surface reports false
        // and resets lastSurface, so the next surface reports true again.
        val isUpdateSurface = currentSurface != null && currentSurface !== lastSurface
        lastSurface = currentSurface
        listener?.onDrawFinished(isUpdateSurface)
        listener?.onUpdatePosition(camera.yaw, camera.pitch)
    }

    /**
     * Sets the viewport to the pane and builds the matrices from the pane's own size, so the
     * aspect ratio follows the pane.
     */
    private fun drawPane(sight: Camera, x: Int, y: Int, paneWidth: Int, paneHeight: Int) {
        GLES20.glViewport(x, y, paneWidth, paneHeight)
        sight.fillMatrix(projectionMatrix, modelMatrix, paneWidth, paneHeight)
        scene.draw(projectionMatrix, modelMatrix)
    }
}
