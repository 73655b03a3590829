/*
 * Holds shared integer codes and string keys as constants only, with no state or behavior; callers
 * compare or look up values by these names.
 */
package com.galvitro.entity;

public class ShootIntentDefine {

    public static final int RESULT_MY_SETTING = 1;
    public static final int RESULT_MY_SETTING_NO_CHANGE = 2;
    public static final int RESULT_CHANGE_STATE_IDLE = 3;

    public static final String KEY_MY_SETTING = "KEY_MY_SETTING";
    public static final String KEY_CURRENT_OPTIONS = "KEY_CURRENT_OPTIONS";
    public static final String KEY_THETA_STATUS = "KEY_THETA_STATUS";
    public static final String KEY_MY_SETTING_CHANGED = "KEY_MY_SETTING_CHANGED";
}
