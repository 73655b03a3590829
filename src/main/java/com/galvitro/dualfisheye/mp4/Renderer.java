/*
 * Connects incoming video frames to an encoder through OpenGL. The constructor creates an EGL
 * context on the encoder's input surface and a SurfaceTexture backed by an external OES texture.
 * Each frame that arrives in the SurfaceTexture releases one semaphore permit; awaitUpdateTexImage
 * takes one and latches the frame into the texture, and setPresentationTimeAndSwapBuffer passes
 * the drawn image to the encoder.
 */
package com.galvitro.dualfisheye.mp4;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.view.Surface;

import com.galvitro.opengl.EGL14Manager;
import com.galvitro.opengl.Texture;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class Renderer {
  Renderer(MediaCodec encoder) throws InterruptedException {
    Surface inputSurface = encoder.createInputSurface();
    try {
      egl = EGL14Manager.createContext(inputSurface);
    } finally {
      inputSurface.release();
    }

    // Takes the initial permit before the listener is set, leaving a count of 0, so the first
    // awaitUpdateTexImage blocks until a real frame arrives.
    semaphore.acquire(); // Lock until the frame is available.

    decodedImageTexture = new Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE0);
    decodedImageSurfaceTexture = decodedImageTexture.newSurfaceTexture();
    decodedImageSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
      @Override
      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        semaphore.release();
      }
    });
  }

  private EGL14Manager egl;
  private Semaphore semaphore = new Semaphore(1);
  final Texture decodedImageTexture;
  final SurfaceTexture decodedImageSurfaceTexture;

  void makeCurrent() {
    egl.makeCurrent();
  }

  void makeUncurrent() {
    egl.releaseThread();
  }

  void awaitUpdateTexImage() throws InterruptedException, TimeoutException {
    // Check if frame available.
    if (!semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
      throw new TimeoutException();
    }
    decodedImageSurfaceTexture.updateTexImage();
  }

  void setPresentationTimeAndSwapBuffer(long presentationTimeNs) {
    // The time is in nanoseconds and is stamped on the frame that this swap sends to the encoder.
    egl.setPresentationTime(presentationTimeNs);
    egl.swapBuffers();
  }

  void release() {
    decodedImageSurfaceTexture.release();
    decodedImageTexture.release();
    egl.release();
  }
}
