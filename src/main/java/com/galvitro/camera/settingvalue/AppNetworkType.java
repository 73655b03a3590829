/*
 * Maps network mode strings to constants and checks whether client mode is offered.
 */
package com.galvitro.camera.settingvalue;

import java.util.Arrays;

public enum AppNetworkType {
    /* アクセスポイントモード */
    AP("AP"),
    /* クライアントモード */
    CL("CL");

    public static final AppNetworkType DEFAULT = AP;

    private String value;

    AppNetworkType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match; an unknown string gives null, not DEFAULT.
     */
    public static AppNetworkType getFromValue(String value) {
        for (AppNetworkType enumItem : values()) {
            if (enumItem.getValue().equals(value)) {
                return enumItem;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when the supported list contains the CL string; the array must be non-null.
     */
    public static boolean isClModeSupport(String[] supportedNetworkType) {
        return Arrays.asList(supportedNetworkType).contains(CL.getValue());
    }
}
