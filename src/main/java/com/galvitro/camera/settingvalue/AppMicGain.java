/*
 * Converts microphone gain setting strings to constants and labels. The mute option is hidden when
 * CameraFirmVersion reports that mute cannot be used, and DEFAULT stands in when a mute value
 * arrives from such a camera.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.List;

public enum AppMicGain {

    NORMAL("normal", R.string.text_mic_gain_normal),
    MEGA_VOLUME("megavolume", R.string.text_mic_gain_low),
    MUTE("mute", R.string.text_mic_gain_off);

    public static final AppMicGain DEFAULT = NORMAL;

    private String value;
    private int nameStringResourceId;

    AppMicGain(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * An unknown or null value gives null. "mute" gives MUTE only when canUseMicGainMute is true,
     * and NORMAL otherwise, so a non-null result is always one that getNameStringList offers.
     */
    public static AppMicGain getFromValue(String value, CameraFirmVersion cameraFirmVersion) {
        for (AppMicGain enumItem : AppMicGain.values()) {
            if (enumItem.getValue().equals(value)) {
                if (enumItem != MUTE) {
                    return enumItem;
                } else if (cameraFirmVersion.canUseMicGainMute()) {
                    return enumItem;
                } else {
                    return DEFAULT;
                }
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Keeps declaration order and, without mute support, drops only the last entry, so label
     * indexes line up with values() either way.
     */
    public static String[] getNameStringList(
            Context context, CameraFirmVersion cameraFirmVersion) {

        List<String> micGainList = new ArrayList<>();
        for (AppMicGain micGain : AppMicGain.values()) {
            if (cameraFirmVersion.canUseMicGainMute()) {
                micGainList.add(context.getString(micGain.nameStringResourceId));
            } else if (!micGain.value.equals(MUTE.getValue())) {
                micGainList.add(context.getString(micGain.nameStringResourceId));
            }
        }
        return micGainList.toArray(new String[micGainList.size()]);
    }
}
