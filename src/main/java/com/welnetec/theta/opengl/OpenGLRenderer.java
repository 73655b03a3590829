/*
 * Renders a 360° panorama with OpenGL ES 2.0 in one of five projections. Depending on the
 * projection it draws a textured sphere or a flat tile, an optional background, a fading thumbnail
 * overlay, and a view-path line with billboard markers. Two SightPosition objects hold the camera
 * state; the second one is used only by SPLIT, which draws each half of the viewport from its own
 * sight. Other threads hand GL work to the render thread through two queues. onDrawFrame drains
 * them: mRunOnDraw inside drawFrame before anything is drawn, and mRunOnAfterDraw once the frame
 * and any pending snapshot are done. Filter changes swap the bound shader program on that thread,
 * and the image-correction uniforms are written again on every frame.
 */
package com.welnetec.theta.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.galvitro.spherelibrary.common.Texture;
import com.welnetec.theta.opengl.object.BackgroundTileObject;
import com.welnetec.theta.opengl.object.BaseObject;
import com.welnetec.theta.opengl.object.BillboardObject;
import com.welnetec.theta.opengl.object.LineObject;
import com.welnetec.theta.opengl.object.SphereObject;
import com.welnetec.theta.opengl.object.ThumbnailBackgroundObject;
import com.welnetec.theta.opengl.object.ThumbnailTileObject;
import com.welnetec.theta.opengl.object.TileObject;
import com.welnetec.theta.opengl.util.GLUtil;
import com.welnetec.theta.opengl.util.MathUtil;
import com.welnetec.theta.opengl.util.ShaderUtil;
import com.welnetec.theta.opengl.util.TextureUtil;
import com.welnetec.theta.util.Vector2;
import com.welnetec.theta.util.Vector3;
import com.welnetec.thetaplus.filter.ACVFilter;
import com.welnetec.thetaplus.filter.AbstractFilter;
import com.welnetec.thetaplus.filter.ImageFilter;
import com.welnetec.thetaplus.filter.ImageFilter.FilterType;
import com.welnetec.thetaplus.filter.None;
import com.welnetec.thetaplus.filter.Pyxis;
import com.welnetec.thetaplus.model.Projection;
import com.welnetec.thetaplus.model.Projection.Orientation;
import com.welnetec.thetaplus.model.Projection.ProjectionType;
import com.welnetec.thetaplus.model.SightPosition;
import com.welnetec.thetaplus.model.SightPosition.SightPositionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer extends SphareImageRenderer {
	
	/**
	 * Called on the render thread after release() has freed the scene objects, textures, shader
	 * and filter.
	 */
	public interface OnRenderReleaseListener{
		void onnRenderRelease();
	};
	
	private static final String TAG = "OpenGLRenderer";
	
	/**
	 * Number of interpolation steps between two consecutive view rotations in makeLine; each pair
	 * gives VIEWPOINT_ROT_DIV + 1 points.
	 */
	protected static final int VIEWPOINT_ROT_DIV = 100;
	
	/**
	 * Divisor that turns a pinch distance into an angle change in updateScale; for example, a
	 * distance of 25 changes the angle by 5.
	 */
	private static final int MIRRORBALL_PINCH_ADJUST = 5;
	
	/**
	 * Value handed out by getStampCountMax.
	 */
	private static final int MAX_STAMP_SIZE = 16;
	
	/**
	 * Radius passed to calcPos when getStampScaleRad measures how wide a stamp is as an angle.
	 */
	private static final double RADIUS = 1.0;
	
	/**
	 * Uniform names for image correction. setFilter enables them on each new shader and
	 * applyImageCorrectionItems writes them on every frame, so they must match the names in the
	 * shader source.
	 */
	private static final String CORRECTION_UNIFORM_BRIGHTNESS = "brightness";
	private static final String CORRECTION_UNIFORM_CONTRAST = "contrast";
	private static final String CORRECTION_UNIFORM_SATURATION = "saturation";
	private static final String CORRECTION_UNIFORM_EXPOSURE = "exposure";
	private static final String CORRECTION_UNIFORM_WHITE_BALANCE = "temperature";
	private static final String CORRECTION_UNIFORM_HIGHLIGHT = "highlight";
	private static final String CORRECTION_UNIFORM_SHADOW = "shadow";
	
	protected static final float CAMERAZ_DEFAULT = -1.0f;
	/**
	 * The near and far clip planes below are used by every perspective matrix that updateMVPMatrix
	 * builds.
	 */
	protected static final float NEAR_CLIP_DEFAULT = 0.1f;
	protected static final float FAR_CLIP_DEFAULT = 40.0f;
	protected static final float ANGLE_DEFAULT = 60.0f;
	protected static final float ASPECT_DEFAULT = 1.0f;
	
	
	/**
	 * Decides how fling, scroll and pinch act: EDIT_STAMP drops vertical motion and ignores pinch.
	 * It starts as VIEW.
	 */
	private RENDERER_MODE mode = RENDERER_MODE.VIEW;
	private ImageCorrectionItems mImageCorrectionItems = new ImageCorrectionItems();
	/**
	 * Model-view and projection matrices shared by updateMVPMatrix, every draw call and the
	 * billboards. Thumbnail drawing resets both to identity, so anything drawn after the thumbnail
	 * in the same frame gets identity matrices.
	 */
	private float[] mMatrix = new float[16];
	private float[] pMatrix = new float[16];

	/**
	 * Index 0 is the main view and index 1 is the second pane in SPLIT. Methods taking a sight
	 * index accept only 0 or 1.
	 */
	private final SightPosition[] sights;
	private boolean isAddingStamp = false;
	
	/**
	 * Filled by setInitialViewInfo and read once in onSurfaceCreated. There, pitch, heading, dolly
	 * and FOV are copied to both sights.
	 */
	private double mInitialPitchDegrees;
	private double mInitialRollDegrees;
	private double mInitialHeadingDegrees;
	private double mInitialFOVDegrees;
	private double mInitialDolly;
	
	/**
	 * Kept so that thumbnail objects created later in onSurfaceCreated start with the fade state
	 * already requested.
	 */
	private boolean startFade;

	/**
	 * Filter type last requested; setFilter compares against it to skip a rebuild when the type is
	 * unchanged.
	 */
	private ImageFilter.FilterType filter = null;

	/**
	 * Filter instance whose shader program is bound; replaced at once by setFilter, while its
	 * shader is swapped later on the render thread.
	 */
	private AbstractFilter _filter = null;

	private GLSurfaceView view;

	private Bitmap thumbImage;
	private Texture thumbTexture;
	private ThumbnailTileObject thumbObject;
	private ThumbnailBackgroundObject thumbBackgroundObject;
	
	/**
	 * Read by every draw and gesture method; setProjection changes it and resets the sights to
	 * match.
	 */
	private Projection.ProjectionType projection = Projection.ProjectionType.MIRROR_BALL;
	private int viewportWidth;
	private int viewportHeight;

	/**
	 * Snapshot state: enableSnapShot sets the counter to SNAPSHOT_SKIP_COUNT_NUM and onDrawFrame
	 * counts it down, reading the pixels on the fifth frame after the request.
	 */
	private boolean isSnapShot = false;
	private int mSnapShotSkipCount = 0;
	private final static int SNAPSHOT_SKIP_COUNT_NUM = 5;
	
	/**
	 * Told when texture loading starts and completes in onSurfaceCreated.
	 */
	private OnTextureLoadingListener textureListener = null;

	/**
	 * Replaced on the render thread whenever the filter changes; every ShaderUtil helper below
	 * receives the current instance.
	 */
	private ShaderProgram shaderProgram = null;
	private SphereObject sphereObject;
	private TileObject tileObject;
	private BackgroundTileObject backgroundObject;
	
	/**
	 * Created on texture unit 0 in onSurfaceCreated. drawFrame draws nothing, and runs no queued
	 * task, while this texture, sphereObject or tileObject is null.
	 */
	private Texture sphereTexture = null;
	private Bitmap sphereTextureBitmap;
	/**
	 * Width over height of one pane, passed to gluPerspective; in SPLIT it is the aspect of a half
	 * viewport.
	 */
	private float screenAspect;
	private final double STAMP_RADIUS_DIFF_BASE = -0.008;
	private final double STAMP_RADIUS_DIFF = 0.007;
	/**
	 * False after applyBackground. The first frame then draws the background after the scene and
	 * sets this flag; later frames draw the background before the scene.
	 */
	boolean mIsInitBackground = false;

	/**
	 * Background bitmap scaled to 2048x1024; both it and backgroundTexture must be non-null for
	 * the background to be drawn.
	 */
	Bitmap backgroundImage;
	Texture backgroundTexture;
	
	/**
	 * Set by setProjection(EQUIRECTANGULAR) and consumed by the next drawFrame call.
	 */
	boolean mChangeEqui = false;

	/**
	 * Tasks for the render thread. Producers and the consumer lock on the queue object, so
	 * additions from the UI thread cannot interleave with a drain.
	 */
	private final Queue<Runnable> mRunOnDraw = new LinkedList<Runnable>();
	private final Queue<Runnable> mRunOnAfterDraw = new LinkedList<Runnable>();
	
	/**
	 * Builds both sights with no thumbnail; the filter must still be set before the surface is
	 * created.
	 */
	public OpenGLRenderer(){
		sights = new SightPosition[2];
		sights[0] = new SightPosition();
		sights[1] = new SightPosition();
		filter = null;
	}

	/**
	 * Only stores the thumbnail bitmap; its texture and tile objects are built on the render
	 * thread in onSurfaceCreated.
	 */
	public OpenGLRenderer(Bitmap thumbImage) {
		sights = new SightPosition[2];
		sights[0] = new SightPosition();
		sights[1] = new SightPosition();
		
		filter = null;
		
		this.thumbImage = thumbImage;
	}
	
	public void setView(GLSurfaceView view){
		this.view = view;
	}
	
	/**
	 * Stores the bitmap and starts the fade. It builds no texture; setThumbTexture does that on
	 * the render thread.
	 */
	public void setThumbImage(Bitmap image) {
		this.thumbImage = image;
		fadeThumbImage(true);
	}
	
	public void setThumbTexture() {
		Log.i(TAG, "setThumbTexture()");
		// Queued because creating a texture needs the GL context. If thumbImage is null the task
		// does nothing, and on failure the error is printed and the earlier thumbnail objects
		// stay.
		runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (thumbImage != null) {
						// Texture unit 2 keeps the thumbnail apart from the sphere and background,
						// which use unit 0.
						thumbTexture = TextureUtil.createTexture(GLES20.GL_TEXTURE2, thumbImage);
						
						thumbObject = new ThumbnailTileObject(OpenGLRenderer.this, thumbTexture, 0.0, 0.0, thumbImage.getWidth(), thumbImage.getHeight());
						thumbBackgroundObject = new ThumbnailBackgroundObject(OpenGLRenderer.this, thumbTexture, 0.0, 0.0, thumbImage.getWidth(), thumbImage.getHeight());
					}
				} catch (IOException | OpenGLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs on the caller's thread and does nothing until both thumbnail objects exist, that is
	 * after onSurfaceCreated or a drained setThumbTexture.
	 */
	public void setThumbAlpha(Float alpha) {
		if (thumbObject != null && thumbBackgroundObject != null ) {
			thumbObject.setAlpha(alpha);
			thumbBackgroundObject.setAlpha(alpha);
		}
	}
	
	public void resetThumbAlpha() {
		if (thumbObject != null && thumbBackgroundObject != null) {
			thumbObject.resetAlpha();
			thumbBackgroundObject.resetAlpha();
		}
	}
	
	/**
	 * The fade flag is recorded even when the objects are absent, so objects created later pick it
	 * up.
	 */
	public void fadeThumbImage(boolean start) {
		startFade = start;
		if (thumbObject != null && thumbBackgroundObject != null) {
			Log.i(TAG, "fadeThumbImage()");
			thumbObject.setStartFade(start);
			thumbBackgroundObject.setStartFade(start);
		}
	}
	
	/**
	 * checkSphereImage comes from the superclass and receives gs unchanged; the gesture modifier
	 * then goes to both sights.
	 */
	public void setupForView(File sphereImages, float gestureModifier, boolean gs) throws IOException {
		checkSphereImage(sphereImages, gs);
		setGestureModifire(gestureModifier);
	}

	public void setGestureModifire(float gestureModifier) {
		sights[0].setGestureModifier(gestureModifier);
		sights[1].setGestureModifier(gestureModifier);
	}
	
	public void stopFling() {
		sights[0].stopFling();
		sights[1].stopFling();
	}
	
	/**
	 * Reports only sight 0, even in SPLIT.
	 */
	public boolean isFling() {
		return sights[0].isFling();
	}
	
	public float getAngle() {
		return sights[0].getAngle();
	}
	
	/**
	 * Index selects the sight and must be 0 or 1.
	 */
	public float getAngle(int Index) {
		return sights[Index].getAngle();
	}
	
	public float getCameraAngle() {
		return sights[0].getCameraAngle();
	}

	/**
	 * Called by GLSurfaceView when the context is created. Blending with GL_ONE and
	 * GL_ONE_MINUS_SRC_ALPHA expects colours whose alpha is already multiplied in.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		Log.i(TAG, "onSurfaceCreated");
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		try {
			// _filter must already be set by setFilter here; only IOException and OpenGLException
			// are caught.
			shaderProgram = _filter.getShaderProgram();
			shaderProgram.attach();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OpenGLException e) {
			e.printStackTrace();
		}
		
		// The initial view is applied only when pitch or heading is non-zero. For example, pitch 0
		// and heading 0 with an FOV of 80 leave FOV and dolly unused, and each sight computes its
		// own defaults instead.
		if (mInitialPitchDegrees != 0 || mInitialHeadingDegrees != 0) {
			sights[0].setPitch((float)mInitialPitchDegrees);
			sights[0].setYaw((float)mInitialHeadingDegrees);
			sights[0].setPosZ((float)mInitialDolly);
			sights[0].setCameraAngle((float)mInitialFOVDegrees);
			
			sights[1].setPitch((float)mInitialPitchDegrees);
			sights[1].setYaw((float)mInitialHeadingDegrees);
			sights[1].setPosZ((float)mInitialDolly);
			sights[1].setCameraAngle((float)mInitialFOVDegrees);
		} else {
			sights[0].updateCameraAngleAndPosition();
			sights[1].updateCameraAngleAndPosition();
		}
		

		try {
			// complete() sits in the finally block, so a listener always sees a matching complete
			// after start, even when loading fails.
			if (textureListener != null) {
				textureListener.start();
			}
			// currentTextureFile, viewOriginalWidth and getTextureBitmap come from the superclass.
			// A null bitmap leaves sphereTexture null, and drawFrame then returns early on every
			// frame.
			final Bitmap bitmap = getTextureBitmap(currentTextureFile.getPath(), viewOriginalWidth);
			sphereTextureBitmap = bitmap;
			if (bitmap != null) {
				sphereTexture = TextureUtil.createTexture(GLES20.GL_TEXTURE0, bitmap);
				sphereTexture.active();
			}
			// Sphere, tile and background objects are all built around the same sphere texture.
			sphereObject = new SphereObject(this, sphereTexture
					, viewElevationAngle, viewHorizontalAngle);
			tileObject = new TileObject(this, sphereTexture, 0, 0);
			backgroundObject = new BackgroundTileObject(this, sphereTexture, 0, 0);
			
			if (thumbImage != null) {
				thumbTexture = TextureUtil.createTexture(GLES20.GL_TEXTURE2, thumbImage);
				thumbObject = new ThumbnailTileObject(this, thumbTexture, 0.0, 0.0, thumbImage.getWidth(), thumbImage.getHeight());
				thumbBackgroundObject = new ThumbnailBackgroundObject(this, thumbTexture, 0.0, 0.0, thumbImage.getWidth(), thumbImage.getHeight());
				// Carries over any fade started before the context existed.
				thumbObject.setStartFade(startFade);
				thumbBackgroundObject.setStartFade(startFade);
			}
			
		} catch (OpenGLException e) {
			Log.e(TAG, "Failed to create model", e);
		} catch (IOException e) {
			Log.e(TAG, "Failed to create model", e);
		}finally{
			if (textureListener != null) {
				textureListener.complete();
			}					
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		Log.d("TEST", "onSurfaceChanged() w: " + width + " h: " + height);
		viewportWidth = width;
		viewportHeight = height;
		GLES20.glViewport(0, 0, width, height);
		int w = viewportWidth;
		int h = viewportHeight;
		if (ProjectionType.SPLIT.equals(projection)) {
			if (Orientation.HORIZONTAL.equals(Orientation.getOrientation(viewportWidth, viewportHeight))) {
				w = viewportWidth / 2;
				h = viewportHeight;
			} else {
				w = viewportWidth;
				h = viewportHeight / 2;
			}
		} 
		sights[0].resize(projection, w, h);
		sights[1].resize(projection, w, h);
		screenAspect = (float) ((double)w / (double)h);
		// thumbObject is created together with thumbTexture, so checking the texture also guards
		// the object.
		if (thumbTexture != null && thumbImage != null) {
			thumbObject.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (ProjectionType.SPLIT.equals(projection)) {
			int w = viewportWidth;
			int h = viewportHeight / 2;
			int px = 0;
			int py = h;
			if (Orientation.HORIZONTAL.equals(Orientation.getOrientation(viewportWidth, viewportHeight))) {
				w = viewportWidth / 2;
				h = viewportHeight;
				py = 0;
				px = w;
			}
			GLES20.glViewport(0, py, w, h);
			drawFrame(unused,sights[0]);
			GLES20.glViewport(px, 0, w, h);
			drawFrame(unused,sights[1]);
		} else {
			GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
			drawFrame(unused, sights[0]);
		}
		
		// The early return also skips the after-draw queue. Tasks from captureBitmap therefore
		// wait until the snapshot frame has been read.
		if (isSnapShot) {
			mSnapShotSkipCount--;
			if (mSnapShotSkipCount > 0) return;
			createBitmapFromGLSurface(0, 0, viewportWidth, viewportHeight, unused);
			isSnapShot = false;
		}
		runAll(mRunOnAfterDraw);
	}

	/**
	 * Draws one pane from one sight. The order inside each projection is: update the camera, apply
	 * the fling, build the matrices, then draw. Callers must set the viewport first.
	 */
	public void drawFrame(GL10 unused,SightPosition sightPosition) {		
		// The flag is cleared before the nested onDrawFrame call so that the nested drawFrame
		// skips this block. setProjection(EQUIRECTANGULAR) sets the flag again, which is why it is
		// cleared a second time afterwards.
		if (this.mChangeEqui) {
			this.mChangeEqui = false;
			
			this.setProjection(Projection.ProjectionType.MIRROR_BALL);
			onDrawFrame(unused);
			this.setProjection(Projection.ProjectionType.EQUIRECTANGULAR);
			this.mChangeEqui = false;
		}

		// While the sphere is not ready, queued tasks stay in mRunOnDraw untouched, including
		// filter swaps and release().
		if (sightPosition == null || sphereTexture == null || sphereObject == null
				|| tileObject == null)
			return;

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		
		// Queued tasks run before the uniforms are written, so a shader swapped in by setFilter
		// receives this frame's correction values.
		runAll(mRunOnDraw);
		applyImageCorrectionItems();
		
		if (_filter != null) {
			_filter.onDraw();
		}

		// Checked again because a task that just ran, such as release(), may have set these fields
		// to null.
		if (sightPosition == null || sphereTexture == null || sphereObject == null || tileObject == null) return;
		
		ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
		switch (projection) {
		case MIRROR_BALL:
		case SPLIT:
		{
			// MIRROR_BALL and SPLIT update both camera angle and dolly position. LITTLE_PLANET and
			// RECTILINEAR update only the angle, and EQUIRECTANGULAR skips this step.
			sightPosition.updateCameraAngleAndPosition();
			sightPosition.applyFling(projection);			
				updateMVPMatrix(sightPosition);
			// The background is drawn here only after its first frame; see mIsInitBackground.
			if(backgroundTexture != null && backgroundImage != null) {
				
				if(mIsInitBackground) {
					
					ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_BACKGROUND);
					backgroundTexture.active();
					backgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				}
			}
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
			sphereTexture.active();
			sphereObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			
			drawViewPointLine();
			
			if(backgroundTexture != null && backgroundImage != null) {
				
				if(!mIsInitBackground) {
					ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_BACKGROUND);
					backgroundTexture.active();
					backgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
					
					mIsInitBackground = true;
				}
			}
			// The thumbnail is drawn last, with depth testing off and identity matrices, so it
			// covers the scene in screen space. The next drawFrame turns depth testing back on.
			if (thumbTexture != null && thumbImage != null) {
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_THUMBNAIL);
				thumbTexture.active();
				Matrix.setIdentityM(mMatrix, 0);
				Matrix.setIdentityM(pMatrix, 0);
				thumbBackgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				thumbObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			}
			break;
		}
		case LITTLE_PLANET:
		{
			// The little-planet view draws the sphere from outside; its matrices come from
			// updateMVPMatrix.
			sightPosition.updateCameraAngle(projection);
			sightPosition.applyFling(projection);
			updateMVPMatrix(sightPosition);
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
			sphereTexture.active();
			sphereObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			
			drawViewPointLine();
			
			if (thumbTexture != null && thumbImage != null) {
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_THUMBNAIL);
				thumbTexture.active();
				Matrix.setIdentityM(mMatrix, 0);
				Matrix.setIdentityM(pMatrix, 0);
				thumbBackgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				thumbObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			}
			break;
		}
		case EQUIRECTANGULAR:
		{
			// The flat tile is moved by the sight's X and Y position instead of being rotated; no
			// view-path line is drawn here.
			sightPosition.applyFling(projection);
			updateMVPMatrix(sightPosition);
			if(backgroundTexture != null && backgroundImage != null) {
				if(mIsInitBackground) {				
					ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_BACKGROUND);
					backgroundTexture.active();
					backgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				}
			}
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);			
			sphereTexture.active();
			tileObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			if(backgroundTexture != null && backgroundImage != null) {
				if(!mIsInitBackground) {				
					ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_BACKGROUND);
					backgroundTexture.active();
					backgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
					mIsInitBackground = true;
				}
			}
			if (thumbTexture != null && thumbImage != null) {
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_THUMBNAIL);
				thumbTexture.active();
				Matrix.setIdentityM(mMatrix, 0);
				Matrix.setIdentityM(pMatrix, 0);
				thumbBackgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				thumbObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			}
			break;
		}
		case RECTILINEAR:
		{
			sightPosition.updateCameraAngle(projection);
			sightPosition.applyFling(projection);
			updateMVPMatrix(sightPosition);
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
			sphereTexture.active();
			sphereObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			
			drawViewPointLine();
			
			// This object type stays in effect afterwards only when no thumbnail is drawn.
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_STAMP);
			
			if (thumbTexture != null && thumbImage != null) {
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_THUMBNAIL);
				thumbTexture.active();
				Matrix.setIdentityM(mMatrix, 0);
				Matrix.setIdentityM(pMatrix, 0);
				thumbBackgroundObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
				thumbObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			}
			break;
		}
		default:
		{
			// Taken only by projection values not listed above; no texture is activated, so the
			// last bound texture is used.
			sightPosition.applyFling(projection);
			updateMVPMatrix(sightPosition);
			ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
			sphereObject.draw(viewportWidth, viewportHeight, mMatrix, pMatrix);
			break;
		}
		}
	}
	
	/**
	 * GL rows run bottom-up, so row i is written to row h - i - 1 of the result. Each int holds
	 * the bytes R, G, B, A in memory order; the inner loop exchanges bits 0–7 with bits 16–23 so
	 * the value matches Bitmap's ARGB packing. For 1080x1920 each int array takes 2,073,600 ints,
	 * about 8.3 MB, on top of the bitmap.
	 */
	private Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl)
		throws OutOfMemoryError{
	 
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
	 
		try{
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
			int offset1, offset2;
			for(int i = 0; i < h; i++){
				offset1 = i * w;
				offset2 = (h - i - 1) * w;
				for(int j = 0; j < w; j++){
					int texturePixel  = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		}catch (GLException e){
			// A GL read failure gives null instead of a partial image.
			return null;
		}
	 
		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Sets the countdown read by onDrawFrame; calling it again before the capture restarts the
	 * count at five.
	 */
	public void enableSnapShot() {
		isSnapShot = true;
		mSnapShotSkipCount = SNAPSHOT_SKIP_COUNT_NUM;
	}
	
	/**
	 * This helper and the ones after it pass the current shaderProgram to ShaderUtil for the scene
	 * objects. They issue GL calls, so they belong on the render thread after a shader is
	 * attached.
	 */
	public void applyTexture(String name, Texture texture) {
		ShaderUtil.applyTexture(shaderProgram, name, texture);
	}

	public void setUVBufferAttribute(String name, int coordsPerVertex,
			int vertexStride, int offset) {
		ShaderUtil.setUVBufferAttribute(shaderProgram, name, coordsPerVertex,
				vertexStride, offset);
	}

	public void setVertexBufferAttibute(String name, int coordsPerVertex,
			int vertexStride, int offset) {
		ShaderUtil.setVertexBufferAttibute(shaderProgram, name,
				coordsPerVertex, vertexStride, offset);
	}

	public void resize(int width, int height) {
		ShaderUtil.resize(shaderProgram, width, height);
	}

	public void applyModelMatrix(float[] m) {
		ShaderUtil.applyModelMatrix(shaderProgram, m);
	}

	public void applyProjectionMatrix(float[] p) {
		ShaderUtil.applyProjectionMatrix(shaderProgram, p);
	}

	public void setUniformColor(float[] color) {
		ShaderUtil.setUniformColor(shaderProgram, color);
	}

	public void setColorBufferAttibute(String name, int coordsPerVertex,
			int vertexStride, int offset) {
		ShaderUtil.setColorBufferAttribute(shaderProgram, name,
				coordsPerVertex, vertexStride, offset);
	}

	/**
	 * The new filter, including any curve file it reads, is built at once on the caller's thread.
	 * The shader swap is queued for the render thread, and the old filter is captured in tmpFilter
	 * so that the task destroys that one rather than the new instance.
	 */
	public void setFilter(final FilterType filterType) throws IOException,
			OpenGLException {
		if (this.filter == null || filterType != this.filter) {
			this.filter = filterType;
			final AbstractFilter tmpFilter = _filter;
	
			this._filter = getFilterIFfromFilter(filterType);
			runOnDraw(new Runnable() {
				
				@Override
				public void run() {
					try {
						resetThumbAlpha();
						// The old program is detached before the old filter is destroyed and the
						// new program is attached.
						if (shaderProgram != null) {
							shaderProgram.detach();
							shaderProgram = null;
						}
						if (tmpFilter != null) {
							tmpFilter.destroy();
						}
						shaderProgram = _filter.getShaderProgram();
						shaderProgram.attach();
						// onInit must run before onInitialized on the freshly attached program.
						_filter.onInit();
						_filter.onInitialized();
			
						// Without these handles, applyImageCorrectionItems could not set the
						// correction uniforms on the new program.
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_BRIGHTNESS);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_CONTRAST);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_SATURATION);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_EXPOSURE);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_WHITE_BALANCE);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_HIGHLIGHT);
						shaderProgram.enableUniformHandle(CORRECTION_UNIFORM_SHADOW);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OpenGLException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}

	public ProjectionType getProjection() {
		return projection;
	}

	/**
	 * Runs on the caller's thread and resets the sight state, so the previous view is discarded.
	 * If called before onSurfaceChanged, the viewport sizes are 0 and the aspect is NaN until that
	 * callback recomputes it.
	 */
	public void setProjection(ProjectionType projection) {
		this.projection = projection;
		screenAspect = (float) ((double)viewportWidth / (double)viewportHeight);
		
		switch (projection) {
		case MIRROR_BALL:
			sights[0].reset(ProjectionType.MIRROR_BALL);
			sights[0].resize(ProjectionType.MIRROR_BALL, viewportWidth, viewportHeight);
			break;
		case SPLIT:
			// SPLIT resets both sights with MIRROR_BALL rules and sizes them to half panes, using
			// the same split rule as onSurfaceChanged.
			sights[0].reset(ProjectionType.MIRROR_BALL);
			sights[1].reset(ProjectionType.MIRROR_BALL);
			int w = viewportWidth;
			int h = viewportHeight / 2;
			if (Orientation.HORIZONTAL.equals(Orientation.getOrientation(viewportWidth, viewportHeight))) {
				w = viewportWidth / 2;
				h = viewportHeight;
			}
			sights[0].resize(ProjectionType.MIRROR_BALL, w, h);
			sights[1].resize(ProjectionType.MIRROR_BALL, w, h);
			screenAspect = (float) ((double)w / (double)h);
			break;
		case LITTLE_PLANET:
			// The other projections reset and resize only sight 0.
			sights[0].reset(ProjectionType.LITTLE_PLANET);
			sights[0].resize(ProjectionType.LITTLE_PLANET, viewportWidth, viewportHeight);
			break;
		case EQUIRECTANGULAR:
			sights[0].reset(ProjectionType.EQUIRECTANGULAR);
			sights[0].resize(ProjectionType.EQUIRECTANGULAR, viewportWidth, viewportHeight);
			this.mChangeEqui = true;
			break;
		case RECTILINEAR:
			sights[0].reset(ProjectionType.RECTILINEAR);
			sights[0].resize(ProjectionType.RECTILINEAR, viewportWidth, viewportHeight);
			break;
		}
	}

	public FilterType getFilter() {
		return filter;
	}

	/**
	 * A pinch adds distance/5 to the angle in MIRROR_BALL, SPLIT and EQUIRECTANGULAR, and
	 * subtracts it in LITTLE_PLANET and RECTILINEAR; for example, angle 60 and distance 10 give 62
	 * or 58. The angle is read from sightIndex, but only MIRROR_BALL and SPLIT write back to that
	 * sight; the others write to sight 0.
	 */
	public void updateScale(int sightIndex, float distance) {
		float angle = getAngle(sightIndex);
		
		switch (mode) {
		case VIEW:
			switch (projection) {
			case MIRROR_BALL:
			case SPLIT:
				angle = angle + (distance / MIRRORBALL_PINCH_ADJUST);
				sights[sightIndex].setAngle(angle, projection);					
				break;
			case LITTLE_PLANET:
				angle = angle - distance / MIRRORBALL_PINCH_ADJUST;
				sights[0].setAngle(angle, projection);
				break;
			case EQUIRECTANGULAR:
				angle += distance / MIRRORBALL_PINCH_ADJUST;
				sights[0].setAngle(angle, projection);
				break;
			case RECTILINEAR:
				angle = angle - distance / MIRRORBALL_PINCH_ADJUST;
				sights[0].setAngle(angle, projection);
				break;
			}
			break;
		case EDIT_STAMP:

			break;
		}
	}

	/**
	 * Sets all four values on one sight; the angle is applied with the current projection's rules.
	 */
	public void updateAngle(int sightIndex, float yaw, float roll, float pitch, float angle) {
		sights[sightIndex].setYaw(yaw);
		sights[sightIndex].setRoll(roll);
		sights[sightIndex].setPitch(pitch);
		sights[sightIndex].setAngle(angle, projection);
	}
	
	public float getYaw(int sightIndex) {
		return sights[sightIndex].getYaw();
	}
	
	public float getRoll(int sightIndex) {
		return sights[sightIndex].getRoll();
	}
	
	public float getPitch(int sightIndex) {
		return sights[sightIndex].getPitch();
	}

	/**
	 * Rebuilds mMatrix and pMatrix for one sight. rotateM multiplies on the right, so vertices are
	 * turned by yaw about Y first and then by pitch about X before the look-at view applies.
	 */
	private void updateMVPMatrix(SightPosition sightPosition) {
		float rotX = sightPosition.getYaw();
		float rotY = sightPosition.getPitch();
		float posZ = sightPosition.getPosZ();
		float camAngle = sightPosition.getCameraAngle();
		float ang = sightPosition.getAngle();
		Matrix.setIdentityM(mMatrix, 0);
		switch (projection) {
		case LITTLE_PLANET:
		{
			Matrix.setIdentityM(pMatrix, 0);
			// Little planet uses the camera angle as the field of view, looks down from (0,10,0)
			// with -Z as up, adds 90 degrees of pitch and scales the model by 10.
			ang=camAngle;
			GLESutil.gluPerspective(pMatrix, ang, screenAspect, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
			GLESutil.gluLookAt(mMatrix, 0.0f, 10.0f, 0, 0, 0, 0, 0, 0, -1.0f);
			Matrix.rotateM(mMatrix, 0, rotY + 90.0f, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(mMatrix, 0, rotX, 0.0f, 1.0f, 0.0f);
			Matrix.scaleM(mMatrix, 0, 10.0f, 10.0f, 10.0f);
			break;
		}
		case MIRROR_BALL:
		case SPLIT:
		{
			Matrix.setIdentityM(pMatrix, 0);
			ang=camAngle;
			GLESutil.gluPerspective(pMatrix, ang, screenAspect, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
			// The eye sits on the Z axis at the sight's dolly distance and looks at the origin.
			GLESutil.gluLookAt(mMatrix, 0, 0, posZ, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			Matrix.rotateM(mMatrix, 0, rotY, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(mMatrix, 0, rotX, 0.0f, 1.0f, 0.0f);
			break;
		}
		case RECTILINEAR:
		{
			Matrix.setIdentityM(pMatrix, 0);
			ang=camAngle;
			GLESutil.gluPerspective(pMatrix, ang, screenAspect, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
			// The eye sits at the origin and looks along +Z with -Y as up, so the sphere is seen
			// from inside.
			GLESutil.gluLookAt(mMatrix, 0.0f, 0.0f, 0, 0, 0, 1.0f, 0.0f, -1.0f, 0.0f);
			Matrix.rotateM(mMatrix, 0, rotY, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(mMatrix, 0, rotX, 0.0f, 1.0f, 0.0f);
			break;
		}
		case EQUIRECTANGULAR:
		{
			Matrix.setIdentityM(pMatrix, 0);
			// Uses the sight's angle rather than the camera angle. The camera slides to (posX,
			// posY) and looks straight down -Z without rotating.
			ang = sightPosition.getAngle();
			GLESutil.gluPerspective(pMatrix, ang, screenAspect, NEAR_CLIP_DEFAULT, FAR_CLIP_DEFAULT);
			GLESutil.gluLookAt(mMatrix,
					sightPosition.getPosX(), sightPosition.getPosY(), 0.0f,
					sightPosition.getPosX(), sightPosition.getPosY(), -1.0f,
					0.0f, 1.0f, 0.0f);
			break;
		}
		}	
	}
	
	
	/**
	 * Both overloads route to the private method; the one without an index drives sight 0.
	 */
	public void doFling(int sightIndex, float velX, float velY) {
		doFling(sights[sightIndex], velX, velY);
	}
	
	public void doFling(float velX, float velY) {
		doFling(0, velX, velY);
	}
	
	/**
	 * Horizontal velocity is negated; EQUIRECTANGULAR also multiplies it by 5, so velX 200 becomes
	 * a fling of -1000. EDIT_STAMP sets the vertical velocity to zero first.
	 */
	private void doFling(SightPosition sightPosition, float velX, float velY) {
		switch (this.mode) {
		case VIEW:
		{
			switch (this.projection) {
			case MIRROR_BALL:
			case SPLIT:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			case LITTLE_PLANET:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			case EQUIRECTANGULAR:
				sightPosition.setFlingX(-velX * 5);
				sightPosition.setFlingY(velY);
				break;
			case RECTILINEAR:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			}	
			break;
		}
		case EDIT_STAMP:
		{
			velY = 0;
			switch (this.projection) {
			case MIRROR_BALL:
			case SPLIT:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			case LITTLE_PLANET:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			case EQUIRECTANGULAR:
				sightPosition.setFlingX(-velX * 5);
				sightPosition.setFlingY(velY);
				break;
			case RECTILINEAR:
				sightPosition.setFlingX(-velX);
				sightPosition.setFlingY(velY);
				break;
			}	
			break;
		}
		}
	}
	
	public void doScroll(int sightIndex, float velX, float velY) {
		doScroll(sights[sightIndex], velX, velY);
	}
	
	/**
	 * Scrolling adds velX to yaw and subtracts velY from pitch. EQUIRECTANGULAR instead moves the
	 * position by 0.6 of each, so velX 10 moves posX by 6. EDIT_STAMP drops vertical motion.
	 */
	public void doScroll(SightPosition sightPosition, float velX, float velY) {
		switch (this.mode) {
		case VIEW:
			switch (this.projection) {
			case MIRROR_BALL:
			case SPLIT:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			case LITTLE_PLANET:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			case EQUIRECTANGULAR:
				sightPosition.addPosX((float) (velX * 0.6), projection);
				sightPosition.addPosY((float) (-velY * 0.6), projection);
				break;
			case RECTILINEAR:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			}	
			break;
		case EDIT_STAMP:
			velY = 0;
			switch (this.projection) {
			case MIRROR_BALL:
			case SPLIT:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			case LITTLE_PLANET:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			case EQUIRECTANGULAR:
				sightPosition.addPosX((float) (velX * 0.6), projection);
				sightPosition.addPosY((float) (-velY * 0.6), projection);
				break;
			case RECTILINEAR:
				sightPosition.addYaw(velX);
				sightPosition.addPitch(-velY);
				break;
			}	
			break;
		}
	}

	public void setTexutreLoadingListener(OnTextureLoadingListener listener) {
		this.textureListener = listener;
	}
	
	/**
	 * The lock is held while tasks run, so runOnDraw calls from other threads block until the
	 * drain ends. A task that adds to the same queue on this thread is run within the same drain,
	 * because the lock can be re-entered and the loop checks for emptiness again.
	 */
	private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }
	
	/**
	 * Runs at most one task and reports whether more remain.
	 */
	private boolean run(Queue<Runnable> queue){
		synchronized (queue) {
			if(queue != null){
				if (!queue.isEmpty()) {
		            queue.poll().run();
		        }
			}
			
			return !queue.isEmpty();
		}
	}
	
	/**
	 * The task runs on the render thread inside the next drawFrame that gets past the readiness
	 * check.
	 */
	protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
	
	/**
	 * The task runs at the end of onDrawFrame, after every pane has been drawn.
	 */
	protected void runOnAfterDraw(final Runnable runnable) {
        synchronized (mRunOnAfterDraw) {
            mRunOnAfterDraw.add(runnable);
        }
    }

	/**
	 * size is the pixel X of the left edge of a stamp centred on screen; the angle from the view
	 * axis to that edge, doubled, is the stamp's width in radians. A stamp at least as wide as the
	 * image uses the screen edge instead, scaled by stampWidth/imageWidth. For example, a
	 * 1000x1000 image, a 1000-pixel stamp and a camera angle of 60 give the point (0.866, 0, 0.5),
	 * so 2·atan(1.732) ≈ 2.094 rad.
	 */
	public double getStampScaleRad(int stampWidth, int stampHeight,
			int imageWidth, int imageHeight) {
		double stampScaleRad;
		float cameraAngle = sights[0].getCameraAngle();
		
		int size = (int)((imageWidth / 2.0) - (stampWidth / 2.0));
		if (size > 0) {
			Vector3 pos = calcPos(size, (int)(imageHeight / 2.0), imageWidth, imageHeight, cameraAngle, RADIUS);
			stampScaleRad = Math.abs(Math.atan(pos.getX() / pos.getZ())) * 2.0;
		} else {
			Vector3 pos = calcPos(0, (int)(imageHeight / 2.0), imageWidth, imageHeight, cameraAngle, RADIUS);
			stampScaleRad = (Math.abs(Math.atan(pos.getX() / pos.getZ())) * 2.0) * ((double)stampWidth / (double)imageWidth);
		}
		
		return stampScaleRad;
	}

	/**
	 * NONE and unknown types map to None, and MONO maps to Pyxis. Every other type gets an
	 * ACVFilter loaded from its enum's curve file; if the file cannot be opened, the filter keeps
	 * no curve data.
	 */
	private AbstractFilter getFilterIFfromFilter(FilterType filterType) {
		AbstractFilter fl;
		switch (filterType) {
		case NONE:
			fl = new None();
			break;
		case MONO:
			fl = new Pyxis();
			break;
		case GEMINI:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case ORION:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case VIRGO:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case LIBRA:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THETA1:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THETA2:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THETA3:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THETA4:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THETA5:
			fl = new ACVFilter();
			try {
				InputStream is = GLESutil.openACVFile(filterType.getAcvFile());
				if (is != null) {
					((ACVFilter) fl).setFromCurveFileInputStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			fl = new None();
			break;
		}

		return fl;
	}

	/**
	 * Scales to 2048x1024 whatever the source aspect, queues the texture build, and clears
	 * mIsInitBackground so the next frame first draws the background after the scene.
	 */
	public void applyBackground(Bitmap bitmap) {
		if(bitmap != null) {
			backgroundImage = Bitmap.createScaledBitmap(bitmap, 2048, 1024, false);
			buildBackgroundTexture(backgroundImage);
			mIsInitBackground = false;
		}
	}

	public void resetBackground() {
		// backgroundImage is cleared on the caller's thread, so drawing stops at once while the
		// texture is released later on the render thread. Unit 0 is unbound before the release.
		if(backgroundImage != null) {
			runOnDraw(new Runnable() {
				
				@Override
				public void run() {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					
					backgroundTexture.release();
					backgroundTexture = null;
				}
			});
			
		}
		backgroundImage = null;
	}
	
	public void applyDefaultBackground() {
	}

	/**
	 * The new texture is created before the old one is released, so backgroundTexture is never
	 * null between the two. It shares unit 0 with the sphere, which is why drawFrame calls
	 * active() before each draw.
	 */
	private void buildBackgroundTexture(final Bitmap image) {
		runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				Texture oldTexture = backgroundTexture;
				
				backgroundTexture = TextureUtil.createTexture(GLES20.GL_TEXTURE0, image);
				backgroundTexture.active();
				
				if (oldTexture != null) {
					oldTexture.release();
				}
			}
		});
	}

	// Projects a screen point onto the unit sphere; radius is not applied.
	public static Vector3 calcPos(
			int x, int y, int imageWidth, int imageHeight, double angle, double radius) {
		// Half the angle, in radians: an angle of 60 gives π/6.
		double fov = (angle / 360.0) * Math.PI * 2.0 / 2.0;
		
		double horscale = (double)imageWidth / (double)imageHeight;
		double depth = 4.0;
		double width = depth * horscale * Math.tan(fov);
		double height = depth * Math.tan(fov);
		
		// Screen coordinates are mapped onto a plane four units deep, with u positive to the left
		// of centre and v positive above it.
		double u = -(x - (double)imageWidth / 2.0) / (double)imageWidth * width;
		double v = (imageHeight - y - (double)imageHeight / 2.0) / (double)imageHeight * height;
		// Inverse stereographic mapping: (k0·u, k0·v, 2·k0 − 1) always has length 1, and the
		// screen centre (u = v = 0) maps to (0, 0, 1).
		double k0 = (4 / (u * u + v * v + 4));
		return new Vector3(k0 * u, k0 * v, k0 * 2.0 - 1.0);
	}
	
	private static double quadraticFormula1(double a, double b, double c){
		// Root with +√ of the discriminant (the larger root when a > 0); a negative discriminant
		// gives NaN.
		return (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
	}
	
	private static double quadraticFormula2(double a, double b, double c){
		// Root with −√ of the discriminant; a negative discriminant gives NaN.
		return (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);
	}

	public ImageCorrectionItems getImageCorrectionItems() {
		return mImageCorrectionItems;
	}

	/**
	 * Called on every frame after the queue drain, so changes to the object returned by
	 * getImageCorrectionItems show on the next frame. The white-balance uniform takes the draw
	 * temperature value.
	 */
	private void applyImageCorrectionItems() {
		if (shaderProgram != null) {
			shaderProgram.setUniform(CORRECTION_UNIFORM_BRIGHTNESS, mImageCorrectionItems.getBrightness());
			shaderProgram.setUniform(CORRECTION_UNIFORM_CONTRAST, mImageCorrectionItems.getContrast());
			shaderProgram.setUniform(CORRECTION_UNIFORM_SATURATION, mImageCorrectionItems.getSaturation());
			shaderProgram.setUniform(CORRECTION_UNIFORM_EXPOSURE, mImageCorrectionItems.getExposure());
			shaderProgram.setUniform(CORRECTION_UNIFORM_WHITE_BALANCE, mImageCorrectionItems.getDrawTemperature());
			shaderProgram.setUniform(CORRECTION_UNIFORM_HIGHLIGHT, mImageCorrectionItems.getHighlight());
			shaderProgram.setUniform(CORRECTION_UNIFORM_SHADOW, mImageCorrectionItems.getShadow());
		}
	}
	
	public void captureBitmap(final OnCaptureBitmapListener listener) {
		// Queued after drawing so the pixels read are the finished frame. The bitmap is null when
		// GLUtil reports failure, and the listener is called on the render thread.
		runOnAfterDraw(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888);
				bmp = GLUtil.openGlCaptureBitmap(viewportWidth, viewportHeight, bmp) ? bmp : null;
				listener.onCaptureBitmap(bmp);
			}
		});
	}
	
	public interface OnCaptureBitmapListener{
		void onCaptureBitmap(Bitmap bitmap);
	};
	
	public interface OnTextureLoadingListener {
		void start();
		void complete();
	};
	
	public void release(final OnRenderReleaseListener listener) {
		// Runs through mRunOnDraw, so it executes only when drawFrame gets past its readiness
		// check. Objects are released before the textures they use, the shader is detached before
		// the filter is destroyed, and the listener is called last. The fields are nulled so that
		// the check after the drain stops drawing.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				if(sphereObject!=null){
					sphereObject.release();
				}

				if(tileObject!=null){
					tileObject.release();
				}
				
				if(OpenGLRenderer.this.backgroundObject != null){
					OpenGLRenderer.this.backgroundObject.release();
				}
				
				if(OpenGLRenderer.this.backgroundTexture != null){
					OpenGLRenderer.this.backgroundTexture.release();
					OpenGLRenderer.this.backgroundTexture = null;
				}

				if(sphereTexture!=null){
					sphereTexture.release();
				}
				
				if (thumbObject != null) {
					thumbObject.release();
				}
				
				if (thumbTexture != null) {
					thumbTexture.release();
					thumbTexture = null;
				}
				
				if(thumbBackgroundObject != null) {
					thumbBackgroundObject.release();
					thumbBackgroundObject = null;
				}
				
				if(shaderProgram != null){
					shaderProgram.detach();
					shaderProgram = null;
				}
				
				if(_filter != null){
					_filter.destroy();
					_filter = null;
				}
				
				sphereObject = null;
				tileObject = null;
				backgroundObject = null;
				sphereTexture = null;
				view = null;
				thumbTexture = null;
				thumbObject = null;
				thumbBackgroundObject = null;
				
				if(listener != null)listener.onnRenderRelease();
			}
		});
	}

	public void setViewPoosition(float x, float y ,float a){
		// Applies to sight 0 only, with the current projection's rules.
		sights[0].setViewPoosition(x, y,a, projection);
	}
	
	public float getViewPositionAngle(){
		return sights[0].getAngle();
	}
	public Vector2 getViewRotation(){
		// Sight 0's yaw and pitch, converted from degrees to radians.
		return new Vector2(Math.toRadians(sights[0].getYaw()),Math.toRadians(sights[0].getPitch()));
	}
	
	public void setLimitViewRotation(boolean enabled) {
		sights[0].setLimitViewRotation(enabled);
	}

	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

	public Orientation getOrientation() {
		return Orientation.getOrientation(viewportWidth, viewportHeight);
	}

	public void setSightPositionListener(SightPositionListener listener) {
		sights[0].setSightPositionListener(listener);
	}

	public static enum RENDERER_MODE {
		/**
		 * VIEW is the default; EDIT_STAMP limits gestures to horizontal motion.
		 */
		VIEW, EDIT_STAMP,
	}
	
	/**
	 * One waypoint of the view path drawn by drawViewPointLine.
	 */
	public static class ViewRotation{
		
		/**
		 * Point(xDegree,yDegree,0)
		 */
		public Vector3 mRotation;
		/**
		 * Read by makeLine for the start point of each segment; it chooses the long way round
		 * horizontally instead of the short one.
		 */
		public boolean mIsReverse = false;
	}

	//視線の向きから座標点を求める
	public static Vector3 getViewTargetPoint(float yaw,float roll){
		// Rotates +Z by -roll about X and then by -yaw about Y; yaw 0 and roll 0 give (0,0,1).
		// Callers pass pitch as the second argument.
		return new Vector3(0, 0, 1)
		.rotateX(-roll)
		.rotateY(-yaw);		
	}
	
	//座標点から視線の向きを求める
	public static Vector2 getViewRotation(Vector3 aPoint){
		// Undoes getViewTargetPoint: the Y angle comes first, then the X angle is measured after
		// the point is rotated back by it.
		Vector3 sub0 = new Vector3(0, 0, 1);
		Vector3 sub1 = new Vector3(aPoint);
		double angleY = -sub0.angleY(sub1);
		double angleX = sub0.angleX(sub1.rotateY(angleY));
		return new Vector2(angleY,-angleX);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Texture mTextureAnimationTarget;
	/**
	 * Billboard textures, created on unit 0 by the setters below; drawViewPointLine builds a
	 * billboard for each once its texture exists.
	 */
	private Texture mTextureAnimationPoint;
	
	BillboardObject mAnimationTargetObject;
	BillboardObject mAnimationPointObject;
	LineObject mViewRotationLineBody;
	boolean mIsVisibleAnimationLine;
	
	public void setAnimationTargetBitmap(final Bitmap aBitmap){
		
		runOnDraw(new Runnable() {			
			@Override
			public void run() {
				
				// Queued because creating a texture needs the GL context.
				mTextureAnimationTarget = TextureUtil.createTexture(GLES20.GL_TEXTURE0, aBitmap);
			}
		});
	}
	
    
	public void setAnimationPointBitmap(final Bitmap aBitmap){
		
		runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				
				mTextureAnimationPoint = TextureUtil.createTexture(GLES20.GL_TEXTURE0, aBitmap);
			}
		});
	}
	
	/**
	 * Waypoints of the view path; set only on the render thread.
	 */
	ViewRotation[] mViewRotations;
	
	/**
	 * The cached line is dropped on the render thread, so the next drawViewPointLine rebuilds it
	 * from the new array.
	 */
	public void setViewRotations(final ViewRotation[] aRotaions){
		
		runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				
				LineObject oldBody = mViewRotationLineBody;
				
				mViewRotationLineBody = null;
				
				if(oldBody != null) oldBody.release();
				
				mViewRotations = aRotaions;
			}
		});
	}
	
	
	// Builds a line through consecutive view rotations (in degrees)
	protected LineObject makeLine(ViewRotation[] aViewRotations){
		
		// Fewer than two rotations give null. Each pair adds 101 points and the start of each
		// segment repeats the previous end, so three rotations give 202 points, or 606 floats.
		if(aViewRotations.length < 2) return null;
		
		new Vector3(0,0,0);
		double lineScale = 0.99;
		List<Vector3> buf = new ArrayList<Vector3>();

		for(int i=1; i<aViewRotations.length; i++){
			ViewRotation last = aViewRotations[i - 1];
			ViewRotation current = aViewRotations[i];
			// Differences are taken after wrapping both values into 0–360, while interpolation
			// starts from the raw stored values.
			double xDegree = MathUtil.in360Degree(current.mRotation.getX()) - MathUtil.in360Degree(last.mRotation.getX());
			double yDegree = MathUtil.in360Degree(current.mRotation.getY()) - MathUtil.in360Degree(last.mRotation.getY());

			Vector2 lastpoint = new Vector2(last.mRotation.getX(), last.mRotation.getY());

			// The horizontal choice takes the shorter arc when the start waypoint's mIsReverse is
			// false and the longer arc when it is true. For example, going from 350 to 10 gives
			// -340; with the flag false this wraps to +20, and with it true it stays -340.
			boolean isRev = last.mIsReverse;
	        if(last.mIsReverse && Math.abs(xDegree) > 180){
	        	isRev = false;
	        }else if(!last.mIsReverse && Math.abs(xDegree) > 180){
	        	isRev = true;
	        }
	   
			if(isRev){
				if(xDegree < 0){
					xDegree = 0 + (360 - Math.abs(xDegree));
				}else{
					xDegree = 0 - (360 - Math.abs(xDegree));
				}
			}

	        // Vertical motion always takes the shorter arc: a difference of 300 becomes -60.
	        if(Math.abs(yDegree) > 180){
	        	if(yDegree < 0){
					yDegree = 0 + (360 - Math.abs(yDegree));
				}else{
					yDegree = 0 - (360 - Math.abs(yDegree));
				}
	        }

	        double deltaX = xDegree / VIEWPOINT_ROT_DIV;
	        double deltaY = yDegree / VIEWPOINT_ROT_DIV;
	        
			for(int s=0; s<VIEWPOINT_ROT_DIV + 1; s++){
				double xrot = lastpoint.x + (deltaX * s);
				double yrot = lastpoint.y + (deltaY * s);
				    
				// Each point lies along the view direction and is scaled to 0.99 of unit length.
				Vector3 point = getViewTargetPoint((float)xrot, (float)yrot).normalize().multi(lineScale);
				buf.add(point);
			}
		}

		float[] point = new float[buf.size() * 3];

		for(int i=0; i<buf.size(); i++){
			Vector3 v = buf.get(i);
			int p = i * 3;
			point[p + 0] = (float)v.getX();
			point[p + 1] = (float)v.getY();
			point[p + 2] = (float)v.getZ();
		}

		LineObject line = new LineObject();
		line.setLinePoint(point);
		return line;
	}
	
	/**
	 * Half-transparent colour (alpha 127) shared by the path line and the waypoint markers.
	 */
	private static int VIEW_ROTATION_LINE_COLOR = Color.argb(127, 0, 167, 219);

	/**
	 * Distance from the origin at which the waypoint and target billboards are placed.
	 */
	protected static final double VIEWPOINT_DEPTH = 0.99;
	public void setIsVisibleAnimationLine(boolean isVisible){
		mIsVisibleAnimationLine = isVisible;
	}
	
	protected void drawViewPointLine(){
		// Called right after the sphere is drawn, so mMatrix and pMatrix still hold the sphere's
		// matrices. It always follows sight 0, even when drawing the second SPLIT pane. Depth
		// testing is turned off for the markers, then the SPHERE object type and depth testing are
		// restored.
		if(!mIsVisibleAnimationLine) return;
		
		if(mViewRotations == null) return;
		
		try {
			
			// Each billboard is built once, on the first frame where its texture exists, and keeps
			// a fixed on-screen scale.
			if(mAnimationTargetObject == null && mTextureAnimationTarget != null){
				mTextureAnimationTarget.active();
				mAnimationTargetObject = new BillboardObject(this, mTextureAnimationTarget);
				mAnimationTargetObject.setScale(0.05f);
				mAnimationTargetObject.setIsFixedScale(true);
			}

			if(mAnimationPointObject == null && mTextureAnimationPoint != null){
				mTextureAnimationPoint.active();
				mAnimationPointObject = new BillboardObject(this,mTextureAnimationPoint);
				mAnimationPointObject.setScale(0.02f);
				mAnimationPointObject.setIsFixedScale(true);
				mAnimationPointObject.setColor(VIEW_ROTATION_LINE_COLOR);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_LINE);
		
		// The path is built once and cached until setViewRotations drops it.
		if(mViewRotationLineBody == null){
			mViewRotationLineBody = makeLine(mViewRotations);
			if(mViewRotationLineBody != null){
				mViewRotationLineBody.setColor(VIEW_ROTATION_LINE_COLOR);
			}
		}
		
		if(mViewRotationLineBody != null)mViewRotationLineBody.draw(this);	

		float rotX = sights[0].getYaw();
		float rotY = sights[0].getPitch();
		
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		{
			// A temporary segment from the last waypoint to the current view is built, drawn and
			// released on every frame. Its start waypoint has mIsReverse false, so it takes the
			// shorter arc.
			ViewRotation viewRotation = new ViewRotation();
			viewRotation.mRotation = new Vector3(rotX,rotY, 0);

			if(mViewRotations != null && mViewRotations.length > 0){
				ViewRotation endRotaion = new ViewRotation();
				endRotaion.mRotation = mViewRotations[mViewRotations.length-1].mRotation;
				LineObject lineBody = makeLine(new ViewRotation[]{endRotaion,viewRotation});

				if(lineBody != null){
					lineBody.setColor(VIEW_ROTATION_LINE_COLOR);
					lineBody.draw(this);
					lineBody.release();
				}
			}
		}
		
		ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_BILLBOARD);
		// The point billboard exists only if its texture did, so activating the texture here is
		// valid.
		if(mAnimationPointObject != null && mViewRotations != null){
			mTextureAnimationPoint.active();
			for(int i =0; i < mViewRotations.length; i++){
				Vector3 point = getViewTargetPoint((float)mViewRotations[i].mRotation.getX(), (float)mViewRotations[i].mRotation.getY());

				mAnimationPointObject.mTranslation = point.multi(VIEWPOINT_DEPTH);
				mAnimationPointObject.draw(rotX, rotY, mMatrix, pMatrix);			
			}
		}

		// The target marker sits where sight 0 is looking.
		if(mAnimationTargetObject != null){
			mTextureAnimationTarget.active();
			Vector3 point = getViewTargetPoint(rotX, rotY);

			mAnimationTargetObject.mTranslation = point.multi(VIEWPOINT_DEPTH);
			mAnimationTargetObject.draw(rotX, rotY, mMatrix, pMatrix);
		}

		ShaderUtil.setUniformObjectType(shaderProgram, BaseObject.OBJECT_TYPE_SPHERE);
		
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int getViewportWidth(){
		return viewportWidth;
	}
	
	public int getViewportHeight(){
		return viewportHeight;
	}
	
	public void changeSphereTexture(final File file){
		// Queued. It decodes the file with the superclass's getTextureBitmap and keeps the texture
		// that sphereObject.changeTexture returns.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				sphereTextureBitmap = getTextureBitmap(file.getPath(), viewOriginalWidth);
				sphereTexture = sphereObject.changeTexture(sphereTextureBitmap);
			}
		});
	}

	public void setYaw(int sightIndex,float yaw){
		sights[sightIndex].setYaw(yaw);
	}
	public void setPitch(int sightIndex,float pitch){
		sights[sightIndex].setPitch(pitch);
	}
	
	public void setAngle(int sightIndex,float angle) {
		// Uses SightPosition's overload without a projection argument, unlike updateAngle.
		sights[sightIndex].setAngle(angle);
	}
	
	public float getPosX(int sightIndex) {
		return sights[sightIndex].getPosX();
	}

	public float getPosY(int sightIndex) {
		return sights[sightIndex].getPosY();
	}

	public void setPosX(int sightIndex, float posX) {
		sights[sightIndex].setPosX(posX);
	}

	public void setPosY(int sightIndex, float posY) {
		sights[sightIndex].setPosY(posY);
	}

	public int getStampCountMax() {
		return MAX_STAMP_SIZE;
	}

	private boolean mIsInitSightSet;

	public void setIsInitSightSet(boolean mIsInitSightSet) {
		this.mIsInitSightSet = mIsInitSightSet;
		
	}

	/**
	 * Expects at least five values, in the order pitch, roll, heading, FOV, dolly. They are read
	 * in onSurfaceCreated, so this must be called before the surface is created.
	 */
	public void setInitialViewInfo(double[] initialViewInfo) {
		mInitialPitchDegrees = initialViewInfo[0];
		mInitialRollDegrees = initialViewInfo[1];
		mInitialHeadingDegrees = initialViewInfo[2];
		mInitialFOVDegrees = initialViewInfo[3];
		mInitialDolly = initialViewInfo[4];
		
	}



	
}
