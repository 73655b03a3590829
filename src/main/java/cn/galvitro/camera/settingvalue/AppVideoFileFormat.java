/*
 * Lists the supported video sizes, each bound to a FileFormat and to the model names that offer
 * it. Each model group has exactly one default: 3840×1920 for the H.264 models and 1920×1080 for
 * the others. getFromFileFormat maps a camera-reported FileFormat to an enabled entry and falls
 * back to the model's default. indexOf, getEnabledList and getEnabledSizeStringList all use
 * declaration order filtered by model, so their positions line up.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoFileFormat {

    /**
     * TYPE_MP4 is written with the class name because its declaration comes after the constants,
     * and a use by its simple name here would not compile.
     */
    VIDEO_FORMAT_3840_1920_H264(
            R.string.movie_size_v_high,
            R.string.movie_size_4k,
            new FileFormat(AppVideoFileFormat.TYPE_MP4, 3840, 1920, AppVideoCodec.movieCodecH264),
            true,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),

    VIDEO_FORMAT_1920_960_H264(
            R.string.movie_size_v_low,
            R.string.movie_size_full_hd,
            new FileFormat(AppVideoFileFormat.TYPE_MP4, 1920, 960, AppVideoCodec.movieCodecH264),
            false,
            Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),

    /**
     * These entries carry a null codec, which pairs with CODEC_UNUSED in AppVideoCodec for the
     * same models.
     */
    VIDEO_FORMAT_1920_1080(
            R.string.movie_size_s_high,
            R.string.movie_size_full_hd,
            new FileFormat(AppVideoFileFormat.TYPE_MP4, 1920, 1080, null),
            true,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC")),

    VIDEO_FORMAT_1280_720(
            R.string.movie_size_s_low,
            R.string.movie_size_hd,
            new FileFormat(AppVideoFileFormat.TYPE_MP4, 1280, 720, null),
            false,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC"));

    private int captureSizeStringResourceId;
    private int resolutionStringResourceId;

    private FileFormat fileFormat;
    private boolean isDefault;

    private List<String> enabledDevices;

    AppVideoFileFormat(int captureSizeStringResourceId, int resolutionStringResourceId, FileFormat fileFormat, boolean isDefault, List<String> enabledDevices) {
        this.captureSizeStringResourceId = captureSizeStringResourceId;
        this.resolutionStringResourceId = resolutionStringResourceId;
        this.fileFormat = fileFormat;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    public static final String TYPE_MP4 = "mp4";

    /**
     * Returns null for a model that no entry lists.
     */
    public static AppVideoFileFormat getDefault(final String model) {
        for (AppVideoFileFormat appVideoFileFormat : AppVideoFileFormat.getEnabledList(model)) {
            if (appVideoFileFormat.isDefault) {
                return appVideoFileFormat;
            }
        }
        return null;
    }

    public boolean isEnabled(final String model) {
        return enabledDevices.contains(model);
    }

    public String getCaptureSizeString(Context context) {
        return context.getString(captureSizeStringResourceId);
    }

    public String getResolutionString(Context context) {
        return context.getString(resolutionStringResourceId);
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * Matches with FileFormat.equal and skips entries that are not enabled for the model. If
     * nothing matches, it falls back to the default: 1280×720 H.264 reported by a 3840×1920 model
     * gives VIDEO_FORMAT_3840_1920_H264.
     */
    public static AppVideoFileFormat getFromFileFormat(FileFormat inputFileFormat, CameraFirmVersion cameraFirmVersion) {
        final String model = cameraFirmVersion.getModelName();
        for (AppVideoFileFormat appVideoFileFormat : AppVideoFileFormat.values()) {
            if (appVideoFileFormat.isEnabled(model) && appVideoFileFormat.fileFormat.equal(inputFileFormat)) {
                return appVideoFileFormat;
            }
        }
        return getDefault(cameraFirmVersion.getModelName());
    }

    /**
     * A known model always gets a valid index because of the fallback; a model with no entries
     * gets a null default and -1.
     */
    public static int indexOf(FileFormat fileFormat, CameraFirmVersion cameraFirmVersion) {
        return getEnabledList(cameraFirmVersion.getModelName()).indexOf(getFromFileFormat(fileFormat, cameraFirmVersion));
    }

    /**
     * The H.264 models get [3840×1920, 1920×960] and the other models get [1920×1080, 1280×720].
     */
    public static List<AppVideoFileFormat> getEnabledList(final String model) {
        List<AppVideoFileFormat> enabledList = new ArrayList<>();
        for (AppVideoFileFormat appVideoFileFormat : AppVideoFileFormat.values()) {
            if (appVideoFileFormat.isEnabled(model)) {
                enabledList.add(appVideoFileFormat);
            }
        }
        return enabledList;
    }

    /**
     * Capture-size labels in getEnabledList order; the resolution strings are not used here.
     */
    public static String[] getEnabledSizeStringList(Context context, final String model) {
        List<String> enabledSizeStringList = new ArrayList<>();
        for (AppVideoFileFormat appVideoFileFormat : AppVideoFileFormat.values()) {
            if (appVideoFileFormat.isEnabled(model)) {
                enabledSizeStringList.add(context.getString(appVideoFileFormat.captureSizeStringResourceId));
            }
        }
        return enabledSizeStringList.toArray(new String[enabledSizeStringList.size()]);
    }

}
