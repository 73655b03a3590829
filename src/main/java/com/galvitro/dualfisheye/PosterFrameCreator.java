/*
 * Renders the first frame of a movie into a Bitmap using off-screen OpenGL. create sets up an EGL
 * context, an external texture and a SurfaceTexture. A MediaPlayer decodes into that
 * SurfaceTexture, seeks to the start and waits up to 10 seconds each for the seek and for a frame.
 * MovieFrameDrawer then draws the frame using the movie's dual-fisheye parameters. The nested
 * finally blocks release the SurfaceTexture, the texture and the EGL context in reverse order of
 * creation.
 */
package com.galvitro.dualfisheye;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.view.Surface;

import com.galvitro.dualfisheye.opengl.MovieFrameDrawer;
import com.galvitro.opengl.EGL10Manager;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.Texture;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PosterFrameCreator {
    public static class PosterFrameCreatingFailedException extends Exception {
        public PosterFrameCreatingFailedException(Exception e) {
            super(e);
        }

        public PosterFrameCreatingFailedException(String message) {
            super(message);
        }
    }

    /**
     * Checked failures from drawing are wrapped in PosterFrameCreatingFailedException, while the
     * finally blocks still release every resource.
     */
    public static Bitmap create(File file) throws PosterFrameCreatingFailedException {

        EGL10Manager eglManager = EGL10Manager.createContext();
        try {
            Texture drawTexture = new Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE0);
            try {
                SurfaceTexture sourceSurfaceTexture = new SurfaceTexture(drawTexture.getTextureId());
                try {
                    return draw(file, drawTexture, sourceSurfaceTexture);
                } catch (InterruptedException | IOException | OpenGLException | TimeoutException e) {
                    throw new PosterFrameCreatingFailedException(e);
                } finally {
                    sourceSurfaceTexture.release();
                }
            } finally {
                drawTexture.release();
            }
        } finally {
            eglManager.release();
        }
    }

    private static Bitmap draw(File file, Texture drawTexture, SurfaceTexture sourceSurfaceTexture) throws IOException, OpenGLException, TimeoutException, InterruptedException {
        // get video width
        int videoWidth = drawFirstFrame(file.getAbsolutePath(), sourceSurfaceTexture);

        // The parameters are null when the movie's RDT boxes cannot be read, and the video width
        // reported by the player is passed along with them.
        MovieFrameDrawer movieFrameDrawer = MovieFrameDrawer.createForBitmap(DualfisheyeParametersReader.readOrNull(file), drawTexture, videoWidth);
        try {
            return movieFrameDrawer.draw(sourceSurfaceTexture, 0);
        } finally {
            movieFrameDrawer.release();
        }
    }

    /**
     * The frame listener is attached before the player is created, so a frame delivered during
     * setup still counts down the latch.
     */
    private static int drawFirstFrame(String videoPath, SurfaceTexture sourceSurfaceTexture) throws IOException, TimeoutException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        sourceSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                latch.countDown();
            }
        });

        MediaPlayer mediaPlayer = createPlayer(videoPath, sourceSurfaceTexture);
        try {
            latch.await(10, TimeUnit.SECONDS);
            // The latch count, not the return value of await, decides whether the wait timed out.
            if (latch.getCount() != 0) {
                throw new TimeoutException();
            }
            // Latches the decoded frame into the external texture. This must run on the thread
            // holding the EGL context made in create, and before the player is released.
            sourceSurfaceTexture.updateTexImage();
            return mediaPlayer.getVideoWidth();
        } finally {
            mediaPlayer.release();
        }
    }

    private static MediaPlayer createPlayer(String videoPath, SurfaceTexture sourceSurfaceTexture) throws IOException, TimeoutException, InterruptedException {
        // Counted down by the seek-completion listener, which is registered before any seek is
        // issued.
        final CountDownLatch latch = new CountDownLatch(1);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                latch.countDown();
            }
        });
        mediaPlayer.setDataSource(videoPath);
        Surface sourceSurface = new Surface(sourceSurfaceTexture);
        try {
            mediaPlayer.setSurface(sourceSurface);
        } finally {
            sourceSurface.release();
        }
        // Audio is muted, and the player is prepared synchronously, then started and paused before
        // seeking.
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.prepare();
        mediaPlayer.start();
        mediaPlayer.pause();

        // seek to the first frame and wait until the seek completes
        mediaPlayer.seekTo(0);

        latch.await(10, TimeUnit.SECONDS);

        mediaPlayer.seekTo(0);
        // A timeout is reported only after the second seek has been issued.
        if (latch.getCount() != 0) {
            throw new TimeoutException();
        }
        return mediaPlayer;
    }

}
