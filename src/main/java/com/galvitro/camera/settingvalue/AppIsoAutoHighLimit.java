/*
 * Lists the selectable upper limits for automatic ISO. Each limit holds its ISO number, a label
 * resource, and the model names that may offer it in image mode and in video mode.
 * getNameStringArray picks the constants enabled for a model in the current capture mode and turns
 * them into labels in declaration order. getFromValue and get map a stored number or a list
 * position back to a constant. Preset mode offers only the fixed SHOOTING_PRESET entry.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppIsoAutoHighLimit {

    /**
     * Declaration order is ascending ISO, and both get and getNameStringArray rely on it, so
     * inserting a constant shifts every later position.
     */
    ISO200(200, R.string.isospeed_200,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO250(250, R.string.isospeed_250,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO320(320, R.string.isospeed_320,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO400(400, R.string.isospeed_400,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO500(500, R.string.isospeed_500,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO640(640, R.string.isospeed_640,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO800(800, R.string.isospeed_800,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1000(1000, R.string.isospeed_1000,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1250(1250, R.string.isospeed_1250,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1600(1600, R.string.isospeed_1600,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO2000(2000, R.string.isospeed_2000,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO2500(2500, R.string.isospeed_2500,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO3200(3200, R.string.isospeed_3200,
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    /**
     * From here up the image list is shorter than the video list, so the model missing from it
     * sees 13 image choices (ISO200 to ISO3200) but all 16 in video.
     */
    ISO4000(4000, R.string.isospeed_4000,
            Arrays.asList("RICOH THETA Z1"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO5000(5000, R.string.isospeed_5000,
            Arrays.asList("RICOH THETA Z1"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2")),
    ISO6400(6400, R.string.isospeed_6400,
            Arrays.asList("RICOH THETA Z1"),
            Arrays.asList("RICOH THETA Z1", "RICOH THETA SC2"));

    /**
     * ISO1600 is what getFromValue returns for null, and through SHOOTING_PRESET it is the only
     * label offered in preset mode.
     */
    public static final AppIsoAutoHighLimit SHOOTING_DEFAULT = ISO1600;
    public static final AppIsoAutoHighLimit SHOOTING_PRESET = SHOOTING_DEFAULT;
    public static final AppIsoAutoHighLimit MOVIE_DEFAULT = ISO3200;

    private int isoSpeed;
    private int nameStringResourceId;
    /**
     * Model strings are compared by exact, case-sensitive equality in isEnabledWithImage; a model
     * not listed never sees this limit in image mode.
     */
    private List<String> enabledImageDevices;
    private List<String> enabledVideoDevices;

    AppIsoAutoHighLimit(int isoSpeed, int nameStringResourceId,
                           List<String> enabledImageDevices, List<String> enabledVideoDevices) {

        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
        this.enabledImageDevices = enabledImageDevices;
        this.enabledVideoDevices = enabledVideoDevices;
    }

    public int getIsoSpeed() {
        return isoSpeed;
    }

    /**
     * Enum constants are single shared instances, so this changes the ISO number seen by every
     * holder of the constant, and by getFromValue, for the rest of the process.
     */
    public void setIsoSpeed(int isoSpeed) {
        this.isoSpeed = isoSpeed;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public void setNameStringResourceId(int nameStringResourceId) {
        this.nameStringResourceId = nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Maps a declaration position to a constant: 0 is ISO200 and 15 is ISO6400, and anything
     * outside 0 to 15 throws ArrayIndexOutOfBoundsException.
     */
    public static AppIsoAutoHighLimit get (int index) {
        return values()[index];
    }

    /**
     * Linear search on the ISO number: null yields SHOOTING_DEFAULT, an exact match yields that
     * constant, and a number not in the table, such as 300, yields null, which callers must
     * handle.
     */
    public static AppIsoAutoHighLimit getFromValue (Integer value) {
        if (null == value) {
            return SHOOTING_DEFAULT;
        }

        for (AppIsoAutoHighLimit enumItem : values()) {
            if (enumItem.getIsoSpeed() == value) {
                return enumItem;
            }
        }

        return null;
    }

    /**
     * The mode string is matched against what AppCaptureMode returns for a new CameraFirmVersion.
     * A mode matching none of the three branches, or a model absent from every list, gives an
     * empty array.
     */
    public static String[] getNameStringArray(Context context, String modelName, String mode) {
        AppIsoAutoHighLimit[] isoAutoHighLimits = AppIsoAutoHighLimit.values();
        List<String> isoAutoHighLimitList = new ArrayList<>();
        CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();

        if (AppCaptureMode.IMAGE.getValue(cameraFirmVersion).equals(mode)) {
            for (AppIsoAutoHighLimit isoAutoHighLimit : isoAutoHighLimits) {
                if (isoAutoHighLimit.isEnabledWithImage(modelName)) {
                    isoAutoHighLimitList.add(isoAutoHighLimit.toString(context));
                }
            }
        } else if (AppCaptureMode.VIDEO.getValue(cameraFirmVersion).equals(mode)) {
            for (AppIsoAutoHighLimit isoAutoHighLimit : isoAutoHighLimits) {
                if (isoAutoHighLimit.isEnabledWithVideo(modelName)) {
                    isoAutoHighLimitList.add(isoAutoHighLimit.toString(context));
                }
            }
        } else if (AppCaptureMode.PRESET.getValue(cameraFirmVersion).equals(mode)) {
            // Preset mode ignores the model and returns the single ISO1600 label.
            isoAutoHighLimitList.add(SHOOTING_PRESET.toString(context));
        }

        // Position i of the result is the i-th enabled constant in ascending ISO order.
        return isoAutoHighLimitList.toArray(new String[isoAutoHighLimitList.size()]);
    }

    public boolean isEnabledWithImage(String modelName) {
        return enabledImageDevices.contains(modelName);
    }
    public boolean isEnabledWithVideo(String modelName) {
        return enabledVideoDevices.contains(modelName);
    }

}
