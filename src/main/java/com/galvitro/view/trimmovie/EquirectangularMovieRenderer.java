/*
 * Renders a movie's frames with OpenGL. A RendererFriendlyMediaPlayer decodes the file into a
 * SurfaceTexture backed by an external OES texture, and each GL frame passes that texture to a
 * MovieFrameDrawer built from the dual-fisheye parameters. The frame-available callback stores the
 * player position in an atomic slot, and onDrawFrame takes that value to latch the new image and
 * release any seek the player held back. The GL thread calls onSurfaceCreated, then
 * onSurfaceChanged, then onDrawFrame; reset, resume and release come from the owning view.
 */
package com.galvitro.view.trimmovie;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.opengl.MovieFrameDrawer;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

public class EquirectangularMovieRenderer implements GLSurfaceView.Renderer {

    private RendererFriendlyMediaPlayer player;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private String path;
    private DualfisheyeParameters params;
    private MovieFrameDrawer drawer;
    /**
     * Position, in ms, of the image last latched into the texture. It is kept and redrawn while no
     * newer frame arrives.
     */
    private int framePosition;
    private Texture texture;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 means no new frame is waiting; any other value is the player position when the latest
     * frame arrived.
     */
    private AtomicInteger availableFramePosition;

    public EquirectangularMovieRenderer(String path, DualfisheyeParameters params) throws IOException {
        this.player = new RendererFriendlyMediaPlayer();
        framePosition = 0;
        texture = new Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE0);
        surfaceTexture = texture.newSurfaceTexture();
        availableFramePosition = new AtomicInteger(-1);

        this.path = path;
        this.params = params;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        // Only the source is set here; preparing waits until onSurfaceCreated has attached the
        // output surface.
        player.setDataSource(path);
    }

    public void reset() {
        player.reset();
    }

    public void resume() throws IOException {
        // reset returns the player to its idle state, so the source must be set again before the
        // synchronous prepare.
        player.setDataSource(path);
        player.prepare();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void release() {
        player.release();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // This may run off the GL thread, so the position goes through the atomic slot
                // rather than touching GL state.
                availableFramePosition.set(player.getCurrentPosition());
            }
        });
        Surface surface = new Surface(surfaceTexture);
        try {
            player.setSurface(surface);
        } finally {
            surface.release();
        }
        // The prepared callback arrives later on the listener chain, once the surface already
        // receives frames.
        player.prepareAsync();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            // The drawer is rebuilt for every size change, using only the new width.
            drawer = MovieFrameDrawer.createForContext(params, texture, width);
        } catch (IOException | OpenGLException e) {
            Timber.e(e, "SurfaceCreate failed.");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // getAndSet consumes the pending frame. For example, a frame at 1500 ms stores 1500; this
        // draw latches it, sets framePosition to 1500 and clears the slot to -1. Later draws with
        // no new frame redraw 1500. Position 0 is a valid frame.
        int position = availableFramePosition.getAndSet(-1);
        if (0 <= position) {
            surfaceTexture.updateTexImage();
            framePosition = position;
            // Either issues the seek the player held back while this frame was pending, or ends
            // its seeking state.
            player.onSurfaceTextureUpdated();
        }

        drawer.draw(surfaceTexture, framePosition);

    }

}
