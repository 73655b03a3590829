/*
 * Describes the shooting modes the app can show. Each mode carries the numeric exposure program
 * code used in camera settings, a name string, three icon drawables and the camera model names
 * that support it. Lookups go from a code with getFromValue, from a declaration position with
 * getFromIndex, or from a model name to the modes and labels that model may use. Codes and
 * positions differ: code 1 is FULL_MANUAL, while position 1 is PRIORITY_APERTURE. getResourceId
 * picks among a mode's icons from the AppFunction in use and a lock flag.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppExposureProgram {

    AUTO(2, R.string.shooting_mode_auto,
            R.drawable.selector_mode_auto_btn,
            R.drawable.btn_mode_my_auto_normal,
            R.drawable.btn_mode_my_auto_changed_normal,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2"
            )), // オートモード
    PRIORITY_APERTURE(3, R.string.shooting_mode_aperture,
            R.drawable.selector_mode_aperture_btn,
            R.drawable.btn_mode_my_aperture_normal,
            R.drawable.btn_mode_my_aperture_changed_normal,
            Arrays.asList("RICOH THETA Z1")), // 絞り優先モード
    PRIORITY_SHUTTER(4, R.string.shooting_mode_shutter,
            R.drawable.selector_mode_shutter_btn,
            R.drawable.btn_mode_my_shutter_normal,
            R.drawable.btn_mode_my_shutter_changed_normal,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2"
            )), // シャッター優先モード
    PRIORITY_ISO(9, R.string.shooting_mode_ISO,
            R.drawable.selector_mode_iso_btn,
            R.drawable.btn_mode_my_iso_normal,
            R.drawable.btn_mode_my_iso_changed_normal,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2"
            )), // ISO優先モード
    FULL_MANUAL(1, R.string.shooting_mode_full_manual,
            R.drawable.selector_mode_manual_btn,
            R.drawable.btn_mode_my_manual_normal,
            R.drawable.btn_mode_my_manual_changed_normal,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA Z1",
                    "RICOH THETA SC2"
            )), // マニュアルモード
    /**
     * Pseudo mode with code -1 and no icons; all three of its drawable ids are 0, so getResourceId
     * returns 0 for it.
     */
    MY_SETTING(-1, R.string.text_header_my_setting,
            0,
            0,
            0,
            Arrays.asList("RICOH THETA Z1")); // my setting

    /**
     * nullの場合のデフォルトはAutoとする
     */
    public static final AppExposureProgram DEFAULT_EXPOSURE_PROGRAM = AUTO;

    /**
     * Boxed code; getExposureProgram unboxes it into the int that callers receive.
     */
    private Integer exposureProgram;
    private int nameStringResourceId;
    private int normalResourceId;
    private int myResourceId;
    private int myAsterResourceId;

    /**
     * Model names are matched with contains, so a model qualifies only when its name string
     * exactly equals an entry.
     */
    private List<String> enabledDevices;

    AppExposureProgram(int exposureProgram, int nameStringResourceId,
            int normalResourceId, int myResourceId, int myAsterResourceId, List<String> enabledDevices) {
        this.exposureProgram = exposureProgram;
        this.nameStringResourceId = nameStringResourceId;
        this.normalResourceId = normalResourceId;
        this.myResourceId = myResourceId;
        this.myAsterResourceId = myAsterResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Null gives AUTO; a code with no declared mode, such as 5, gives null.
     */
    public static AppExposureProgram getFromValue(Integer exposureProgramValue) {
        if (exposureProgramValue == null) {
            return DEFAULT_EXPOSURE_PROGRAM;
        }

        AppExposureProgram[] values = AppExposureProgram.values();
        for (AppExposureProgram exposureProgram : values) {
            if (exposureProgramValue == exposureProgram.exposureProgram) {
                return exposureProgram;
            }
        }
        return null;
    }

    public int getExposureProgram() {
        return exposureProgram;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Checks the model name reported by the firmware version object against this mode's model
     * list.
     */
    public boolean isEnabled(CameraFirmVersion cameraFirmVersion) {
        return enabledDevices.contains(cameraFirmVersion.getModelName());
    }

    /**
     * Overload for primitive codes: a call with an int argument binds here rather than to the
     * Integer version, so there is no null default; an unknown code returns null.
     */
    public static AppExposureProgram getFromValue(int exposureProgramValue) {
        AppExposureProgram[] values = AppExposureProgram.values();
        for (AppExposureProgram exposureProgram : values) {
            if (exposureProgram.getExposureProgram() == exposureProgramValue) {
                return exposureProgram;
            }
        }
        return null;
    }

    /**
     * The index is the declaration position, from 0 for AUTO to 5 for MY_SETTING, not the exposure
     * program code; indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
     */
    public static AppExposureProgram getFromIndex(int index) {
        return AppExposureProgram.values()[index];
    }

    /**
     * Returns labels in declaration order for every mode whose list contains the model, including
     * MY_SETTING when the model appears in its list; an unknown model gives an empty array.
     */
    public static String[] getNameStringList(Context context, String modelName) {
        List<String> result = new ArrayList<>();
        for (AppExposureProgram appExposureProgram : AppExposureProgram.values()) {
            if (appExposureProgram.enabledDevices.contains(modelName)) {
                result.add(context.getString(appExposureProgram.nameStringResourceId));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * My設定以外の表示用文字列配列を取得します。
     *
     * @param context Context
     * @param modelName モデル名
     * @return 表示用文字列配列
     */
    public static String[] getNameStringListWithoutMySetting(Context context, String modelName) {
        List<String> result = new ArrayList<>();
        for (AppExposureProgram appExposureProgram : AppExposureProgram.values()) {
            if (appExposureProgram.enabledDevices.contains(modelName) & !appExposureProgram.equals(MY_SETTING)) {
                result.add(context.getString(appExposureProgram.nameStringResourceId));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * モデルで利用可能な撮影モードのリストを取得します。
     *
     * @param modelName モデル名
     * @return 撮影モードリスト
     */
    public static List<AppExposureProgram> getEnabledList(String modelName) {
        // Same order and filter as getNameStringList, so a label's position there matches the same
        // position in this list.
        List<AppExposureProgram> result = new ArrayList<>();
        for (AppExposureProgram appExposureProgram : AppExposureProgram.values()) {
            if (appExposureProgram.enabledDevices.contains(modelName)) {
                result.add(appExposureProgram);
            }
        }
        return result;
    }

    /**
     * 撮影モード変更アイコンのリソースIDを取得します。
     * マイセッティング設定画面で操作した場合はマイセッティング用のリソースIDを返します。
     *
     * @param appFunction 設定機能
     * @param isSetLock   ロックの設定
     * @return リソースID
     */
    public int getResourceId(AppFunction appFunction, boolean isSetLock) {
        // In any AppFunction other than my-setting, isSetLock is ignored and the normal selector
        // icon is returned.
        if (appFunction.isMySettingMode()) {
            if (isSetLock) {
                return myAsterResourceId;
            } else {
                return myResourceId;
            }
        } else {
            return normalResourceId;
        }
    }

    /**
     * Short badge text per mode; MY_SETTING has no case of its own and falls through to the
     * default, so it also returns Auto.
     */
    public String getShortString() {
        switch (this) {
            case PRIORITY_ISO:
                // ISO優先モード
                return "ISO";
            case PRIORITY_APERTURE:
                // 絞り優先モード
                return "Av";
            case PRIORITY_SHUTTER:
                // シャッター優先モード
                return "Tv";
            case FULL_MANUAL:
                // マニュアルモード
                return "M";
            case AUTO:
            default:
                // オートモード
                return "Auto";
        }
    }
}
