/*
 * Seven connection kinds, from SHOOTING through PREPARE, as plain constants.
 */
package com.galvitro.values

enum class ConnectionType {
    SHOOTING,
    CAMERA,
    SHOOTING_SETTING,
    CAMERA_SETTING,
    FW_UPDATE,
    MY_SETTING,
    PREPARE
}
