/*
 * Holds the viewing state of a panorama viewer: the zoom angle, yaw, pitch and roll, the camera
 * distance and field of view, the equirectangular pan offsets, and the fling velocities. Gestures
 * feed addYaw/addPitch and setFlingX/setFlingY, and each applyFling call decays the velocities and
 * moves yaw and pitch, or posX for equirectangular. updateCameraAngleAndPosition or
 * updateCameraAngle turns the zoom angle into camera Z and field of view, which fillPerspective
 * and fillSight write into the projection and model-view matrices. The field-of-view bounds and
 * pitch limits are static, so every instance shares them, and resize sets the bounds from the
 * screen shape. An optional listener hears when fling motion starts and when it stops.
 */
package com.welnetec.thetaplus.model;

import android.opengl.Matrix;
import android.util.Log;

import com.welnetec.theta.opengl.GLESutil;
import com.welnetec.theta.opengl.util.MathUtil;

/**
 * The Class SightPosition.
 */
public class SightPosition {

    /** The Constant LITTLE_PLANET_STAMP_ANGLE. */
    public static final float LITTLE_PLANET_STAMP_ANGLE = 270.f; // for little planet stamp

    /** The Constant MIRRORBALL_STAMP_ANGLE. */
    public static final float MIRRORBALL_STAMP_ANGLE = 180.f; // for mirror ball stamp

    /** The Constant EQUIRECTANGULAR_STAMP_ANGLE. */
    private static final float EQUIRECTANGULAR_STAMP_ANGLE = 90.f; // for equirectangular stamp

    /** The Constant LITTLEPLANET_CAMERA_FOV_MAX_PORTRAIT. */
    protected static final float LITTLEPLANET_CAMERA_FOV_MAX_PORTRAIT = 320;

    /** The Constant LITTLEPLANET_CAMERA_FOV_MIN_PORTRAIT. */
    protected static final float LITTLEPLANET_CAMERA_FOV_MIN_PORTRAIT = 190;

    /** The Constant LITTLEPLANET_CAMERA_FOV_MAX_LANDSCAPE. */
    protected static final float LITTLEPLANET_CAMERA_FOV_MAX_LANDSCAPE = 320;

    /** The Constant LITTLEPLANET_CAMERA_FOV_MIN_LANDSCAPE. */
    protected static final float LITTLEPLANET_CAMERA_FOV_MIN_LANDSCAPE = 200;

    /**
     * The Constant RECTILINEAR_CAMERA_FOV_MAX_PORTRAIT. The maximum zoom
     */
    public static final float RECTILINEAR_CAMERA_FOV_MAX_PORTRAIT = 320;

    /** The Constant RECTILINEAR_CAMERA_FOV_MIN_PORTRAIT. The maximum wide angle */
    public static final float RECTILINEAR_CAMERA_FOV_MIN_PORTRAIT = 195;

    /**
     * The Constant RECTILINEAR_CAMERA_FOV_MAX_LANDSCAPE. The maximum zoom
     */
    public static final float RECTILINEAR_CAMERA_FOV_MAX_LANDSCAPE = 320;

    /** The Constant RECTILINEAR_CAMERA_FOV_MIN_LANDSCAPE. The maximum wide angle */
    public static final float RECTILINEAR_CAMERA_FOV_MIN_LANDSCAPE = 205;

    /**
     * Little-planet field-of-view bounds read by updateCameraAngle. They stay 0 until resize runs
     * for LITTLE_PLANET with a positive width and height, which then stores the landscape or
     * portrait pair.
     */
    protected static float LITTLEPLANET_CAMERA_FOV_MAX;
    protected static float LITTLEPLANET_CAMERA_FOV_MIN;
    /**
     * Equirectangular zoom bounds used by setAngle and resize. The first EQUIRECTANGULAR resize
     * replaces these starting values with bounds derived from the screen size.
     */
    protected static float EQUIRECTANGULAR_CAMERA_FOV_MAX = 90;
    protected static float EQUIRECTANGULAR_CAMERA_FOV_MIN = 15;
    /**
     * The RECTILINEAR_CAMERA_FOV_MAX. Updated by resize according to the
     * screen aspect ratio.
     */
    public static float RECTILINEAR_CAMERA_FOV_MAX = RECTILINEAR_CAMERA_FOV_MAX_LANDSCAPE;

    /** The RECTILINEAR_CAMERA_FOV_MIN. */
    public static float RECTILINEAR_CAMERA_FOV_MIN = RECTILINEAR_CAMERA_FOV_MIN_PORTRAIT;

    /** The Constant YAW_DEFAULT. */
    private static final float YAW_DEFAULT = 0.f;

    /** The Constant PITCH_DEFAULT. */
    private static final float PITCH_DEFAULT = 0.f;

    /** The Constant ANGLE_DEFAULT. */
    private static final float ANGLE_DEFAULT = 200.f;

    /** The Constant MIRRORBALL_YAW_DEFAULT. */
    private static final float MIRRORBALL_YAW_DEFAULT = 0.f;

    /**
     * The Constant MIRRORBALL_PITCH_DEFAULT.
     */
    private static final float MIRRORBALL_PITCH_DEFAULT = 0.f;

    /** The Constant MIRRORBALL_ANGLE_DEFAULT. */
    private static final float MIRRORBALL_ANGLE_DEFAULT = 300.f;

    /** The Constant LITTLEPLANET_YAW_DEFAULT. */
    private static final float LITTLEPLANET_YAW_DEFAULT = 0.f;

    /** The Constant LITTLEPLANET_PITCH_DEFAULT. */
    private static final float LITTLEPLANET_PITCH_DEFAULT = -90.f;

    /**
     * The Constant LITTLEPLANET_ANGLE_DEFAULT.
     */
    private static final float LITTLEPLANET_ANGLE_DEFAULT = 195.f;

    /** The Constant RECTILINEAR_YAW_DEFAULT. */
    private static final float RECTILINEAR_YAW_DEFAULT = 0.f;

    /** The Constant RECTILINEAR_PITCH_DEFAULT. */
    private static final float RECTILINEAR_PITCH_DEFAULT = 0.f;

    /** The Constant RECTILINEAR_ANGLE_DEFAULT. */
    private static final float RECTILINEAR_ANGLE_DEFAULT = 205.f;

    /** The Constant EQUIRECTANGULAR_ANGLE_DEFAULT. */
    private static final float EQUIRECTANGULAR_ANGLE_DEFAULT = -1.f;

    /** The ELEVATION_LIMIT. */
    private static float ELEVATION_LIMIT = 90.f;

    /** The DIP_LIMIT. */
    private static float DIP_LIMIT = -90.f;

    /** The Constant ROUND. */
    private static final float ROUND = 360.f;

    /**
     * Upper edge of the band in which GazingPoint.changeAngle moves the camera from the sphere
     * center toward the surface. Zoom angles from ROOM_ANGLE_MIN up to this value fall in that
     * band.
     */
    private static final float ROOM_ANGLE_MIN_ON_SURFACE = 120.f;

    /**
     * Upper edge of the band in which changeAngle keeps the camera at Z -1 and widens the field of
     * view. Larger zoom angles move the camera out past the surface.
     */
    private static final float ROOM_ANGLE_MAX_ON_SURFACE = 240.f;
    /**
     * The Constant ROOM_ANGLE_MIN. The value is for simulation room of
     * presentation. The angle for minimum size.
     */
    public static final float ROOM_ANGLE_MIN = 60.f;

    /**
     * The Constant ROOM_ANGLE_MAX. The value is for simulation room of
     * presentation. The angle for maximum size.
     */
    public static final float ROOM_ANGLE_MAX = 286.f;

    /**
     * The Constant MIRRORBALL_ROOM_ANGLE_MIN. The value is for simulation room of
     * presentation. The angle for minimum size.
     */
    public static final float MIRRORBALL_ROOM_ANGLE_MIN = 60.f;

    /**
     * The Constant MIRRORBALL_ROOM_ANGLE_MAX. The value is for simulation room of
     * presentation. The angle for maximum size.
     */
    public static final float MIRRORBALL_ROOM_ANGLE_MAX = 340.f;

    /**
     * The Constant LITTLEPLANET_ROOM_ANGLE_MIN. The value is for simulation room of
     * presentation. The angle for minimum size.
     */
    public static final float LITTLEPLANET_ROOM_ANGLE_MIN = 150.f;

    /**
     * The Constant LITTLEPLANET_ROOM_ANGLE_MAX. The value is for simulation room of
     * presentation. The angle for maximum size.
     */
    public static final float LITTLEPLANET_ROOM_ANGLE_MAX = 350.f;

    /** The Constant ROOM_CAMERA_ANGLE_MIN. */
    private static final float ROOM_CAMERA_ANGLE_MIN = 60.f;

    /** The Constant ROOM_CAMERA_ANGLE_MAX. */
    private static final float ROOM_CAMERA_ANGLE_MAX = 120.f;

    /** The Constant ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE. */
    private static final float ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE = 0.f;

    /** The Constant ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE. */
    private static final float ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE = 1.f;

    /** The Constant ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE. */
    private static final float ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE = 1.f;

    /** The Constant ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE. */
    private static final float ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE = 1.38f;

    /** The Constant ROOM_CAMERA_Z_SIZE_ON_SURFACE. */
    private static final float ROOM_CAMERA_Z_SIZE_ON_SURFACE = -1.f;

    /** The Constant MOVE_SPEED_MIN. */
    private static final float MOVE_SPEED_MIN = 0.1f;

    /** The Constant MOVE_SLOW_DOWN_RATE. */
    private static final float MOVE_SLOW_DOWN_RATE = 0.98f;

    /** The Constant ANGLE_CORRECTION. */
    private static final float ANGLE_CORRECTION = 0.1f;

    /** The Constant SCROLL_MODIFIER_RATE. */
    private static final float SCROLL_MODIFIER_RATE = 2.0f;

    /** The Constant MOTION_EVENT_FREQUENCY. */
    private static final int MOTION_EVENT_FREQUENCY = 60;

    /* 360度回転のみを許可するかどうかのフラグ */
    /* true:  360度縛りをする */
    /* false: 360度縛りをしない */
    private boolean mIsLimitViewRotation = true;

    /** ズームの量 min 60° max 286°. */
    private float angle = ANGLE_DEFAULT;
    private float initialYaw = YAW_DEFAULT;
    private float initialPitch = PITCH_DEFAULT;
    private float initialRoll = 0.f;

    /** The yaw. */
    private float yaw;

    /** The pitch. */
    private float pitch;

    /** The roll. */
    private float roll;

    /**
     * Divisor for the one-argument addYaw and addPitch. setGestureModifier keeps it at half of
     * flingModifier.
     */
    private float scrollModifier = 1.0f;

    /**
     * Divisor for raw deltas given to the one-argument setFlingX and setFlingY.
     */
    private float flingModifier = 1.0f;

    /**
     * Turns the zoom angle into camera Z and field of view for updateCameraAngleAndPosition.
     * Because it is an inner class, it can also read mIsLimitViewRotation of this instance.
     */
    private final GazingPoint calculator = new GazingPoint();

    /** カメラの高さと角度. */
    private float posZ = 0.0f;
    /**
     * Field of view in degrees read by fillPerspective. GazingPoint sets it in the range 60 to
     * 120, and updateCameraAngle sets it from the clamped zoom angle for little planet and
     * rectilinear.
     */
    private float cameraAngle;

    /** The flingX. */
    private float flingX;

    /** The flingY. */
    private float flingY;

    /**
     * Horizontal pan for equirectangular mode, which addPosX wraps at ±1. setViewPoosition derives
     * it from yaw.
     */
    private float posX = 0.0f; // 等距円筒図法でのパノラマ画像の左端
    /**
     * Vertical pan for equirectangular mode. addPosY moves it while checking the half-height
     * tan(angle/2) against image edges at ±0.5.
     */
    private float posY = 0.0f; // 等距円筒図法でのパノラマ画像の上端

    /**
     * These are only stored and returned through their accessors.
     */
    private float directX = 0.0f;  //等距円筒図法による展開図 加速度センサーによる視線制御 X
    private float directY = 0.0f;  //等距円筒図法による展開図 加速度センサーによる視線制御 Y
    private float directZ = 0.0f;  //等距円筒図法による展開図 加速度センサーによる視線制御 Z

    /** The stamp. */
    private boolean stamp = false;

    /** フリック中かどうかを表すフラグ */
    private boolean mIsEnterFling = false;

    /**
     * May be null, and then checkStartFling and checkStopFling do nothing and mIsEnterFling never
     * changes.
     */
    private SightPositionListener mSightPositionListener;

    /**
     * resetAngle runs first so that updateCameraAngleAndPosition works from the default zoom of
     * 200, giving Z -1 and a 100 degree field of view. stopFling zeroes the velocities, so the
     * next applyFling does not move the reset view.
     */
    public void clearSight() {
        resetAngle();
        stopFling();
        updateCameraAngleAndPosition();
    }

    /**
     * For example, setGestureModifier(4) gives a flingModifier of 4 and a scrollModifier of 2. A
     * raw fling delta of 8 then becomes a velocity of 2, and a scroll delta of 1 adds 60*1/2 = 30
     * degrees.
     */
    public void setGestureModifier(float flingModifier) {
        this.flingModifier = flingModifier;
        this.scrollModifier = flingModifier / SCROLL_MODIFIER_RATE;
    }

    /**
     * Gets the angle.
     *
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Sets the angle.
     *
     * @param angle the new angle
     */
    public void setAngle(float angle) {

        // The value is assigned first and then clamped to the generic room range. An angle below
        // 60 lands just above it, so 50 becomes 60.1, and an angle above 286 becomes 286.
        this.angle = angle;

        if (this.angle < ROOM_ANGLE_MIN) {
            this.angle = ROOM_ANGLE_MIN + ANGLE_CORRECTION;
        } else if (this.angle > ROOM_ANGLE_MAX) {
            this.angle = ROOM_ANGLE_MAX;
        }
    }

    /**
     * Clamps the zoom angle to the range of the given projection. Below the minimum, most branches
     * store the minimum plus ANGLE_CORRECTION (0.1), so MIRROR_BALL turns 10 into 60.1 and 400
     * into 340. The equirectangular branch instead clamps inclusively to exactly its static
     * bounds.
     */
    public void setAngle(float angle, Projection.ProjectionType type) {
        switch (type) {
            case SPLIT:
            case MIRROR_BALL:
                this.angle = angle;
                if (this.angle < MIRRORBALL_ROOM_ANGLE_MIN) {
                    this.angle = MIRRORBALL_ROOM_ANGLE_MIN + ANGLE_CORRECTION;
                } else if (this.angle > MIRRORBALL_ROOM_ANGLE_MAX) {
                    this.angle = MIRRORBALL_ROOM_ANGLE_MAX;
                }
                break;
            case LITTLE_PLANET:
                this.angle = angle;
                if (this.angle < LITTLEPLANET_ROOM_ANGLE_MIN) {
                    this.angle = LITTLEPLANET_ROOM_ANGLE_MIN + ANGLE_CORRECTION;
                } else if (this.angle > LITTLEPLANET_ROOM_ANGLE_MAX) {
                    this.angle = LITTLEPLANET_ROOM_ANGLE_MAX;
                }
                break;
            // Uses the bounds that resize last wrote. With a 1920x1080 landscape screen those are
            // about 8.4 to 58.7 degrees.
            case EQUIRECTANGULAR:
                this.angle = angle;
                if (this.angle >= EQUIRECTANGULAR_CAMERA_FOV_MAX) {
                    this.angle = EQUIRECTANGULAR_CAMERA_FOV_MAX;
                } else if (this.angle <= EQUIRECTANGULAR_CAMERA_FOV_MIN) {
                    this.angle = EQUIRECTANGULAR_CAMERA_FOV_MIN;
                }
                break;
            // Resize sets these bounds to 205..320 for landscape or 195..320 for portrait.
            case RECTILINEAR:
                this.angle = angle;
                if (this.angle < RECTILINEAR_CAMERA_FOV_MIN) {
                    this.angle = RECTILINEAR_CAMERA_FOV_MIN + ANGLE_CORRECTION;
                } else if (this.angle > RECTILINEAR_CAMERA_FOV_MAX) {
                    this.angle = RECTILINEAR_CAMERA_FOV_MAX;
                }
                break;
            default:
                this.angle = angle;
                if (this.angle < ROOM_ANGLE_MIN) {
                    this.angle = ROOM_ANGLE_MIN + ANGLE_CORRECTION;
                } else if (this.angle > ROOM_ANGLE_MAX) {
                    this.angle = ROOM_ANGLE_MAX;
                }
                break;
        }
    }

    /**
     * Gets the yaw.
     *
     * @return the yaw
     */
    public float getYaw() {
        return yaw;
    }

    /**
     * Gets the pitch.
     *
     * @return the pitch
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * Sets the pitch.
     *
     * @param pitch the new pitch
     */
    public void setPitch(float pitch) {
        // Stores pitch directly, without the DIP_LIMIT/ELEVATION_LIMIT clamp that addPitch
        // applies.
        this.pitch = pitch;
    }

    /**
     * Gets the roll.
     *
     * @return the roll
     */
    public float getRoll() {
        return roll;
    }

    /**
     * Sets the roll.
     *
     * @param roll the new roll
     */
    public void setRoll(float roll) {
        // Only stored; fillSight applies pitch and yaw but not roll.
        this.roll = roll;
    }

    /**
     * Gets the pos z.
     *
     * @return the pos z
     */
    public float getPosZ() {
        return this.posZ;
    }

    public float getCameraAngle() {
        return cameraAngle;
    }

    /**
     * Replaces the field of view used by fillPerspective until the next
     * updateCameraAngleAndPosition or updateCameraAngle call.
     */
    public void setCameraAngle(float cameraAngle) {
        this.cameraAngle = cameraAngle;
    }

    /**
     * Builds a new instance with the same zoom, camera, pitch and gesture modifiers, and with yaw
     * offset by distanceYaw without normalization. Roll, fling state, pan offsets, the listener
     * and the rotation-limit flag are not copied, so the copy keeps its own starting values for
     * them.
     */
    public SightPosition getAnotherSight(float distanceYaw) {
        SightPosition anotherSight = new SightPosition();
        anotherSight.angle = this.angle;
        anotherSight.cameraAngle = this.cameraAngle;
        anotherSight.posZ = this.posZ;
        anotherSight.flingModifier = this.flingModifier;
        anotherSight.pitch = this.pitch;
        anotherSight.scrollModifier = this.scrollModifier;
        anotherSight.yaw = this.yaw + distanceYaw;

        return anotherSight;
    }

    /**
     * Adds the yaw.
     *
     * @param deltaYaw the delta yaw
     */
    public void addYaw(float deltaYaw) {
        // Scales a raw scroll delta to 60 degrees per unit divided by scrollModifier. With
        // scrollModifier 1, a delta of 0.5 turns 30 degrees before setNormalizedYaw applies the
        // limit.
        setNormalizedYaw(yaw + 60 * deltaYaw / this.scrollModifier);
    }

    /**
     * Converts a drag distance into degrees with distanceToDegree, then normalizes the result like
     * the other yaw inputs.
     */
    public void addYaw(float d, float size) {
        setNormalizedYaw(yaw + distanceToDegree(d, size));
    }

    /**
     * Adds the pitch.
     *
     * @param deltaPitch the delta pitch
     */
    public void addPitch(float deltaPitch) {
        // Uses the same scaling as addYaw. When rotation is limited, the result is clamped to
        // -90..90 by setNormalizedPitch.
        setNormalizedPitch(pitch + 60 * deltaPitch / this.scrollModifier);
    }

    public void addPitch(float d, float size) {
        setNormalizedPitch(pitch + distanceToDegree(d, size));
    }

    /**
     * Sets the pos z.
     *
     * @param posZ the new pos z
     */
    public void setPosZ(float posZ) {
        // Eye distance used by fillSight until updateCameraAngleAndPosition recomputes it.
        this.posZ = posZ;
    }


    /**
     * Sets the flingX.
     *
     * @param deltaX the delta X
     */
    public void setFlingX(float deltaX) {
        // checkStartFling runs after each setter, so setting only a nonzero X already fires
        // onStartFling. A flingModifier of 0 makes this float division give infinity or NaN.
        this.flingX = deltaX / flingModifier;
        checkStartFling();
    }

    /**
     * The drag distance and time rate become a per-call velocity through flingToAngleVelocity.
     */
    public void setFlingX(float d, float timeRate) {
        this.flingX = flingToAngleVelocity(d, timeRate);
        checkStartFling();
    }

    /**
     * Sets the flingY.
     *
     * @param deltaY the delta Y
     */
    public void setFlingY(float deltaY) {
        this.flingY = deltaY / flingModifier;
        checkStartFling();
    }

    public void setFlingY(float d, float timeRate) {
        this.flingY = flingToAngleVelocity(d, timeRate);
        checkStartFling();
    }

    /**
     * Only the velocities are zeroed and mIsEnterFling stays set, so onStopFling arrives at the
     * next applyFling through checkStopFling.
     */
    public void stopFling() {
        this.flingX = 0.0f;
        this.flingY = 0.0f;
    }

    @Deprecated
    public void applyFling() {
        // Uses the mirror-ball path, which decays both velocities and applies them to yaw and
        // pitch.
        this.applyFling(Projection.ProjectionType.MIRROR_BALL);
    }

    /**
     * Apply flingX and flingY to yaw and pitch, and slow down the increment of
     * flingX and flingY.
     */
    public void applyFling(Projection.ProjectionType type) {
        // Each step decays the velocity before applying it, so the first move is 0.98 of the
        // velocity that was set. In EQUIRECTANGULAR only flingX moves the view, through addPosX,
        // while flingY still decays. A type with no case here leaves the velocities unchanged, and
        // only checkStopFling runs.
        switch (type) {
            case SPLIT:
            case MIRROR_BALL:
                updateFlingX();
                updateFlingY();
                updateYaw();
                updatePitch();
                break;
            case LITTLE_PLANET:
                updateFlingX();
                updateFlingY();
                updateYaw();
                updatePitch();
                break;
            case EQUIRECTANGULAR:
                updateFlingX();
                updateFlingY();
                addPosX(flingX, type);
                break;
            case RECTILINEAR:
                updateFlingX();
                updateFlingY();
                updateYaw();
                updatePitch();
                break;
        }

        checkStopFling();
    }

    /**
     * Adds the current flingX to yaw without decaying it, keeping the normalization of
     * setNormalizedYaw.
     */
    public void updateYaw() {
        setNormalizedYaw(yaw + flingX);
    }

    public void updatePitch() {
        setNormalizedPitch(pitch + flingY);
    }

    private void updateFlingX() {
        // The velocity shrinks by 0.98 per call until its magnitude is under 0.1, then snaps to
        // exactly 0, which is the value checkStopFling and isFling test. For example, a flingX of
        // 10 reaches 0 after about 229 calls.
        if (-MOVE_SPEED_MIN < flingX && flingX < MOVE_SPEED_MIN) {
            flingX = 0;
        } else {
            flingX = MOVE_SLOW_DOWN_RATE * this.flingX;
        }
    }

    private void updateFlingY() {
        if (-MOVE_SPEED_MIN < flingY && flingY < MOVE_SPEED_MIN) {
            flingY = 0;
        } else {
            flingY = MOVE_SLOW_DOWN_RATE * this.flingY;
        }
    }

    /**
     * For the default angle of 200, changeAngle lands in the 120..240 band, giving posZ -1 and a
     * cameraAngle of 60 + 60*(200-120)/120 = 100.
     */
    public void updateCameraAngleAndPosition() {
        this.calculator.changeAngle(this.angle);
        this.posZ = this.calculator.getCameraZ();
        this.cameraAngle = this.calculator.getCameraAngle();
    }

    /**
     * Only LITTLE_PLANET and RECTILINEAR change cameraAngle, by copying the zoom angle and
     * clamping it to the bounds set by resize. For example, rectilinear landscape turns 330 into
     * 320. Mirror ball, split and equirectangular keep the value set elsewhere.
     */
    public void updateCameraAngle(Projection.ProjectionType type) {
        switch (type) {
            case MIRROR_BALL:
            case SPLIT:
                break;
            case LITTLE_PLANET:
                this.cameraAngle = this.angle;
                if (this.cameraAngle > LITTLEPLANET_CAMERA_FOV_MAX) {
                    this.cameraAngle = LITTLEPLANET_CAMERA_FOV_MAX;
                } else if (this.cameraAngle < LITTLEPLANET_CAMERA_FOV_MIN) {
                    this.cameraAngle = LITTLEPLANET_CAMERA_FOV_MIN;
                }
                break;
            case EQUIRECTANGULAR:
                break;
            case RECTILINEAR:
                this.cameraAngle = this.angle;
                if (this.cameraAngle > RECTILINEAR_CAMERA_FOV_MAX) {
                    this.cameraAngle = RECTILINEAR_CAMERA_FOV_MAX;
                } else if (this.cameraAngle < RECTILINEAR_CAMERA_FOV_MIN) {
                    this.cameraAngle = RECTILINEAR_CAMERA_FOV_MIN;
                }
                break;
        }
    }

    /**
     * Resets the angle, yaw and pitch to the defaults.
     */
    @Deprecated
    public void reset() {
        // Roll, camera Z and field of view are left as they are; those change only when an update
        // method runs.
        this.angle = ANGLE_DEFAULT;
        this.yaw = YAW_DEFAULT;
        this.pitch = PITCH_DEFAULT;
    }

    /**
     * Resets the sight to the defaults of the given projection.
     */
    public void reset(Projection.ProjectionType type) {
        // The pitch limits are static, so the values set here apply to every instance.
        // EQUIRECTANGULAR sets angle to -1 and keeps yaw and pitch. Resize later replaces that
        // negative angle with the maximum field of view.
        switch (type) {
            case SPLIT:
            case MIRROR_BALL:
                this.angle = MIRRORBALL_ANGLE_DEFAULT;
                this.yaw = MIRRORBALL_YAW_DEFAULT;
                this.pitch = MIRRORBALL_PITCH_DEFAULT;
                this.ELEVATION_LIMIT = 90.f;
                this.DIP_LIMIT = -90.f;
                break;
            case LITTLE_PLANET:
                this.angle = LITTLEPLANET_ANGLE_DEFAULT;
                this.yaw = LITTLEPLANET_YAW_DEFAULT;
                this.pitch = LITTLEPLANET_PITCH_DEFAULT;
                this.ELEVATION_LIMIT = 90.f;
                this.DIP_LIMIT = -90.f;
                break;
            case EQUIRECTANGULAR:
                this.angle = EQUIRECTANGULAR_ANGLE_DEFAULT;
                this.posX = 0.f;
                this.posY = 0.f;
                break;
            case RECTILINEAR:
                this.angle = RECTILINEAR_ANGLE_DEFAULT;
                this.yaw = RECTILINEAR_YAW_DEFAULT;
                this.pitch = RECTILINEAR_PITCH_DEFAULT;
                this.ELEVATION_LIMIT = 90.f;
                this.DIP_LIMIT = -90.f;
                break;
            default:
                this.angle = ANGLE_DEFAULT;
                this.yaw = YAW_DEFAULT;
                this.pitch = PITCH_DEFAULT;
                break;
        }
    }

    /**
     * The clamps in setAngle and updateCameraAngle read the static bounds written here for the
     * projection. A width equal to the height counts as portrait.
     */
    public void resize(Projection.ProjectionType type, int width, int height) {
        switch (type) {
            case SPLIT:
            case MIRROR_BALL:
                break;
            case LITTLE_PLANET:
                if (width > 0 && height > 0) {
                    if (width > height) {
                        LITTLEPLANET_CAMERA_FOV_MAX = LITTLEPLANET_CAMERA_FOV_MAX_LANDSCAPE;
                        LITTLEPLANET_CAMERA_FOV_MIN = LITTLEPLANET_CAMERA_FOV_MIN_LANDSCAPE;
                    } else {
                        LITTLEPLANET_CAMERA_FOV_MAX = LITTLEPLANET_CAMERA_FOV_MAX_PORTRAIT;
                        LITTLEPLANET_CAMERA_FOV_MIN = LITTLEPLANET_CAMERA_FOV_MIN_PORTRAIT;
                    }
                }
                break;
            case EQUIRECTANGULAR:
                float aspect = 0.f;
                if (width > 0 && height > 0) {
                    // Computes 2*atan(height/width) in degrees, so 1920x1080 gives about 58.7 and
                    // 1080x1920 gives about 121.3, and the minimum is a seventh of that. If width
                    // or height is not positive, aspect stays 0, both bounds become 0, and the
                    // angle is clamped to 0.
                    aspect = (float) (2.0 * Math.atan((double) (height) / width) * 180.0 / Math.PI % 180);
                }
                EQUIRECTANGULAR_CAMERA_FOV_MIN = aspect / 7f;
                EQUIRECTANGULAR_CAMERA_FOV_MAX = aspect;

                // A negative angle, such as the -1 from reset(EQUIRECTANGULAR), becomes the
                // maximum, so the view starts at the widest bound.
                if (0.f > this.angle)
                    this.angle = EQUIRECTANGULAR_CAMERA_FOV_MAX;

                if (EQUIRECTANGULAR_CAMERA_FOV_MIN > this.angle)
                    this.angle = EQUIRECTANGULAR_CAMERA_FOV_MIN;

                if (EQUIRECTANGULAR_CAMERA_FOV_MAX < this.angle)
                    this.angle = EQUIRECTANGULAR_CAMERA_FOV_MAX;
                break;
            case RECTILINEAR:
                if (width > 0 && height > 0) {
                    if (width > height) {
                        RECTILINEAR_CAMERA_FOV_MAX = RECTILINEAR_CAMERA_FOV_MAX_LANDSCAPE;
                        RECTILINEAR_CAMERA_FOV_MIN = RECTILINEAR_CAMERA_FOV_MIN_LANDSCAPE;
                    } else {
                        RECTILINEAR_CAMERA_FOV_MAX = RECTILINEAR_CAMERA_FOV_MAX_PORTRAIT;
                        RECTILINEAR_CAMERA_FOV_MIN = RECTILINEAR_CAMERA_FOV_MIN_PORTRAIT;
                    }
                }
                break;
        }
    }

    /**
     * Fill perspective.
     */
    public void fillPerspective(float[] perspectiveM, int maxSize, int width, int height, float nearZ, float farZ) {

        // nearZ*tan(cameraAngle/2) is the half extent of the near plane, because PI/360 both
        // halves the angle and converts it to radians. The longer screen side gets this extent,
        // scaled by side/maxSize when maxSize > 0, and the shorter side is proportionally smaller.
        // For example, angle 100, nearZ 1 and a 1920x1080 screen with maxSize 1920 give about
        // ±1.19 by ±0.67.
        float ratio = nearZ * (float) (Math.tan(this.cameraAngle * (Math.PI / ROUND)));
        if (width > height) {

            if (maxSize > 0) {
                ratio = ratio * width / maxSize;
            }

            float yRatio = ratio * height / width;
            Matrix.frustumM(perspectiveM, 0, -ratio, ratio, -yRatio, yRatio, nearZ, farZ);
        } else {
            if (maxSize > 0) {
                ratio = ratio * height / maxSize;
            }

            float yRatio = ratio * width / height;
            Matrix.frustumM(perspectiveM, 0, -yRatio, yRatio, -ratio, ratio, nearZ, farZ);
        }
    }

    /**
     * Fill sight.
     *
     * @param modelView the model view
     */
    public void fillSight(float[] modelView) {
        // The eye sits on the Z axis at posZ, looks at the origin and has Y up. rotateM
        // post-multiplies, so vertices are turned by yaw about Y first and then by pitch about X.
        Matrix.setIdentityM(modelView, 0);
        GLESutil.gluLookAt(modelView,
                /* eye */0.0f, 0.0f, this.posZ,
                /* center */0.0f, 0.0f, 0.0f,
                /* up */0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelView, 0, this.pitch, 1.f, 0.f, 0.f);
        Matrix.rotateM(modelView, 0, this.yaw, 0.f, 1.f, 0.f);
    }

    /**
     * Sets the modelview yaw.
     *
     * @param yaw the new normalized yaw
     */
    private void setNormalizedYaw(float yaw) {
        // With the limit on, yaw outside 0..360 jumps to the opposite end instead of wrapping by
        // the overshoot, so 365 becomes 0 and -5 becomes 360. With the limit off, yaw is stored
        // unbounded.
        if (!mIsLimitViewRotation) {
            this.yaw = yaw;
        } else {
            if (yaw < 0) {
                this.yaw = ROUND;
            } else if (yaw > ROUND) {
                this.yaw = 0;
            } else {
                this.yaw = yaw;
            }
        }
    }

    /**
     * Sets the modelview pitch.
     *
     * @param pitch the new normalized pitch
     */
    private void setNormalizedPitch(float pitch) {
        // With the limit on, pitch is clamped to DIP_LIMIT..ELEVATION_LIMIT. With it off, pitch
        // may pass the poles, and setLimitViewRotation folds it back later.
        if (!mIsLimitViewRotation) {
            this.pitch = pitch;
        } else {
            if (pitch < DIP_LIMIT) {
                this.pitch = DIP_LIMIT;
            } else if (pitch > ELEVATION_LIMIT) {
                this.pitch = ELEVATION_LIMIT;
            } else {
                this.pitch = pitch;
            }
        }
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getDirectZ() {
        return directZ;
    }

    public void setDirectZ(float directZ) {
        this.directZ = directZ;
    }

    public float getDirectX() {
        return directX;
    }

    public void setDirectX(float directX) {
        this.directX = directX;
    }

    public float getDirectY() {
        return directY;
    }

    public void setDirectY(float directY) {
        this.directY = directY;
    }

    /**
     * Moves the pan by x/500 and jumps to the other edge past ±1. The sign of posX chooses which
     * edge is tested. For example, posX 0.95 with x 50 reaches 1.05 and becomes -1, and posX -0.98
     * with x -20 reaches -1.02 and becomes 1. Other projections ignore the call.
     */
    public void addPosX(float x, Projection.ProjectionType type) {
        switch (type) {
            case EQUIRECTANGULAR:
                if (posX > 0) {
                    if ((posX += x / 500.f) > 1) {
                        posX = -1;
                    }
                } else {
                    if ((posX += x / 500.f) < -1) {
                        posX = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pans by y/500 while keeping the view's half-height tan(angle/2) inside image edges at ±0.5.
     * An outward step that would pass an edge is undone, and a step back toward the center is
     * always taken. For example, at angle 40 posY can rise to about 0.5 - 0.364 = 0.136. When the
     * whole height is visible, or 2*tan(angle/2) >= 1, posY is held at 0.
     */
    public void addPosY(float y, Projection.ProjectionType type) {
        switch (type) {
            case EQUIRECTANGULAR:
                if (equiImageIsInScreen()) {
                    posY = 0;
                } else {
                    float currentPosY = posY;
                    if (posY >= 0 && y >= 0) {
                        if ((posY += y / 500.f) + Math.tan(Math.toRadians(angle) / 2.0) > 0.5) {
                            posY = currentPosY;
                        }
                    } else if (posY >= 0 && y < 0) {
                        posY += y / 500.f;
                    } else if (posY < 0 && y >= 0) {
                        posY += y / 500.f;
                    } else {
                        if ((posY += y / 500.f) - Math.tan(Math.toRadians(angle) / 2.0) < -0.5) {
                            posY = currentPosY;
                        }
                    }
                }

                if (2 * Math.tan(Math.toRadians(angle / 2.0)) >= 1) {//画面を超える時は
                    posY = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when the view's top reaches 0.5 and its bottom reaches -0.5 at the same time, meaning
     * the full image height is visible at the current posY and angle.
     */
    private boolean equiImageIsInScreen() {
        Log.d("", "angle: " + angle);
        if (posY >= 0) {
            if ((posY + Math.tan(Math.toRadians(angle) / 2.0) >= 0.5) && (posY - Math.tan(Math.toRadians(angle) / 2.0) <= -0.5)) {
                return true;
            }
        } else {
            if ((posY + Math.tan(Math.toRadians(angle) / 2.0) >= 0.5) && (posY - Math.tan(Math.toRadians(angle) / 2.0) <= -0.5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes effect only while stamp is false, so only the first call after disableStamp changes
     * anything. Yaw is kept, pitch returns to 0, and the zoom is set to 90 for equirectangular,
     * 270 for little planet, or 180 otherwise. Camera Z and field of view are not recomputed here.
     */
    public void enableStamp(Projection.ProjectionType type) {
        if (!stamp) {
            stamp = true;

            float toYaw = this.getYaw();
            this.resetAngle();
            this.yaw = toYaw;
            if (type == Projection.ProjectionType.EQUIRECTANGULAR) {
                this.angle = EQUIRECTANGULAR_STAMP_ANGLE;
            } else if (type == Projection.ProjectionType.LITTLE_PLANET) {
                this.angle = LITTLE_PLANET_STAMP_ANGLE;
            } else {
                this.angle = MIRRORBALL_STAMP_ANGLE;
            }
        }
    }

    /**
     * Only the flag is cleared; angle, yaw and pitch keep their stamp values.
     */
    public void disableStamp() {
        if (stamp) {
            stamp = false;
        }
    }

    // only yaw pitch angle
    public void resetAngle() {
        // Uses the generic defaults whatever the projection is. enableStamp relies on this to
        // clear pitch.
        this.angle = ANGLE_DEFAULT;
        this.yaw = YAW_DEFAULT;
        this.pitch = PITCH_DEFAULT;
    }

    /**
     * Yaw and pitch are stored without normalization, and the zoom is clamped for the projection.
     * posX maps the in360Degree value of yaw to the pan range, so 0 gives -1, 90 gives -0.5 and
     * 180 gives 0.
     */
    public void setViewPoosition(float yaw, float pitch, float angle, Projection.ProjectionType type) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.setAngle(angle, type);
        this.posX = -1 + (float) MathUtil.in360Degree(yaw) / 360 * 2;
    }

    /**
     * When the limit is turned on, a pitch past a pole is folded back. An in360Degree pitch over
     * 90 and under 270 becomes 180 minus it and turns yaw by 180, so 120 becomes 60 facing the
     * other way. A value of 270 or more becomes it minus 360, so 300 becomes -60. Yaw is then
     * taken through in360Degree. Turning the limit off changes only the flag.
     */
    public void setLimitViewRotation(boolean isLimitViewRotation) {

        if (isLimitViewRotation) {
            double in360DegreePitch = MathUtil.in360Degree(pitch);
            if (in360DegreePitch > 90 && in360DegreePitch < 270) {
                yaw = yaw + 180;
                pitch = (float) (180 - in360DegreePitch);
            } else if (in360DegreePitch >= 270) {
                pitch = -1 * (float) (360 - in360DegreePitch);
            } else {
                pitch = (float) in360DegreePitch;
            }
            yaw = (float) MathUtil.in360Degree(yaw);
        }
        this.mIsLimitViewRotation = isLimitViewRotation;
    }

    public void setSightPositionListener(SightPositionListener listener) {
        this.mSightPositionListener = listener;
    }

    /**
     * Fires onStopFling once per fling, and only when a listener is set and both velocities are
     * exactly 0.
     */
    private void checkStopFling() {
        if (mIsEnterFling && mSightPositionListener != null && flingX == 0 && flingY == 0) {
            mIsEnterFling = false;
            mSightPositionListener.onStopFling();
        }
    }

    /**
     * Fires onStartFling the first time either velocity becomes nonzero; later setFling calls
     * during the same fling do not repeat it.
     */
    private void checkStartFling() {
        if (!mIsEnterFling && mSightPositionListener != null && !(flingX == 0 && flingY == 0)) {
            mIsEnterFling = true;
            mSightPositionListener.onStartFling();
        }
    }

    /**
     * Decay snaps the velocities to exactly 0, so this becomes false on the same applyFling call
     * where checkStopFling fires.
     */
    public boolean isFling() {
        return flingX != 0 || flingY != 0;
    }

    /**
     * Unlike addYaw, this stores yaw directly with no normalization, even when rotation is
     * limited.
     */
    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    /**
     * A drag across the full size gives 200 degrees, so d 540 over a size of 1080 gives 100.
     */
    private float distanceToDegree(float d, float size) {
        return (200 * d / size);
    }

    /**
     * Computes d*200/(timeRate*2*60), which is added to yaw or pitch on each applyFling. For
     * example, d 6 with timeRate 1 gives 1200/120 = 10, which the 0.98 decay then shrinks.
     */
    private float flingToAngleVelocity(float d, float timeRate) {
        return (d * ANGLE_DEFAULT / (timeRate * SCROLL_MODIFIER_RATE * MOTION_EVENT_FREQUENCY));
    }

    /**
     * The listener interface for receiving fling start and stop events.
     * The listener is registered with setSightPositionListener.
     */
    public interface SightPositionListener {

        /**
         * Called synchronously from applyFling through checkStopFling.
         */
        void onStopFling();

        /**
         * Called synchronously from setFlingX or setFlingY through checkStartFling.
         */
        void onStartFling();
    }

    /**
     * The Class GazingPoint.
     */
    public class GazingPoint {

        /**
         * the camera Z
         */
        private float cameraZ;

        /**
         * the camera angle
         */
        private float cameraAngle;

        /**
         * change the camera angle and position
         *
         * @param angle the new angle
         */
        public void changeAngle(float angle) {
            // Maps the zoom angle in three bands. Up to 120, the camera moves from Z 0 toward Z -1
            // with a fixed 60 degree view, so 90 gives Z -0.5. From 120 to 240, it stays at Z -1
            // while the view widens from 60 to 120. Above 240, it backs out toward Z -1.38 at 286
            // with a fixed 120 degree view. Only the low end is clamped, so angles over 286
            // extrapolate past -1.38.
            if (angle <= ROOM_ANGLE_MIN_ON_SURFACE) {

                // Any angle below 60 is treated as 60, which keeps Z at 0.
                if (angle < ROOM_ANGLE_MIN) {
                    angle = ROOM_ANGLE_MIN;
                }

                // Z位置の計算
                this.cameraZ = interpolate(
                        angle,
                        ROOM_ANGLE_MIN,
                        ROOM_ANGLE_MIN_ON_SURFACE,
                        ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE,
                        ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE
                );

                this.cameraZ = -this.cameraZ;

                // カメラ角度の補正
                this.cameraAngle = ROOM_ANGLE_MIN;

            } else if (angle <= ROOM_ANGLE_MAX_ON_SURFACE) {

                // Z位置の計算
                this.cameraZ = ROOM_CAMERA_Z_SIZE_ON_SURFACE;

                // カメラ角度の計算
                this.cameraAngle = interpolate(
                        angle,
                        ROOM_ANGLE_MIN_ON_SURFACE,
                        ROOM_ANGLE_MAX_ON_SURFACE,
                        ROOM_CAMERA_ANGLE_MIN,
                        ROOM_CAMERA_ANGLE_MAX
                );

            } else {

                // Z位置の計算
                this.cameraZ = interpolate(
                        angle,
                        ROOM_ANGLE_MAX_ON_SURFACE,
                        ROOM_ANGLE_MAX,
                        ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE,
                        ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE
                );

                this.cameraZ = -this.cameraZ;

                // カメラ角度の補正
                this.cameraAngle = ROOM_CAMERA_ANGLE_MAX;
            }
        }

        /**
         * the camera Z
         */
        public float getCameraZ() {
            return cameraZ;
        }

        /**
         * the camera angle
         */
        public float getCameraAngle() {
            return cameraAngle;
        }

        /**
         * Reports the outer instance's rotation-limit flag.
         */
        public boolean isLimitViewRotation() {
            return mIsLimitViewRotation;
        }

        /**
         * Interpolate.
         *
         * @param x    the x
         * @param in1  the in1
         * @param in2  the in2
         * @param out1 the out1
         * @param out2 the out2
         * @return the float
         */
        private float interpolate(float x, float in1, float in2, float out1, float out2) {
            // Maps x linearly from [in1, in2] onto [out1, out2] without clamping. For example,
            // interpolate(180, 120, 240, 60, 120) = 90. The bands passed in always have in1
            // different from in2.
            return out1 + (out2 - out1) * (x - in1) / (in2 - in1);
        }
    }
}
