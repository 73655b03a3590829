/*
 * Holds the orientation and zoom of a camera on the Z axis looking at the origin, and turns them
 * into OpenGL projection and model-view matrices. Gestures come in through onScroll and through
 * startFling with repeated applyFling calls. These change yaw and pitch within fixed limits and
 * notify a listener. The angle property is a zoom value that changeAngle maps to a field of view
 * and a Z distance. fillMatrix recomputes those values before it builds both matrices, while
 * fillPerspective and fillSight reuse the values last computed.
 */
package com.galvitro.spherelibrary

import android.graphics.Point
import android.opengl.Matrix
import com.galvitro.spherelibrary.values.PositionParams
import kotlin.math.tan

class Camera {
    interface ViewPositionListener {
        fun onViewPositionUpdated(yaw: Float, pitch: Float)
    }

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * This is a zoom value, not the field of view. The setter turns anything at or below 60 into
     * 60.1 and caps anything above 286 at 286.
     */
    var angle = ANGLE_DEFAULT
        set(value) {
            field = value
            if (field <= ROOM_ANGLE_MIN) {
                field = ROOM_ANGLE_MIN + ANGLE_CORRECTION
            } else if (field > ROOM_ANGLE_MAX) {
                field = ROOM_ANGLE_MAX
            }
        }
    var yaw = 0f
    var pitch = 0f
    var roll = 0f

    var cameraZ = 0f
        private set
    /**
     * The field of view in degrees across the longer side of the view, derived from angle by
     * changeAngle.
     */
    private var cameraAngle = 0f
    var isFling = false
        private set
    /**
     * These divisors stay 0 until setScreenSize runs, so a gesture before that gives infinite or
     * NaN deltas.
     */
    private var flingModifier = 0f
    private var flingX = 0f
    private var flingY = 0f
    private var scrollModifier = 0f
    private var posX = 0f

    fun setDimension(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    fun reset() {
        angle = ANGLE_DEFAULT
        yaw = 0f
        pitch = 0f
    }

    fun fillMatrix(projectionMatrix: FloatArray, modelMatrix: FloatArray, width: Int, height: Int) {
        updateCameraAngleAndPosition()
        fillProjectionMatrix(projectionMatrix, width, height)
        fillModelMatrix(modelMatrix)
    }

    /**
     * Example: with a screen size of 1000 the scroll modifier is 500, so a 250-pixel horizontal
     * drag adds 0.5 degrees of yaw. The vertical distance is negated before it is added to pitch.
     */
    fun onScroll(distanceX: Float, distanceY: Float) {
        addYaw(distanceX / scrollModifier)
        addPitch(-distanceY / scrollModifier)
        viewPositionListener?.onViewPositionUpdated(yaw, pitch)
    }

    fun startFling(x: Float, y: Float) {
        flingX = x / flingModifier
        flingY = y / flingModifier
        isFling = true
    }

    /**
     * Each call first decays the velocities and then adds them. A velocity of 1 is zeroed after
     * about 114 calls, since 0.98 to the 114th power is below 0.1.
     */
    fun applyFling() {
        updateFlingX()
        updateFlingY()
        updateYaw()
        updatePitch()
        viewPositionListener?.onViewPositionUpdated(yaw, pitch)
        // isFling turns false only here, so after clearFling it stays true until the next call.
        if (flingX == 0f && flingY == 0f) isFling = false
    }

    fun clearFling() {
        flingX = 0f
        flingY = 0f
    }

    fun setScreenSize(screenSize: Float) {
        flingModifier = screenSize
        scrollModifier = screenSize / SCROLL_MODIFIER_RATE
    }

    /**
     * The listener is called after scroll and fling steps only. setViewPosition and updateYaw
     * change the orientation without calling it.
     */
    var viewPositionListener: ViewPositionListener? = null

    fun setViewPosition(yaw: Float, pitch: Float, angle: Float) {
        this.yaw = yaw
        this.pitch = pitch
        this.angle = angle
        posX = -1f + 2f * (in360Degree(yaw.toDouble()) / ROUND).toFloat()
    }

    private var initialYaw = 0f
    private var initialPitch = 0f
    private var initialRoll = 0f

    /**
     * Stores the current orientation as the initial one
     */
    fun initPosition() {
        // These saved values are the base for updateYaw and what clearSight restores.
        initialYaw = yaw
        initialPitch = pitch
        initialRoll = roll
    }

    /**
     * Sets the yaw relative to the initial yaw, wrapped into one round
     */
    fun updateYaw(yaw: Float) {
        // Example: an initial yaw of 350 plus 20 gives 370, which is stored as 10.
        if (initialYaw + yaw < 0.0f) {
            this.yaw = initialYaw + yaw + ROUND
        } else if (initialYaw + yaw >= ROUND) {
            this.yaw = initialYaw + yaw - ROUND
        } else {
            this.yaw = initialYaw + yaw
        }
    }

    /**
     * Reset to shoot angle
     */
    fun clearSight() {
        angle = ANGLE_DEFAULT
        yaw = initialYaw
        pitch = initialPitch
        roll = initialRoll
        clearFling()
        // Recomputes cameraAngle and cameraZ at once, so fillPerspective and fillSight see the
        // restored zoom without waiting for fillMatrix.
        updateCameraAngleAndPosition()
    }

    /**
     * The copy faces the opposite way, but yaw is not wrapped, so 300 becomes 480. Roll, fling
     * state, initial orientation and the listener keep their defaults.
     */
    fun getAnotherSight(): Camera {
        val camera = Camera()
        camera.angle = angle
        camera.cameraAngle = cameraAngle
        camera.cameraZ = cameraZ

        camera.pitch = pitch
        camera.yaw = yaw + 180
        camera.flingModifier = flingModifier
        camera.scrollModifier = scrollModifier
        camera.viewWidth = viewWidth
        camera.viewHeight = viewHeight
        return camera
    }

    private fun addYaw(x: Float) {
        val newYaw = yaw + x
        setNormalizedYaw(newYaw)
    }

    private fun addPitch(y: Float) {
        val newPitch = pitch + y
        setNormalizedPitch(newPitch)
    }

    /**
     * Camera distance for the given side, scaled with the view resolution
     */
    private fun cameraPositionBySide(side: PositionParams): Float {
        val dimen = Point(viewWidth, viewHeight)
        val emphasisValue = scaleWithResolution(dimen)
        // With emphasisValue 1 the scale term is zero and ret equals base.
        var ret = side.base + side.scaleEffect * (emphasisValue - 1)
        // Replace -0 with 0
        if (Math.abs(ret) == 0f) {
            ret = 0f
        }
        if (dimen.x > dimen.y) {
            // The landscape orientation
            ret += side.landScapeEmphasis * (emphasisValue - 1) + side.landScapeOffset * emphasisValue
        }
        return ret
    }

    /**
     * The variation value is calculated from the aspect ratio of the view.
     */
    private fun scaleWithResolution(resolution: Point): Float {
        // The ratio is always the long side over the short side, so it is at least 1 for a view
        // with both sides nonzero.
        val x = if (resolution.x > resolution.y) {
            resolution.x.toFloat() / resolution.y
        } else {
            resolution.y.toFloat() / resolution.x
        }
        // Example: a ratio of 1.5 gives 5.4545 - 4.4545 = 1, and 16:9 (about 1.778) gives about
        // 2.01.
        return (x / 0.275 + -4.454545454545454).toFloat()
    }

    private fun changeAngle(newAngle: Float) {
        // There are three zones. Up to 120 the eye moves along Z while the field of view stays at
        // 60. From 120 to 240 the eye stays at Z = -1 and the field of view widens from 60 to 120.
        // Above 240 the eye moves again with the field of view fixed at 120.
        if (newAngle <= ROOM_ANGLE_MIN_ON_SURFACE) {
            if (newAngle < ROOM_ANGLE_MIN) {
                // The angle setter stores this as 60.1.
                angle = ROOM_ANGLE_MIN
            }
            val cameraPosY = cameraPositionBySide(PositionParams.NEAR)
            // Example: angle 90 is halfway from 60 to 120, so cameraZ is the negated midpoint
            // between the NEAR position and 1. At 120 it reaches -1, which matches the middle
            // zone.
            cameraZ =
                -linearInterpolation(
                    angle,
                    ROOM_ANGLE_MIN,
                    ROOM_ANGLE_MIN_ON_SURFACE,
                    cameraPosY,
                    ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE
                )
            cameraAngle = ROOM_ANGLE_MIN
        } else if (newAngle <= ROOM_ANGLE_MAX_ON_SURFACE) {
            // On the surface only the view angle changes, Z stays fixed
            cameraZ = ROOM_CAMERA_Z_SIZE_ON_SURFACE
            // Example: the default angle of 200 gives 60 + 60 × 80 / 120 = 100 degrees.
            cameraAngle =
                linearInterpolation(
                    angle,
                    ROOM_ANGLE_MIN_ON_SURFACE,
                    ROOM_ANGLE_MAX_ON_SURFACE,
                    ROOM_CAMERA_ANGLE_MIN,
                    ROOM_CAMERA_ANGLE_MAX
                )
        } else {
            val cameraPosY = cameraPositionBySide(PositionParams.FAR)
            // cameraZ is -1 at angle 240 and reaches the negated FAR position at 286.
            cameraZ =
                -linearInterpolation(
                    angle,
                    ROOM_ANGLE_MAX_ON_SURFACE,
                    ROOM_ANGLE_MAX,
                    ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE,
                    cameraPosY,
                )
            cameraAngle = ROOM_CAMERA_ANGLE_MAX
        }
    }

    private fun updatePitch() {
        // Pitch is left alone while the vertical velocity is zero, but yaw is normalized on every
        // call.
        if (flingY != 0f) {
            var newPitch = pitch + flingY
            setNormalizedPitch(newPitch)
        }
    }

    private fun updateYaw() {
        var newYaw = yaw + flingX
        setNormalizedYaw(newYaw)
    }

    private fun updateFlingX() {
        // The bounds are exclusive, so a velocity of exactly 0.1 is decayed rather than zeroed.
        if (isBetweenExclusive(flingX, -MOVE_SPEED_MIN, MOVE_SPEED_MIN)) {
            flingX = 0f
        } else {
            flingX *= MOVE_SLOW_DOWN_RATE
        }
    }

    private fun updateFlingY() {
        if (isBetweenExclusive(
                flingY,
                -MOVE_SPEED_MIN,
                MOVE_SPEED_MIN
            )
        ) {
            flingY = 0f
        } else {
            flingY *= MOVE_SLOW_DOWN_RATE
        }
    }

    private fun updateCameraAngleAndPosition() {
        changeAngle(angle)
    }

    private fun fillProjectionMatrix(
        projectionMatrix: FloatArray,
        width: Int,
        height: Int
    ) {
        Matrix.setIdentityM(projectionMatrix, 0)
        // tangent of half the camera angle (degrees to radians, halved)
        var right = tan(cameraAngle * 0.008726646259971648).toFloat() * NEAR_CLIP_DEFAULT
        var bottom: Float
        val max = if (width > height) width.toFloat() else height.toFloat()

        // Example: cameraAngle 90 gives right = tan 45° × 0.1 = 0.1. At 1920×1080, bottom becomes
        // 0.05625. At 1080×1920, bottom is 0.1 and right becomes 0.05625.
        if (width > height) {
            if (0 < max) {
                right = right * width / max
            }
            bottom = right * height / width
        } else {
            if (0 < max) {
                right = right * height / max
            }
            bottom = right
            right = width * right / height
        }

        Matrix.frustumM(
            projectionMatrix,
            0,
            -right,
            right,
            -bottom,
            bottom,
            NEAR_CLIP_DEFAULT,
            FAR_CLIP_DEFAULT
        )
    }

    private fun fillModelMatrix(
        modelMatrix: FloatArray
    ) {
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.setLookAtM(
            modelMatrix, 0,
            0f, 0f, cameraZ,
            0f, 0f, 0f,
            0f, 1f, 0f)
        // rotateM post-multiplies, so vertices are turned by yaw first, then pitch, then roll, and
        // then go through the look-at transform.
        Matrix.rotateM(modelMatrix, 0, roll, 0f, 0f, 1f)
        Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f)
        Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f)
    }

    private fun isBetweenExclusive(value: Float, min: Float, max: Float): Boolean {
        return min < value && value < max
    }

    /**
     * A yaw out of range jumps to the opposite end instead of wrapping by the overshoot. For
     * example, -5 becomes 360 and 365 becomes 0, and exactly 360 is kept.
     */
    private fun setNormalizedYaw(newYaw: Float) {
        var newYaw = newYaw
        if (newYaw < 0) {
            newYaw = ROUND
        } else if (newYaw > ROUND) {
            newYaw = 0f
        }
        yaw = newYaw
    }

    private fun setNormalizedPitch(newPitch: Float) {
        var newPitch = newPitch
        if (newPitch < DIP_LIMIT) {
            newPitch = DIP_LIMIT
        } else if (newPitch > ELEVATION_LIMIT) {
            newPitch = ELEVATION_LIMIT
        }
        pitch = newPitch
    }

    private fun linearInterpolation(
        x: Float,
        xmin: Float,
        xmax: Float,
        ymin: Float,
        ymax: Float
    ): Float {
        // Maps x from [xmin, xmax] onto [ymin, ymax] with no clamping.
        return ymin + (ymax - ymin) * (x - xmin) / (xmax - xmin)
    }

    /**
     * Works like fillProjectionMatrix, but takes the clip planes from the caller and scales by
     * frameSize. In landscape, width 1024 with frameSize 2048 halves right. cameraAngle is read as
     * last computed and is not refreshed.
     */
    fun fillPerspective(
        pMatrix: FloatArray?,
        frameSize: Int,
        width: Int,
        height: Int,
        nearClip: Float,
        farClip: Float
    ) {
        var right = tan(cameraAngle * 0.008726646259971648).toFloat() * nearClip
        var bottom: Float

        if (width > height) {
            if (0 < frameSize) {
                right = right * width / frameSize
            }
            bottom = right * height / width
        } else {
            if (0 < frameSize) {
                right = right * height / frameSize
            }
            bottom = right
            right = width * right / height
        }
        Matrix.frustumM(pMatrix, 0, -right, right, -bottom, bottom, nearClip, farClip)
    }

    /**
     * Gives the same matrix as fillModelMatrix, built by multiplying the look-at matrix into the
     * identity. It uses the cameraZ last computed.
     */
    fun fillSight(mMatrix: FloatArray) {
        Matrix.setIdentityM(mMatrix, 0)
        gluLookAt(mMatrix, 0f, 0f, cameraZ, 0f, 0f, 0f, 0f, 1f, 0f)
        Matrix.rotateM(mMatrix, 0, roll, 0f, 0f, 1f)
        Matrix.rotateM(mMatrix, 0, pitch, 1f, 0f, 0f)
        Matrix.rotateM(mMatrix, 0, yaw, 0f, 1f, 0f)
    }

    private fun in360Degree(degree: Double): Double {
        return 360.0
    }

    private fun gluLookAt(
        m: FloatArray, eyeX: Float,
        eyeY: Float, eyeZ: Float,
        focusX: Float, focusY: Float,
        focusZ: Float, upX: Float,
        upY: Float, upZ: Float
    ) {
        val look = FloatArray(MATRIX_SIZE) // create result
        // Compute the final matrix
        Matrix.setLookAtM(
            look, 0, eyeX, eyeY, eyeZ, focusX, focusY, focusZ,
            upX, upY, upZ
        )
        // load result to modelview
        multiplyMM(m, look)
    }

    /**
     * The product goes into a scratch array that is then copied back, because the result of
     * Matrix.multiplyMM must not overlap its inputs.
     */
    private fun multiplyMM(m0: FloatArray, m1: FloatArray) {
        val res = FloatArray(MATRIX_SIZE)
        Matrix.multiplyMM(res, 0, m0, 0, m1, 0)
        System.arraycopy(res, 0, m0, 0, MATRIX_SIZE)
    }

    companion object {
        const val ANGLE_DEFAULT = 200f
        private const val ANGLE_CORRECTION = 0.1f
        private const val MOVE_SPEED_MIN = 0.1f
        private const val SCROLL_MODIFIER_RATE = 2f
        /**
         * Fling velocity keeps 98% of its value on each applyFling call.
         */
        private const val MOVE_SLOW_DOWN_RATE = 0.98f
        private const val MATRIX_SIZE = 16
        const val NEAR_CLIP_DEFAULT = 0.1f
        const val FAR_CLIP_DEFAULT = 100f
        const val ROOM_ANGLE_MIN = 60f
        const val ROOM_ANGLE_MAX = 286f
        private const val ROOM_ANGLE_MIN_ON_SURFACE = 120f
        private const val ROOM_ANGLE_MAX_ON_SURFACE = 240f
        private const val ROOM_CAMERA_ANGLE_MIN = 60f
        private const val ROOM_CAMERA_ANGLE_MAX = 120f
        private const val ROOM_CAMERA_Z_SIZE_ON_SURFACE = -1f
        private const val ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE = 1f
        private const val ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE = 0f
        private const val ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE = 1f
        private const val ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE = 1.38f
        private const val ELEVATION_LIMIT = 90f
        private const val DIP_LIMIT = -90f
        private const val ROUND = 360f
    }
}
