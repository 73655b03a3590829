/*
 * Turns rotation-vector sensor events into camera pitch, roll and yaw in degrees. The constructor
 * picks the game rotation vector sensor and falls back to the plain rotation vector sensor.
 * start() registers the listener and sets the view angle, and stop() unregisters it and clears the
 * camera's sight. Each accepted event becomes a rotation matrix and orientation angles, held in
 * companion arrays shared by all instances, and is then applied to the camera. Yaw is measured
 * from the first accepted event after each start.
 */
package com.galvitro.spherelibrary.gyro

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import androidx.core.content.ContextCompat

import com.galvitro.spherelibrary.Camera

import timber.log.Timber

class RotationVectorSensor(
    context: Context,
    private val camera: Camera
) {
    private val sensorManager = ContextCompat.getSystemService(context, SensorManager::class.java)!!
    private var sensor: Sensor? = null
    /**
     * Azimuth in radians taken from the first accepted event; every later yaw is reported relative
     * to it.
     */
    private var startYaw = 0f
    /**
     * Counts unreliable events in a row; any event with better accuracy resets it to zero.
     */
    private var unreliableCount = 0
    private var isInitial = false
    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            if (sensorEvent.accuracy > SensorManager.SENSOR_STATUS_UNRELIABLE) {
                unreliableCount = 0
            } else {
                // Drops the first 100 unreliable events in a row: counts 0 to 99 return, and from
                // the 101st on, unreliable readings are used anyway.
                if (unreliableCount++ < 100) {
                    return
                }
            }

            // The first accepted event after construction or stop() resets the camera and fixes
            // the yaw origin before the normal update runs.
            if (!isInitial) {
                camera.initPosition()
                fromRotationVectorToOrientation(sensorEvent.values)
                startYaw = orientation[0]
                isInitial = true
            }
            updateSightPosition(sensorEvent.values)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    init {
        var sensorList = sensorManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR)
        if (sensorList.isEmpty()) {
            sensorList = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR)
        }
        if (sensorList.isNotEmpty()) {
            sensor = sensorList[0]
            Timber.d("Sensor type:${sensor!!.name}")
        } else {
            Timber.d("The sensor isn't in this device.")
        }
    }

    /** Start sensor */
    fun start() {
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME)
        camera.angle = VR_VIEW_ANGLE
    }

    /** Stop sensor */
    fun stop() {
        sensorManager.unregisterListener(sensorEventListener)
        camera.clearSight()
        // Makes the first accepted event after the next start() capture a fresh yaw origin.
        isInitial = false
    }

    /**
     * Update camera's position
     *
     * @param rotationVector acquired rotation vector
     */
    private fun updateSightPosition(rotationVector: FloatArray) {
        fromRotationVectorToOrientation(rotationVector)
        // Angle correction
        camera.pitch = Math.toDegrees(orientation[1].toDouble().normalize()).toFloat()
        camera.roll = Math.toDegrees((orientation[2] + Math.PI / 2).normalize()).toFloat()
        camera.updateYaw(Math.toDegrees((orientation[0] - startYaw).toDouble().normalize()).toFloat())
    }

    /**
     * Convert a rotation vector to the orientation
     *
     * @param rotationVector acquired rotation vector
     */
    private fun fromRotationVectorToOrientation(
        rotationVector: FloatArray
    ) {
        // Fills the 16-element R as a 4x4 matrix, remaps it with AXIS_X and AXIS_MINUS_Z, then
        // writes azimuth, pitch and roll in radians into orientation.
        SensorManager.getRotationMatrixFromVector(R, rotationVector)
        SensorManager.remapCoordinateSystem(
            R,
            SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R
        )
        SensorManager.getOrientation(R, orientation)
    }

    /**
     * Angle normalization
     * @return normalized angle
     */
    private fun Double.normalize(): Double {
        // Adds or subtracts 2π until the value lies in [0, 2π); e.g. -π/2 becomes 3π/2.
        var result = this
        while (result < 0) {
            result += Math.PI * 2
        }
        while (result >= Math.PI * 2) {
            result -= Math.PI * 2
        }
        return result
    }

    /**
     * These arrays are static, so every instance's fromRotationVectorToOrientation and
     * updateSightPosition share the same buffers.
     */
    companion object {
        /** Rotation matrix */
        private val R = FloatArray(16)

        /** Array to hold the rotation */
        private val orientation = FloatArray(3)

        /** View angle */
        private const val VR_VIEW_ANGLE = 82.0f
    }
}
