/*
 * Lists the camera command names, such as camera.takePicture, as enum constants, each holding the
 * exact name string in value; callers read value rather than the constant to get the string a
 * command is identified by.
 */
package com.galvitro.thetalibrary.http.request.commands

/**
 * Constant names do not always mirror their strings, for example CAMERA_CANCEL_VIDEO_FORMATS holds
 * camera._cancelVideoConvert, so matching a received command name must compare against value, not
 * name.
 */
enum class CommandsNameOSC2(val value: String) {
    CAMERA_TAKE_PICTURE("camera.takePicture"),
    CAMERA_START_CAPTURE("camera.startCapture"),
    CAMERA_STOP_CAPTURE("camera.stopCapture"),
    /**
     * A leading underscore after camera. marks a vendor-specific command under the Open Spherical
     * Camera naming rule; names without it are standard OSC commands.
     */
    CAMERA_STOP_SELF_TIMER("camera._stopSelfTimer"),
    CAMERA_LIST_FILES("camera.listFiles"),
    CAMERA_DELETE("camera.delete"),
    CAMERA_CONVERT_VIDEO_FORMATS("camera._convertVideoFormats"),
    CAMERA_CANCEL_VIDEO_FORMATS("camera._cancelVideoConvert"),
    CAMERA_GET_LIVE_PREVIEW("camera.getLivePreview"),
    CAMERA_SET_OPTIONS("camera.setOptions"),
    CAMERA_GET_OPTIONS("camera.getOptions"),
    CAMERA_SET_MY_SETTING("camera._setMySetting"),
    CAMERA_GET_MY_SETTING("camera._getMySetting"),
    CAMERA_DELETE_MY_SETTING("camera._deleteMySetting"),
    CAMERA_LIST_ACCESS_POINTS("camera._listAccessPoints"),
    CAMERA_SET_ACCESS_POINTS("camera._setAccessPoint"),
    CAMERA_DELETE_ACCESS_POINTS("camera._deleteAccessPoint"),
    CAMERA_LIST_APPLICATIONS("camera._listApplications"),
    CAMERA_LIST_PLUGINS("camera._listPlugins"),
    CAMERA_SET_PLUGIN("camera._setPlugin"),
    CAMERA_PLUGIN_CONTROL("camera._pluginControl"),
    CAMERA_GET_PLUGIN_ORDERS("camera._getPluginOrders"),
    CAMERA_SET_PLUGIN_ORDERS("camera._setPluginOrders"),
    CAMERA_UNINSTALL_PLUGIN("camera._uninstallPlugin"),
    CAMERA_GET_PLUGIN_LICENSE("camera._getPluginLicense"),
    CAMERA_SET_BLUETOOTH_DEVICE("camera._setBluetoothDevice"),
    CAMERA_GET_RELEASE_COUNTS("camera._getReleaseCounts"),
}
