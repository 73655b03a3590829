/*
 * Two constants, SHOOTING and CAMERA_ALBUM, naming a calling activity kind.
 */
package com.galvitro.autoconnection;

public enum CallingActivityType {
    SHOOTING,
    CAMERA_ALBUM,
}
