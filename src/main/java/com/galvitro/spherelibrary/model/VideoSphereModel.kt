/*
 * Shows a video stream on a sphere. prepareDraw creates the sphere, the shader and a texture, and
 * wraps a SurfaceTexture made from that texture in a Surface that a producer can render into. New
 * frames are flagged by the frame-available listener. draw latches the newest frame only when one
 * has arrived, rotates a copy of the model matrix by the fixed elevation and horizontal angles,
 * and uploads it with the tilt matrix. updateTexture makes the next prepareDraw tear all of this
 * down and rebuild it, including a new Surface, so getSurface has to be read again afterwards.
 */
package com.galvitro.spherelibrary.model

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.Surface
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.Texture
import com.galvitro.spherelibrary.common.VideoModelInterface
import com.galvitro.spherelibrary.common.VideoSphereObject
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class VideoSphereModel(
    val context: Context,
    private val elevationAngle: Float,
    private val horizontalAngle: Float) : BaseModel(), VideoModelInterface {

    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null

    override fun getSurface(): Surface? = surface

    override fun getVideoSurfaceTexture(): SurfaceTexture? = surfaceTexture

    private var texture: Texture? = null
    private var textureSphere: VideoSphereObject? = null
    private var shader: VideoSphereShader? = null
    private val stMatrix = FloatArray(16)
    private var tiltMatrix: Matrix3 = Matrix3.identity()
    private var isFrameAvailable = AtomicBoolean(false)
    private var isUpdateTexture = AtomicBoolean(false)

    override fun updateTexture() {
        isUpdateTexture.set(true)
    }

    override fun prepareDraw() {
        if (isUpdateTexture.compareAndSet(true, false)) {
            clearObject()
        }

        if (textureSphere == null) {
            textureSphere = VideoSphereObject()
        }

        if (shader == null) {
            initShader()
        }

        if (texture == null) {
            texture = Texture(GLES20.GL_TEXTURE0)
        }
        if (surfaceTexture == null) {
            surfaceTexture = texture?.newSurfaceTexture()
            // The listener only raises a flag; the frame is latched later inside draw.
            surfaceTexture?.setOnFrameAvailableListener {
                isFrameAvailable.set(true)
            }
            // Each rebuild creates a new Surface, and the old one is released in clearObject.
            surface = Surface(surfaceTexture)
        }
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        //裏面描画をなくす
        GLES20.glCullFace(GLES20.GL_FRONT)
        GLES20.glEnable(GLES20.GL_CULL_FACE)

        // Copying keeps the caller's model matrix unchanged. rotateM post-multiplies, so the copy
        // becomes M·Rx(−elevation)·Rz(horizontal), and vertices get the Z rotation first, then the
        // X rotation.
        val cloneModelMatrix = modelMatrix.copyOf()

        // 上下
        Matrix.rotateM(cloneModelMatrix, 0, -elevationAngle, 1f, 0f, 0f)

        // 左右
        Matrix.rotateM(cloneModelMatrix, 0, horizontalAngle, 0f, 0f, 1f)

        // These early returns come after culling is enabled, so nothing is drawn until prepareDraw
        // has built the sphere and the shader.
        val textureSphere = this.textureSphere ?: return
        val shader = this.shader ?: return

        shader.attach()
        texture?.let {
            it.active()

            // compareAndSet consumes one frame signal, and updateTexImage latches only the newest
            // frame even if several arrived. Without a new frame, the transform uploaded earlier
            // stays in the shader.
            if(isFrameAvailable.compareAndSet(true, false)){
                surfaceTexture?.updateTexImage()
                surfaceTexture?.getTransformMatrix(stMatrix)
                shader.updateTransformMatrix(stMatrix)
            }
            shader.applyTexture(it.samplerId)
        }

        textureSphere.vertices.bind()
        shader.applyVertex()

        // The rotated copy is passed here, so the elevation and horizontal rotations
        // reach the shader.
        shader.applyMatrix(projectionMatrix, cloneModelMatrix, tiltMatrix)
        // Limited range is passed on every draw.
        shader.setFullRange(false)

        textureSphere.draw()
        shader.detach()

        textureSphere.vertices.unbind()
    }

    override fun release() {
        clearObject()
        shader?.release()
        shader = null
    }

    fun setTiltMatrix(matrix3: Matrix3) {
        // Stored as given and applied on the next draw.
        tiltMatrix = matrix3
    }

    private fun clearObject() {
        textureSphere?.release()
        texture?.release()
        surfaceTexture?.release()
        surface?.release()
        shader?.release()
        textureSphere = null
        texture = null
        surfaceTexture = null
        surface = null
        shader = null
    }
    private fun initShader() {
        try {
            shader = VideoSphereShader(context)
        } catch (e: Exception) {
            // A shader failure is only logged. draw then skips frames until a later prepareDraw
            // creates the shader.
            Timber.e(e)
        }
    }
}
