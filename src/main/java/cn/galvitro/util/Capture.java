package cn.galvitro.util;

/**
 * This class defines various values for capture modes.
 */
public class Capture {
    /** Single-shot capture. */
    public static final int SINGLE_PHOTO = 0;
    /** Interval capture. */
    public static final int INTERVAL = 1;
    /** Unlimited interval capture. */
    public static final int INTERVAL_NUMBER_INFINITY = 0;
    /** Minimum number of interval shots. */
    public static final int INTERVAL_NUMBER_MIN = 1;
}
