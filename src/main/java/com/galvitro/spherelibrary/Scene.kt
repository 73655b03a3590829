/*
 * Picks and drives the model that renders a panorama, either a still bitmap or a video, on a
 * sphere or as a flat equirectangular view, with an optional thumbnail drawn after it. The setters
 * and resume record state and raise isUpdateSphereModel. prepareDraw clears that flag with
 * compareAndSet and either builds the model through createSphereModel or pushes the new bitmap or
 * video frame into the existing one. onSurfaceCreated must run before setImage so maxWidth holds
 * the texture limit, and onSurfaceChanged must run before a model or thumbnail is built so the
 * view size is known.
 */
package com.galvitro.spherelibrary

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.view.Surface
import com.galvitro.exiflibrary.dualfish.affine.AffineTableConverter
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.spherelibrary.common.BaseModel
import com.galvitro.spherelibrary.common.DrawPrimitiveInterface
import com.galvitro.spherelibrary.common.GLObjectInterface
import com.galvitro.spherelibrary.common.VideoModelInterface
import com.galvitro.spherelibrary.dualfish.DualFishEyeToEquirectangularModel
import com.galvitro.spherelibrary.dualfish.DualFishSphereModel
import com.galvitro.spherelibrary.model.EquirectanglarModel
import com.galvitro.spherelibrary.model.ImageSphereModel
import com.galvitro.spherelibrary.model.MultiTextureModel
import com.galvitro.spherelibrary.model.ThumbnailModel
import com.galvitro.spherelibrary.model.VideoSphereModel
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class Scene(val context: Context) : DrawPrimitiveInterface, GLObjectInterface {

    /**
     * Built on the first flagged prepareDraw and then kept; later flags only update it, so its
     * type stays fixed until release clears it.
     */
    private var sphereModel: BaseModel? = null
    private var thumbnailModel: ThumbnailModel? = null
    /**
     * Bitmap waiting for upload; cleared once an existing model takes it, but kept when it is used
     * to create a model.
     */
    private var sphereBitmap: Bitmap? = null
    /**
     * Read only when a model is created; true when the bitmap is wider than the GL texture size
     * limit in maxWidth.
     */
    private var isMultiTexture = false
    private var isSphere = false
    private var isVideo = false
    private var isLivePreview = false

    private var elevationAngle = 0f
    private var horizontalAngle = 0f

    private var viewWidth = 0
    private var viewHeight = 0

    private var dualFishParameters: DualFishParameters? = null

    /**
     * Raised by the setters and resume and consumed by prepareDraw, so one flagged frame handles
     * any number of raises made before it.
     */
    private var isUpdateSphereModel = AtomicBoolean(false)
    /**
     * One-element array because glGetIntegerv writes into an array; stays 0 until onSurfaceCreated
     * fills it.
     */
    private val maxWidth = IntArray(1)

    override fun prepareDraw() {
        // If createSphereModel returns null, as for an image scene with no bitmap, the flag is
        // still consumed and nothing is drawn until another setter raises it.
        if (isUpdateSphereModel.compareAndSet(true, false)) {
            val model = sphereModel
            if (model == null) {
                sphereModel = createSphereModel()
            } else {
                if (isVideo) {
                    model as VideoModelInterface
                    model.updateTexture()
                } else {
                    // A null bitmap means nothing new to upload, so a bare resume leaves an image
                    // model untouched; clearing sphereBitmap after upload stops the same bitmap
                    // from being sent twice.
                    val bitmap = sphereBitmap
                    if (bitmap != null) {
                        if (model is MultiTextureModel) {
                            model.updateBitmap(bitmap, isLivePreview)
                            thumbnailModel?.updateBitmap(bitmap)
                            sphereBitmap = null
                        } else if (model is ImageSphereModel) {
                            model.updateBitmap(bitmap, isLivePreview)
                            thumbnailModel?.updateBitmap(bitmap)
                            sphereBitmap = null
                        }
                    }
                }
            }
        }
        // Both models prepare on every frame, whether or not the flag was raised.
        sphereModel?.prepareDraw()
        thumbnailModel?.prepareDraw()
    }

    override fun draw(projectionMatrix: FloatArray, modelMatrix: FloatArray) {
        sphereModel?.draw(projectionMatrix, modelMatrix)
        // The thumbnail gets fresh 16-element arrays rather than the scene's matrices.
        thumbnailModel?.draw(FloatArray(16), FloatArray(16))
    }

    /**
     * After this, a flagged prepareDraw builds a new model, but in image mode only once setImage
     * supplies another bitmap, because sphereBitmap is cleared here.
     */
    override fun release() {
        sphereModel?.release()
        sphereModel = null
        thumbnailModel?.release()
        thumbnailModel = null
        sphereBitmap = null
    }

    fun onSurfaceCreated() {
        // Needs a current GL context; the limit read here decides multi-texture mode in setImage.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxWidth, 0)
        Timber.i("Max texture size is %d", maxWidth[0])
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        this.viewWidth = width
        this.viewHeight = height
    }

    fun getSurface(): Surface? {
        var surface: Surface? = null
        if (isVideo) {
            // Returns null until the model exists; throws if it is not a VideoModelInterface while
            // isVideo is set.
            surface = (sphereModel as VideoModelInterface?)?.getSurface()
        }
        return surface
    }

    fun resume() {
        isUpdateSphereModel.set(true)
    }

    fun setImage(bitmap: Bitmap, elevation: Float, horizontalAngle: Float, isLivePreview: Boolean) {
        this.isLivePreview = isLivePreview
        this.sphereBitmap = bitmap
        // The angles are used only when a model is created, not by updates to an existing one.
        this.elevationAngle = elevation
        this.horizontalAngle = horizontalAngle
        isUpdateSphereModel.set(true)
        // With a 4096 limit, an 8192-wide bitmap picks MultiTextureModel and a 4096-wide one
        // ImageSphereModel; before onSurfaceCreated the limit is 0, so any bitmap picks
        // MultiTextureModel.
        isMultiTexture = bitmap.getWidth() > maxWidth.get(0)
    }

    fun setVideo(dualFishParameters: DualFishParameters?, isSphere: Boolean) {
        this.dualFishParameters = dualFishParameters
        this.isSphere = isSphere
        // isVideo is never cleared in this class, so after this, prepareDraw and createSphereModel
        // always take the video paths.
        isVideo = true
        isUpdateSphereModel.set(true)
    }

    fun setDualFishParameters(dualFishParameters: DualFishParameters) {
        this.dualFishParameters = dualFishParameters
        // Forces the sphere branch, but a model that already exists is not replaced; the
        // parameters take effect only at the next createSphereModel, after release.
        isSphere = true
        isUpdateSphereModel.set(true)
    }

    fun setFrameIndex(frameIndex: Int) {
        val model = sphereModel
        // Every other model type, and the case where no model exists yet, ignores the index.
        if (model is DualFishEyeToEquirectangularModel) {
            model.frameIndex.set(frameIndex)
        }
    }

    fun startFade() {
        thumbnailModel?.startFade()
    }

    fun setAnimationPhoto(bitmap: Bitmap) {
        // Built at once with the current view size, replacing the previous thumbnail reference.
        thumbnailModel = ThumbnailModel(context, bitmap, viewWidth, viewHeight)
    }

    fun setTiltMatrix(tiltMatrix: Matrix3) {
        val model = sphereModel
        // Only a video sphere model takes the tilt; any other model, or none, ignores it.
        if (model is VideoSphereModel) {
            model.setTiltMatrix(tiltMatrix)
        }
    }

    /**
     * Video + sphere + parameters gives DualFishSphereModel, video + sphere alone
     * VideoSphereModel, video + flat + parameters DualFishEyeToEquirectangularModel, video + flat
     * alone EquirectanglarModel; an image gives MultiTextureModel or ImageSphereModel by
     * isMultiTexture, and no bitmap gives null.
     */
    private fun createSphereModel() : BaseModel? {
        if (isVideo) {
            if (isSphere) {
                val dualFishParameterProvider = dualFishParameters
                if (dualFishParameterProvider != null) {
                    return DualFishSphereModel(context, dualFishParameterProvider)
                }
                return VideoSphereModel(context, this.elevationAngle, horizontalAngle)
            } else {
                val dualFishParameterProvider = this.dualFishParameters
                if (dualFishParameterProvider != null) {
                    // Receives the A and B UV mapping buffers derived from the parameters and is
                    // sized from viewWidth, which is 0 before onSurfaceChanged.
                    return DualFishEyeToEquirectangularModel.createForContext(
                        context,
                        viewWidth,
                        AffineTableConverter.getAUVMappingBuffers(dualFishParameterProvider),
                        AffineTableConverter.getBUVMappingBuffers(dualFishParameterProvider),
                        dualFishParameterProvider.accelSensorStreamEmbedded
                    )
                }
                return EquirectanglarModel(context);
            }
        } else {
            val bitmap = this.sphereBitmap
            if (bitmap != null) {
                return if (isMultiTexture) {
                    MultiTextureModel(context, this.elevationAngle, this.horizontalAngle, bitmap)
                } else ImageSphereModel(context, this.elevationAngle, this.horizontalAngle, bitmap)
            }
        }
        return null
    }
}
