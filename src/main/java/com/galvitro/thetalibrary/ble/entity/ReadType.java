/*
 * Eight plain constants naming read targets; unlike the other tables, they carry no byte or name.
 */
package com.galvitro.thetalibrary.ble.entity;

public enum ReadType {
    INFO,
    STATE,
    COMMANDS_EXECUTE,
    COMMANDS_OPTIONS, //delete mySetting
    CAMERA_ERROR,
    APPLICATIONS,
    MY_SETTINGS, //selectMySetting
    SINGLE_VALUE;
}
