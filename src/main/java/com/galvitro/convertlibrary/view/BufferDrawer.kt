/*
 * Wraps a renderer that turns raw YUV frame buffers into an output image. When quaternion bytes
 * are given and the projection is equirectangular, construction builds and initializes a
 * BufferTextureRendereEqui, so a GL context must be current at that point. drawBuffer forwards
 * each frame to that renderer and release frees it.
 */
package com.galvitro.convertlibrary.view

import com.galvitro.exiflibrary.correction.QuaternionSensorData
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.Size

import java.nio.ByteBuffer

class BufferDrawer(
    private val projectionType: ProjectionType,
    cuaternionDataArray: ByteArray? = null,
    private val inputSize: Size,
    private val outputSize: Size
) {
    private var textureRender: BufferTextureRenderer? = null

    init {
        // Without quaternion bytes no renderer is built, and textureRender stays null.
        cuaternionDataArray?.let {
            setup(projectionType, QuaternionSensorData(cuaternionDataArray))
        }
    }

    private fun setup(
        projectionType: ProjectionType,
        quaternionData: QuaternionSensorData
    ) {
        // Other projection types also leave textureRender null, and drawBuffer then throws
        // NullPointerException.
        if (projectionType == ProjectionType.EQUIRECTANGULAR) {
            textureRender = BufferTextureRendereEqui(
                inputWidth = inputSize.width,
                inputHeight = inputSize.height,
                targetWidth = outputSize.width,
                targetHeight = outputSize.height,
                quaternionData = quaternionData
            )
            textureRender!!.initialize()
        }
    }

    fun release() {
        textureRender?.release()
        // Clearing the reference makes a second release a no-op, and a later drawBuffer throws.
        textureRender = null
    }

    fun drawBuffer(buffer: ByteBuffer, frameIndex: Int) {
        textureRender!!.drawFrame(buffer, frameIndex)
    }
}
