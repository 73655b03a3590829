/*
 * Touch-driven sphere viewer built on GLSurfaceView. It installs a GLRenderer as its GL 2.0
 * renderer and shares that renderer's Camera, so gestures and the rotation sensor change the very
 * camera each frame is drawn with. Touches go to a scale detector for pinch zoom and otherwise to
 * a gesture detector for drag, fling, tap and long press. The view tracks the split pattern to
 * decide when the sensor runs. It also keeps the last image so reDraw can hand it over again.
 */
package com.galvitro.spherelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import com.galvitro.exiflibrary.dualfish.common.DualFishParameters;
import com.galvitro.mathlibrary.math.Matrix3;
import com.galvitro.spherelibrary.gyro.RotationVectorSensor;
import com.galvitro.spherelibrary.values.SplitPattern;

/**
 * GLSurfaceView that shows a sphere image or video through a GLRenderer: drag turns the camera,
 * fling keeps it turning, pinch zooms, tap clicks the view, and in the VR modes the rotation
 * sensor steers the camera.
 */
public class GLSphereView extends GLSurfaceView {

    public interface OnListener {
        void onLongPress();

        void onTouch(MotionEvent motionEvent);
    }

    private final GLRenderer glRenderer;
    private final Camera camera;
    private final RotationVectorSensor rotationVectorSensor;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private OnListener listener;
    private SplitPattern splitPattern = SplitPattern.FullScreen;

    private Bitmap sphereBitmap;
    private boolean isLivePreview;
    private float elevationAngle;
    private float horizontalAngle;

    public GLSphereView(Context context, AttributeSet attributes) {
        super(context, attributes);
        glRenderer = new GLRenderer(context);
        // The same Camera object the renderer draws with, not a copy.
        camera = glRenderer.getCamera();
        rotationVectorSensor = new RotationVectorSensor(context, camera);
        // The client version must be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(glRenderer);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown must return true for the detector to report the scroll and fling that
                // follow. Touching also stops a running fling.
                camera.clearFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                camera.onScroll(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                camera.startFling(-velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap becomes a normal click, so an OnClickListener set on the view receives it.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress();
                }
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Dividing by the scale factor shrinks the angle when the fingers spread. An angle
                // of 60 with a factor of 1.25 becomes 48, and pinching in with 0.8 gives 75.
                camera.setAngle(camera.getAngle() / detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shorter side is passed: 1080 for a 1080 x 1920 view.
        camera.setScreenSize(Math.min(w, h));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event first, before any gesture handling.
        if (listener != null) {
            listener.onTouch(event);
        }
        scaleGestureDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets no events, so a two-finger zoom
        // does not also drag the view.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release is queued before the superclass detaches, while the GL thread still exists to
        // run it.
        queueEvent(glRenderer::release);
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Scene resumes after super.onResume has restarted the GL thread. The sensor runs only
        // in the VR patterns.
        glRenderer.resume();
        if (isVrMode()) {
            rotationVectorSensor.start();
        }
    }

    @Override
    public void onPause() {
        // The sensor is stopped before the GL thread pauses, and only if it was started for a VR
        // pattern.
        if (isVrMode()) {
            rotationVectorSensor.stop();
        }
        super.onPause();
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void setOnDrawListener(GLRenderer.OnDrawListener onDrawListener) {
        glRenderer.setListener(onDrawListener);
    }

    /**
     * Shows an equirectangular image; the elevation and horizontal angles level the sphere.
     */
    public void setBitmap(Bitmap bitmap, boolean isLivePreview, float elevationAngle, float horizontalAngle) {
        // Kept so reDraw can pass the same image and angles again.
        this.sphereBitmap = bitmap;
        this.isLivePreview = isLivePreview;
        this.elevationAngle = elevationAngle;
        this.horizontalAngle = horizontalAngle;
        glRenderer.setImage(bitmap, elevationAngle, horizontalAngle, isLivePreview);
    }

    public Bitmap getSphereBitmap() {
        return sphereBitmap;
    }

    /**
     * Hands the last image to the scene again, so it is uploaded once more to a new GL context.
     */
    public void reDraw() {
        if (sphereBitmap != null) {
            glRenderer.setImage(sphereBitmap, elevationAngle, horizontalAngle, isLivePreview);
        }
    }

    /**
     * Shows a video on the sphere; with dual-fisheye parameters the frames are stitched here.
     */
    public void setVideo(DualFishParameters dualFishParameters) {
        // From here the renderer always gets isSphere set to true.
        glRenderer.setVideo(dualFishParameters, true);
    }

    public Surface getSurface() {
        return glRenderer.getSurface();
    }

    public void setTiltMatrix(Matrix3 tiltMatrix) {
        glRenderer.setTiltMatrix(tiltMatrix);
    }

    public void setViewMode(SplitPattern splitPattern) {
        // Comparing the VR state before and after starts or stops the sensor only on a change.
        // Switching between the two VR patterns leaves it running, and a repeated call does not
        // start it twice.
        boolean wasVrMode = isVrMode();
        this.splitPattern = splitPattern;
        // The renderer's copy is the one the GL thread reads; this field drives isVrMode and
        // isFullScreen.
        glRenderer.setSplitPattern(splitPattern);
        if (isVrMode() && !wasVrMode) {
            rotationVectorSensor.start();
        } else if (!isVrMode() && wasVrMode) {
            rotationVectorSensor.stop();
        }
    }

    public boolean isFullScreen() {
        return splitPattern == SplitPattern.FullScreen;
    }

    public void resetAngle() {
        camera.clearSight();
    }

    public float getYaw() {
        return camera.getYaw();
    }

    public void setYaw(float yaw) {
        camera.setYaw(yaw);
    }

    public float getPitch() {
        return camera.getPitch();
    }

    public void setPitch(float pitch) {
        camera.setPitch(pitch);
    }

    public float getAngle() {
        return camera.getAngle();
    }

    public void setAngle(float angle) {
        camera.setAngle(angle);
    }

    private boolean isVrMode() {
        return splitPattern == SplitPattern.VRFullScreen || splitPattern == SplitPattern.VRTwoPane;
    }
}
