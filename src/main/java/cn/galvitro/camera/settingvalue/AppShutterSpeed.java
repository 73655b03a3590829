/*
 * Lists the shutter speeds a user can pick, each pairing an exposure length with a display string
 * resource and the exposure programs, capture modes and device name strings it is offered for. The
 * three static list builders walk values() in declaration order and keep only the entries
 * isEnabled accepts. For the same program, mode and device, the id list, string array and enum
 * list therefore line up index by index. getFromValue maps a number back to a constant, and
 * getListIndex finds a constant's position in a filtered list. getTimeout turns the speed into a
 * wait in milliseconds, and no field changes after construction.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants are declared from the longest exposure to the shortest, with AUTO last. Every lookup
 * and list builder iterates values(), so this order is the order users see, and moving an entry
 * moves its row in every list built from it.
 */
public enum AppShutterSpeed {
    /**
     * Exposures from 60 seconds down to SPEED_1_6 are offered only under FULL_MANUAL and only in
     * IMAGE mode. In every other program or mode, isEnabled rejects them, so they never reach the
     * returned lists.
     */
    SPEED_60(
            60.0,
            R.string.shutterspeed_60,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_30(
            30.0,
            R.string.shutterspeed_30,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_25(
            25.0,
            R.string.shutterspeed_25,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_20(
            20.0,
            R.string.shutterspeed_20,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_15(
            15.0,
            R.string.shutterspeed_15,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_13(
            13.0,
            R.string.shutterspeed_13,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_10(
            10.0,
            R.string.shutterspeed_10,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_8(
            8.0,
            R.string.shutterspeed_8,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_6(
            6.0,
            R.string.shutterspeed_6,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_5(
            5.0,
            R.string.shutterspeed_5,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_4(
            4.0,
            R.string.shutterspeed_4,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * Down to SPEED_1 these entries hold fractional values between 4 and 1. Their place in the
     * lists comes from where they are declared, which keeps the values strictly descending, not
     * from how their names sort.
     */
    SPEED_16_5(
            3.2,
            R.string.shutterspeed_16_5,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_5_2(
            2.5,
            R.string.shutterspeed_5_2,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_2(
            2.0,
            R.string.shutterspeed_2,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_8_5(
            1.6,
            R.string.shutterspeed_8_5,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_13_10(
            1.3,
            R.string.shutterspeed_13_10,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1(
            1.0,
            R.string.shutterspeed_1,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * Repeating decimals are stored cut to a fixed number of digits, for example 0.76923076 here.
     * getFromValue compares with ==, so an incoming value must carry exactly these digits to
     * match; any other rounding falls back to the default.
     */
    SPEED_10_13(
            0.76923076,
            R.string.shutterspeed_10_13,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_5_8(
            0.625,
            R.string.shutterspeed_5_8,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_2(
            0.5,
            R.string.shutterspeed_1_2,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_2_5(
            0.4,
            R.string.shutterspeed_2_5,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_3(
            0.33333333,
            R.string.shutterspeed_1_3,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_4(
            0.25,
            R.string.shutterspeed_1_4,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_5(
            0.2,
            R.string.shutterspeed_1_5,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_6(
            0.16666666,
            R.string.shutterspeed_1_6,
            Collections.singletonList(AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * From SPEED_1_8 downward each entry is also offered under PRIORITY_SHUTTER, so that program
     * sees a shorter list that starts at this entry.
     */
    SPEED_1_8(
            0.125,
            R.string.shutterspeed_1_8,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_10(
            0.1,
            R.string.shutterspeed_1_10,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_13(
            0.07692307,
            R.string.shutterspeed_1_13,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_15(
            0.06666666,
            R.string.shutterspeed_1_15,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_20(
            0.05,
            R.string.shutterspeed_1_20,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_25(
            0.04,
            R.string.shutterspeed_1_25,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Collections.singletonList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * From SPEED_1_30 downward VIDEO is accepted as well as IMAGE, so a VIDEO list under either
     * program starts here. Longer exposures never appear in video mode.
     */
    SPEED_1_30(
            0.03333333,
            R.string.shutterspeed_1_30,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_40(
            0.025,
            R.string.shutterspeed_1_40,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_50(
            0.02,
            R.string.shutterspeed_1_50,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_60(
            0.01666666,
            R.string.shutterspeed_1_60,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_80(
            0.0125,
            R.string.shutterspeed_1_80,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_100(
            0.01,
            R.string.shutterspeed_1_100,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_125(
            0.008,
            R.string.shutterspeed_1_125,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_160(
            0.00625,
            R.string.shutterspeed_1_160,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_200(
            0.005,
            R.string.shutterspeed_1_200,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_250(
            0.004,
            R.string.shutterspeed_1_250,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_320(
            0.003125,
            R.string.shutterspeed_1_320,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_400(
            0.0025,
            R.string.shutterspeed_1_400,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_500(
            0.002,
            R.string.shutterspeed_1_500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_640(
            0.0015625,
            R.string.shutterspeed_1_640,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_800(
            0.00125,
            R.string.shutterspeed_1_800,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_1000(
            0.001,
            R.string.shutterspeed_1_1000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_1250(
            0.0008,
            R.string.shutterspeed_1_1250,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_1600(
            0.000625,
            R.string.shutterspeed_1_1600,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_2000(
            0.0005,
            R.string.shutterspeed_1_2000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_2500(
            0.0004,
            R.string.shutterspeed_1_2500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_3200(
            0.0003125,
            R.string.shutterspeed_1_3200,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_4000(
            0.00025,
            R.string.shutterspeed_1_4000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_5000(
            0.0002,
            R.string.shutterspeed_1_5000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_6400(
            0.00015625,
            R.string.shutterspeed_1_6400,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * This is the first entry whose device list is shorter: one of the four names is dropped, so
     * for that device the list ends at SPEED_1_6400.
     */
    SPEED_1_8000(
            0.000125,
            R.string.shutterspeed_1_8000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1")),
    /**
     * From here to SPEED_1_25000 only two device names are listed. For the other two names the
     * fastest speeds end earlier, and the list's length differs by device.
     */
    SPEED_1_10000(
            0.0001,
            R.string.shutterspeed_1_10000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_12500(
            0.00008,
            R.string.shutterspeed_1_12500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_16000(
            0.0000625,
            R.string.shutterspeed_1_16000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_20000(
            0.00005,
            R.string.shutterspeed_1_20000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    SPEED_1_25000(
            0.00004,
            R.string.shutterspeed_1_25000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),

    /**
     * AUTO passes null for all three lists, so isEnabled always returns false for it. It never
     * appears in any list built here, and getListIndex maps it to the default entry's position
     * instead. Its value of 0.0 is still matched by getFromValue.
     */
    AUTO(
            0.0,
            R.string.shooting_mode_auto,
            null,
            null,
            null);

    /**
     * Multiplier used by getTimeout to turn whole seconds from value into milliseconds.
     */
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;
    /**
     * Timeout getTimeout returns whenever the extended rule does not apply: for any program other
     * than FULL_MANUAL, or for exposures under 8 seconds.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    /**
     * Added on top of the exposure length when getTimeout extends the wait.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;


    /**
     * Fallback for getFromValue on null or unmatched input, and the entry whose list position
     * getListIndex reports for AUTO.
     */
    public static final AppShutterSpeed DEFAULT_SHUTTER_SPEED = SPEED_1_250;

    /**
     * Exposure length in seconds, which is how getTimeout treats it when converting. It is 0.0
     * only for AUTO.
     */
    private double value;
    private int nameStringResourceId;
    /**
     * Programs under which this speed is offered. It is null only for AUTO, and isEnabled checks
     * for that null before calling contains.
     */
    private List<AppExposureProgram> enableExposurePrograms;
    /**
     * Capture modes under which this speed is offered. It is null only for AUTO.
     */
    private List<AppCaptureMode> enableCaptureModes;
    /**
     * Device name strings for which this speed is offered. isEnabled matches the caller's string
     * exactly, including case, through List.contains.
     */
    private List<String> enabledDevices;

    /**
     * Stores the given list references directly. Singleton lists and Arrays.asList views are
     * fixed-size, so nothing here can add or remove an allowed program, mode or device after load.
     */
    AppShutterSpeed(double value, int nameStringResourceId,
                    List<AppExposureProgram> enableExposurePrograms,
                    List<AppCaptureMode> enableCaptureModes,
                    List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.enableExposurePrograms = enableExposurePrograms;
        this.enableCaptureModes = enableCaptureModes;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns the constant whose value is exactly equal to the argument. Otherwise it returns
     * SPEED_1_250, so the caller never gets null.
     */
    public static AppShutterSpeed getFromValue(Double value) {
        // A missing value maps to the default, not to AUTO. Only an explicit 0.0 yields AUTO.
        if (value == null) {
            return DEFAULT_SHUTTER_SPEED;
        }
        // The first exact match in declaration order wins. No two constants share a value, so at
        // most one can match.
        for (AppShutterSpeed speed : AppShutterSpeed.values()) {
            // Exact double equality: 0.004 returns SPEED_1_250, but 0.0040001 matches nothing and
            // also falls through to SPEED_1_250.
            if (value.doubleValue() == speed.getValue()) {
                return speed;
            }
        }

        // An unknown value is reported as the default rather than rejected, so the caller cannot
        // tell a real SPEED_1_250 from a failed lookup.
        return DEFAULT_SHUTTER_SPEED;
    }

    /**
     * Collects the display string ids of every speed enabled for the given program, mode and
     * device, in declaration order. For example, PRIORITY_SHUTTER with IMAGE yields entries from
     * SPEED_1_8 down to the device's fastest entry. An unmatched argument gives an empty list.
     */
    public static List<Integer> getNameStringResourceIdList(AppExposureProgram exposureProgram, AppCaptureMode captureMode, String device) {
        List<Integer> stringResourceIdList = new ArrayList<>();
        for (AppShutterSpeed speed : AppShutterSpeed.values()) {
            if (speed.isEnabled(exposureProgram, captureMode, device)) {
                stringResourceIdList.add(speed.nameStringResourceId);
            }
        }
        return stringResourceIdList;
    }

    /**
     * Same filter as getNameStringResourceIdList, but resolves each id to text through the
     * Context. The resulting array's indexes match getEnabledList for the same arguments.
     */
    public static String[] getEnableStringList(Context context, AppExposureProgram exposureProgram, AppCaptureMode captureMode, String device) {
        List<String> stringList = new ArrayList<>();
        for (AppShutterSpeed speed : AppShutterSpeed.values()) {
            if (speed.isEnabled(exposureProgram, captureMode, device)) {
                stringList.add(context.getString(speed.nameStringResourceId));
            }
        }
        // Sizing the array to the list lets toArray fill and return it directly. An empty filter
        // gives a zero-length array, not null.
        return stringList.toArray(new String[stringList.size()]);
    }

    /**
     * Returns the enabled constants themselves in declaration order. This is the list getListIndex
     * expects, so a selected position can be turned back into a constant.
     */
    public static List<AppShutterSpeed> getEnabledList(AppExposureProgram exposureProgram, AppCaptureMode captureMode, String device) {
        List<AppShutterSpeed> result = new ArrayList<>();
        for (AppShutterSpeed speed : AppShutterSpeed.values()) {
            if (speed.isEnabled(exposureProgram, captureMode, device)) {
                result.add(speed);
            }
        }
        return result;
    }

    public double getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    /**
     * Resolves the display name through the given Context. This is an overload taking a Context,
     * so it does not replace the enum's own toString.
     */
    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * True only when all three arguments appear in this speed's lists. A null argument matches
     * only if a list holds null, which none declared here do.
     */
    public boolean isEnabled(AppExposureProgram exposureProgram, AppCaptureMode captureMode, String device) {
        // Only AUTO has null lists. Returning false here keeps it out of every filtered list and
        // avoids calling contains on null.
        if (enableExposurePrograms == null || enabledDevices == null || enableCaptureModes == null) {
            return false;
        }
        // All three conditions must hold. For example, SPEED_1_60 with FULL_MANUAL, VIDEO and one
        // of its four device names is enabled, but SPEED_1_8 with VIDEO is not.
        return enableExposurePrograms.contains(exposureProgram) && enableCaptureModes.contains(captureMode) && enabledDevices.contains(device);
    }

    /**
     * Finds this constant's position in a list, usually one from getEnabledList, so that a
     * selector can preselect it. A null list throws on size().
     */
    public int getListIndex(List<AppShutterSpeed> list) {
        // Stays 0 when nothing matches, so an absent speed, or AUTO when the default is absent,
        // reports the first position. The caller cannot tell this from a real match at index 0.
        int listIndex = 0;
        for (int index = 0; index < list.size(); index++) {
            // AUTO is never in a filtered list, so it takes the index of SPEED_1_250 instead.
            // Identity comparison is exact for enum constants.
            if ((list.get(index) == this) || (list.get(index) == DEFAULT_SHUTTER_SPEED
                    && this == AppShutterSpeed.AUTO)) {
                listIndex = index;
                // Stops at the first match; an enum list built here never holds duplicates.
                break;
            }
        }
        return listIndex;
    }

    /**
     * Returns a timeout in milliseconds. It is 15000 unless the program is FULL_MANUAL and the
     * exposure rounds up to 8 seconds or more. A null program throws before any check.
     */
    public int getTimeout(AppExposureProgram exposureProgram) {
        int timeOut = WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
        // Compares the codes returned by getExposureProgram rather than the constants, so any
        // program reporting the same code as FULL_MANUAL takes the extended path.
        if (exposureProgram.getExposureProgram() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
            // Rounds up to whole seconds, so a fractional exposure never shortens the wait. For
            // example, 3.2 becomes 4.
            int timeout = (int) Math.ceil(value);
            // Below 8 seconds the default is kept. SPEED_6 gets 15000, while SPEED_8 gets 8 × 1000
            // + 10000 = 18000, the smallest extended value.
            if (timeout >= 8) {
                // SPEED_60 gives 60 × 1000 + 10000 = 70000. Since the longest value is 60, the
                // result stays far inside int range.
                timeOut = timeout * MILLISECOND_CONVERT_PARAMETER + WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS;
            }
        }
        return timeOut;
    }
}
