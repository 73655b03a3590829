/*
 * Renders a 360-degree movie onto a sphere through OpenGL ES 2.0 and can lay the view out as one
 * full-screen pane or two side-by-side panes. A GL-thread-only inner Renderer is built in
 * onSurfaceCreated. It creates an external texture, hands a Surface on it to the player and picks
 * the equirectangular or dual-fisheye shader and sphere. Each frame first updates the sight and
 * latches any newly decoded video frame. It then draws with a tilt matrix taken from the embedded
 * sensor stream or quaternion data for that frame's playback time. The split pattern selects one
 * of four Drawer instances held by the inner renderer.
 */
package com.galvitro.movie;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.galvitro.activity.MovieSphereViewActivity;
import com.galvitro.converterlibrary.utils.Matrix3;
import com.galvitro.exiflibrary.correction.QuaternionData;
import com.galvitro.exiflibrary.correction.QuaternionSensorData;
import com.galvitro.convertlibrary.utils.Tilter;
import com.galvitro.dualfisheye.DualfisheyeParameters;
import com.galvitro.dualfisheye.accelsensor.AccelSensorStreamEmbed;
import com.welnetec.theta.opengl.OpenGLException;
import com.galvitro.opengl.SightPosition;
import com.galvitro.opengl.Texture;
import com.galvitro.spherelibrary.values.SplitPattern;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

public class PrimeRenderer implements GLSurfaceView.Renderer {

    /**
     * Null until onSurfaceCreated builds a renderer; onDrawFrame draws nothing while it is null,
     * including after a failed build on the first surface.
     */
    private Renderer impl = null;
    private int width = 0;
    private int height = 0;
    /**
     * Keeps the last surface height seen while the surface was taller than wide; landscape changes
     * leave it unchanged, and it feeds single-pane perspective only.
     */
    private int verticalHeight = 0;
    /**
     * Read on every draw and passed to the shader's fullRange uniform.
     */
    private boolean fullRange;

    private final MovieSphereViewActivity activity;
    private final SightPosition sight;
    private final ThetaMoviePlayer player;
    private final DualfisheyeParameters dualfisheyeParameters;
    private SplitPattern splitPattern;
    private final AccelSensorStreamEmbed accelSensorStreamEmbed;
    private QuaternionSensorData mQuaternionData;
    private SightPosition.SightPositionListener positionListener;

    /**
     * Equirectangular mode: no dual-fisheye parameters, so tilt comes from the optional quaternion
     * data.
     */
    public static PrimeRenderer createForEquirectangular(final MovieSphereViewActivity activity,
                                                         final SightPosition sight,
                                                         final ThetaMoviePlayer player,
                                                         final SplitPattern splitForStart,
                                                         final QuaternionSensorData mQuaternionData,
                                                         final SightPosition.SightPositionListener positionListener) {
        return new PrimeRenderer(activity, sight, player, null, splitForStart, mQuaternionData, positionListener);
    }

    /**
     * Dual-fisheye mode: tilt comes from the accel sensor stream embedded in the parameters, and
     * no quaternion data is used.
     */
    public static PrimeRenderer createForDualfisheye(final MovieSphereViewActivity activity,
                                                     final SightPosition sight,
                                                     final ThetaMoviePlayer player,
                                                     final DualfisheyeParameters dualfisheyeParameters,
                                                     final SplitPattern sp,
                                                     final SightPosition.SightPositionListener positionListener) {
        return new PrimeRenderer(activity, sight, player, dualfisheyeParameters, sp, null, positionListener);
    }

    private PrimeRenderer(final MovieSphereViewActivity activity,
                          final SightPosition sight,
                          final ThetaMoviePlayer player,
                          final DualfisheyeParameters dualfisheyeParameters,
                          final SplitPattern sp,
                          final QuaternionSensorData mQuaternionData,
                          final SightPosition.SightPositionListener positionListener) {
        this.activity = activity;
        this.sight = sight;
        this.player = player;
        this.dualfisheyeParameters = dualfisheyeParameters;
        this.splitPattern = sp;
        // Only dual-fisheye mode has a sensor stream; every use of this field sits behind an
        // isDualfisheye() check.
        this.accelSensorStreamEmbed = isDualfisheye() ? dualfisheyeParameters.getAccelSensorStreamEmbed() : null;
        this.mQuaternionData = mQuaternionData;
        this.positionListener = positionListener;
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        Timber.d("onSurfaceCreated: %s", gl.getClass());
        try {
            // Holds the pattern to apply to the next renderer. On the first surface it is the
            // constructor argument, or FullScreen if that was null. When the surface is recreated
            // it is read from the old renderer before impl is replaced, so the current layout
            // carries over.
            if (splitPattern == null) splitPattern = getSplitPattern();
            impl = new Renderer();
            setSplitPattern(splitPattern);
            // Cleared so a later surface recreation takes the layout from the live renderer rather
            // than this stale value.
            splitPattern = null;
        } catch (final IOException e) {
            Timber.e(e, "Failed to create real renderer.");
        } catch (final OpenGLException e) {
            Timber.e(e, "Failed to create real renderer.");
        }catch (final MediaCodec.CodecException e){
            Timber.e(e, "can not codec movie");
            activity.getNotSupportMovieToast().show();
            activity.finishCleanly();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        this.width = width;
        this.height = height;
        if (height > width) {
            this.verticalHeight = height;
        }

        Timber.d("onSurfaceChanged: %d x %d, frame: %d", width, height, verticalHeight);
    }

    @Override
    public void onDrawFrame(final GL10 gl10) {
        // Draws nothing until a renderer exists.
        if (impl != null) {

            // While the player still reports its surface as preparing, a fresh Surface on the same
            // texture is handed over each frame.
            if (player.isSurfacePreparing()) {
                Timber.d("Surface has not set.");
                impl.prepareTexture();
            }

            // The sight and texture update and the activity's view refresh run only once the
            // player is prepared.
            if (player.isPrepared()) {
                impl.drawFrameUpdateCall();
                activity.updateViews();
            }

        }
    }

    public SightPosition getSight() {
        return sight;
    }

    /**
     * Maps the active Drawer back to a pattern by identity. With no renderer, or an unrecognised
     * drawer, the answer is FullScreen.
     */
    public SplitPattern getSplitPattern() {
        if (impl == null) {
            return SplitPattern.FullScreen;
        }
        if (impl.drawer == impl.TWO_PANE) {
            return SplitPattern.TwoPane;
        } else if (impl.drawer == impl.VR_FULL_SCREEN) {
            return SplitPattern.VRFullScreen;
        } else if (impl.drawer == impl.VR_TWO_PANE) {
            return SplitPattern.VRTwoPane;
        } else {
            return SplitPattern.FullScreen;
        }
    }

    /**
     * Does nothing when no renderer exists yet, so a pattern set before surface creation is
     * dropped.
     */
    public void setSplitPattern(final SplitPattern pattern) {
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
            }
        }
    }

    public void setFullRange(final boolean full) {
        this.fullRange = full;
    }

    private boolean isDualfisheye() {
        return dualfisheyeParameters != null;
    }

    /**
     * One frame runs in two phases. drawFrameUpdateCall updates the sight and latches video.
     * drawFrameSyncDraw then draws using the playback time recorded with the latched frame.
     */
    private interface Drawer {
        void drawFrameUpdateCall();

        void drawFrameSyncDraw(int synchronizedCurrentTime);
    }

    /**
     * Bridges frame-available callbacks to the GL thread. The callback only raises a flag under
     * the object's lock, and the GL thread consumes that flag in updateSurface.
     */
    private static class TextureUpdater implements SurfaceTexture.OnFrameAvailableListener {

        /**
         * Registers itself as the texture's frame listener; onFrameAvailable does not read
         * renderer, so setting it afterwards is harmless.
         */
        public static TextureUpdater newInstance(final SurfaceTexture texture, Renderer renderer) {
            final TextureUpdater updater = new TextureUpdater(texture);
            updater.texture.setOnFrameAvailableListener(updater);
            updater.renderer = renderer;
            return updater;
        }

        private final SurfaceTexture texture;
        private Renderer renderer;
        private boolean available = false;
        /**
         * Player position captured when the current texture image was latched, so drawing and
         * sensor lookup refer to the frame actually on screen.
         */
        private int synchronizedCurrentTime;

        private TextureUpdater(final SurfaceTexture texture) {
            this.texture = texture;
        }

        public Surface newSurface() {
            return new Surface(texture);
        }

        @Override
        public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
            synchronized (this) {
                available = true;
            }
        }

        /**
         * A pending frame is latched and the shader's texture transform refreshed, and the given
         * position is stored with it. Drawing then happens on every call, with or without a new
         * frame, using the stored time. For example, if no frame arrived since the one latched at
         * 2500 ms, the tilt for 2500 ms is reused.
         */
        public void updateSurface(final MovieShader shader, int synchronizedCurrentTime) {
            synchronized (this) {
                if (available) {
                    texture.updateTexImage();
                    shader.updateTransformMatrix(texture);
                    available = false;
                    this.synchronizedCurrentTime = synchronizedCurrentTime;
                }
                renderer.drawFrameSyncDraw(this.synchronizedCurrentTime);
            }
        }
    }

    private class Renderer {
        private final TextureUpdater textureUpdater;
        private final MovieShader shader;
        private final MovieSphere sphere;
        private Drawer drawer;

        /**
         * The four Drawer fields are initialised before this body runs, so FULL_SCREEN is already
         * non-null when assigned.
         */
        public Renderer() throws IOException, OpenGLException {
            final Texture tex = new Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE0);
            this.textureUpdater = TextureUpdater.newInstance(tex.newSurfaceTexture(), this);
            this.drawer = FULL_SCREEN;
            // Shader and sphere types are paired by mode. The drawSphereEqui and
            // drawSphereDualfish casts rely on this pairing.
            if (isDualfisheye()) {
                shader = new DualfishPrimeShader();
                final DualfishPrimeShader specificShader = (DualfishPrimeShader) shader;
                sphere = new DualfishSphere(
                        specificShader.getTextureHandle(),
                        specificShader.getVertexHandle(),
                        specificShader.getUVHandle1(),
                        specificShader.getUVHandle2(),
                        specificShader.getBlendHandle(),
                        tex,
                        dualfisheyeParameters
                );
            } else {
                shader = new PrimeShader();
                final PrimeShader specificShader = (PrimeShader) shader;
                sphere = new Sphere(
                        specificShader.getTextureHandle(),
                        specificShader.getVertexHandle(),
                        specificShader.getUVHandle(),
                        tex
                );
            }
            // Standard alpha blending, with a clear color of opaque black.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glClearColor(0f, 0f, 0f, 1f);

            // Hands the player a surface at once, so onPrepare fires during onSurfaceCreated if a
            // listener is already set.
            prepareTexture();
        }

        public void drawFrameUpdateCall() {
            if (drawer != null) {
                drawer.drawFrameUpdateCall();
            }
        }

        public void drawFrameSyncDraw(int synchronizedCurrentTime) {
            if (drawer != null) {
                drawer.drawFrameSyncDraw(synchronizedCurrentTime);
            }
        }

        public void prepareTexture() {
            Timber.d("prepareTexture");
            final Surface surface = textureUpdater.newSurface();
            player.setSurface(surface);
            // Releases only the Java wrapper created here; newSurface builds a new one on each
            // call.
            surface.release();
            // Fires on every surface handover, including the repeated ones from onDrawFrame while
            // the player's surface is preparing.
            if (stateListener != null)
                stateListener.onPrepare();

        }

        /**
         * Unlike the other drawers, this one clears after setting the full viewport inside the
         * draw phase, not in the update phase.
         */
        private final Drawer FULL_SCREEN = new Drawer() {
            @Override
            public void drawFrameUpdateCall() {
                updateModels(positionListener);
                // The position is read after the sight update and passed with the frame latch,
                // which ties it to that frame.
                int currentPosition = player.getCurrentPosition();
                textureUpdater.updateSurface(shader, currentPosition);
            }

            @Override
            public void drawFrameSyncDraw(int synchronizedCurrentTime) {
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                if (isDualfisheye()) {
                    // Sensor samples are indexed at the stream's base rate per second. For
                    // example, a base rate of 50 at 1234 ms gives 50*1234/1000 = 61.
                    final int sensorIndex = accelSensorStreamEmbed.getBaseRate() * synchronizedCurrentTime / 1000;
                    final Matrix3 tiltMatrix = accelSensorStreamEmbed
                            .acquire_tiltMatrixForPlay(sensorIndex, -1, 0);
                    drawSphereDualfish(tiltMatrix);
                } else if (mQuaternionData != null) {
                    // Quaternion samples are indexed at 30 per second, so 2500 ms gives index 75.
                    int sensorIndex = synchronizedCurrentTime * 30 / 1000;
                    Matrix3 tiltMatrix = null;
                    QuaternionData quaternionData = mQuaternionData.getData(sensorIndex);
                    if (quaternionData != null) {
                        Matrix3 mat = new Matrix3(quaternionData.toMatrixf());
                        // The first sample has no predecessor and is used directly.
                        if (sensorIndex == 0) {
                            tiltMatrix = mat.multi4();
                        } else {//補間
                            Matrix3 mat2 = mat.multi4();

                            QuaternionData quaternionDataBefore = mQuaternionData.getData(sensorIndex - 1);
                            QuaternionData quaternionDataAfter = mQuaternionData.getData(sensorIndex + 1);
                            // Needs the next sample. At the last sample tiltMatrix stays null and
                            // the identity is drawn instead. The offset takes the Z components of
                            // multi5() for the previous and next samples and blends them halfway
                            // (0.5). That value is negated, turned into a rotateYaw matrix and
                            // multiplied onto this sample's matrix.
                            if (quaternionDataAfter != null) {
                                Matrix3 matBefore = new Matrix3(quaternionDataBefore.toMatrixf());
                                Matrix3 matAfter = new Matrix3(quaternionDataAfter.toMatrixf());

                                Matrix3 matOffset = Matrix3.rotateYaw(-Tilter.Companion.interpolationByEulerAng(
                                        matBefore.multi5().getZ(), matAfter.multi5().getZ(), 0.5));

                                tiltMatrix = matOffset.multi(mat2);
                            }
                        }
                    }

                    if (tiltMatrix != null) {
                        drawSphereEqui(tiltMatrix);
                    } else {
                        drawSphereEqui(Matrix3.identity());
                    }
                }else{
                    drawSphereEqui(Matrix3.identity());
                }
            }

        };

        /**
         * The second pane uses the sight produced by getAnotherSight(180.0f). In equirectangular
         * mode both panes are drawn without tilt.
         */
        private final Drawer TWO_PANE = new Drawer() {
            @Override
            public void drawFrameUpdateCall() {
                // Clears the whole surface before drawing, since the two pane viewports may not
                // cover it completely.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);//clear at first !!!

                updateModels(positionListener);
                int currentPosition = player.getCurrentPosition();
                textureUpdater.updateSurface(shader, currentPosition);
            }

            @Override
            public void drawFrameSyncDraw(int synchronizedCurrentTime) {
                final SightPosition s2 = sight.getAnotherSight(180.0f);
                drawTwoPanes(synchronizedCurrentTime, s2);
            }
        };

        /**
         * Same as FULL_SCREEN except that the quaternion sample is used without neighbour
         * interpolation.
         */
        private final Drawer VR_FULL_SCREEN = new Drawer() {
            @Override
            public void drawFrameUpdateCall() {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);//clear at first !!!

                updateModels(positionListener);
                int currentPosition = player.getCurrentPosition();
                textureUpdater.updateSurface(shader, currentPosition);
            }

            @Override
            public void drawFrameSyncDraw(int synchronizedCurrentTime) {
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                if (isDualfisheye()) {
                    final int sensorIndex = accelSensorStreamEmbed.getBaseRate() * synchronizedCurrentTime / 1000;
                    final Matrix3 tiltMatrix = accelSensorStreamEmbed
                            .acquire_tiltMatrixForPlay(sensorIndex, -1, 0);
                    drawSphereDualfish(tiltMatrix);
                } else if (mQuaternionData != null) {
                    int sensorIndex = synchronizedCurrentTime * 30 / 1000;
                    Matrix3 tiltMatrix = null;
                    QuaternionData quaternionData = mQuaternionData.getData(sensorIndex);
                    if (quaternionData != null) {
                        Matrix3 mat = new Matrix3(quaternionData.toMatrixf());
                        tiltMatrix = mat.multi4();
                    }

                    if (tiltMatrix != null) {
                        drawSphereEqui(tiltMatrix);
                    } else {
                        drawSphereEqui(Matrix3.identity());
                    }

                }else{
                    drawSphereEqui(Matrix3.identity());
                }
            }
        };

        /**
         * Both panes are drawn from the same sight.
         */
        private final Drawer VR_TWO_PANE = new Drawer() {
            @Override
            public void drawFrameUpdateCall() {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);//clear at first !!!

                updateModels(positionListener);
                int currentPosition = player.getCurrentPosition();
                textureUpdater.updateSurface(shader, currentPosition);

            }

            @Override
            public void drawFrameSyncDraw(int synchronizedCurrentTime) {
                final SightPosition s1 = sight;
                drawTwoPanes(synchronizedCurrentTime, s1);
            }
        };

        private void drawSphereEqui(Matrix3 tiltMat) {
            drawSphereEqui(sight, verticalHeight, width, height, tiltMat);
        }

        private void drawSphereEqui(final SightPosition sight,
                                    final int verticalHeight,
                                    final int width,
                                    final int height,
                                    final Matrix3 tiltMat) {
            shader.attach();

            // The cast holds because this path runs only in non-dual-fisheye mode, where the
            // shader is a PrimeShader.
            final PrimeShader s = (PrimeShader) shader;
            s.updateMatrix(sight, verticalHeight, width, height, tiltMat);
            s.setFullRange(fullRange);
            sphere.draw();
        }

        private void drawSphereDualfish(Matrix3 tiltMat) {
            drawSphereDualfish(tiltMat, sight, verticalHeight, width, height);
        }

        private void drawSphereDualfish(final Matrix3 tiltMat,
                                        final SightPosition sight,
                                        final int verticalHeight,
                                        final int width,
                                        final int height) {
            shader.attach();
            final DualfishPrimeShader s = (DualfishPrimeShader) shader;
            s.updateMatrix(sight, verticalHeight, tiltMat, width, height);
            s.setFullRange(fullRange);
            sphere.draw();
        }

        /**
         * The camera update is followed by fling, and the listener then receives the sight already
         * moved for this frame.
         */
        private void updateModels(SightPosition.SightPositionListener sightPositionListener) {
            sight.updateCameraAngleAndPosition();
            sight.applyFling();
            if (sightPositionListener != null)
                sightPositionListener.onUpdatePosition(sight);
        }

        /**
         * Splits the surface along its longer side. For 1080x1920, the first pane is
         * (0,960,1080,960), on top, and the second is (0,0,1080,960). For 1920x1080, the first is
         * (0,0,960,1080) and the second is (960,0,960,1080).
         */
        private void drawTwoPanes(final int currentTime, SightPosition s2) {
            final int w1;
            final int h1;
            final int w2;
            final int h2;
            final int x2;
            final int y2;

            if (width < height) {
                w1 = width;
                h1 = height / 2;
                w2 = width;
                h2 = height - h1;
                x2 = 0;
                y2 = h2;
            } else {
                w1 = width / 2;
                h1 = height;
                w2 = width - w1;
                h2 = height;
                x2 = w2;
                y2 = 0;
            }

            drawTwoPanes(currentTime, s2, w1, h1, w2, h2, x2, y2);
        }

        private void drawTwoPanes(final int currentTime,
                                  final SightPosition s2,
                                  final int w1,
                                  final int h1,
                                  final int w2,
                                  final int h2,
                                  final int x2,
                                  final int y2) {
            // One tilt matrix, for the shared playback time, is computed once and used for both
            // panes. Pane perspective gets verticalHeight 0 instead of the stored portrait height.
            if (isDualfisheye()) {
                final int sensorIndex = accelSensorStreamEmbed.getBaseRate() * currentTime / 1000;
                final Matrix3 tiltMatrix = accelSensorStreamEmbed
                        .acquire_tiltMatrixForPlay(sensorIndex, -1, 0);
                GLES20.glViewport(0, y2, w1, h1);
                drawSphereDualfish(tiltMatrix, sight, 0, w1, h1);
                GLES20.glViewport(x2, 0, w2, h2);
                drawSphereDualfish(tiltMatrix, s2, 0, w2, h2);
            } else {
                GLES20.glViewport(0, y2, w1, h1);
                drawSphereEqui(sight, 0, w1, h1, Matrix3.identity());
                GLES20.glViewport(x2, 0, w2, h2);
                drawSphereEqui(s2, 0, w2, h2, Matrix3.identity());
            }
        }
    }

    /**
     * Optional; when null, prepareTexture skips the notification.
     */
    private MovieRendererStateListener stateListener;

    public void setStateListener(MovieRendererStateListener l) {
        stateListener = l;
    }

    public interface MovieRendererStateListener {
        void onPrepare();
    }
}
