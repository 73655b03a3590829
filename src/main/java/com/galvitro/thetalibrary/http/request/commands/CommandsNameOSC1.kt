/*
 * Enumerates camera commands as constants, each holding its exact command name string in value.
 */
package com.galvitro.thetalibrary.http.request.commands

enum class CommandsNameOSC1(val value: String) {
    CAMERA_TAKE_PICTURE("camera.takePicture"),
    CAMERA_START_CAPTURE("camera._startCapture"),
    CAMERA_STOP_CAPTURE("camera._stopCapture"),
    CAMERA_STOP_SELF_TIMER("camera._stopSelfTimer"),
    CAMERA_LIST_ALL("camera._listAll"),
    CAMERA_DELETE("camera.delete"),
    CAMERA_GET_LIVE_PREVIEW("camera._getLivePreview"),
    CAMERA_SET_OPTIONS("camera.setOptions"),
    CAMERA_GET_OPTIONS("camera.getOptions"),
    CAMERA_SET_MY_SETTING("camera._setMySetting"),
    CAMERA_GET_MY_SETTING("camera._getMySetting"),
    CAMERA_LIST_ACCESS_POINTS("camera._listAccessPoints"),
    /**
     * The constant names on this and the next line say ACCESS_POINTS, but their strings are
     * singular, for example "camera._setAccessPoint", so match on value rather than on the
     * constant name.
     */
    CAMERA_SET_ACCESS_POINTS("camera._setAccessPoint"),
    CAMERA_DELETE_ACCESS_POINTS("camera._deleteAccessPoint"),
    CAMERA_GET_METADATA("camera.getMetadata"),
    CAMERA_START_SESSION("camera.startSession"),
    CAMERA_CLOSE_SESSION("camera.closeSession"),
    CAMERA_GET_IMAGE("camera.getImage"),
    CAMERA_GET_VIDEO("camera._getVideo")
}
