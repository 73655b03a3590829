/*
 * Converts a dual-fisheye frame into a 2:1 image in two passes. A Stitcher first renders the frame
 * through two UV mappings into an offscreen linear texture. A Tilter then rotates that stitched
 * image by a tilt matrix into the final target. Both passes are the requested width, capped at the
 * GL maximum texture size, by half that width. Context instances draw the second pass into
 * whatever framebuffer is bound, while bitmap instances draw it into their own nearest-filtered
 * framebuffer and read it back; a GL context must be current throughout.
 */
package com.galvitro.dualfisheye.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.opengl.FramebufferObject;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.IOException;
import java.nio.FloatBuffer;
import com.galvitro.dualfisheye.opengl.UVMappingBuffers;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DualfisheyeToEquirectangularTransformer {
    // Scale applied to every v coordinate in convertBuffers; 16/18 is about 0.889.
    private static final double EFFECTIVE_HEIGHT = 16.0 / 18.0;
    private final Stitcher stitcher;
    private final Tilter tilter;
    private final int destWidth;
    private final FramebufferObject stitchingFramebuffer;
    private final Texture stitched;
    private final FramebufferObject destFramebuffer;

    public static DualfisheyeToEquirectangularTransformer createForContext(int destWidth, UVMappingBuffers a, UVMappingBuffers b) throws IOException, OpenGLException {
        return new DualfisheyeToEquirectangularTransformer(destWidth, a, b, null);
    }

    public static DualfisheyeToEquirectangularTransformer createForBitmap(int destWidth, UVMappingBuffers a, UVMappingBuffers b) throws IOException, OpenGLException {
        return new DualfisheyeToEquirectangularTransformer(destWidth, a, b, createNearestTexture());
    }

    private DualfisheyeToEquirectangularTransformer(int destWidth, UVMappingBuffers a, UVMappingBuffers b, Texture destTexture) throws IOException, OpenGLException {
        stitcher = new Stitcher(convertBuffers(a), convertBuffers(b));
        tilter = new Tilter(destTexture == null);
        // Capped so the framebuffer texture can be allocated: requesting 8192 with a 4096 maximum
        // gives 4096 × 2048.
        this.destWidth = getAdequateWidth(destWidth);
        stitched = createLinearTexture();
        stitchingFramebuffer = new FramebufferObject(this.destWidth, this.destWidth >> 1, stitched);
        // Only bitmap instances get a destination framebuffer, and transformToBitmap depends on
        // it.
        destFramebuffer = (destTexture == null) ? null : new FramebufferObject(this.destWidth, this.destWidth >> 1, destTexture);
    }

    public void release() {
        stitcher.release();
        tilter.release();
        stitched.release();
        stitchingFramebuffer.release();
        if (destFramebuffer != null) {
            destFramebuffer.release();
        }
    }

    private int getAdequateWidth(int destWidth) {
        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        if (destWidth <= maxSize[0]) {
            return destWidth;
        } else {
            return maxSize[0];
        }
    }

    // Stitches into the offscreen texture, then tilts it into whichever framebuffer is bound once
    // the stitching framebuffer is disabled, resetting the viewport to the output size first.
    public void draw(
            Texture new_dualFisheyeImage,
            float[] new_dualFisheyeImageTransformMatrix,
            Matrix3 new_tiltMatrix
    ) {
        GLES20.glViewport(0, 0, stitchingFramebuffer.getWidth(), stitchingFramebuffer.getHeight());
        stitchingFramebuffer.enable();
        stitcher.stitch(new_dualFisheyeImage, new_dualFisheyeImageTransformMatrix);
        stitchingFramebuffer.disable();
        GLES20.glViewport(0, 0, destWidth, destWidth >> 1);
        tilter.tilt(stitched, new_tiltMatrix);
    }

    // Valid only on instances from createForBitmap, since it renders into destFramebuffer; it
    // returns the tilted image read back through Drawer.capture.
    public Bitmap transformToBitmap(
            Texture new_dualFisheyeImage,
            float[] new_dualFisheyeImageTransformMatrix,
            Matrix3 new_tiltMatrix
    ) {
        GLES20.glViewport(0, 0, stitchingFramebuffer.getWidth(), stitchingFramebuffer.getHeight());
        stitchingFramebuffer.enable();
        stitcher.stitch(new_dualFisheyeImage, new_dualFisheyeImageTransformMatrix);
        stitchingFramebuffer.disable();

        GLES20.glViewport(0, 0, destFramebuffer.getWidth(), destFramebuffer.getHeight());
        destFramebuffer.enable();
        tilter.tilt(stitched, new_tiltMatrix);
        destFramebuffer.disable();

        return Drawer.capture(destFramebuffer);
    }

    private static Texture createLinearTexture() {
        return new Texture(null, GLES20.GL_TEXTURE0);
    }

    private static Texture createNearestTexture() {
        return new Texture(null, GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE0, GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
    }

    // Widens each (u, v) pair to (u, 1 − v × 16/18, 0, 1), which flips v into [1/9, 1]; for
    // example (0.5, 0.9) becomes (0.5, 0.2, 0, 1). Relative gets leave the source buffer's
    // position at its limit, and the vertices and indices are reused unchanged.
    private static UVMappingBuffers convertBuffers(UVMappingBuffers uvMappingBuffer) {
        FloatBuffer source = uvMappingBuffer.getTexcoords();
        // The limit holds two floats per vertex, so doubling it gives four per vertex.
        float[] array = new float[source.limit() * 2];
        int i = 0;
        while (source.position() < source.limit()) {
            array[i++] = source.get();
            array[i++] = (float) (1.0 - (source.get() * EFFECTIVE_HEIGHT));
            array[i++] = 0;
            array[i++] = 1;
        }
        return new UVMappingBuffers(
                uvMappingBuffer.getVertices(),
                GLESutil.makeFloatBuffer(array),
                uvMappingBuffer.getIndices());
    }
}
