/*
 * Lists the image filter options the app offers, pairing each camera-side option string with a
 * display string and the file format types it works with. getEnabledList narrows the options first
 * by the current file format and then, for the two HDR options, by what the firmware version
 * allows. getNameStringResourceIdList turns that same selection into display string ids.
 * getTimeout gives how long to wait for a capture using the option to finish.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppFilterOption {

    FILTER_OFF("off"               , R.string.filter_off       , Arrays.asList("jpeg", "raw+")), // OFF
    FILTER_NR("Noise Reduction"    , R.string.filter_multiShot , Arrays.asList("jpeg")),         // マルチショット
    FILTER_DR("DR Comp"            , R.string.filter_dr_comp   , Arrays.asList("jpeg", "raw+")), // ダイナミックレンジ補正
    FILTER_HDR("hdr"               , R.string.filter_hdr_auto  , Arrays.asList("jpeg")),         // HDR
    FILTER_HH_HDR("Hh hdr"         , R.string.filter_hh_hdr    , Arrays.asList("jpeg"));         // HH-HDR

    public static final AppFilterOption DEFAULT_FILTER_OPTION = FILTER_OFF;

    private String value;
    private int nameStringResourceId;
    /**
     * Holds file format type strings, which isEnabled matches against FileFormat.getType().
     */
    private List<String> enabledDevices;

    /**
     * In milliseconds: 15 * 1000 is 15 seconds.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15 * 1000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR     = 15 * 1000;
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    AppFilterOption(String value, int nameStringResourceId, List<String> enabledDevices) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Null gives the default, and an unknown or differently cased string also gives FILTER_OFF, so
     * this never returns null.
     */
    public static AppFilterOption getFromValue(String filterOptionValue) {
        if (filterOptionValue == null) {
            return DEFAULT_FILTER_OPTION;
        }

        AppFilterOption[] values = AppFilterOption.values();
        for (int i=0; i<values.length; i++) {
            if(values[i].getValue().equals(filterOptionValue)) {
                return values[i];
            }
        }
        return FILTER_OFF;
    }

    /**
     * Matches against the localized label from the given Context, so it only finds an option when
     * name was produced in the same locale; otherwise it returns null.
     */
    public static AppFilterOption getFromName(String name, Context context) {
        AppFilterOption[] values = AppFilterOption.values();
        for (int i = 0; i < values.length; i++) {
            if (context.getString(values[i].nameStringResourceId).equals(name)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * 表示用文字列IDのリストを取得します。
     *
     * @param cameraFirmVersion カメラファームバージョン
     * @param fileFormat 画像ファイルフォーマット
     * @return 文字列IDリスト
     */
    public static List<Integer> getNameStringResourceIdList(CameraFirmVersion cameraFirmVersion, FileFormat fileFormat) {
        List<Integer> result = new ArrayList<>();
        for (AppFilterOption appFilterOption : AppFilterOption.getEnabledList(cameraFirmVersion, fileFormat)) {
            result.add(appFilterOption.getNameStringResourceId());
        }
        return result;
    }

    public String getValue() {
        return this.value;
    }

    public int getNameStringResourceId() {
        return this.nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public boolean isEnabled(FileFormat fileFormat) {
        return enabledDevices.contains(fileFormat.getType());
    }

    /**
     * Keeps declaration order. For example, a raw+ format allows only FILTER_OFF and FILTER_DR.
     * With jpeg, FILTER_HDR and FILTER_HH_HDR appear only if the firmware version reports support
     * for each one.
     */
    public static List<AppFilterOption> getEnabledList(CameraFirmVersion cameraFirmVersion, FileFormat fileFormat) {
        List<AppFilterOption> result = new ArrayList<>();
        for (AppFilterOption appFilterOption : AppFilterOption.values()) {
            if (appFilterOption.isEnabled(fileFormat)) {
                if (appFilterOption == FILTER_HDR) {
                    if (cameraFirmVersion.canSetFilterOptionHDR()) {
                        result.add(appFilterOption);
                    }
                } else if (appFilterOption == FILTER_HH_HDR) {
                    if (cameraFirmVersion.canSetFilterOptionHhHDR()) {
                        result.add(appFilterOption);
                    }
                } else {
                    result.add(appFilterOption);
                }
            }
        }
        return result;
    }

    /**
     * HDR and HH HDR wait 15000 * 2 = 30000 ms; every other option waits 15000 ms.
     */
    public int getTimeout() {
        if (FILTER_HDR.getValue().equals(value) || FILTER_HH_HDR.getValue().equals(value)) {
            return WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR * 2;
        } else {
            return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
        }
    }

}
