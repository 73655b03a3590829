/*
 * Defines a fixed table of shutter-speed choices, each holding a numeric value, a display string
 * resource, and the exposure programs, capture modes and device-name strings under which it may be
 * offered. The static list builders walk the constants in declaration order and keep those whose
 * isEnabled check passes for a given program, mode and device name, returning resource ids,
 * resolved strings or the constants themselves. isEnabled accepts a constant when all three of its
 * lists contain the inputs, or when the firmware-dependent rule in enabledPerModel applies.
 * getFromValue maps a stored number back to a constant, getListIndex finds a constant's position
 * in a built list, and getTimeout derives a capture wait time from the speed.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants run from the longest exposure down to the shortest, with AUTO last; every list builder
 * iterates values() in this order, so the generated lists and the indexes getListIndex returns
 * depend on it, and moving a constant changes what the user sees and which position is selected.
 */
public enum AppShutterSpeed {

    /**
     * Each entry passes a numeric value, the string resource for its label, then the exposure
     * programs, capture modes and device names that enable it. Entries from here down to SPEED_1_6
     * list only FULL_MANUAL and only IMAGE, so outside the enabledPerModel rule they never appear
     * in shutter priority or video.
     */
    SPEED_60(60, R.string.shutterspeed_60,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_30(30, R.string.shutterspeed_30,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_25(25, R.string.shutterspeed_25,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_20(20, R.string.shutterspeed_20,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_15(15, R.string.shutterspeed_15,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_13(13, R.string.shutterspeed_13,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_10(10, R.string.shutterspeed_10,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_8(8, R.string.shutterspeed_8,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_6(6, R.string.shutterspeed_6,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_5(5, R.string.shutterspeed_5,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_4(4, R.string.shutterspeed_4,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * The cast applies to 16 before the division, so the value is 3.2; without it integer division
     * would give 3 and the entry would carry the wrong number.
     */
    SPEED_16_5((double) 16 / 5, R.string.shutterspeed_16_5,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_5_2((double) 5 / 2, R.string.shutterspeed_5_2,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_2(2, R.string.shutterspeed_2,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_8_5((double) 8 / 5, R.string.shutterspeed_8_5,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_13_10((double) 13 / 10, R.string.shutterspeed_13_10,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1(1, R.string.shutterspeed_1,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * A truncated literal rather than a computed 10/13; getFromValue matches by exact equality, so
     * a caller must supply this same double, since 10.0/13 gives 0.7692307692307693 and would not
     * match.
     */
    SPEED_10_13(0.76923076, R.string.shutterspeed_10_13,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_5_8((double) 5 / 8, R.string.shutterspeed_5_8,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_2((double) 1 / 2, R.string.shutterspeed_1_2,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_2_5((double) 2 / 5, R.string.shutterspeed_2_5,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * Like SPEED_10_13, stored as a truncated literal, so 1.0/3 passed to getFromValue finds no
     * match and falls back to DEFAULT_SHUTTER_SPEED.
     */
    SPEED_1_3(0.33333333, R.string.shutterspeed_1_3,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_4((double) 1 / 4, R.string.shutterspeed_1_4,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_5((double) 1 / 5, R.string.shutterspeed_1_5,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_6(0.16666666, R.string.shutterspeed_1_6,
            Arrays.asList(AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * From SPEED_1_8 on, PRIORITY_SHUTTER joins FULL_MANUAL, so these faster speeds are offered in
     * shutter priority without needing the enabledPerModel rule.
     */
    SPEED_1_8((double) 1 / 8, R.string.shutterspeed_1_8,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_10((double) 1 / 10, R.string.shutterspeed_1_10,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_13(0.07692307, R.string.shutterspeed_1_13,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_15(0.06666666, R.string.shutterspeed_1_15,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_20((double) 1 / 20, R.string.shutterspeed_1_20,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_25((double) 1 / 25, R.string.shutterspeed_1_25,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * From SPEED_1_30 on, VIDEO joins IMAGE; slower entries are never enabled for video, because
     * enabledPerModel also requires IMAGE.
     */
    SPEED_1_30(0.03333333, R.string.shutterspeed_1_30,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_40((double) 1 / 40, R.string.shutterspeed_1_40,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_50((double) 1 / 50, R.string.shutterspeed_1_50,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_60(0.01666666, R.string.shutterspeed_1_60,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_80((double) 1 / 80, R.string.shutterspeed_1_80,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_100((double) 1 / 100, R.string.shutterspeed_1_100,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_125((double) 1 / 125, R.string.shutterspeed_1_125,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_160((double) 1 / 160, R.string.shutterspeed_1_160,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_200((double) 1 / 200, R.string.shutterspeed_1_200,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_250((double) 1 / 250, R.string.shutterspeed_1_250,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_320((double) 1 / 320, R.string.shutterspeed_1_320,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_400((double) 1 / 400, R.string.shutterspeed_1_400,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_500((double) 1 / 500, R.string.shutterspeed_1_500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_640((double) 1 / 640, R.string.shutterspeed_1_640,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_800((double) 1 / 800, R.string.shutterspeed_1_800,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_1000((double) 1 / 1000, R.string.shutterspeed_1_1000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_1250((double) 1 / 1250, R.string.shutterspeed_1_1250,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_1600((double) 1 / 1600, R.string.shutterspeed_1_1600,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_2000((double) 1 / 2000, R.string.shutterspeed_1_2000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_2500((double) 1 / 2500, R.string.shutterspeed_1_2500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_3200((double) 1 / 3200, R.string.shutterspeed_1_3200,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_4000((double) 1 / 4000, R.string.shutterspeed_1_4000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_5000((double) 1 / 5000, R.string.shutterspeed_1_5000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_6400((double) 1 / 6400, R.string.shutterspeed_1_6400,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * The device list narrows here to four names, dropping the first name that every slower entry
     * carries, so that device name gets nothing faster than SPEED_1_6400.
     */
    SPEED_1_8000((double) 1 / 8000, R.string.shutterspeed_1_8000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * From SPEED_1_10000 to SPEED_1_25000 only three device names remain, so these fastest speeds
     * are listed for fewer devices than the rest of the table.
     */
    SPEED_1_10000((double) 1 / 10000, R.string.shutterspeed_1_10000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_12500((double) 1 / 12500, R.string.shutterspeed_1_12500,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_16000((double) 1 / 16000, R.string.shutterspeed_1_16000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_20000((double) 1 / 20000, R.string.shutterspeed_1_20000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    SPEED_1_25000((double) 1 / 25000, R.string.shutterspeed_1_25000,
            Arrays.asList(AppExposureProgram.PRIORITY_SHUTTER, AppExposureProgram.FULL_MANUAL),
            Arrays.asList(AppCaptureMode.IMAGE, AppCaptureMode.VIDEO),
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * AUTO carries value 0 and null lists. The null check in isEnabled makes it never enabled, so
     * no list builder ever includes it; it can only be reached through getFromValue with 0.0 or by
     * direct reference, and getListIndex maps it onto DEFAULT_SHUTTER_SPEED.
     */
    AUTO(0, R.string.shooting_mode_auto,
            null,
            null,
            null);

    /**
     * Wait time returned by getTimeout for every case except long manual exposures.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    /**
     * Extra margin added on top of the exposure length for long manual exposures in getTimeout.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;
    /**
     * Multiplier applied to the rounded-up shutter value in getTimeout.
     */
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    /**
     * Fallback returned by getFromValue for a null or unmatched value, and the entry getListIndex
     * selects when asked for AUTO.
     */
    public static final AppShutterSpeed DEFAULT_SHUTTER_SPEED = AppShutterSpeed.SPEED_1_250;

    /**
     * The speed as a number, e.g. 0.004 for SPEED_1_250 and 60 for SPEED_60; it drives exact
     * matching in getFromValue, the range test in enabledPerModel and the rounding in getTimeout.
     */
    private double value;
    private int nameStringResourceId;
    /**
     * The three enabling lists below are null only for AUTO; isEnabled treats a null list as
     * disabled rather than as unrestricted.
     */
    private List<AppExposureProgram> enableExposurePrograms;
    private List<AppCaptureMode> enableCaptureModes;
    private List<String> enabledDevices;

    /**
     * Enum constructors run once per constant during class initialization, so these fields are set
     * once and never reassigned.
     */
    AppShutterSpeed(double value, int nameStringResourceId
            , List<AppExposureProgram> enableExposurePrograms
            , List<AppCaptureMode> enableCaptureModes
            , List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.enableExposurePrograms = enableExposurePrograms;
        this.enableCaptureModes = enableCaptureModes;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Looks a constant up by exact numeric equality, scanning in declaration order and returning
     * the first match. Null or any value with no exact match yields DEFAULT_SHUTTER_SPEED, so an
     * unknown value cannot be told apart from a real 1/250; 0.0 yields AUTO, the only entry with
     * value 0.
     */
    public static AppShutterSpeed getFromValue(Double value) {
        if (value == null) {
            return DEFAULT_SHUTTER_SPEED;
        }
        for (AppShutterSpeed type : AppShutterSpeed.values()) {
            // The Double is unboxed and compared with == on doubles, so 0.004 matches SPEED_1_250
            // but a value off by rounding, such as 0.0040000001, does not.
            if (value == type.getValue()) {
                return type;
            }
        }
        return DEFAULT_SHUTTER_SPEED;
    }

    /**
     * Collects the label resource ids of the enabled speeds, longest first, as boxed integers; if
     * nothing passes isEnabled the list is empty, never null.
     */
    public static List<Integer> getNameStringResourceIdList(AppExposureProgram appExposureProgram
            , AppCaptureMode appCaptureMode
            , String deviceName) {
        List<Integer> appShutterSpeedStringList = new ArrayList<Integer>();
        for (AppShutterSpeed type : AppShutterSpeed.values()) {
            if (type.isEnabled(appExposureProgram, appCaptureMode, deviceName)) {
                appShutterSpeedStringList.add(Integer.valueOf(type.nameStringResourceId));
            }
        }
        return appShutterSpeedStringList;
    }

    /**
     * Same filter and order as getNameStringResourceIdList, but resolves each label through the
     * Context, so it needs a live Context; the array is sized exactly to the number of enabled
     * speeds.
     */
    public static String[] getEnableStringList(Context context
            , AppExposureProgram appExposureProgram
            , AppCaptureMode appCaptureMode
            , String deviceName) {
        List<String> appShutterSpeedStringList = new ArrayList<String>();
        for (AppShutterSpeed type : AppShutterSpeed.values()) {
            if (type.isEnabled(appExposureProgram, appCaptureMode, deviceName)) {
                appShutterSpeedStringList.add(context.getString(type.nameStringResourceId));
            }
        }
        // Passing an array of the exact size lets toArray fill and return that array instead of
        // allocating another.
        return appShutterSpeedStringList.toArray(new String[appShutterSpeedStringList.size()]);
    }

    /**
     * Returns the enabled constants in declaration order; this is the list getListIndex expects,
     * so an index found there lines up with the strings from getEnableStringList for the same
     * arguments.
     */
    public static List<AppShutterSpeed> getEnabledList(AppExposureProgram appExposureProgram
            , AppCaptureMode appCaptureMode
            , String deviceName) {
        List<AppShutterSpeed> appShutterSpeeds = new ArrayList<AppShutterSpeed>();
        for (AppShutterSpeed type : AppShutterSpeed.values()) {
            if (type.isEnabled(appExposureProgram, appCaptureMode, deviceName)) {
                appShutterSpeeds.add(type);
            }
        }
        return appShutterSpeeds;
    }

    /**
     * Get value.
     *
     * @return value
     */
    public double getValue() {
        return value;
    }

    /**
     * Get nameStringResourceId.
     *
     * @return nameStringResourceId
     */
    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    /**
     * Get string value with context.
     *
     * @param context application Context
     * @return shutter speed string
     */
    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Enabled when the exposure program, capture mode and device name all appear in this
     * constant's lists, or when enabledPerModel allows it. The second path ignores the device
     * name, so it can enable a speed for a device name not in enabledDevices.
     */
    public boolean isEnabled(AppExposureProgram appExposureProgram
                                , AppCaptureMode appCaptureMode
                                , String deviceName) {
        // This check comes first because the contains calls below would fail on AUTO's null lists;
        // returning false here also keeps AUTO out of enabledPerModel.
        if (enableExposurePrograms == null
                || enabledDevices == null
                || enableCaptureModes == null) {
            return false;
        }
        // && binds tighter than ||, so this reads as (all three lists match) || enabledPerModel.
        // For SPEED_1_2 in PRIORITY_SHUTTER the first group fails, since only FULL_MANUAL is
        // listed, and the result depends on enabledPerModel alone.
        return (enableExposurePrograms.contains(appExposureProgram)
                && enableCaptureModes.contains(appCaptureMode)
                && enabledDevices.contains(deviceName)
                || enabledPerModel(this, appExposureProgram, appCaptureMode));
    }

    /**
     * Get list index.
     *
     * @param appShutterSpeedList appShutterSpeed list
     * @return shutter speed list index
     */
    public int getListIndex(List<AppShutterSpeed> appShutterSpeedList) {
        // Finds this constant's position by identity. AUTO is never in an enabled list, so it is
        // matched to the position of DEFAULT_SHUTTER_SPEED instead. In a list built for
        // PRIORITY_SHUTTER and VIDEO, which starts at SPEED_1_30, AUTO resolves to index 9, where
        // SPEED_1_250 sits.
        int i = 0;
        for (i = 0; i < appShutterSpeedList.size(); i++) {
            if (appShutterSpeedList.get(i) == this
                    || (appShutterSpeedList.get(i) == AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                    && this == AppShutterSpeed.AUTO)) {
                return i;
            }
        }
        // When nothing matches, the result is 0, the same as a match on the first element, so a
        // caller cannot tell a missing entry from the longest speed in the list.
        return 0;
    }

    /**
     * appExposureProgram must not be null, because its program value is read right away. Only full
     * manual with a rounded-up value of 8 or more gets a longer wait; every other case, shutter
     * priority included, returns the default.
     */
    public int getTimeout(AppExposureProgram appExposureProgram) {
        // Programs are compared by their getExposureProgram() values rather than by enum identity,
        // so any program reporting the same value as FULL_MANUAL takes this branch.
        if (appExposureProgram.getExposureProgram() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
            // Rounding up keeps fractional speeds from being shortened: SPEED_16_5 (3.2) becomes 4
            // and SPEED_1_250 becomes 1, both below 8, so both keep the default wait.
            int shutterSpeed = (int) Math.ceil(this.value);
            // At the threshold: SPEED_8 gives 8 * 1000 + 10000 = 18000, SPEED_15 gives 25000 and
            // SPEED_60 gives 70000, each above the default of 15000, so the wait grows with the
            // exposure.
            if (shutterSpeed >= 8) {
                return (shutterSpeed * MILLISECOND_CONVERT_PARAMETER) + WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS;
            }
        }
        return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
    }

    /**
     * Extends shutter priority to the slower speeds that the tables list only for full manual. It
     * takes the constant as a parameter, and isEnabled passes this. The device name plays no part
     * here.
     */
    private boolean enabledPerModel(AppShutterSpeed appShutterSpeed
                                        , AppExposureProgram appExposureProgram
                                        , AppCaptureMode appCaptureMode) {
        // The range is open at 1/8 and closed at 15, so SPEED_1_8 itself is excluded because its
        // list already has PRIORITY_SHUTTER, while SPEED_15 through SPEED_1_6 (21 entries)
        // qualify. SPEED_20 and longer, and AUTO at 0, never do. The CameraFirmVersion check runs
        // last, so a new instance is only created once the cheaper conditions pass.
        return (appShutterSpeed.getValue() > AppShutterSpeed.SPEED_1_8.getValue()
                && appShutterSpeed.getValue() <= AppShutterSpeed.SPEED_15.getValue()
                && appExposureProgram.equals(AppExposureProgram.PRIORITY_SHUTTER)
                && appCaptureMode.equals(AppCaptureMode.IMAGE)
                && new CameraFirmVersion().canDoExtendedShutterSpeed());
    }
}
