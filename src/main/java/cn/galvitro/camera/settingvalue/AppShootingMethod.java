/*
 * Lists the capture methods, each with a string value and a numeric still-capture mode, converts
 * either form back to a constant, and builds the menu that a camera's firmware allows. Both
 * lookups return NORMAL in place of SELF_TIMER, and getEnableList never adds SELF_TIMER, so these
 * methods never hand it out. Input that matches nothing gives null.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.List;

public enum AppShootingMethod {

    NORMAL("normal", 0, R.string.capture_method_normal),
    INTERVAL("interval", 1, R.string.timelapse_switch_name),
    COMPOSITE("composite", 2, R.string.capture_method_composite),
    // 3 is read back as NORMAL.
    SELF_TIMER("selfTimer", 3, R.string.self_timer),
    BRACKET("bracket", 4, R.string.capture_method_bracket);

    private String value;
    private int stillCaptureMode;
    private int nameStringResourceId;

    AppShootingMethod(String value, int stillCaptureMode, int nameStringResourceId) {
        this.value = value;
        this.stillCaptureMode = stillCaptureMode;
        this.nameStringResourceId = nameStringResourceId;
    }

    public String getValue() {
        return value;
    }

    public int getStillCaptureMode() {
        return stillCaptureMode;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Case-sensitive match on the string value; a null or unknown value returns null, and
     * "selfTimer" returns NORMAL.
     */
    public static AppShootingMethod getFromValue(String value) {
        for (AppShootingMethod appShootingMethod : AppShootingMethod.values()) {
            if (appShootingMethod.value.equals(value)) {
                if(appShootingMethod == SELF_TIMER) {
                    return NORMAL;
                } else {
                    return appShootingMethod;
                }
            }
        }
        return null;
    }

    /**
     * Mode 2 gives COMPOSITE and mode 4 gives BRACKET; a mode with no constant, such as 5, gives
     * null.
     */
    public static AppShootingMethod getFromStillCaptureMode(int stillCaptureMode) {
        for (AppShootingMethod appShootingMethod : AppShootingMethod.values()) {
            if (appShootingMethod.stillCaptureMode == stillCaptureMode) {
                if(appShootingMethod == SELF_TIMER) {
                    return NORMAL;
                } else {
                    return appShootingMethod;
                }
            }
        }
        return null;
    }

    /**
     * NORMAL and INTERVAL are always offered, in that order, then COMPOSITE and BRACKET if the
     * firmware reports them. A null cameraFirmVersion throws NullPointerException.
     */
    public static List<AppShootingMethod> getEnableList(CameraFirmVersion cameraFirmVersion) {
        List<AppShootingMethod> enableList = new ArrayList();
        enableList.add(NORMAL);
        enableList.add(INTERVAL);

        if (cameraFirmVersion.canDoComposite()) enableList.add(COMPOSITE);

        if(cameraFirmVersion.canDoBracket()) enableList.add(BRACKET);

        return enableList;
    }

    /**
     * Labels keep getEnableList's order, so the index a user picks from this array selects the
     * same entry in getEnableList.
     */
    public static String[] getEnableNameList(Context context, CameraFirmVersion cameraFirmVersion) {
        List<AppShootingMethod> enableList = AppShootingMethod.getEnableList(cameraFirmVersion);
        List<String> enableNameList = new ArrayList<>();
        for(AppShootingMethod shootingMethod : enableList) {
            enableNameList.add(shootingMethod.toString(context));
        }
        return enableNameList.toArray(new String[enableNameList.size()]);
    }

}
