package com.galvitro.opengl;

/**
 * Turns the zoom angle into the camera's Z position and view angle, in three bands: up to 120 the
 * camera moves inside the sphere with a 60° view, from 120 to 240 it stays on the surface (Z -1)
 * while the view widens from 60° to 120°, above 240 it moves out to Z -1.38 with a 120° view.
 */
class GazingPoint {

    private static final float ROOM_ANGLE_MIN = 60f;
    private static final float ROOM_ANGLE_MAX = 286f;
    private static final float ROOM_ANGLE_MIN_ON_SURFACE = 120f;
    private static final float ROOM_ANGLE_MAX_ON_SURFACE = 240f;
    private static final float ROOM_CAMERA_ANGLE_MIN = 60f;
    private static final float ROOM_CAMERA_ANGLE_MAX = 120f;
    private static final float ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE = 0f;
    private static final float ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE = 1f;
    private static final float ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE = 1f;
    private static final float ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE = 1.38f;
    private static final float ROOM_CAMERA_Z_SIZE_ON_SURFACE = -1f;

    private float cameraZ;
    private float cameraAngle;

    void changeAngle(float angle) {
        if (angle <= ROOM_ANGLE_MIN_ON_SURFACE) {
            if (angle < ROOM_ANGLE_MIN) {
                angle = ROOM_ANGLE_MIN;
            }
            cameraZ = -interpolate(angle, ROOM_ANGLE_MIN, ROOM_ANGLE_MIN_ON_SURFACE,
                    ROOM_CAMERA_Y_SIZE_MIN_IN_SPHERE, ROOM_CAMERA_Y_SIZE_MAX_IN_SPHERE);
            cameraAngle = ROOM_ANGLE_MIN;
        } else if (angle <= ROOM_ANGLE_MAX_ON_SURFACE) {
            cameraZ = ROOM_CAMERA_Z_SIZE_ON_SURFACE;
            cameraAngle = interpolate(angle, ROOM_ANGLE_MIN_ON_SURFACE, ROOM_ANGLE_MAX_ON_SURFACE,
                    ROOM_CAMERA_ANGLE_MIN, ROOM_CAMERA_ANGLE_MAX);
        } else {
            cameraZ = -interpolate(angle, ROOM_ANGLE_MAX_ON_SURFACE, ROOM_ANGLE_MAX,
                    ROOM_CAMERA_Y_SIZE_MIN_OUT_SPHERE, ROOM_CAMERA_Y_SIZE_MAX_OUT_SPHERE);
            cameraAngle = ROOM_CAMERA_ANGLE_MAX;
        }
    }

    float getCameraZ() {
        return cameraZ;
    }

    float getCameraAngle() {
        return cameraAngle;
    }

    private static float interpolate(float x, float in1, float in2, float out1, float out2) {
        return out1 + (out2 - out1) * (x - in1) / (in2 - in1);
    }
}
