/*
 * Common base for drawable, releasable models that may expose a video SurfaceTexture.
 */
package com.galvitro.spherelibrary.common

import android.graphics.SurfaceTexture

abstract class BaseModel : DrawPrimitiveInterface, GLObjectInterface {
    abstract fun getVideoSurfaceTexture(): SurfaceTexture?
}
