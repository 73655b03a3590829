/*
 * Lets a renderer refresh a video texture and obtain its producer Surface.
 */
package com.galvitro.spherelibrary.common

import android.view.Surface

interface VideoModelInterface {
    fun updateTexture()
    fun getSurface(): Surface?
}
