/*
 * Maps the network type strings AP and CL, with AP as default, and checks whether a camera's list
 * of supported types includes CL.
 */
package cn.galvitro.camera.settingvalue;

import java.util.Arrays;
import java.util.List;

public enum AppNetworkType {
    AP("AP"),
    CL("CL");

    public static final AppNetworkType DEFAULT = AP;

    private String value;

    private AppNetworkType(String value) {
        this.value = value;
    }

    /**
     * Matching is exact, so null or any other string returns null rather than DEFAULT.
     */
    public static AppNetworkType getFromValue(String value) {
        for (AppNetworkType appNetworkType : AppNetworkType.values()) {
            if (appNetworkType.getValue().equals(value)) {
                return appNetworkType;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * True exactly when the array holds the string CL; the order and any other entries do not
     * matter.
     */
    public static boolean isClModeSupport(String[] networkTypeArray) {
        List<String> networkTypeList = Arrays.asList(networkTypeArray);
        if (networkTypeList.contains(CL.getValue())) {
            return true;
        } else {
            return false;
        }
    }
}
