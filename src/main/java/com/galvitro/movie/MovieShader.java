/*
 * Contract for a movie shader fed by a SurfaceTexture's transform.
 */
package com.galvitro.movie;

import android.graphics.SurfaceTexture;

public interface MovieShader {
    void updateTransformMatrix(SurfaceTexture surface);

    void attach();
}
