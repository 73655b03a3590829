/*
 * Defines the shooting methods, each with a settings string, a numeric capture mode and a label
 * resource. The two lookups convert stored values back to constants and fold SELF_TIMER into
 * NORMAL. getEnableList uses the camera's firmware info, the current capture mode and the
 * connection state to decide which methods a chooser shows. getEnableNameList turns that list into
 * labels in the same order.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;

import java.util.ArrayList;
import java.util.List;

public enum AppShootingMethod {
    NORMAL("normal", 0, R.string.capture_method_normal
    ),
    INTERVAL("interval", 1, R.string.timelapse_switch_name
    ),
    COMPOSITE("composite", 2, R.string.capture_method_composite
    ),
    SELF_TIMER("selfTimer", 3, R.string.self_timer
    ),
    BRACKET("bracket", 4, R.string.capture_method_bracket
    ),
    TIME_SHIFT("timeShift", 5, R.string.capture_method_time_shift
    ),
    ANIMATION_PHOTO("animationPhoto", 6, R.string.capture_method_animation_photo
    ),
    /**
     * INTERVAL, FIXED_INTERVAL and MOVE_INTERVAL share one label resource, so their toString text
     * is identical.
     */
    FIXED_INTERVAL("fixedInterval", 7, R.string.timelapse_switch_name
    ),
    MOVE_INTERVAL("moveInterval", 8, R.string.timelapse_switch_name
    );

    private String value;
    private int stillCaptureMode;
    private int nameStringResourceId;

    AppShootingMethod(String value, int stillCaptureMode, int nameStringResourceId) {
        this.value = value;
        this.stillCaptureMode = stillCaptureMode;
        this.nameStringResourceId = nameStringResourceId;
    }

    public String getValue() {
        return this.value;
    }

    public int getStillCaptureMode() {
        return this.stillCaptureMode;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Exact match on the value string; "selfTimer" comes back as NORMAL, and an unknown or null
     * value returns null.
     */
    public static AppShootingMethod getFromValue(String value) {
        for (AppShootingMethod appShootingMethod : values()) {
            if (appShootingMethod.value.equals(value)) {
                if (appShootingMethod == SELF_TIMER) {
                    return NORMAL;
                } else {
                    return appShootingMethod;
                }
            }
        }
        return null;
    }

    /**
     * Folds modes the same way: 3 yields NORMAL, and a mode outside 0 to 8 yields null.
     */
    public static AppShootingMethod getFromStillCaptureMode(int stillCaptureMode) {
        for (AppShootingMethod appShootingMethod : values()) {
            if (appShootingMethod.stillCaptureMode == stillCaptureMode) {
                if (appShootingMethod == SELF_TIMER) {
                    return NORMAL;
                } else {
                    return appShootingMethod;
                }
            }
        }
        return null;
    }

    /**
     * 機種やカメラモードによって、利用可能な撮影方法の一覧を取得する
     *
     * @param cameraFirmVersion 利用可能項目判定用機種情報
     * @param appCaptureMode    利用可能項目判定用カメラモード
     * @return 機種やカメラモードに応じて実行可能な撮影方法の種別情報
     */
    public static List<AppShootingMethod> getEnableList(CameraFirmVersion cameraFirmVersion, AppCaptureMode appCaptureMode) {
        // The order is fixed as NORMAL, INTERVAL, COMPOSITE, BRACKET, ANIMATION_PHOTO, and each
        // optional entry is skipped when its check fails; SELF_TIMER, TIME_SHIFT, FIXED_INTERVAL
        // and MOVE_INTERVAL are never added.
        List<AppShootingMethod> enableList = new ArrayList<>();
        enableList.add(NORMAL);
        if (!cameraFirmVersion.isSC2B() || !appCaptureMode.isPreset()) {
            // SC2 B では、Preset モード時に Interval 撮影を選択肢に含めない
            enableList.add(INTERVAL);
        }
        if (cameraFirmVersion.canDoComposite()) {
            enableList.add(COMPOSITE);
        }
        // Bracket needs firmware support and is left out whenever the capture mode is a preset.
        if (cameraFirmVersion.canDoBracket() && !appCaptureMode.isPreset()) {
            enableList.add(BRACKET);
        }
        // Animation photo is offered only while ThetaController.isConnectedOnlyBle() returns
        // false.
        if (!ThetaController.isConnectedOnlyBle()) {
            enableList.add(ANIMATION_PHOTO);
        }

        return enableList;
    }

    /**
     * Labels keep getEnableList's order, so a chosen index maps to the same position in that list.
     */
    public static String[] getEnableNameList(Context context, CameraFirmVersion cameraFirmVersion, AppCaptureMode appCaptureMode) {
        List<AppShootingMethod> list = getEnableList(cameraFirmVersion, appCaptureMode);
        List<String> result = new ArrayList<>();
        for (AppShootingMethod appShootingMethod : list) {
            result.add(appShootingMethod.toString(context));
        }
        return result.toArray(new String[result.size()]);
    }
}
