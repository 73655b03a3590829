/*
 * Renders one frame of a sphere image into an offscreen EGL surface on the calling thread and
 * reads it back as a Bitmap. It builds a fresh Scene and Camera and drives them in the same order
 * GLRenderer does: surface created, surface changed, image, matrices, prepare, draw. It then
 * copies the pixels out and flips them. The EGL surface and core are released in finally, and the
 * caller owns the returned bitmap.
 */
package com.galvitro.spherelibrary.snapshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import com.galvitro.spherelibrary.Camera
import com.galvitro.spherelibrary.Scene
import com.galvitro.spherelibrary.snapshot.grafika.EglCore
import com.galvitro.spherelibrary.snapshot.grafika.OffscreenSurface
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renders a sphere image off the screen, as the sphere view shows it at the given camera
 * position, and returns the frame as a bitmap of width x height.
 */
object GLSphereSnapShot {

    fun capture(
        context: Context,
        bitmap: Bitmap,
        elevationAngle: Float,
        horizontalAngle: Float,
        yaw: Float,
        pitch: Float,
        angle: Float,
        width: Int,
        height: Int,
    ): Bitmap {
        val eglCore = EglCore()
        val surface = OffscreenSurface(eglCore, width, height)
        try {
            // Making the offscreen surface current binds the new context to this thread, so every
            // GL call below draws into it.
            surface.makeCurrent()

            val scene = Scene(context)
            scene.onSurfaceCreated()
            scene.onSurfaceChanged(width, height)
            scene.setImage(bitmap, elevationAngle, horizontalAngle, false)

            val camera = Camera()
            camera.setDimension(width, height)
            camera.setViewPosition(yaw, pitch, angle)
            val projectionMatrix = FloatArray(16)
            val modelMatrix = FloatArray(16)
            camera.fillMatrix(projectionMatrix, modelMatrix, width, height)

            GLES20.glViewport(0, 0, width, height)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            scene.prepareDraw()
            scene.draw(projectionMatrix, modelMatrix)
            // glFinish waits until drawing is complete before the pixels are read.
            GLES20.glFinish()

            // Four bytes per RGBA pixel, so 640 x 480 needs 1,228,800 bytes.
            val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            scene.release()

            val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            pixels.rewind()
            frame.copyPixelsFromBuffer(pixels)
            // GL rows start at the bottom of the frame.
            val flip = Matrix().apply { preScale(1f, -1f) }
            val snapshot = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false)
            // The unflipped copy is recycled once the flipped one exists.
            frame.recycle()
            return snapshot
        } finally {
            surface.release()
            eglCore.release()
        }
    }
}
