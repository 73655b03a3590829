package com.galvitro.view.shooting;

/**
 *  enum for ui status
 */
public enum ShootingModeStatus {
    /**
     * Check status of camera
     */
    /* camera disconnect */
    CAMERA_DISCONNECT,

    /**
     * Status for supporting functions
     */
    /* Other standby */
    OTHER_STANDBY,
    /* Self Timer support */
    SELF_TIMER_STANDBY,
    /* Video support */
    VIDEO_STANDBY,
    /**
     * SHOOTING MODE
     */
    SINGLE_SHOOTING,
    /**
     * The constants from SINGLE_SHOOTING to FILE_URI_CHANGE form the shooting-mode group;
     * reordering them moves ordinal values and any code comparing them.
     */
    INTERVAL_SHOOTING,
    COMPOSITE_SHOOTING,
    SELF_TIMER_COUNT_DOWNING,
    AUTO_BRACKET_SHOOTING,
    VIDEO_CAPTURING,
    PICTURE_TRANSFERRING,
    LIVE_STREAMING,
    FILE_URI_CHANGE,
    /**
     * End of SHOOTING MODE
     */
    /* camera busy */
    CAMERA_BUSY
}
