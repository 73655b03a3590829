/*
 * Turns rotation-vector sensor events into pitch, roll and yaw in degrees on a SightPosition and
 * reports each update to a listener. Yaw is measured from the heading of the first accepted event,
 * and low-accuracy readings are filtered out before any update.
 */
package com.galvitro.sphere;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import androidx.annotation.NonNull;

import com.galvitro.opengl.SightPosition;

public class HeadTrackingListener implements SensorEventListener {

    /**
     * A 4x4 rotation matrix reused for every event, so no array is allocated per event.
     */
    private final float[] R = new float[16];
    private final float[] orientation = new float[3];
    private SightPosition sightPosition;
    private float startYaw;
    private SightPosition.SightPositionListener positionListener;
    private int unreliableCount = 0;  // センサーの位置検出が安定されていないカウント
    private boolean isInitial = false;              // 起動して初めてのセンサードの検出かのフラグ

    /**
     * コンストラクタ
     *
     * @param sightPosition  VRViewでのThetaの静止画表示に役立つ情報を持っている
     * @param listener 静止画の位置がセンサードに依って更新された時のイベントハンドラ
     */
    public HeadTrackingListener(@NonNull SightPosition sightPosition, @NonNull final SightPosition.SightPositionListener listener) {
        this.sightPosition = sightPosition;
        this.sightPosition.initPosition();
        this.positionListener = listener;
    }

    /**
     * 保持している視点位置を新しいものに置き換える
     */
    public void release(){
        // After release, later events change this fresh SightPosition and no longer the one passed
        // to the constructor.
        sightPosition = new SightPosition();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings with accuracy 0 or below are dropped while fewer than 100 have come in a row.
        // The 101st and later ones pass through until an accurate reading resets the count.
        if (event.accuracy > 0) {
            unreliableCount = 0;
        } else if (unreliableCount++ < 100) {
            // 精度が低い値は連続100回までは無視する
            return;
        }

        // The first accepted event fixes startYaw, so the view starts facing the same way whatever
        // the device's initial heading.
        if (!isInitial) {
            fromRotationVectorToOrientation(event.values, orientation);
            startYaw = orientation[0];
            isInitial = true;
        }

        updateSightPosition(event.values);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do yet.
    }

    private void updateSightPosition(@NonNull float[] rotationVector) {
        fromRotationVectorToOrientation(rotationVector, orientation);

        sightPosition.setPitch((float) Math.toDegrees(normalize(orientation[1])));
        // Roll is shifted by a quarter turn before it is normalized, so a raw roll of -π/2 becomes
        // 0 degrees.
        sightPosition.setRoll((float) Math.toDegrees(normalize(orientation[2] + (Math.PI / 2))));
        sightPosition.updateYaw((float) Math.toDegrees(normalize(orientation[0] - startYaw)));

        if (positionListener != null) {
            positionListener.onUpdatePosition(sightPosition);
        }
    }

    private void fromRotationVectorToOrientation(@NonNull float[] rotationVector, @NonNull float[] orientation) {
        SensorManager.getRotationMatrixFromVector(R, rotationVector);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R);
        SensorManager.getOrientation(R, orientation);
    }

    /**
     * Wraps an angle in radians into [0, 2π) by adding or subtracting full turns; for example,
     * -π/2 becomes 3π/2, which is 270 degrees.
     */
    private double normalize(double value) {
        while (value < 0.0) {
            value += Math.PI * 2.0;
        }

        while (value >= Math.PI * 2.0) {
            value -= Math.PI * 2.0;
        }

        return value;
    }
}
