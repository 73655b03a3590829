/*
 * Describes four movie quality levels by an id, two label resources, pixel width and height, a
 * default flag and the model names allowed to use them. The private init method sets the fields
 * from the static block, which runs once the four constants exist. Lookups filter the constants by
 * model in declaration order (V_HIGH, V_LOW, S_HIGH, S_LOW). They resolve a size by id, by list
 * position, or by a FileFormat's width and height.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoSize {
    QUALITY_V_HIGH, QUALITY_V_LOW, QUALITY_S_HIGH, QUALITY_S_LOW;

    /**
     * Ids do not follow declaration order: QUALITY_V_HIGH has id 2 but ordinal 0, so an id cannot
     * index values().
     */
    private int id;
    private int captureSizeStringResourceId;
    private int resolutionStringResourceId;
    private int width;
    private int height;
    private boolean isDefault;
    private List<String> enabledDevices;

    static {
        // Each model name listed here gets exactly one default, so getDefault gives a single
        // answer for it.
        QUALITY_V_HIGH.init(2, R.string.movie_size_v_high, R.string.movie_size_4k, 3840, 1920, true,
                Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2"));
        QUALITY_V_LOW.init(3, R.string.movie_size_v_low, R.string.movie_size_full_hd, 1920, 960, false,
                Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2"));
        QUALITY_S_HIGH.init(0, R.string.movie_size_s_high, R.string.movie_size_full_hd, 1920, 1080, true,
                Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
        QUALITY_S_LOW.init(1, R.string.movie_size_s_low, R.string.movie_size_hd, 1280, 720, false,
                Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
    }

    private void init(int id, int captureSizeStringResourceId, int resolutionStringResourceId,
                      int width, int height, boolean isDefault, List<String> enabledDevices) {
        this.id = id;
        this.captureSizeStringResourceId = captureSizeStringResourceId;
        this.resolutionStringResourceId = resolutionStringResourceId;
        this.width = width;
        this.height = height;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns null for a model name that appears in no list.
     */
    public static AppVideoSize getDefault(String cameraModelName) {
        for (AppVideoSize value : getEnabledList(cameraModelName)) {
            if (value.isDefault) {
                return value;
            }
        }
        return null;
    }

    /**
     * Gives -1 when no enabled size has the FileFormat's width and height, because getByFileFormat
     * then returns null.
     */
    public static int indexOf(FileFormat fileFormat, String cameraModelName) {
        return getEnabledList(cameraModelName).indexOf(getByFileFormat(fileFormat, cameraModelName));
    }

    /**
     * If the id is unknown or not enabled for the model, the result is QUALITY_S_HIGH for models
     * that enable it and QUALITY_V_HIGH for all others, including unrecognised names. For example,
     * id 3 on a model enabling only the S sizes yields QUALITY_S_HIGH.
     */
    public static AppVideoSize get(int id, String cameraModelName) {
        for (AppVideoSize value : getEnabledList(cameraModelName)) {
            if (value.id == id) {
                return value;
            }
        }
        if (QUALITY_S_HIGH.isEnabled(cameraModelName)) {
            return QUALITY_S_HIGH;
        } else {
            return QUALITY_V_HIGH;
        }
    }

    /**
     * Compares only width and height and ignores the FileFormat's other fields. A 1920x1080 format
     * matches QUALITY_S_HIGH only when the model enables it.
     */
    public static AppVideoSize getByFileFormat(FileFormat fileFormat, String cameraModelName) {
        for (AppVideoSize value : getEnabledList(cameraModelName)) {
            if (fileFormat.getWidth() == value.getWidth() && fileFormat.getHeight() == value.getHeight()) {
                return value;
            }
        }
        return null;
    }

    /**
     * An index outside the enabled list throws IndexOutOfBoundsException, for example index 2 for
     * a model with two enabled sizes.
     */
    public static AppVideoSize getByIndex(int index, String cameraModelName) {
        return getEnabledList(cameraModelName).get(index);
    }

    public int getId() {
        return id;
    }

    public String getCaptureSizeString(Context context) {
        return context.getString(captureSizeStringResourceId);
    }

    public String getResolutionString(Context context) {
        return context.getString(resolutionStringResourceId);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEnabled(String cameraModelName) {
        return enabledDevices.contains(cameraModelName);
    }

    public static List<AppVideoSize> getEnabledList(String cameraModelName) {
        List<AppVideoSize> enabledList = new ArrayList<>();
        for (AppVideoSize value : AppVideoSize.values()) {
            if (value.isEnabled(cameraModelName)) {
                enabledList.add(value);
            }
        }
        return enabledList;
    }

    public static String[] getEnabledSizeStringList(Context context, String cameraModelName) {
        List<String> enabledSizeStringList = new ArrayList<>();
        for (AppVideoSize value : AppVideoSize.values()) {
            if (value.isEnabled(cameraModelName)) {
                enabledSizeStringList.add(context.getString(value.captureSizeStringResourceId));
            }
        }
        return enabledSizeStringList.toArray(new String[enabledSizeStringList.size()]);
    }
}
