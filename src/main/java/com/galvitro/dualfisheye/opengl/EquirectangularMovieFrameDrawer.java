/*
 * Draws a video frame that needs no stitching from the decoder's texture onto a rectangle with a
 * plain shader. The result goes either into the current target or into the drawer's own
 * framebuffer, outputWidth by outputWidth/2, which is then read back as a Bitmap. initialize
 * builds the shader and model for both variants but the offscreen target only for the bitmap one.
 * draw later checks whether framebufferObject is set to choose the mode.
 */
package com.galvitro.dualfisheye.opengl;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.galvitro.movie.MovieSphere;
import com.galvitro.movie.PrimeShader;
import com.galvitro.movie.Rectangle;
import com.galvitro.opengl.FramebufferObject;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.IOException;

class EquirectangularMovieFrameDrawer extends MovieFrameDrawer {
    private MovieSphere model;
    private PrimeShader shader;
    private FramebufferObject framebufferObject;
    private Texture outputTexture;

    static EquirectangularMovieFrameDrawer newForContext(Texture texture) throws IOException, OpenGLException {
        EquirectangularMovieFrameDrawer converter = new EquirectangularMovieFrameDrawer();
        // Context mode never uses the width, so 0 is passed.
        converter.initialize(texture, false, 0);
        return converter;
    }

    static EquirectangularMovieFrameDrawer newForBitmap(Texture inputTexture, int outputWidth) throws IOException, OpenGLException {
        EquirectangularMovieFrameDrawer converter = new EquirectangularMovieFrameDrawer();
        converter.initialize(inputTexture, true, outputWidth);
        return converter;
    }

    private void initialize(Texture inputTexture, boolean isDrawToFbo, int outputWidth) throws IOException, OpenGLException {
        shader = new PrimeShader();
        model = new Rectangle(shader.getTextureHandle(),
                shader.getVertexHandle(),
                shader.getUVHandle(), inputTexture, isDrawToFbo);
        if (isDrawToFbo) {
            outputTexture = new Texture(null, GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE0, GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
            // Half the width keeps the 2:1 shape; 1920 gives 1920 × 960.
            framebufferObject = new FramebufferObject(outputWidth, outputWidth / 2, outputTexture);
        }
    }

    @Override
    public Bitmap draw(SurfaceTexture surfaceTexture, int presentationTimeMs) {
        shader.attach();
        // Refreshes the SurfaceTexture's transform for this frame before drawing.
        shader.updateTransformMatrix(surfaceTexture);
        shader.updateMatrixToIdentity();
        if (framebufferObject != null) {
            // The viewport is set to the offscreen target only in bitmap mode; in context mode the
            // caller's viewport applies.
            GLES20.glViewport(0, 0, framebufferObject.getWidth(), framebufferObject.getHeight());
            framebufferObject.enable();
        }
        model.draw();
        if (framebufferObject != null) {
            framebufferObject.disable();
            return Drawer.capture(framebufferObject);
        } else {
            return null;
        }
    }

    @Override
    public void release() {
        shader.release();
        if (outputTexture != null) {
            outputTexture.release();
        }
        if (framebufferObject != null) {
            framebufferObject.release();
        }
    }
}
