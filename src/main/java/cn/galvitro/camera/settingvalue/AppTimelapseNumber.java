package cn.galvitro.camera.settingvalue;

/**
 * Zero means unlimited, so valid counts are 0 or up to 200.
 */
public class AppTimelapseNumber {
    public static final int MAX_VALUE = 200;
    public static final int DEFAULT_VALUE = 0;                                                      // Number of shots is unlimited.

}
