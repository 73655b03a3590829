package cn.galvitro.camera.settingvalue;

/**
 * Minimums are in seconds but the maximum is in minutes, so 60 here equals 3600 seconds.
 */
public class AppTimelapseInterval {
    public static final int MIN_VALUE_IN_SECONDS_WITH_NORMAL = 5;                                   // Selftimer or interval : 5 sec
    public static final int MIN_VALUE_IN_SECONDS_WITH_FINE = 8;                                     // Selftimer or interval : 8 sec
    public static final int MAX_VALUE_IN_MINUTES = 60;                                              // Maximum it will be 60 min
    public static final int DEFAULT_VALUE = MIN_VALUE_IN_SECONDS_WITH_FINE;
}
