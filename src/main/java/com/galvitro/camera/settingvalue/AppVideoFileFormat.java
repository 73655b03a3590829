/*
 * Maps each selectable movie size to a pair of label resources, a FileFormat, a default flag and
 * the model names allowed to use it. Every lookup first keeps the constants enabled for a model,
 * in declaration order, so getEnabledList, getEnabledSizeStringList and indexOf agree on
 * positions. A picker built from the label array can therefore be matched to a camera-reported
 * FileFormat through indexOf. getFromFileFormat falls back to the model's default when nothing
 * matches.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoFileFormat {

    /**
     * Constants with the same size differ only in codec string or model list. For a model named on
     * the first two constants, the enabled list is [3840x1920 H.264, 1920x960 H.264], and the
     * first of these is its default.
     */
    VIDEO_FORMAT_3840_1920_H264(R.string.movie_size_v_high, R.string.movie_size_4k,
            new FileFormat("mp4", 3840, 1920, "H.264/MPEG-4 AVC"), true,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    VIDEO_FORMAT_1920_960_H264(R.string.movie_size_v_low, R.string.movie_size_full_hd,
            new FileFormat("mp4", 1920, 960, "H.264/MPEG-4 AVC"), false,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    VIDEO_FORMAT_3840_1920(R.string.movie_size_v_high, R.string.movie_size_4k,
            new FileFormat("mp4", 3840, 1920, null), true,
            Arrays.asList("RICOH THETA SC2")),
    VIDEO_FORMAT_1920_960(R.string.movie_size_v_low, R.string.movie_size_full_hd,
            new FileFormat("mp4", 1920, 960, null), false,
            Arrays.asList("RICOH THETA SC2")),
    VIDEO_FORMAT_1920_1080(R.string.movie_size_s_high, R.string.movie_size_full_hd,
            new FileFormat("mp4", 1920, 1080, null), true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC")),
    VIDEO_FORMAT_1280_720(R.string.movie_size_s_low, R.string.movie_size_hd,
            new FileFormat("mp4", 1280, 720, null), false,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC"));

    private int captureSizeStringResourceId;
    private int resolutionStringResourceId;
    private FileFormat fileFormat;
    /**
     * getDefault takes the first enabled constant with this set. Each model name in these lists
     * has exactly one such constant.
     */
    private boolean isDefault;
    private List<String> enabledDevices;

    public static final String TYPE_MP4 = "mp4";

    AppVideoFileFormat(int captureSizeStringResourceId, int resolutionStringResourceId, FileFormat fileFormat, boolean isDefault, List<String> enabledDevices) {
        this.captureSizeStringResourceId = captureSizeStringResourceId;
        this.resolutionStringResourceId = resolutionStringResourceId;
        this.fileFormat = fileFormat;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns null when the model name appears in no list, for example an unrecognised model.
     */
    public static AppVideoFileFormat getDefault(String cameraModelName) {
        for (AppVideoFileFormat value : getEnabledList(cameraModelName)) {
            if (value.isDefault) {
                return value;
            }
        }
        return null;
    }

    public boolean isEnabled(String cameraModelName) {
        return enabledDevices.contains(cameraModelName);
    }

    public String getCaptureSizeString(Context context) {
        return context.getString(captureSizeStringResourceId);
    }

    public String getResolutionString(Context context) {
        return context.getString(resolutionStringResourceId);
    }

    /**
     * Returns the resolution label's resource id, not a pixel count; the pixel sizes live in the
     * FileFormat.
     */
    public int getResolution() {
        return resolutionStringResourceId;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * Scans every constant in declaration order and returns the first that is enabled for the
     * camera's model and passes FileFormat.equal against target. Otherwise it returns the model's
     * default, which can itself be null.
     */
    public static AppVideoFileFormat getFromFileFormat(FileFormat target,
                                                       CameraFirmVersion cameraFirmVersion) {
        String cameraModelName = cameraFirmVersion.getModelName();
        for (AppVideoFileFormat value : AppVideoFileFormat.values()) {
            if (value.isEnabled(cameraModelName) && value.fileFormat.equal(target)) {
                return value;
            }
        }
        return AppVideoFileFormat.getDefault(cameraFirmVersion.getModelName());
    }

    /**
     * The enabled list never holds null, so the result is -1 only when getFromFileFormat returns
     * null.
     */
    public static int indexOf(FileFormat target, CameraFirmVersion cameraFirmVersion) {
        return getEnabledList(cameraFirmVersion.getModelName()).indexOf(
                getFromFileFormat(target, cameraFirmVersion));
    }

    public static List<AppVideoFileFormat> getEnabledList(String cameraModelName) {
        List<AppVideoFileFormat> enabledList = new ArrayList<>();
        for (AppVideoFileFormat value : AppVideoFileFormat.values()) {
            if (value.isEnabled(cameraModelName)) {
                enabledList.add(value);
            }
        }
        return enabledList;
    }

    /**
     * Labels come out in the same filtered order as getEnabledList, so entry i here names the
     * constant at index i of that list.
     */
    public static String[] getEnabledSizeStringList(Context context, String cameraModelName) {
        List<String> enabledSizeStringList = new ArrayList<>();
        for (AppVideoFileFormat value : AppVideoFileFormat.values()) {
            if (value.isEnabled(cameraModelName)) {
                enabledSizeStringList.add(context.getString(value.captureSizeStringResourceId));
            }
        }
        return enabledSizeStringList.toArray(new String[enabledSizeStringList.size()]);
    }
}
