package com.galvitro.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.entity.Xmp;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.impl.ThumbnailMakerInterface;
import com.galvitro.opengl.model.SphereModel;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetatexturelibrary.GLTextureView;
import com.galvitro.util.ImageUtility;
import com.galvitro.util.XMPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;
import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.OpenGLException;

/**
 * Renderer for a spherical image on a GLTextureView; it also makes post thumbnails and writes the
 * initial view into a composition copy.
 */
public class TextureViewRenderer implements GLTextureView.Renderer,
    ThumbnailMakerInterface {
  protected onCreateListener onCreateListener;
  protected OnCreateThumbBitmapListener onCreateThumbBitmapListener;
  private final SightPosition sight = new SightPosition();
  private SphereModel sphereModel;
  private int viewportWidth;
  private int viewportHeight;
  private File imageFile;
  protected boolean isTextureChange = false;
  protected boolean textureIsCleared = false;
  protected boolean isCreateThumbForPost = false;

  protected double mInitialPitchDegrees = 0;
  protected double mInitialRollDegrees = 0;
  protected double mInitialHeadingDegrees = 0;
  protected double mInitialFOVDegrees = 0;
  protected double mInitialDolly = 0;

  public TextureViewRenderer(final File imageFile) {
    this.imageFile = imageFile;
    checkSphereImage(imageFile);
  }

  /**
   *
   * @param gl - The GL interface.
   * @param config - The EGLConfig for the created surface.
   */
  @Override
  public void onSurfaceCreated(
      final GL10 gl,
      final EGLConfig config) {
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    // A pitch of exactly 0 is read as "no stored initial view", so a file whose stored pitch
    // really is 0 also falls back to the default camera.
    if (mInitialPitchDegrees == 0) {
      sight.updateCameraAngleAndPosition();
    } else {
      sight.setPitch((float) mInitialPitchDegrees);
      sight.setYaw((float) mInitialHeadingDegrees);
      sight.setCameraZ((float) mInitialDolly);
      sight.setCameraAngle((float) mInitialFOVDegrees);
    }

    try {
      // On failure the model stays null and only a log entry is written; later frames then only
      // clear the view.
      sphereModel = new SphereModel(imageFile, sight);
      if (onCreateListener != null) {
        onCreateListener.onCreate();
      }
      sphereModel.setCameraAndAngle(sight);
      isTextureChange = true;
    } catch (DataFormatException | IOException | OpenGLException e) {
      Timber.e(e, "Failed to create model");
    }
  }

  /**
   *
   * @param gl - The GL interface.
   * @param width - The new width, in pixels.
   * @param height - The new height, in pixels.
   */
  @Override
  public void onSurfaceChanged(
      final GL10 gl,
      final int width,
      final int height) {
    viewportWidth = width;
    viewportHeight = height;
    GLESutil.changeViewPort(width, height);
  }

  @Override
  public void onDrawFrame(final GL10 gl) {
    // Drawing is serialized on a lock shared by all these renderers so the clear, texture swap and
    // draw of one frame are never interleaved with another view's.
    synchronized (TextureViewRenderer.class) {
      GLESutil.clearView();
      if (sphereModel == null) {
        return;
      }

      // A texture change takes two frames: this frame releases the old texture and draws, and the
      // next frame loads the new one through textureIsCleared.
      if (isTextureChange) {
        isTextureChange = false;
        sphereModel.releaseTexture();
        sphereModel.draw(viewportWidth, viewportHeight);
        textureIsCleared = true;
      } else {
        if (textureIsCleared) {
          textureIsCleared = false;
          stopFling();
          // The image is scaled down with 1024 as the size limit before upload, and the bitmap is
          // recycled once changeTexture has returned.
          final Bitmap texture = ImageUtility.getResizedImage(imageFile, 1024);
          sphereModel.extractionTiltData(imageFile);
          sphereModel.changeTexture(texture);
          texture.recycle();

          if (onCreateListener != null) {
            onCreateListener.onCreate();
          }
        } else {
          // Thumbnail capture takes a whole frame with no camera update, and the viewport is
          // restored afterwards because capture may leave it changed.
          if (isCreateThumbForPost) {
            isCreateThumbForPost = false;
            // Assumes startCreateThumbForPost set the listener; the flag is set only there,
            // together with the listener.
            onCreateThumbBitmapListener.onCreate(sphereModel.createCaptureData(210));
            GLESutil.changeViewPort(viewportWidth, viewportHeight);
          } else {
            // The camera is updated and fling momentum applied before drawing, so each frame shows
            // the newest input.
            sight.updateCameraAngleAndPosition();
            sight.applyFling();

            sphereModel.draw(viewportWidth, viewportHeight);
            sphereModel.setCameraAndAngle(sight);
          }
        }
      }
    }
  }

  /**
   * Called when the OpenGL context is about to be lost.
   * @param gl - The GL interface that is about to be lost.
   */
  @Override
  public void onSurfaceDestroyed(
      final GL10 gl) {
  }

  /**
   * Extracting an angle when support shooting.
   */
  protected void checkSphereImage(final File imageFile) {
    // Zeroed first so a file without readable XMP never keeps the values of a previous file; read
    // errors are ignored and leave the zeros.
    mInitialPitchDegrees = 0;
    mInitialRollDegrees = 0;
    mInitialHeadingDegrees = 0;
    mInitialFOVDegrees = 0;
    mInitialDolly = 0;
    try {
      XMPUtil xmpUtil = new XMPUtil(imageFile);
      Xmp xmp = xmpUtil.getXmp();
      if (xmp != null) {
        mInitialPitchDegrees = xmp.getInitialPitchDegrees();
        mInitialRollDegrees = xmp.getInitialRollDegrees();
        mInitialHeadingDegrees = xmp.getInitialHeadingDegrees();
        mInitialFOVDegrees = xmp.getInitialFOVDegrees();
        mInitialDolly = xmp.getInitialDolly();
      }
    } catch (ExifReadException | IOException e) {
    }
  }

  /**
   * Unlike checkSphereImage this does not reset the fields first, so when XMP is missing or
   * unreadable the previous file's values stay and may be applied again.
   */
  public void updateInitial(final File imageFile) {
    try {
      XMPUtil xmpUtil = new XMPUtil(imageFile);
      Xmp xmp = xmpUtil.getXmp();
      if (xmp != null) {
        mInitialPitchDegrees = xmp.getInitialPitchDegrees();
        mInitialRollDegrees = xmp.getInitialRollDegrees();
        mInitialHeadingDegrees = xmp.getInitialHeadingDegrees();
        mInitialFOVDegrees = xmp.getInitialFOVDegrees();
        mInitialDolly = xmp.getInitialDolly();
      }
    } catch (ExifReadException | IOException e) {
    }

    // Same rule as onSurfaceCreated: a non-zero pitch is the only sign that a stored initial view
    // exists.
    if (mInitialPitchDegrees != 0) {
      sight.setPitch((float) mInitialPitchDegrees);
      sight.setYaw((float) mInitialHeadingDegrees);
      sight.setCameraZ((float) mInitialDolly);
      sight.setCameraAngle((float) mInitialFOVDegrees);
    }
  }

  /**
   *
   * @param x - Forward difference.
   */
  public void setCameraX(final float x) {
    sight.addYaw(x);
  }

  /**
   *
   * @param y - Forward difference.
   */
  public void setCameraY(final float y) {
    sight.addPitch(y);
  }

  /**
   *
   * @param x - fling.
   */
  public void setFlingX(final float x) {
    sight.setFlingX(x);
  }

  /**
   *
   * @param y - fling.
   */
  public void setFlingY(final float y) {
    sight.setFlingY(y);
  }

  /**
   *
   * @param angle - The angle of view.
   */
  public void setAngle(final float angle) {
    sight.setAngle(angle);
  }

  /**
   *
   * @return The angle of view.
   */
  public float getAngle() {
    return sight.getAngle();
  }

  /**
   * Fling stops.
   */
  public void stopFling() {
    sight.stopFling();
  }

  /**
   * Is it a spherical image that description exists this Renderer?
   * @return Return true when description exists.
   */
  public boolean isFirstView() {
    boolean isFirstView;

    // True only when the stored pitch is non-zero; the other stored angles are not checked.
    if (mInitialPitchDegrees != 0) {
      isFirstView = true;
    } else {
      isFirstView = false;
    }
    return isFirstView;
  }

  /**
   * Initial values of initialization often.
   */
  public void initCamera() {
    sight.clearSight();
    mInitialPitchDegrees = 0;
    mInitialRollDegrees = 0;
    mInitialHeadingDegrees = 0;
    mInitialFOVDegrees = 0;
    mInitialDolly = 0;
  }

  /**
   * Change the texture of the image.
   * @param imageFile - image file.
   * @throws IOException - IOException.
   * @throws DataFormatException - .
   */
  public void changeTexture(final File imageFile) throws IOException, DataFormatException {
    // Nothing is loaded here; the flag makes the next frames swap the texture on the GL thread.
    this.imageFile = imageFile;
    isTextureChange = true;
  }

  public void setOnCreateListener(final onCreateListener listener) {
    onCreateListener = listener;
  }

  @Override
  public void startCreateThumbForPost(final OnCreateThumbBitmapListener listener) {
    onCreateThumbBitmapListener = listener;
    // The listener is set before the flag so the draw thread never sees the flag without a
    // listener.
    isCreateThumbForPost = true;
  }

  /**
   * Designated image file for composition.
   * copy file into internal storage
   * and write layout info into xmp.
   *
   * @param activity instance of reference
   * @param initialData layout informatdion
   * @param originalCompositionFile file
   * @return file  designated composition file
   * @throws IOException exception
   */
  @Override
  public File designateComposition(
      final ThetaBaseActivity activity,
      final SightPosition initialData,
      final File originalCompositionFile)
      throws IOException {

    // A null result shows a general error toast and then throws, so callers never get null back.
    File designatedCompositionFile
        = copyDesignatingComposition(activity, originalCompositionFile);
    if (designatedCompositionFile == null) {
      Toast.makeText(activity.getApplicationContext(),
          activity.getString(R.string.general_error_occurred),
          Toast.LENGTH_LONG).show();
      throw new IOException();
    }

    // write xmp to designated composition file
    try {
      XMPUtil xmpUtil = new XMPUtil(designatedCompositionFile);
      Xmp xmp = xmpUtil.getXmp();
      // Files without XMP get a new block, so the initial view is always written unless reading
      // fails.
      if (xmp == null) {
        xmp = new Xmp();
      }

      xmp.setInitialViewDegrees(initialData);
      xmpUtil.writeXMP(designatedCompositionFile, xmp);
    } catch (ExifReadException e) {
      // An XMP failure is only logged; the copied file is returned without the layout data.
      Timber.d(e, "failed to write xmp");
    }

    return designatedCompositionFile;
  }

  /**
   * Copy designated file.
   *
   * @param activity - activity.
   * @param designatedCompositionFile - designatedCompositionFile.
   * @return designated file.
   * @throws IOException - IOException.
   */
  private File copyDesignatingComposition(
      final ThetaBaseActivity activity,
      final File designatedCompositionFile)
      throws IOException {

    // copy to internal file
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(new FileInputStream(designatedCompositionFile));
      // The copy always goes to the same private file name, so every call overwrites the previous
      // designated composition.
      out = new BufferedOutputStream(activity.openFileOutput(
          "designatedCompositionfile.jpg", Context.MODE_PRIVATE));

      byte[] buf = new byte[4096];
      int len = 0;

      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }

    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Timber.e(e, "failed to close InputStream");
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Timber.e(e, "failed to close outStream");
        }
      }
    }

    return activity.getFileStreamPath("designatedCompositionfile.jpg");
  }

  @Override
  public SightPosition getSight() {
    return sight;
  }

  public interface onCreateListener {
    void onCreate();
  }
}
