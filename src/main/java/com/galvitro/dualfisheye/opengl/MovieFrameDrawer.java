/*
 * Abstract per-frame drawer whose factories choose the implementation: null parameters select the
 * equirectangular drawer, and anything else selects the dual-fisheye stitching drawer. Drawers
 * from createForContext draw into the current GL target and return null from draw, while those
 * from createForBitmap render offscreen and return a Bitmap.
 */
package com.galvitro.dualfisheye.opengl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.IOException;

public abstract class MovieFrameDrawer {
    /**
     * nextWidth is ignored when the parameters are null.
     */
    public static MovieFrameDrawer createForContext(
            DualfisheyeParameters dualfisheyeParams,
            Texture texture,
            int nextWidth
    ) throws IOException, OpenGLException {
        if (dualfisheyeParams == null) {
            return EquirectangularMovieFrameDrawer.newForContext(texture);
        } else {
            return DualFisheyeMovieFrameDrawer.newForContext(dualfisheyeParams, texture, nextWidth);
        }
    }

    public static MovieFrameDrawer createForBitmap(
            DualfisheyeParameters dualfisheyeParams,
            Texture texture,
            int nextWidth
    ) throws IOException, OpenGLException {
        if (dualfisheyeParams == null) {
            return EquirectangularMovieFrameDrawer.newForBitmap(texture, nextWidth);
        } else {
            return DualFisheyeMovieFrameDrawer.newForBitmap(dualfisheyeParams, texture, nextWidth);
        }
    }

    /**
     * presentationTimeMs is used only by the dual-fisheye drawer, to look up the tilt.
     */
    public abstract Bitmap draw(SurfaceTexture surfaceTexture, int presentationTimeMs);

    public abstract void release();
}
