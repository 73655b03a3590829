/*
 * Runs on the GL thread to draw a movie onto a textured sphere, which is equirectangular or
 * dual-fisheye depending on whether DualfisheyeParameters were supplied. onSurfaceCreated builds
 * the inner Renderer. The Renderer owns an external texture whose SurfaceTexture is handed to the
 * player as its output Surface. Each onDrawFrame then runs the current Drawer: it updates the
 * sight, latches any new video frame through TextureUpdater, and draws one or two viewports. The
 * split pattern stays in the pending field until a Renderer exists; after that it exists only as
 * the Drawer instance the Renderer holds.
 */
package cn.galvitro.movie;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import cn.galvitro.activity.MovieSphereViewActivity;
import cn.galvitro.dualfisheye.DualfisheyeParameters;
import cn.galvitro.dualfisheye.MovieCreator;
import cn.galvitro.dualfisheye.accelsensor.AccelSensorStreamEmbed;
import cn.galvitro.opengl.OpenGLException;
import cn.galvitro.opengl.SightPosition;
import cn.galvitro.opengl.SightPosition.SightPositionListener;
import cn.galvitro.opengl.Texture;
import cn.galvitro.sphere.SplitPattern;
import cn.galvitro.util.Matrix3;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class PrimeRenderer implements GLSurfaceView.Renderer {

    private final MovieSphereViewActivity  activity;
    private final SightPosition            sight;
    private final ThetaMoviePlayer         player;

    /**
     * Only set for dual-fisheye playback. Every use sits inside an isDualfisheye() branch, so the
     * equirectangular path never reads it while it is null.
     */
    private final AccelSensorStreamEmbed   accelSensorStreamEmbed;

    /**
     * Null selects the equirectangular path everywhere through isDualfisheye();
     * createForEquirectangular passes null here.
     */
    private final DualfisheyeParameters    dualfisheyeParameters;

    /**
     * Holds the layout from the factory until onSurfaceCreated applies it, because setSplitPattern
     * ignores calls while impl is null.
     */
    private SplitPattern                   splitPattern;
    /**
     * Null until the first successful onSurfaceCreated, and onDrawFrame draws nothing while it is
     * null. A Renderer constructor that throws leaves the earlier value in place.
     */
    private Renderer                       impl = null;
    private int                            width = 0;
    private int                            height = 0;
    /**
     * Passed to the perspective setup only by the full-screen layouts; two-pane drawing passes 0
     * instead.
     */
    private int                            verticalHeight = 0;
    private MovieRendererStateListener     stateListener;
    /**
     * Read on every draw and pushed to the shader's fullRange uniform, so a change takes effect on
     * the next frame.
     */
    private boolean                        fullRange;
    /**
     * Receives the sight after each per-frame update of its angle and fling, before the frame is
     * drawn; may be null.
     */
    private SightPositionListener          positionListener;

    public void setStateListener(MovieRendererStateListener stateListener) {
        this.stateListener = stateListener;

    }

    public static PrimeRenderer createForEquirectangular(
            MovieSphereViewActivity activity, SightPosition sight,
            ThetaMoviePlayer player, SplitPattern splitPattern,SightPositionListener positionListener) {
        // A null DualfisheyeParameters makes isDualfisheye() false for the renderer's whole
        // lifetime, which selects PrimeShader and Sphere.
        return new PrimeRenderer(activity, sight, player, null, splitPattern,positionListener);
    }

    public static PrimeRenderer createForDualfisheye(
            MovieSphereViewActivity activity, SightPosition sight,
            ThetaMoviePlayer player, DualfisheyeParameters params,
            SplitPattern splitPattern,SightPositionListener positionListener) {
        return new PrimeRenderer(activity, sight, player, params, splitPattern,positionListener);
    }

    private PrimeRenderer(MovieSphereViewActivity activity,
            SightPosition sight, ThetaMoviePlayer player,
            DualfisheyeParameters params, SplitPattern splitPattern,SightPositionListener positionListener) {
        this.activity = activity;
        this.sight = sight;
        this.player = player;
        this.dualfisheyeParameters = params;
        this.splitPattern = splitPattern;

        // params is non-null whenever isDualfisheye() is true. The sensor stream is read every
        // frame to obtain a tilt matrix for the current playback time.
        if (isDualfisheye()) {
            this.accelSensorStreamEmbed = params.getAccelSensorStreamEmbed();
        } else {
            this.accelSensorStreamEmbed = null;
        }
        this.positionListener=positionListener;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Timber.d("onSurfaceCreated: %s", gl.getClass());

        // Placed here because glGetString needs the GL context that is current during this
        // callback.
        MovieCreator.setGpuSupportInfo(GLES20.glGetString(GLES20.GL_RENDERER));
        try {
            // A null field means the surface is being recreated after an earlier one. The layout
            // is then read back from the old impl before impl is replaced; with no old impl this
            // yields FullScreen.
            if (this.splitPattern == null) {
                this.splitPattern = getSplitPattern();
            }

            // The constructor issues GL calls, creates the shader and sphere, and gives the player
            // a new Surface. If it throws, impl is not reassigned.
            this.impl = new Renderer();
            // Must follow the assignment to impl, because setSplitPattern does nothing while impl
            // is null.
            setSplitPattern(splitPattern);
            // Cleared so that a later onSurfaceCreated takes the layout last set on the live impl
            // rather than this older value.
            splitPattern = null;

        } catch (IOException e) {
            Timber.e(e, "Failed to create real renderer.");

        } catch (OpenGLException e) {
            Timber.e(e, "Failed to create real renderer.");

        } catch (MediaCodec.CodecException e) {
            Timber.e(e, "can not codec movie");
            activity.getNotSupportMovieToast().show();
            activity.finishCleanly();

        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int view_width, int view_height) {
        this.width = view_width;
        this.height = view_height;
        // Only portrait sizes update verticalHeight: 1080x1920 stores 1920, and a following
        // 1920x1080 keeps 1920.
        if (view_height > view_width) {
            this.verticalHeight = view_height;
        }
        Timber.d("onSurfaceChanged: %d x %d, frame: %d", view_width,
                view_height, verticalHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // There is no Renderer yet, or its construction failed, so there is nothing to draw with.
        if (impl == null) {
            return;
        }

        // While the player reports its surface as preparing, it is given a fresh Surface over the
        // same SurfaceTexture on every frame.
        if (player.isSurfacePreparing()) {
            Timber.d("Surface has not set.");
            impl.prepareTexture();
        }

        // Drawing begins only once the player is prepared. The update call both advances the sight
        // and draws, and the activity's views are refreshed afterwards on this GL thread.
        if (player.isPrepared()) {
            impl.drawFrameUpdateCall();
            activity.updateViews();
        }
    }

    public SightPosition getSight() {
        return sight;
    }

    /**
     * Derives the layout by comparing impl's drawer by reference against the four Drawer
     * instances. With no impl, or a drawer that matches none, the result is FullScreen, so this
     * never returns null.
     */
    public SplitPattern getSplitPattern() {
        return impl == null ? SplitPattern.FullScreen
                : impl.drawer == impl.TWO_PANE ? SplitPattern.TwoPane
                        : impl.drawer == impl.VR_FULL_SCREEN ? SplitPattern.VRFullScreen
                                : impl.drawer == impl.VR_TWO_PANE ? SplitPattern.VRTwoPane
                                        : SplitPattern.FullScreen;
    }

    /**
     * Before a Renderer exists the call has no effect, and onSurfaceCreated applies the stored
     * pattern later. A null pattern throws in the enum switch.
     */
    public void setSplitPattern(SplitPattern pattern) {
        if (impl != null) {
            switch (pattern) {
            case FullScreen:
                impl.drawer = impl.FULL_SCREEN;
                break;
            case TwoPane:
                impl.drawer = impl.TWO_PANE;
                break;
            case VRFullScreen:
                impl.drawer = impl.VR_FULL_SCREEN;
                break;
            case VRTwoPane:
                impl.drawer = impl.VR_TWO_PANE;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only stored here; each later draw passes it to the shader.
     */
    public void setFullRange(boolean fullRange) {
        this.fullRange = fullRange;
    }

    /**
     * Each layout splits a frame into two steps. drawFrameUpdateCall advances the sight and asks
     * TextureUpdater to latch a frame. drawFrameSyncDraw is then called back by TextureUpdater
     * with the latched frame's time to issue the GL draws.
     */
    private interface Drawer {
        void drawFrameUpdateCall();

        void drawFrameSyncDraw(int currentTime);
    }

    /**
     * Owns the GL objects created for one surface: the external texture's updater, the shader and
     * sphere matching the movie type, and the four Drawer layouts, one of which drawer points to.
     */
    private class Renderer {

        private final TextureUpdater textureUpdater;
        private Drawer               drawer;
        private final MovieShader    shader;
        private final MovieSphere    sphere;

        /**
         * Unlike the other layouts, its update step does not clear; its draw step sets the full
         * viewport and clears instead.
         */
        private final Drawer         FULL_SCREEN = new Drawer() {

                                                     @Override
                                                     public void drawFrameUpdateCall() {
                                                         // update on this
                                                         // thread
                                                         updateModels(positionListener);
                                                         // Read after the sight update and before latching,
                                                         // and kept with the frame only if a new frame is
                                                         // available.
                                                         int currentTime = player
                                                                 .getCurrentPosition();
                                                         textureUpdater
                                                                 .updateSurface(
                                                                         shader,
                                                                         currentTime);
                                                     }

                                                     @Override
                                                     public void drawFrameSyncDraw(
                                                             int currentTime) {
                                                         // draw on GL thread
                                                         GLES20.glViewport(0,
                                                                 0, width,
                                                                 height);
                                                         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                         if (isDualfisheye()) {
                                                             // dualfisheye
                                                             // movie
                                                             int accelTime = accelSensorStreamEmbed
                                                                     .getBaseRate()
                                                                     * currentTime
                                                                     / 1000;
                                                             Matrix3 tiltMatrix = accelSensorStreamEmbed
                                                                     .acquire_tiltMatrixForPlay(
                                                                             accelTime,
                                                                             -1,
                                                                             0);
                                                             drawSphereDualfish(tiltMatrix);

                                                         } else {
                                                             // equirectangular
                                                             drawSphereEqui();
                                                         }
                                                     }
                                                 };

        /**
         * Shows the sight and the view returned by getAnotherSight(180), either side by side or
         * stacked.
         */
        private final Drawer         TWO_PANE    = new Drawer() {
                                                     @Override
                                                     public void drawFrameUpdateCall() {
                                                         // update on this
                                                         // thread
                                                         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                         updateModels(positionListener);
                                                         int currentTime = player
                                                                 .getCurrentPosition();
                                                         textureUpdater
                                                                 .updateSurface(
                                                                         shader,
                                                                         currentTime);
                                                     }

                                                     @Override
                                                     public void drawFrameSyncDraw(int currentTime) {
                                                         // draw on GL thread
                                                         // Change direction to
                                                         // sight
                                                         drawTwoPanes(currentTime, sight
                                                                 .getAnotherSight(180));
                                                     }
                                                 };

        /**
         * Same steps as FULL_SCREEN, except that the update step also clears before the draw step
         * clears again.
         */
        private final Drawer         VR_FULL_SCREEN = new Drawer() {

                                                     @Override
                                                     public void drawFrameUpdateCall() {
                                                         // update on this
                                                         // thread
                                                         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                         updateModels(positionListener);
                                                         int currentTime = player
                                                                 .getCurrentPosition();
                                                         textureUpdater
                                                                 .updateSurface(
                                                                         shader,
                                                                         currentTime);
                                                     }

                                                     @Override
                                                     public void drawFrameSyncDraw(
                                                             int currentTime) {
                                                         // draw on GL thread
                                                         GLES20.glViewport(0,
                                                                 0, width,
                                                                 height);
                                                         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                         if (isDualfisheye()) {
                                                             // dualfisheye
                                                             // movie
                                                             int accelTime = accelSensorStreamEmbed
                                                                     .getBaseRate()
                                                                     * currentTime
                                                                     / 1000;
                                                             Matrix3 tiltMatrix = accelSensorStreamEmbed
                                                                     .acquire_tiltMatrixForPlay(
                                                                             accelTime,
                                                                             -1,
                                                                             0);
                                                             drawSphereDualfish(tiltMatrix);
                                                         } else {
                                                             // equirectangular
                                                             drawSphereEqui();
                                                         }
                                                     }
                                                 };

        /**
         * Two-pane layout that passes the same sight for both panes, so both viewports show one
         * view direction.
         */
        private final Drawer         VR_TWO_PANE = new Drawer() {
                                                     @Override
                                                     public void drawFrameUpdateCall() {
                                                         // update on this
                                                         // thread
                                                         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                         updateModels(positionListener);
                                                         int currentTime = player
                                                                 .getCurrentPosition();
                                                         textureUpdater
                                                                 .updateSurface(
                                                                         shader,
                                                                         currentTime);
                                                     }

                                                     @Override
                                                     public void drawFrameSyncDraw(
                                                             int currentTime) {
                                                         // draw on GL thread
                                                         // but side by side
                                                         drawTwoPanes(currentTime, sight);
                                                     }
                                                 };

        /**
         * Must run on the GL thread with a current context. The four Drawer initializers have
         * already run at this point, so assigning FULL_SCREEN below is valid.
         */
        public Renderer() throws IOException, OpenGLException {
            // SurfaceTexture & Texture for mediaplayer
            Texture texture = new Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE0);
            // The updater registers itself for frame-available callbacks on the new SurfaceTexture
            // and keeps this Renderer so it can call back for drawing.
            textureUpdater = TextureUpdater.newInstance(
                    texture.newSurfaceTexture(), this);

            // Default layout; onSurfaceCreated overrides it through setSplitPattern right after
            // construction.
            drawer = FULL_SCREEN;

            // The shader and sphere types are fixed per surface by isDualfisheye(), and the draw
            // methods later cast shader to the matching class.
            if (isDualfisheye()) {
                shader = new DualfishPrimeShader();
                DualfishPrimeShader s = (DualfishPrimeShader) shader;
                sphere = new DualfishSphere(s.getTextureHandle(),
                        s.getVertexHandle(), s.getUVHandle1(), s.getUVHandle2(),
                        s.getBlendHandle(), texture, dualfisheyeParameters);
            } else {
                shader = new PrimeShader();
                PrimeShader s = (PrimeShader) shader;
                sphere = new Sphere(s.getTextureHandle(), s.getVertexHandle(),
                        s.getUVHandle(), texture);
            }

            // Standard source-alpha blending over the opaque black clear colour set below.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            // Gives the player its output Surface at once, so frames can start arriving before the
            // first onDrawFrame.
            prepareTexture();

        }

        public void drawFrameUpdateCall() {
            if (drawer != null) {
                drawer.drawFrameUpdateCall();
            }
        }

        /**
         * Called from TextureUpdater.updateSurface while that method holds its lock.
         */
        public void drawFrameSyncDraw(int currentTime) {
            if (drawer != null) {
                drawer.drawFrameSyncDraw(currentTime);
            }
        }

        /**
         * Hands the player a new Surface wrapping the shared SurfaceTexture and releases the local
         * handle once it is passed. The state listener, if one is set, is then notified through
         * onPrepare.
         */
        public void prepareTexture() {
            Timber.d("prepareTexture");
            Surface surface = textureUpdater.newSurface();
            player.setSurface(surface);
            surface.release();

            if (stateListener != null) {
                stateListener.onPrepare();
            }

        }

        private void drawSphereEqui() {
            drawSphereEqui(sight, verticalHeight, width, height);
        }

        /**
         * Attaches the shader before setting its uniforms, then draws. The cast holds because
         * shader is a PrimeShader whenever the movie is equirectangular.
         */
        private void drawSphereEqui(SightPosition sight, int verticalH,
                int width, int height) {

            shader.attach();
            PrimeShader s = (PrimeShader) shader;

            s.updateMatrix(sight, verticalH, width, height);
            s.setFullRange(fullRange);

            sphere.draw();

        }

        private void drawSphereDualfish(Matrix3 tm) {
            drawSphereDualfish(tm, sight, verticalHeight, width, height);
        }

        /**
         * Same order as the equirectangular path, except that the tilt matrix is also passed into
         * the shader's matrix update.
         */
        private void drawSphereDualfish(Matrix3 tm, SightPosition sight,
                int verticalH, int width, int height) {
            shader.attach();
            DualfishPrimeShader s = (DualfishPrimeShader) shader;

            s.updateMatrix(sight, verticalH, tm, width, height);
            s.setFullRange(fullRange);

            sphere.draw();

        }

        /**
         * Advances the camera and any fling on the shared sight once per frame, then reports the
         * updated sight to the listener if one was given.
         */
        private void updateModels(SightPositionListener listener) {
            sight.updateCameraAngleAndPosition();
            sight.applyFling();
            if (listener != null) {
                listener.onUpdatePosition(sight);
            }
        }

        /**
         * Splits the surface in two: portrait stacks the panes and landscape places them side by
         * side. In portrait, an odd pixel goes to the lower pane.
         */
        private void drawTwoPanes(int time, SightPosition anotherSight) {
            // Width is smaller, so stack the panes vertically
            if (width < height) {
                // For 1080x1921, bottomHeight is 960 and topHeight is 961. The main sight goes at
                // y=961 with height 960, which is the upper pane because GL puts y=0 at the
                // bottom. The other sight goes at y=0 with height 961.
                int bottomHeight = height / 2;
                int topHeight = height - bottomHeight;
                drawTwoPanes(time, anotherSight, width, bottomHeight, width,
                        topHeight, 0, topHeight);
            } else {
                // For 1920x1080 both widths are 960 and rightX is 960, giving viewports
                // (0,0,960,1080) and (960,0,960,1080).
                int leftWidth = width / 2;
                int rightWidth = width - leftWidth;
                drawTwoPanes(time, anotherSight, leftWidth, height, rightWidth,
                        height, rightWidth, 0);
            }
        }

        /**
         * The main sight is always drawn in the viewport at (0, leftY) and anotherSight in the one
         * at (rightX, 0). One tilt matrix is computed from a single time, so both panes use the
         * same tilt.
         */
        private void drawTwoPanes(int time, SightPosition anotherSight,
                int leftWidth, int leftHeight, int rightWidth, int rightHeight,
                int rightX, int leftY) {
            if (isDualfisheye()) {
                // dualfisheye movie
                int accelTime = accelSensorStreamEmbed.getBaseRate() * time
                        / 1000;
                Matrix3 tiltMatrix = accelSensorStreamEmbed
                        .acquire_tiltMatrixForPlay(accelTime, -1, 0);

                GLES20.glViewport(0, leftY, leftWidth, leftHeight);
                drawSphereDualfish(tiltMatrix, sight, 0, leftWidth, leftHeight);

                GLES20.glViewport(rightX, 0, rightWidth, rightHeight);
                drawSphereDualfish(tiltMatrix, anotherSight, 0, rightWidth,
                        rightHeight);
            } else {
                // equirectangular
                GLES20.glViewport(0, leftY, leftWidth, leftHeight);
                // Passes 0 as the vertical height instead of the stored verticalHeight, unlike the
                // full-screen layouts.
                drawSphereEqui(sight, 0, leftWidth, leftHeight);

                GLES20.glViewport(rightX, 0, rightWidth, rightHeight);
                drawSphereEqui(anotherSight, 0, rightWidth, rightHeight);
            }
        }

    }

    private boolean isDualfisheye() {
        return dualfisheyeParameters != null;
    }

    /**
     * Bridges the SurfaceTexture's frame-available callback, which can arrive on another thread,
     * to the GL thread. The callback only sets a flag; the GL thread latches the frame and draws
     * under the same lock.
     */
    private static class TextureUpdater implements
            SurfaceTexture.OnFrameAvailableListener {

        public static TextureUpdater newInstance(SurfaceTexture surfaceTex,
                Renderer renderer) {
            TextureUpdater s = new TextureUpdater(surfaceTex);
            // The listener is registered before renderer is assigned. An early callback only sets
            // available, and renderer is read only in updateSurface.
            s.texture.setOnFrameAvailableListener(s);
            s.renderer = renderer;
            return s;
        }

        private final SurfaceTexture texture;
        private Renderer             renderer;
        /**
         * True from a frame-available callback until the GL thread latches that frame; guarded by
         * this object's lock.
         */
        private boolean              available = false;
        /**
         * Playback time recorded when the last frame was latched, 0 before the first. Every draw
         * uses this value, not the player's current position.
         */
        private int                  currentTime;

        private TextureUpdater(SurfaceTexture tex) {
            texture = tex;
        }

        /**
         * Each call wraps the same SurfaceTexture in a new Surface, which the caller then
         * releases.
         */
        public Surface newSurface() {
            return new Surface(texture);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            synchronized (this) {
                available = true;
            }
        }

        /**
         * Runs on the GL thread, which updateTexImage requires. It latches at most one new frame,
         * copies that frame's texture transform into the shader, and records modelTime with it. It
         * draws even when no new frame arrived, so sight changes still show using the previous
         * image and its time.
         */
        public void updateSurface(MovieShader shader, int modelTime) {
            synchronized (this) {
                if (available) {
                    texture.updateTexImage();
                    shader.updateTransformMatrix(texture);
                    available = false;
                    currentTime = modelTime;
                }

                // Draw with the latest texture
                renderer.drawFrameSyncDraw(currentTime);
            }
        }
    }

    /**
     * Notified each time a Surface is handed to the player, which can happen every frame while the
     * player's surface is preparing.
     */
    public interface MovieRendererStateListener {
        void onPrepare();
    }

}
