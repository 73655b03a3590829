/*
 * Maps the microphone gain strings to three choices with labels, and hides MUTE when the firmware
 * reports that it cannot mute. getFromValue and getNameStringList both consult
 * CameraFirmVersion.canUseMicGainMute, so the choices shown and the value read stay consistent.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.List;

public enum AppMicGain {
    NORMAL("normal", R.string.text_mic_gain_normal),
    MEGA_VOLUME("megavolume",R.string.text_mic_gain_low),
    MUTE("mute",R.string.text_mic_gain_off);

    public static final AppMicGain DEFAULT = NORMAL;

    private String value;
    private int nameStringResourceId;

    AppMicGain(String value,int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * An exact match on MUTE returns DEFAULT (NORMAL) when the firmware cannot mute, and other
     * matches return themselves; a string that matches none, including null, returns null.
     */
    public static AppMicGain getFromValue(String value,CameraFirmVersion currentCameraFirmVersion) {
        for (AppMicGain appMicGain : AppMicGain.values()) {
            if (appMicGain.getValue().equals(value)) {
                if (appMicGain == MUTE) {
                    if (currentCameraFirmVersion.canUseMicGainMute()) {
                        return appMicGain;
                    } else {
                        return DEFAULT;
                    }
                } else {
                    return appMicGain;
                }
            }
        }
        return null;
    }

    /**
     * Since MUTE is declared last, dropping it leaves NORMAL and MEGA_VOLUME at positions 0 and 1
     * in both cases, so a label index equals the ordinal.
     */
    public static String[] getNameStringList(Context mContext,CameraFirmVersion currentCameraFirmVersion) {
        List<String> micGainList = new ArrayList<>();
        for (AppMicGain appMicGain : AppMicGain.values()) {
            if (currentCameraFirmVersion.canUseMicGainMute()) {
                micGainList.add(mContext.getString(appMicGain.nameStringResourceId));
            } else {
                if (!appMicGain.value.equals(MUTE.value)) {
                    micGainList.add(mContext.getString(appMicGain.nameStringResourceId));
                }
            }
        }
        return micGainList.toArray(new String[micGainList.size()]);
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
}
