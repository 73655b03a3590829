/*
 * Six error kinds that can be attached to a connection.
 */
package com.galvitro.values

enum class ConnectionError {
    WLAN,
    LOCATION,
    CAMERA,
    SHOOTING,
    FW_UPDATE,
    PLUGIN_RUNNING
}
