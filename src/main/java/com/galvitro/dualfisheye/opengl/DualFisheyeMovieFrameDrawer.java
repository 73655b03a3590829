/*
 * Draws one dual-fisheye video frame as a tilt-corrected 2:1 image. It hands the decoder's
 * texture, the surface texture's transform and the tilt matrix for the frame's time to a
 * DualfisheyeToEquirectangularTransformer. The two factories differ only in the transformer they
 * build: the context variant renders into the current target and returns null, and the bitmap
 * variant renders offscreen and returns the pixels. A GL context must be current when the drawer
 * is created, drawn and released.
 */
package com.galvitro.dualfisheye.opengl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.accelsensor.AccelSensorStreamEmbed;
import com.galvitro.dualfisheye.affinetable.AffineTableConverter;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.IOException;

class DualFisheyeMovieFrameDrawer extends MovieFrameDrawer {
    /**
     * Reused for every frame to receive the SurfaceTexture transform.
     */
    private float[] transformMatrix = new float[16];
    /**
     * An instance for stitching and tilting.
     */
    private DualfisheyeToEquirectangularTransformer transformer;
    private boolean isContextMode;
    private Texture texture;
    /**
     * Supplies the per-frame tilt matrix and the base rate its samples are indexed by.
     */
    private AccelSensorStreamEmbed tiltInfo;

    static DualFisheyeMovieFrameDrawer newForContext(
            DualfisheyeParameters dualfisheyeParams,
            Texture texture,
            int nextWidth) throws IOException, OpenGLException {
        DualFisheyeMovieFrameDrawer converter = new DualFisheyeMovieFrameDrawer();
        converter.isContextMode = true;
        converter.texture = texture;
        converter.transformer = DualfisheyeToEquirectangularTransformer.createForContext(
                nextWidth,
                AffineTableConverter.getAUVMappingBuffers(dualfisheyeParams),
                AffineTableConverter.getBUVMappingBuffers(dualfisheyeParams));
        converter.tiltInfo = dualfisheyeParams.getAccelSensorStreamEmbed();
        return converter;
    }

    static DualFisheyeMovieFrameDrawer newForBitmap(
            DualfisheyeParameters dualfisheyeParams,
            Texture texture,
            int nextWidth) throws IOException, OpenGLException {
        DualFisheyeMovieFrameDrawer converter = new DualFisheyeMovieFrameDrawer();
        converter.isContextMode = false;
        converter.texture = texture;
        converter.transformer = DualfisheyeToEquirectangularTransformer.createForBitmap(
                nextWidth,
                AffineTableConverter.getAUVMappingBuffers(dualfisheyeParams),
                AffineTableConverter.getBUVMappingBuffers(dualfisheyeParams));
        converter.tiltInfo = dualfisheyeParams.getAccelSensorStreamEmbed();
        return converter;
    }

    @Override
    public Bitmap draw(SurfaceTexture surfaceTexture, int presentationTimeMs) {
        surfaceTexture.getTransformMatrix(transformMatrix);
        // Converts frame time to a tilt sample index at the base rate: 2500 ms at 100 samples/s is
        // sample 250.
        int sample = presentationTimeMs * tiltInfo.getBaseRate() / 1000;
        Matrix3 tiltMat = tiltInfo.acquire_tiltMatrix(sample, -1, 0);
        if (isContextMode) {
            transformer.draw(texture, transformMatrix, tiltMat);
            return null;
        } else {
            return transformer.transformToBitmap(texture, transformMatrix, tiltMat);
        }
    }

    @Override
    public void release() {
        if (transformer != null) {
            transformer.release();
        }
    }
}
