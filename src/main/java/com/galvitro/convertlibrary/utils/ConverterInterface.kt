/*
 * Converter contract: it sets up on surface creation, draws frames from a SurfaceTexture and
 * exposes a texture id.
 */
package com.galvitro.convertlibrary.utils

import android.graphics.SurfaceTexture

interface ConverterInterface {
    fun surfaceCreated()

    fun drawFrame(surfaceTexture: SurfaceTexture)

    fun getTextureId(): Int
}
