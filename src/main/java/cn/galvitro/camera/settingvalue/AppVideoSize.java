/*
 * Describes the video capture sizes. Each size has an id, a capture-size label, a resolution
 * label, a pixel width and height, a default flag and the models that offer it. Lookups by id,
 * list position and FileFormat dimensions all go through getEnabledList, which keeps declaration
 * order. As a result getByIndex, indexOf and getEnabledSizeStringList agree on positions for a
 * given model. The fields are filled by the static block after the constants exist, not by a
 * constructor, so nothing should read them during enum construction.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoSize {
    QUALITY_V_HIGH,
    QUALITY_V_LOW,
    QUALITY_S_HIGH,
    QUALITY_S_LOW,
    ;

    private int id;
    private int captureSizeStringResourceId;
    private int resolutionStringResourceId;
    private int width;
    private int height;
    private boolean isDefault;
    private List<String> enabledDevices;

    static {
        QUALITY_V_HIGH.init(2, R.string.movie_size_v_high, R.string.movie_size_4k, 3840, 1920, true, Arrays.asList("RICOH THETA V", "RICOH THETA Z1"));
        QUALITY_V_LOW.init(3, R.string.movie_size_v_low, R.string.movie_size_full_hd, 1920, 960, false, Arrays.asList("RICOH THETA V", "RICOH THETA Z1"));
        QUALITY_S_HIGH.init(0, R.string.movie_size_s_high, R.string.movie_size_full_hd, 1920, 1080, true, Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
        QUALITY_S_LOW.init(1, R.string.movie_size_s_low, R.string.movie_size_hd, 1280, 720, false, Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
    }

    private void init(int id, int captureSizeStringResourceId, int resolutionStringResourceId , int width, int height, boolean isDefault, List<String> enabledDevices) {
        this.id = id;
        this.captureSizeStringResourceId = captureSizeStringResourceId;
        this.resolutionStringResourceId = resolutionStringResourceId;
        this.width = width;
        this.height = height;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns the first enabled entry flagged as default; for example, a model in the 3840 by 1920
     * entry's list gets that entry. A model that appears in no list gets null.
     */
    public static AppVideoSize getDefault(String model) {
        for (AppVideoSize setting : getEnabledList(model)) {
            if (setting.isDefault) {
                return setting;
            }
        }
        return null;
    }

    /**
     * If no enabled size has the format's exact width and height, getByFileFormat returns null and
     * indexOf(null) gives -1.
     */
    public static int indexOf(FileFormat fileFormat, String model) {
        return getEnabledList(model).indexOf(getByFileFormat(fileFormat, model));
    }

    /**
     * An id not enabled for the model falls back by model. A model with QUALITY_S_HIGH enabled
     * gets it; every other model gets QUALITY_V_HIGH.
     */
    public static AppVideoSize get(int videoQuality, String model) {
        // Only entries enabled for the model are compared, so an id that belongs only to other
        // models counts as unknown here and reaches the fallback below.
        for (AppVideoSize applicationSetting : getEnabledList(model)) {
            if (applicationSetting.getId() == videoQuality) {
                return applicationSetting;
            }
        }
        if(QUALITY_S_HIGH.isEnabled(model)){
            return AppVideoSize.QUALITY_S_HIGH;
        } else {
            return AppVideoSize.QUALITY_V_HIGH;
        }
    }

    public static AppVideoSize getByFileFormat(FileFormat fileFormat, String model) {
        for (AppVideoSize setting : getEnabledList(model)) {
            // Both dimensions must match exactly. 1920 by 960 and 1920 by 1080 share a width and
            // are told apart only by height.
            if (fileFormat.getWidth().intValue() == setting.getWidth()
                    && fileFormat.getHeight().intValue() == setting.getHeight()) {
                return setting;
            }
        }
        return null;
    }

    public static AppVideoSize getByIndex(int index, String model) {
        // An index outside 0 to size-1 of the enabled list throws IndexOutOfBoundsException from
        // List.get.
        return getEnabledList(model).get(index);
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

    public boolean isEnabled(String model) {
        // Has no null check, unlike the ISO enum; the static block gives every constant a non-null
        // list.
        return enabledDevices.contains(model);
    }

    public static List<AppVideoSize> getEnabledList(String model) {
        List<AppVideoSize> enabledList = new ArrayList<>();

        for(AppVideoSize appVideoSize:  AppVideoSize.values()){
            if(appVideoSize.isEnabled(model)){
                enabledList.add(appVideoSize);
            }
        }

        return enabledList;
    }

    /**
     * Produces the same result as mapping getEnabledList(model) to capture-size labels, so label i
     * describes getByIndex(i, model).
     */
    public static String[] getEnabledSizeStringList(Context context, String model) {
        List<String> enabledSizeString = new ArrayList<>();
        for (AppVideoSize appVideoSize : AppVideoSize.values()) {
            if (appVideoSize.isEnabled(model)) {
                enabledSizeString.add(context.getString(appVideoSize.captureSizeStringResourceId));
            }
        }

        return enabledSizeString.toArray(new String[enabledSizeString.size()]);
    }
}
