/*
 * Holds the viewer's orientation and zoom for a sphere view and turns them into projection and
 * view matrices. Input arrives as drags (addYaw/addPitch with a distance), key steps, or fling
 * velocities. applyFling, called once per frame, decays the velocities and adds them to yaw and
 * pitch. Yaw is kept within 0..360 and pitch within -90..90. The zoom value angle is passed to a
 * GazingPoint by updateCameraAngleAndPosition, which fills cameraZ and cameraAngle;
 * fillPerspective and fillSight read those fields, so that update must run after angle changes for
 * the matrices to follow.
 */
package com.galvitro.opengl;

import android.opengl.Matrix;
import com.welnetec.theta.opengl.GLESutil;

public class SightPosition {
    public interface SightPositionListener {
        void onUpdatePosition(SightPosition position);
    }

    private static final float ELEVATION_LIMIT = 90f;
    private static final float DIP_LIMIT = -90f;
    private static final float ROUND = 360f;
    private static final float ANGLE_CORRECTION = 0.1f;
    private static final float ANGLE_DEFAULT = 200.0f;
    private static final float MOVE_SLOW_DOWN_RATE = 0.98f;
    private static final float MOVE_SPEED_MIN = 0.1f;
    private static final float SCROLL_MODIFIER_RATE = 2.0f;
    private static final int MOTION_EVENT_FREQUENCY = 60;

    private final GazingPoint calculator = new GazingPoint();

    private float displayYaw;
    private float displayPitch;
    private float displayRoll;

    /**
     * Snapshot taken by initPosition; clearSight restores it and updateYaw(float) measures its
     * offset from initialYaw.
     */
    private float initialYaw;
    private float initialPitch;
    private float initialRoll;

    /**
     * Zoom input for the GazingPoint; setAngle keeps it within 60.1..286, while reset and
     * clearSight return it to 200.
     */
    private float angle = ANGLE_DEFAULT;
    private float cameraAngle;
    private float cameraZ;

    private float flingX;
    private float flingY;
    /**
     * Divisors for key steps and plain fling distances; setGestureModifier makes scrollModifier
     * half of flingModifier.
     */
    private float scrollModifier = 1.0f;
    private float flingModifier = 1.0f;

    public void clearFling() {
        this.flingX = 0;
        this.flingY = 0;
    }

    /**
     * Restores the orientation captured by initPosition (not zero, unlike reset), stops any fling
     * and recomputes the camera values for the default angle.
     */
    public void clearSight(){
        this.angle = ANGLE_DEFAULT;
        this.displayYaw = initialYaw;
        this.displayPitch = initialPitch;
        this.displayRoll = initialRoll;
        clearFling();
        updateCameraAngleAndPosition();
    }

    public void setGestureModifier(float gestureModifier) {
        this.flingModifier = gestureModifier;
        this.scrollModifier = gestureModifier / SCROLL_MODIFIER_RATE;
    }

    public float getAngle()
    {
        return angle;
    }

    public void setAngle(float angle)
    {
        // Only the bounds are adjusted: 60 becomes 60.1 (200*30/100 + 0.1), 300 becomes 286
        // (200*143/100), and 100 is kept.
        this.angle = angle;

        // clamp to 60.1 .. 286
        if (angle <= 60) {
            this.angle = ANGLE_DEFAULT * 30 / 100 + ANGLE_CORRECTION;
        } else if (angle > 286) {
            this.angle = ANGLE_DEFAULT * 143 /100;
        }
    }

    //set to the initial position of the rotation
    public void initPosition() {
        this.initialYaw = displayYaw;
        this.initialPitch = displayPitch;
        this.initialRoll = displayRoll;
    }

    public float getYaw() {
        return displayYaw;
    }

    public void setYaw(float yaw)
    {
        displayYaw = yaw;
    }

    /**
     * Sets yaw as an offset from initialYaw, wrapping one turn: initial 350 plus 20 gives 10, and
     * initial 10 minus 30 gives 340.
     */
    public void updateYaw(float yaw)
    {
        if (initialYaw + yaw < 0) {
            displayYaw = initialYaw + yaw + ROUND;
        } else if (initialYaw + yaw >= ROUND) {
            displayYaw = initialYaw + yaw - ROUND;
        } else {
            displayYaw = initialYaw + yaw;
        }
    }

    public float getPitch()
    {
        return displayPitch;
    }

    public void setPitch(float pitch) {
        displayPitch = pitch;
    }

    public float getRoll()
    {
        return displayRoll;
    }

    public void setRoll(float roll) {
        displayRoll = roll;
    }

    public float getCameraZ()
    {
        return cameraZ;
    }

    public void setCameraZ(float cameraZ1) {
        this.cameraZ = cameraZ1;
    }

    public float getCameraAngle()
    {
        return cameraAngle;
    }

    public void setCameraAngle(float degree)
    {
        cameraAngle = degree;
    }

    public void addYaw(float key) {
        // With a gesture modifier of 1, scrollModifier is 0.5, so a key value of 0.1 turns the
        // view by 60*0.1/0.5 = 12 degrees.
        setNormalizedYaw(displayYaw + 60 * key / scrollModifier);
    }

    public void addYaw(float distance, float height) {
        // height is used as the view width in distanceToDegree, so a drag across the whole of that
        // size turns the view 200 degrees.
        setNormalizedYaw(displayYaw + distanceToDegree(distance, height));
    }

    public void addPitch(float key) {
        setNormalizedPitch(displayPitch + 60 * key / scrollModifier);
    }

    public void addPitch(float distance, float height) {
        setNormalizedPitch(displayPitch + distanceToDegree(distance, height));
    }

    public void setFlingX(float distancePx) {
        flingX = distancePx / flingModifier;
    }

    public void setFlingX(float distancePx, float durationSeconds) {
        flingX = flingToAngleVelocity(distancePx, durationSeconds);

    }

    public void setFlingY(float distancePx) {
        flingY = distancePx / flingModifier;
    }

    public void setFlingY(float distancePx, float durationSeconds) {
        flingY = flingToAngleVelocity(distancePx, durationSeconds);
    }

    /**
     * Copies zoom, camera values, modifiers and pitch, and offsets yaw without normalizing it;
     * roll, fling velocities and the initial snapshot stay at zero in the copy.
     */
    public SightPosition getAnotherSight(float yawShift){
        SightPosition anotherSight = new SightPosition();

        anotherSight.angle = angle;
        anotherSight.cameraAngle = cameraAngle;
        anotherSight.cameraZ = cameraZ;
        anotherSight.flingModifier = flingModifier;
        anotherSight.displayPitch = displayPitch;
        anotherSight.scrollModifier = scrollModifier;
        anotherSight.displayYaw = displayYaw + yawShift;

        return anotherSight;
    }

    public void stopFling() {
        flingX = 0;
        flingY = 0;
    }

    /**
     * Velocities decay before they are added, so the first frame after a fling moves 98 percent of
     * the set velocity.
     */
    public void applyFling() {
        updateFlingX();
        updateFlingY();
        updateYaw();
        updatePitch();
    }

    public void updateYaw() {
        setNormalizedYaw(displayYaw + flingX);
    }

    public void updatePitch() {
        // A zero velocity leaves pitch untouched, whereas updateYaw always runs setNormalizedYaw,
        // which also pulls an out-of-range yaw back to 0 or 360.
        if (flingY == 0) {
            return;
        }
        setNormalizedPitch(displayPitch + flingY);
    }

    public void updateFlingX() {

        // Speeds under 0.1 degrees in either direction stop; otherwise the speed loses 2 percent
        // per call, e.g. 1.0 becomes 0.98, then 0.9604.
        if (-MOVE_SPEED_MIN < flingX && flingX < MOVE_SPEED_MIN) {
            flingX = 0;
            return;
        }
        flingX *= MOVE_SLOW_DOWN_RATE;
    }

    public void updateFlingY() {

        if (-MOVE_SPEED_MIN < flingY && flingY < MOVE_SPEED_MIN) {
            flingY = 0;
            return;
        }
        flingY *= MOVE_SLOW_DOWN_RATE;
    }


    public void updateCameraAngleAndPosition() {
        calculator.changeAngle(angle);
        cameraZ = calculator.getCameraZ();
        cameraAngle = calculator.getCameraAngle();
    }

    /**
     * Leaves the initial snapshot, fling velocities and cameraZ/cameraAngle as they were.
     */
    public void reset() {
        angle = ANGLE_DEFAULT;
        displayYaw = 0;
        displayPitch = 0;
        displayRoll = 0;
    }

    public void fillPerspective(float[] matrix, int frameWidth, int width, int height, float near, float far) {
        // The constant is pi/360, so cameraAngle acts as the full field of view: at 90 degrees
        // tan(45) is 1 and xmax equals near.
        float xmax = (float) Math.tan(cameraAngle * 0.008726646259971648) * near;
        float ymax = xmax;

        // The longer side takes the field of view, stretched by size/frameWidth when frameWidth is
        // positive; width 2000, height 1000, frameWidth 1000 gives xmax = 2*near, ymax = near.
        if (width > height) {
            if (frameWidth > 0) xmax = xmax * width / frameWidth;
            ymax = height * xmax / width;
        } else {
            if (frameWidth > 0) ymax = ymax * height / frameWidth;
            xmax = width * ymax / height;
        }

        Matrix.frustumM(matrix, 0, -xmax, xmax, -ymax, ymax, near, far);
    }

    public void fillSight(float[] matrix) {

        Matrix.setIdentityM(matrix, 0);
        GLESutil.gluLookAt(matrix, 0, 0, cameraZ, 0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);

        // rotateM post-multiplies, so vertices turn by yaw first, then pitch, then roll, before
        // the look-at from eye (0,0,cameraZ) toward the origin.
        Matrix.rotateM(matrix, 0, displayRoll, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(matrix, 0, displayPitch, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(matrix, 0, displayYaw, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Out-of-range values snap to the opposite end instead of wrapping by their excess: 365
     * becomes 0 and -3 becomes 360.
     */
    private void setNormalizedYaw(float yaw) {
        if (yaw < 0) {
            displayYaw = ROUND;
        } else if (yaw > ROUND) {
            displayYaw = 0;
        } else {
            displayYaw = yaw;
        }
    }

    private void setNormalizedPitch(float pitch) {
        if (pitch < DIP_LIMIT) {
            displayPitch = DIP_LIMIT;
        } else if (pitch > ELEVATION_LIMIT) {
            displayPitch = ELEVATION_LIMIT;
        } else {
            displayPitch = pitch;
        }
    }

    private float distanceToDegree(float distancePx, float viewWidth) {
        return distancePx * ANGLE_DEFAULT / viewWidth;
    }

    /**
     * Treats the gesture as 120 samples per second: 60 px over 1 s gives 60*200/120 = 100 degrees
     * added per applyFling call.
     */
    private float flingToAngleVelocity(float distancePx, float durationSeconds) {
        return distancePx * ANGLE_DEFAULT / (durationSeconds * 2 * MOTION_EVENT_FREQUENCY);
    }

}
