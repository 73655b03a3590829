/*
 * Shows a movie file in an OpenGL ES 2.0 view through EquirectangularMovieRenderer. setDataSource
 * reads the file's dual-fisheye parameters, builds and installs the renderer, and passes the
 * player's first prepared callback on to the listener set here. reset, resume and
 * onDetachedFromWindow all delegate to that renderer, so they need setDataSource to have run
 * first.
 */
package com.galvitro.view.trimmovie;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.DualfisheyeParametersReader;

import java.io.File;
import java.io.IOException;

public class EquirectangularMovieGLSurfaceView extends GLSurfaceView {

    private EquirectangularMovieRenderer renderer;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public EquirectangularMovieGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The renderer draws with GLES20, so the context version must be chosen before setRenderer
        // is called.
        setEGLContextClientVersion(2);
    }

    public void setDataSource(File file) throws IOException {

        DualfisheyeParameters params = DualfisheyeParametersReader.read(file);
        renderer = new EquirectangularMovieRenderer(file.getAbsolutePath(), params);
        renderer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This clears the listener that the renderer put on its player, so the forwarding
                // runs for the first preparation only. A later resume prepares the player without
                // notifying anyone.
                mp.setOnPreparedListener(null);
                // To pass to calling Activity.
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        // GLSurfaceView accepts setRenderer only once, so setDataSource can be called only once
        // per view.
        setRenderer(renderer);

    }

    public void reset() {
        renderer.reset();
    }

    public void resume() throws IOException {
        renderer.resume();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        renderer.release();

    }

}
