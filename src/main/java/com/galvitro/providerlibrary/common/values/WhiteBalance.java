package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * WhiteBalance's enum.
 */
public enum WhiteBalance {
    /**
     * The fields are the JSON value, the BLE value, the index string and the maker byte. The BLE
     * value and the maker byte differ for some entries, for example SHADE has BLE 0x2 and maker
     * 0xC.
     */
    AUTO("auto", 0x0, "RicWbAuto", (byte) 0x0),
    DAYLIGHT("daylight", 0x1, "RicWbPrefixDaylight", (byte) 0x2),
    SHADE("shade", 0x2, "RicWbPrefixShade", (byte) 0xC),
    CLOUDY_DAYLIGHT("cloudy-daylight", 0x3, "RicWbPrefixCloudyDaylight", (byte) 0x3),
    INCANDESCENT("incandescent", 0x4, "RicWbPrefixIncandescent", (byte) 0x4),
    WARM_WHITE_FLUORESCENT("_warmWhiteFluorescent", 0x5, "RicWbPrefixFluorescentWW",
            (byte) 0x5),
    DAY_LIGHT_FLUORESCENT("_dayLightFluorescent", 0x6, "RicWbPrefixFluorescentD",
            (byte) 0x6),
    DAY_WHITE_FLUORESCENT("_dayWhiteFluorescent", 0x7, "RicWbPrefixFluorescentN",
            (byte) 0x7),
    FLUORESCENT("fluorescent", 0x8, "RicWbPrefixFluorescentW",
            (byte) 0x8),
    BULB_FLUORESCENT("_bulbFluorescent", 0x9, "RicWbPrefixFluorescentL",
            (byte) 0x9),
    /**
     * UNDER_WATER has an empty index string, unlike every other entry.
     */
    UNDER_WATER("_underwater", 0xD, "", (byte) 0xD),
    /**
     * COLOR_TEMPERATURE uses BLE 0xA but maker byte 0xB, so the two values must not be used
     * interchangeably.
     */
    COLOR_TEMPERATURE("_colorTemperature", 0xA, "RicWbPrefixTemperature",
            (byte) 0xB),
    ;

    private final String mWhiteBalance;
    private final int mWhiteBalanceBle;
    private final String mWhiteBalanceIndex;
    private final byte mWhiteBalanceMaker;

    /**
     * WhiteBalance constructor.
     *
     * @param whiteBalance      {@link WhiteBalance}
     * @param whiteBalanceBle   BLE value
     * @param whiteBalanceIndex THETA.jp library value
     * @param whiteBalanceMaker MAKER value
     */
    WhiteBalance(String whiteBalance, int whiteBalanceBle, String whiteBalanceIndex,
                 byte whiteBalanceMaker) {
        this.mWhiteBalance = whiteBalance;
        this.mWhiteBalanceBle = whiteBalanceBle;
        this.mWhiteBalanceIndex = whiteBalanceIndex;
        this.mWhiteBalanceMaker = whiteBalanceMaker;
    }

    /**
     * Check whether same as enum value.
     *
     * @param whiteBalance WhiteBalance
     * @return When same enum is (true)
     */
    public static boolean hasValue(WhiteBalance whiteBalance) {
        // Any non-null constant is found, so this returns false only for null.
        for (WhiteBalance value : values()) {
            if (value == whiteBalance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method for getting WhiteBalance as enum.
     *
     * @param whiteBalance WhiteBalance json value.
     * @return Enum of WhiteBalance
     */
    public static WhiteBalance getValue(String whiteBalance) {
        for (WhiteBalance whiteBalanceObject : values()) {
            if (whiteBalanceObject.toString().equals(whiteBalance)) {
                return whiteBalanceObject;
            }
        }
        return null;
    }

    /**
     * Get WhiteBalance value by BLE value.
     *
     * @param whiteBalance {@link #getBleValue()}
     * @return Enum of WhiteBalance
     */
    public static WhiteBalance getValue(int whiteBalance) {
        for (WhiteBalance whiteBalanceObject : values()) {
            if (whiteBalanceObject.getBleValue() == whiteBalance) {
                return whiteBalanceObject;
            }
        }
        return null;

    }

    /**
     * Get WhiteBalance value by MAKER value.
     *
     * @param makerValue {@link #getMakerValue()}
     * @return Enum of WhiteBalance
     */
    public static WhiteBalance getMakerValue(int makerValue) {
        // Compares the byte maker value with an int. The stored bytes are all between 0 and 0xD,
        // so sign extension cannot change the match.
        for (WhiteBalance whiteBalanceObject : values()) {
            if (whiteBalanceObject.getMakerValue() == makerValue) {
                return whiteBalanceObject;
            }
        }
        return null;

    }

    /**
     * Get supported WhiteBalance.
     *
     * @return List of WhiteBalance json value.
     */
    public static List<String> getSupport() {
        List<String> list = new ArrayList<String>();
        // Every constant is listed, including the underscore-prefixed values.
        for (WhiteBalance whiteBalance : values()) {
            list.add(whiteBalance.toString());
        }
        return list;
    }

    /**
     * Get json value of WhiteBalance.
     *
     * @return String value
     */
    public String toString() {
        return mWhiteBalance;
    }

    /**
     * BLE value of WhiteBalance.
     *
     * @return int value
     */
    public int getBleValue() {
        return mWhiteBalanceBle;
    }

    /**
     * String value of index specific to RICOH.
     *
     * @return String value
     */
    public String getIndexValue() {
        return mWhiteBalanceIndex;
    }

    /**
     * Byte value of WhiteBalance for MAKER.
     *
     * @return byte value
     */
    public byte getMakerValue() {
        return mWhiteBalanceMaker;
    }

}
