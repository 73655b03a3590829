/*
 * Four camera modes, each holding its lowercase string form, with no lookup from string.
 */
package com.galvitro.thetalibrary.values

enum class CameraMode(val value: String) {
    CAPTURE("capture"),
    PLAYBACK("playback"),
    SETTING("setting"),
    PLUGIN("plugin")
}
