/*
 * Maps each shutter speed the library handles to a numeric value in seconds, a label, a single
 * byte code and a numerator/denominator pair that is packed into a Long rational when each
 * constant is created. The companion object finds a speed by any of those forms. Each lookup is a
 * linear scan in declaration order and returns null when nothing matches. It also builds the list
 * of speeds to offer for a given capture mode and exposure program. That list depends on
 * ThetaObject's model checks, so it reflects whatever they report at the time of the call.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * Entries run from AUTO, then 60 seconds, down to 1/25000. That order is also the order of every
 * lookup, of getList's output and of displays. A molecule and denominator of -1 mark entries with
 * no rational pair; AUTO uses 0 for both, which matters to the V1 filter in getList.
 */
enum class ShutterSpeed(val value: Double, val display: String, val ble: Byte, val molecule: Int, val denominator: Int) {
    SHUTTER_SPEED_AUTO(0.0, "", 0x00.toByte(), 0, 0),
    SHUTTER_SPEED_60(60.0, "60", 0x3d.toByte(), -1, -1),
    SHUTTER_SPEED_50   (50.0 , "50"    , 0xff.toByte(), -1, -1),
    SHUTTER_SPEED_40   (40.0 , "40"    , 0xff.toByte(), -1, -1),
    SHUTTER_SPEED_30(30.0, "30", 0x3c.toByte(), -1, -1),
    SHUTTER_SPEED_25(25.0, "25", 0x3b.toByte(), -1, -1),
    SHUTTER_SPEED_20(20.0, "20", 0x3a.toByte(), -1, -1),
    SHUTTER_SPEED_15(15.0, "15", 0x39.toByte(), -1, -1),
    SHUTTER_SPEED_13   ( 13.0, "13"    , 0x38.toByte(), -1, -1),
    SHUTTER_SPEED_10(10.0, "10", 0x37.toByte(), -1, -1),
    SHUTTER_SPEED_8    (  8.0, "8"     , 0x36.toByte(), -1, -1),
    SHUTTER_SPEED_6    (  6.0, "6"     , 0x35.toByte(), -1, -1),
    SHUTTER_SPEED_5(5.0, "5", 0x34.toByte(), -1, -1),
    SHUTTER_SPEED_4    (  4.0, "4"     , 0x33.toByte(), -1, -1),
    SHUTTER_SPEED_3_2  (  3.2, "3.2"   , 0x32.toByte(), -1, -1),
    SHUTTER_SPEED_2_5  (  2.5, "2.5"   , 0x31.toByte(), -1, -1),
    SHUTTER_SPEED_2    (  2.0, "2"     , 0x30.toByte(), -1, -1),
    SHUTTER_SPEED_1_6  (  1.6, "1.6"   , 0x2f.toByte(), -1, -1),
    SHUTTER_SPEED_1_3  (  1.3, "1.3"   , 0x2e.toByte(), -1, -1),
    SHUTTER_SPEED_1    (  1.0, "1"     , 0x2d.toByte(), -1, -1),
    SHUTTER_SPEED_0_76923076  (  0.76923076, "1/1.3" , 0x2c.toByte(), -1, -1),
    SHUTTER_SPEED_0_625(0.625, "1/1.6", 0x2b.toByte(), -1, -1),
    SHUTTER_SPEED_0_5(0.5, "1/2", 0x2a.toByte(), -1, -1),
    SHUTTER_SPEED_0_4  (  0.4     , "1/2.5"   , 0x29.toByte(), -1, -1),
    SHUTTER_SPEED_0_33333333 (  0.33333333  , "1/3"     , 0x28.toByte(), -1, -1),
    SHUTTER_SPEED_0_25(0.25, "1/4", 0x27.toByte(), -1, -1),
    SHUTTER_SPEED_0_2   (  0.2     , "1/5"     , 0x26.toByte(), -1, -1),
    SHUTTER_SPEED_0_16666666 (  0.16666666  , "1/6"     , 0x25.toByte(), -1, -1),
    /**
     * The value slot holds -1.0 rather than 1/7.5, so getFromValue and getDisplay reach this entry
     * only with -1.0. getFromDisplay("1/7.5") and the rational built from 10 and 75 are the ways
     * to find it by its real speed.
     */
    SHUTTER_SPEED_0_13333333 (  -1.0             , "1/7.5"   , 0xff.toByte(),              10, 75),
    /**
     * 1/8 has no rational pair, so the V1 list skips it even though its neighbours 1/7.5 and 1/10
     * are included.
     */
    SHUTTER_SPEED_0_125(0.125, "1/8", 0x24.toByte(), -1, -1),
    /**
     * From here through 1/8000 every entry has a numerator of 1 and a denominator equal to its
     * label's divisor, e.g. 1 and 250 for "1/250".
     */
    SHUTTER_SPEED_0_1  (  0.1     , "1/10"    , 0x23.toByte(),               1, 10),
    SHUTTER_SPEED_0_07692307  (  0.07692307, "1/13", 0x22.toByte(),             1, 13),
    SHUTTER_SPEED_0_06666666   (  0.06666666  , "1/15"    , 0x21.toByte(), 1, 15),
    SHUTTER_SPEED_0_05(0.05, "1/20", 0x20.toByte(), 1, 20),
    SHUTTER_SPEED_0_04(0.04, "1/25", 0x1f.toByte(), 1, 25),
    SHUTTER_SPEED_0_03333333   (  0.03333333  , "1/30"    , 0x1e.toByte(), 1, 30),
    SHUTTER_SPEED_0_025(0.025, "1/40", 0x1d.toByte(), 1, 40),
    SHUTTER_SPEED_0_02(0.02, "1/50", 0x1c.toByte(), 1, 50),
    SHUTTER_SPEED_0_01666666   (  0.01666666  , "1/60"    , 0x1b.toByte(), 1, 60),
    SHUTTER_SPEED_0_0125(0.0125, "1/80", 0x1a.toByte(), 1, 80),
    SHUTTER_SPEED_0_01(0.01, "1/100", 0x19.toByte(), 1, 100),
    SHUTTER_SPEED_0_008(0.008, "1/125", 0x18.toByte(), 1, 125),
    SHUTTER_SPEED_0_00625 ( 0.00625      , "1/160"   , 0x17.toByte(), 1, 160),
    SHUTTER_SPEED_0_005(0.005, "1/200", 0x16.toByte(), 1, 200),
    SHUTTER_SPEED_0_004(0.004, "1/250", 0x15.toByte(), 1, 250),
    SHUTTER_SPEED_0_003125 ( 0.003125     , "1/320"   , 0x14.toByte(), 1, 320),
    SHUTTER_SPEED_0_0025(0.0025, "1/400", 0x13.toByte(), 1, 400),
    SHUTTER_SPEED_0_002(0.002, "1/500", 0x12.toByte(), 1, 500),
    SHUTTER_SPEED_0_0015625 ( 0.0015625    , "1/640"   , 0x11.toByte(), 1, 640),
    SHUTTER_SPEED_0_00125(0.00125, "1/800", 0x10.toByte(), 1, 800),
    SHUTTER_SPEED_0_001(0.001, "1/1000", 0x0f.toByte(), 1, 1000),
    SHUTTER_SPEED_0_0008(0.0008, "1/1250", 0x0e.toByte(), 1, 1250),
    SHUTTER_SPEED_0_000625 (  0.000625 , "1/1600"  , 0x0d.toByte(), 1, 1600),
    SHUTTER_SPEED_0_0005 (  0.0005   , "1/2000"  , 0x0c.toByte(), 1, 2000),
    SHUTTER_SPEED_0_0004 (  0.0004   , "1/2500"  , 0x0b.toByte(), 1, 2500),
    SHUTTER_SPEED_0_0003125( 0.0003125, "1/3200"  , 0x0a.toByte(), 1, 3200),
    SHUTTER_SPEED_0_00025(0.00025, "1/4000", 0x09.toByte(), 1, 4000),
    SHUTTER_SPEED_0_0002(0.0002, "1/5000", 0x08.toByte(), 1, 5000),
    SHUTTER_SPEED_0_00015625 ( 0.00015625 , "1/6400"  , 0x07.toByte(), 1, 6400),
    SHUTTER_SPEED_0_000125( 0.000125 , "1/8000"   , 0x06.toByte(), 1, 8000),
    /**
     * 1/10000 and faster carry -1/-1, so the V1 branch of getList never offers them.
     */
    SHUTTER_SPEED_0_0001 ( 0.0001     , "1/10000" , 0x05.toByte(), -1, -1),
    SHUTTER_SPEED_0_00008 (8e-05    , "1/12500" , 0x04.toByte(), -1, -1),
    SHUTTER_SPEED_0_00007812 ( 7.812e-5   ,"1/12800" , 0xff.toByte(), -1, -1),
    SHUTTER_SPEED_0_0000625 ( 6.25e-5   , "1/16000"  , 0x03.toByte(), -1, -1),
    SHUTTER_SPEED_0_00005 ( 5e-5   , "1/20000"  , 0x02.toByte(), -1, -1),
    SHUTTER_SPEED_0_00004 ( 4e-5   , "1/25000"  , 0x01.toByte(), -1, -1);

    /**
     * Set only by the init block below, once per constant when the enum class is initialised, from
     * ByteUtil.getRational(molecule, denominator). Entries with identical molecule and denominator
     * pass identical arguments, and getFromValue(Long) returns the first of any entries that share
     * a rational.
     */
    var rational: Long = 0
        private set

    init {
        this.rational = ByteUtil.getRational(molecule, denominator)
    }

    companion object {
        /**
         * A getter rather than a stored value, but it always yields the 1/250 entry (value 0.004).
         */
        val defaultValue: ShutterSpeed
            get() = SHUTTER_SPEED_0_004

        /**
         * Uses exact Double equality. getFromValue(0.004) returns SHUTTER_SPEED_0_004 and 0.0
         * returns AUTO, but a computed 1.0 / 3 does not equal the stored 0.33333333 and returns
         * null.
         */
        fun getFromValue(value: Double): ShutterSpeed? {
            for (speed in values()) {
                if (speed.value == value) return speed
            }
            return null
        }

        /**
         * The overload is chosen by argument type. A Long comes here and is compared with each
         * entry's rational; a Double goes to the overload above.
         */
        fun getFromValue(rational: Long): ShutterSpeed? {
            for (value in values()) {
                if (value.rational == rational) return value
            }
            return null
        }

        /**
         * Case-sensitive match on the label, e.g. "1/250". A null argument never equals any
         * entry's non-null display, so it returns null.
         */
        fun getFromDisplay(display: String?): ShutterSpeed? {
            for (speed in values()) {
                if (speed.display == display) return speed
            }
            return null
        }

        /**
         * Returns the first entry in declaration order whose byte matches. 50, 40, 1/7.5 and
         * 1/12800 all carry 0xff, so that byte always resolves to SHUTTER_SPEED_50.
         */
        fun getFromBle(ble: Byte): ShutterSpeed? {
            for (speed in values()) {
                if (speed.ble == ble) {
                    return speed
                }
            }
            return null
        }

        /**
         * V1 models get every entry with a rational pair, whatever the mode or program. Other
         * models are filtered per exposure program: the slow speeds depend on isInterval and the
         * fastest on ThetaObject capability flags. For example, MANUAL with VIDEO and every flag
         * false yields just the 24 speeds from 1/30 to 1/6400.
         */
        fun getList(
            captureMode: CaptureMode,
            exposureProgram: ExposureProgram
        ): List<ShutterSpeed> {
            val returnList = ArrayList<ShutterSpeed>()

            // false only for video capture
            val isInterval = when (captureMode) {
                // The when is used as an expression, so it must cover every CaptureMode. Adding a
                // mode stops compilation until it gets a case here.
                CaptureMode.IMAGE -> true
                CaptureMode.VIDEO -> false
                CaptureMode.INTERVAL -> true
                CaptureMode.PRESET -> true
            }

            // This check comes first, so on V1 captureMode and exposureProgram have no effect on
            // the result.
            if (ThetaObject.isV1()) {
                for (speed in values()) {
                    // AUTO must be excluded by identity because its pair is 0/0, not -1. The
                    // result is 1/7.5, then 1/10 through 1/8000.
                    if (speed !== SHUTTER_SPEED_AUTO && speed.molecule != -1 && speed.denominator != -1) {
                        returnList.add(speed)
                    }
                }
            } else {
                for (speed in values()) {
                    when (exposureProgram) {
                        ExposureProgram.SHUTTER_PRIORITY ->
                            when (speed) {
                                // 60 and 30 through 20 are never offered under shutter priority.
                                // 50, 40 and 1/7.5 are not named in this when at all and fall to
                                // its empty else.
                                SHUTTER_SPEED_60 -> Unit
                                SHUTTER_SPEED_30, SHUTTER_SPEED_25, SHUTTER_SPEED_20 -> Unit
                                SHUTTER_SPEED_15, SHUTTER_SPEED_13, SHUTTER_SPEED_10, SHUTTER_SPEED_8, SHUTTER_SPEED_6,
                                SHUTTER_SPEED_5, SHUTTER_SPEED_4, SHUTTER_SPEED_3_2, SHUTTER_SPEED_2_5, SHUTTER_SPEED_2,
                                SHUTTER_SPEED_1_6, SHUTTER_SPEED_1_3, SHUTTER_SPEED_1, SHUTTER_SPEED_0_76923076, SHUTTER_SPEED_0_625,
                                SHUTTER_SPEED_0_5, SHUTTER_SPEED_0_4, SHUTTER_SPEED_0_33333333, SHUTTER_SPEED_0_25, SHUTTER_SPEED_0_2, SHUTTER_SPEED_0_16666666 -> {
                                    // Both the extended-range flag and a non-video mode are needed
                                    // for 15 seconds through 1/6.
                                    if (ThetaObject.canUseExtendedShutterSpeed()) {
                                        if (isInterval) {
                                            returnList.add(speed)
                                        }
                                    }
                                }
                                // 1/8 to 1/25 need only a non-video mode, with no capability flag.
                                SHUTTER_SPEED_0_125, SHUTTER_SPEED_0_1, SHUTTER_SPEED_0_07692307,
                                SHUTTER_SPEED_0_06666666, SHUTTER_SPEED_0_05, SHUTTER_SPEED_0_04 -> {
                                    if (isInterval) {
                                        returnList.add(speed)
                                    }
                                }
                                // 1/30 to 1/6400 are added unconditionally, so for video on a
                                // model with no flags this block is the entire list.
                                SHUTTER_SPEED_0_03333333, SHUTTER_SPEED_0_025, SHUTTER_SPEED_0_02, SHUTTER_SPEED_0_01666666,
                                SHUTTER_SPEED_0_0125, SHUTTER_SPEED_0_01, SHUTTER_SPEED_0_008, SHUTTER_SPEED_0_00625,
                                SHUTTER_SPEED_0_005, SHUTTER_SPEED_0_004, SHUTTER_SPEED_0_003125, SHUTTER_SPEED_0_0025,
                                SHUTTER_SPEED_0_002, SHUTTER_SPEED_0_0015625, SHUTTER_SPEED_0_00125, SHUTTER_SPEED_0_001,
                                SHUTTER_SPEED_0_0008, SHUTTER_SPEED_0_000625, SHUTTER_SPEED_0_0005, SHUTTER_SPEED_0_0004,
                                SHUTTER_SPEED_0_0003125, SHUTTER_SPEED_0_00025, SHUTTER_SPEED_0_0002, SHUTTER_SPEED_0_00015625 -> {
                                    returnList.add(speed)
                                }
                                SHUTTER_SPEED_0_000125 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point000125()) {
                                        returnList.add(speed)
                                    }
                                }
                                // 1/10000 and 1/12500 need the under-0.0001 flag and are dropped
                                // when the 1/12800 flag is set. A model reporting both flags
                                // therefore gets 1/12800 in their place, followed by 1/16000.
                                SHUTTER_SPEED_0_0001, SHUTTER_SPEED_0_00008 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point0001()) {
                                        if (!ThetaObject.canUseShutterSpeed0point00007812()) {
                                            returnList.add(speed)
                                        }
                                    }
                                }
                                SHUTTER_SPEED_0_00007812 -> {
                                    if (ThetaObject.canUseShutterSpeed0point00007812()) {
                                        returnList.add(speed)
                                    }
                                }
                                // 1/16000 uses the same flag as 1/10000 but stays listed when the
                                // 1/12800 flag is set.
                                SHUTTER_SPEED_0_0000625 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point0001()) {
                                        returnList.add(speed)
                                    }
                                }
                                // The two fastest speeds have their own flag, which is checked
                                // without regard to the under-0.0001 flag.
                                SHUTTER_SPEED_0_00005, SHUTTER_SPEED_0_00004 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point00005()) {
                                        returnList.add(speed)
                                    }
                                }
                                else -> {
                                }
                            }
                        // Each of these three programs returns a one-entry list holding only AUTO.
                        ExposureProgram.APERTURE_PRIORITY, ExposureProgram.ISO_PRIORITY, ExposureProgram.NORMAL_PROGRAM ->
                            if (speed === SHUTTER_SPEED_AUTO) {
                                returnList.add(speed)
                            }
                        // From 1/8 down this matches the shutter-priority tiers. At the slow end,
                        // 60 and 30 through 1/6 need only a non-video mode, with no extended-range
                        // check.
                        ExposureProgram.MANUAL ->
                            when (speed) {
                                SHUTTER_SPEED_60 -> {
                                    if (isInterval) {
                                        returnList.add(speed)
                                    }
                                }
                                // 50 and 40 need their own capability flag on top of a non-video
                                // mode.
                                SHUTTER_SPEED_50, SHUTTER_SPEED_40 -> {
                                    if (ThetaObject.canUseShutterSpeed50and40()) {
                                        if (isInterval) {
                                            returnList.add(speed)
                                        }
                                    }
                                }
                                // Unlike the shutter-priority case, 30, 25 and 20 are offered
                                // here, grouped with the slow speeds that need only a non-video
                                // mode.
                                SHUTTER_SPEED_30, SHUTTER_SPEED_25, SHUTTER_SPEED_20,
                                SHUTTER_SPEED_15, SHUTTER_SPEED_13, SHUTTER_SPEED_10, SHUTTER_SPEED_8, SHUTTER_SPEED_6,
                                SHUTTER_SPEED_5, SHUTTER_SPEED_4, SHUTTER_SPEED_3_2, SHUTTER_SPEED_2_5, SHUTTER_SPEED_2,
                                SHUTTER_SPEED_1_6, SHUTTER_SPEED_1_3, SHUTTER_SPEED_1, SHUTTER_SPEED_0_76923076, SHUTTER_SPEED_0_625,
                                SHUTTER_SPEED_0_5, SHUTTER_SPEED_0_4, SHUTTER_SPEED_0_33333333, SHUTTER_SPEED_0_25, SHUTTER_SPEED_0_2, SHUTTER_SPEED_0_16666666 -> {
                                    if (isInterval) {
                                        returnList.add(speed)
                                    }
                                }
                                SHUTTER_SPEED_0_125, SHUTTER_SPEED_0_1, SHUTTER_SPEED_0_07692307,
                                SHUTTER_SPEED_0_06666666, SHUTTER_SPEED_0_05, SHUTTER_SPEED_0_04 -> {
                                    if (isInterval) {
                                        returnList.add(speed)
                                    }
                                }
                                SHUTTER_SPEED_0_03333333, SHUTTER_SPEED_0_025, SHUTTER_SPEED_0_02, SHUTTER_SPEED_0_01666666,
                                SHUTTER_SPEED_0_0125, SHUTTER_SPEED_0_01, SHUTTER_SPEED_0_008, SHUTTER_SPEED_0_00625,
                                SHUTTER_SPEED_0_005, SHUTTER_SPEED_0_004, SHUTTER_SPEED_0_003125, SHUTTER_SPEED_0_0025,
                                SHUTTER_SPEED_0_002, SHUTTER_SPEED_0_0015625, SHUTTER_SPEED_0_00125, SHUTTER_SPEED_0_001,
                                SHUTTER_SPEED_0_0008, SHUTTER_SPEED_0_000625, SHUTTER_SPEED_0_0005, SHUTTER_SPEED_0_0004,
                                SHUTTER_SPEED_0_0003125, SHUTTER_SPEED_0_00025, SHUTTER_SPEED_0_0002, SHUTTER_SPEED_0_00015625 -> {
                                    returnList.add(speed)
                                }
                                SHUTTER_SPEED_0_000125 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point000125()) {
                                        returnList.add(speed)
                                    }
                                }
                                // The same mutual exclusion with 1/12800 as in the
                                // shutter-priority branch applies, so the two branches must be
                                // changed together.
                                SHUTTER_SPEED_0_0001, SHUTTER_SPEED_0_00008 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point0001()) {
                                        if (!ThetaObject.canUseShutterSpeed0point00007812()) {
                                            returnList.add(speed)
                                        }
                                    }
                                }
                                SHUTTER_SPEED_0_00007812 -> {
                                    if (ThetaObject.canUseShutterSpeed0point00007812()) {
                                        returnList.add(speed)
                                    }
                                }
                                SHUTTER_SPEED_0_0000625 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point0001()) {
                                        returnList.add(speed)
                                    }
                                }
                                SHUTTER_SPEED_0_00005, SHUTTER_SPEED_0_00004 -> {
                                    if (ThetaObject.canUseShutterSpeedUnder0point00005()) {
                                        returnList.add(speed)
                                    }
                                }
                                else -> {
                                }
                            }
                        else -> {
                        }
                    }
                }
            }

            // Any other ExposureProgram adds nothing, so the list can be empty. A new list is
            // built on every call, so changed ThetaObject flags show up on the next call.
            return returnList
        }

        /**
         * Follows the same exact-match rule as getFromValue(Double) but returns the label. 0.004
         * gives "1/250", and an unmatched value gives null.
         */
        fun getDisplay(shutterSpeed: Double): String? {
            for (speed in values()) {
                if (speed.value == shutterSpeed) {
                    return speed.display
                }
            }
            return null
        }

        /**
         * Recomputed on every access as one label per entry, all 66 in declaration order with
         * AUTO's label first, so index i matches values()[i].
         */
        val displays: List<String>
            get() {
                val ret = ArrayList<String>()
                for (enum in values()) {
                    ret.add(enum.display)
                }
                return ret
            }
    }
}
