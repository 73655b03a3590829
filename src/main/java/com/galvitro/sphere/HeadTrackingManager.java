/*
 * Controls when head tracking for the VR view runs. The constructor picks one rotation-vector
 * sensor. startVRView creates a HeadTrackingListener, registers it at game rate, locks landscape
 * and sets the VR view angle, and stopVRView unregisters and releases it and restores the
 * orientation. A non-null headTrackingListener is the only sign that tracking is on. onPause and
 * onResume drop and restore the sensor registration across activity pauses without ending
 * tracking.
 */
package com.galvitro.sphere;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import androidx.annotation.NonNull;

import com.galvitro.opengl.SightPosition;

import java.util.List;

import timber.log.Timber;

public class HeadTrackingManager {

    private static final float VR_VIEW_ANGLE = 82.0f;

    private final Sensor rotationVectorSensor;
    private final SensorManager sensorManager;

    private HeadTrackingListener headTrackingListener;
    private SightPosition.SightPositionListener positionListener;

    /**
     * コンストラクタ
     *
     * @param sensorManager   センサードを使う時にフレームワークが管理している
     */
    public HeadTrackingManager(@NonNull final SensorManager sensorManager) {
        this.sensorManager = sensorManager;

        List<Sensor> rotationVectorSensors;
        // The game rotation vector does not use the magnetometer and is preferred when the API
        // level offers it; otherwise the plain rotation vector is used. The first sensor of the
        // chosen type is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Game Rotation Vector Sensorを優先して使う
            rotationVectorSensors = sensorManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if(rotationVectorSensors.size() == 0){
                // 無い場合はRotation Vector Sensorを使う
                rotationVectorSensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
            }
        } else {
            // Game Rotation Vector Sensorが使えないAPIレベルではRotation Vector Sensorを使う
            rotationVectorSensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (rotationVectorSensors.size() > 0) {
            rotationVectorSensor = rotationVectorSensors.get(0);
            Timber.d("Sensor type:%s", rotationVectorSensor.getName());
        } else {
            rotationVectorSensor = null;
            Timber.d("The sensor isn't in this device.");
        }
    }

    /**
     * ヘッドトラッキングを停止する。
     *
     * @param activity アプリ状況を持っている
     * @param sightPosition VRViewでのThetaの静止画表示に役立つ情報を持っている
     */
    public void stopVRView(@NonNull final Activity activity, @NonNull final SightPosition sightPosition) {
        stop();
        // Releases the landscape lock set by startVRView.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        sightPosition.clearSight();
    }

    /**
     * ヘッドトラッキングを使う場合に、端末にセンサーが備わっているかどうかを調べる。
     *
     * @return 端末にセンサーが備わっているかどうか
     */
    public boolean hasRequiredSensor() {
        return rotationVectorSensor != null;
    }

    /**
     * ヘッドトラッキングを開始する。
     * センサーで検出した位置に合わせて静止画を動かす。
     *
     * @param sightPosition VRViewでのThetaの静止画表示に役立つ情報を持っている
     */
    private void start(@NonNull final SightPosition sightPosition) {
        // Calling start while tracking is already running does nothing, so the existing listener
        // and its starting yaw are kept.
        if (headTrackingListener != null) {
            return;
        }

        // Reads the positionListener field as it stands now. startVRView assigns that field only
        // after it calls start, so the listener given to one startVRView call reaches the
        // HeadTrackingListener created by the next start.
        headTrackingListener = new HeadTrackingListener(sightPosition, positionListener);
        register();
    }

    /**
     * ヘッドトラッキングの開始状況を調べる
     *
     * @return ヘッドトラッキングが開始されているかどうか
     */
    public boolean isStarted() {
        return headTrackingListener != null;
    }

    /**
     * ヘッドトラッキングを停止する。
     * 端末からセンサの値の検出を停止する。
     */
    private void stop() {
        if (headTrackingListener == null) {
            return;
        }

        // Unregistering has to happen before the field is cleared, because the SensorManager must
        // be given the same listener instance that was registered.
        unregister();
        headTrackingListener.release();
        headTrackingListener = null;
    }

    /**
     * 再開時にセンサーを登録し直す
     */
    public void onResume() {
        if (headTrackingListener != null) {
            // ヘッドトラッキング中であればセンサーを再登録する
            register();
        }
    }

    /**
     * 一時停止時にセンサーの登録を解除する
     */
    public void onPause() {
        // Unregisters without clearing headTrackingListener, so isStarted stays true and onResume
        // registers the same listener again.
        unregister();
    }

    /**
     * VRView機能の開始とセンサーの位置によって静止画の表示位置の調整を開始する
     * @param activity                      アプリ状況を持っている
     * @param sightPosition                 VRViewでのThetaの静止画表示に役立つ情報を持っている
     * @param positionListener              静止画の位置がセンサードに依って更新された時のイベントハンドラ
     */
    public void startVRView(@NonNull final Activity activity,
                            @NonNull final SightPosition sightPosition,
                            final SightPosition.SightPositionListener positionListener){
        // センサーでThetaの位置に合わせて表示をスクロールさせる
        start(sightPosition);
        // 端末の向きを横向きに固定する
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // フリングの状態をクリアする
        sightPosition.clearFling();

        // VRView用の画角を設定する
        sightPosition.setAngle(VR_VIEW_ANGLE);

        // 次回のヘッドトラッキング開始時に使うリスナーを保持する
        this.positionListener = positionListener;
    }

    private void register() {
        sensorManager.registerListener(headTrackingListener, rotationVectorSensor , SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregister() {
        sensorManager.unregisterListener(headTrackingListener);
    }
}
