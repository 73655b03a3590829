/*
 * Describes the video codec choices for each camera model and matches a FileFormat's codec string
 * to one of them. The fields are filled by init in the static block, not by a constructor.
 * CODEC_264 and CODEC_UNUSED list separate models, so each model has one enabled codec; lookups,
 * index math and labels all go through getEnabledList(model).
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoCodec {

    CODEC_264,
    CODEC_UNUSED;

    /**
     * Filled in only by init from the static block below.
     */
    private String codec;
    private Integer codecStringResourceId;
    private boolean isDefault;

    private List<String> enabledDevices;

    private void init(String codec, Integer codecStringResourceId, boolean isDefault, List<String> enabledDevices) {
        this.codec = codec;
        this.codecStringResourceId = codecStringResourceId;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Shared with AppVideoFileFormat's FileFormat entries, so codec strings from both sides
     * compare equal.
     */
    public static final String movieCodecH264 = "H.264/MPEG-4 AVC";

    static {
        // Both constants have isDefault true; their model lists do not overlap, so getDefault
        // still finds one match per model.
        CODEC_264.init(movieCodecH264, R.string.movie_codec_264, true, Arrays.asList("RICOH THETA V", "RICOH THETA Z1"));
        // CODEC_UNUSED has no codec and no string resource; toString gives an empty label for it.
        CODEC_UNUSED.init(null, null, true, Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
    }

    /**
     * Returns CODEC_264 for the models enabled for CODEC_264 and CODEC_UNUSED for the models
     * enabled for CODEC_UNUSED; a model in neither list gives null.
     */
    public static AppVideoCodec getDefault(final String model) {
        for (AppVideoCodec appVideoCodec : AppVideoCodec.getEnabledList(model)) {
            if (appVideoCodec.isDefault) {
                return appVideoCodec;
            }
        }
        return null;
    }

    /**
     * Gives -1 when the lookup returns null or a constant that is not enabled for the model. A
     * FileFormat with a null codec from a CODEC_264 model maps to CODEC_UNUSED, which is not in
     * that model's list, so the result is -1.
     */
    public static int indexOf(FileFormat fileFormat, final String model) {
        return AppVideoCodec.getEnabledList(model).indexOf(AppVideoCodec.getByFileFormat(fileFormat, model));
    }

    /**
     * A null codec gives CODEC_UNUSED for any model. A codec string that matches no enabled entry
     * gives null, and a null fileFormat throws NullPointerException.
     */
    public static AppVideoCodec getByFileFormat(FileFormat fileFormat, final String model) {
        if (null == fileFormat.getCodec()) {
            return CODEC_UNUSED;
        }
        for (AppVideoCodec appVideoCodec : AppVideoCodec.getEnabledList(model)) {
            // For models enabled for CODEC_UNUSED, the first enabled entry has a null codec, so
            // any non-null codec maps to CODEC_UNUSED.
            if (null == appVideoCodec.getCodec()) {
                return CODEC_UNUSED;
            }
            if (fileFormat.getCodec().equals(appVideoCodec.getCodec())) {
                return appVideoCodec;
            }
        }
        return null;
    }

    /**
     * The index must come from getEnabledList(model) order; anything outside it throws
     * IndexOutOfBoundsException.
     */
    public static AppVideoCodec getByIndex(int index, String model) {
        return AppVideoCodec.getEnabledList(model).get(index);
    }

    public String getCodec() {
        return codec;
    }

    public String toString(Context context) {
        return codecStringResourceId == null ? "" : context.getString(codecStringResourceId);
    }

    /**
     * An unknown model is in no list and gives false.
     */
    public boolean isEnabled(final String model) {
        return enabledDevices.contains(model);
    }

    public static List<AppVideoCodec> getEnabledList(final String model) {
        List<AppVideoCodec> enabledList = new ArrayList<>();
        for (AppVideoCodec appVideoCodec : AppVideoCodec.values()) {
            if (appVideoCodec.isEnabled(model)) {
                enabledList.add(appVideoCodec);
            }
        }
        return enabledList;
    }

    /**
     * Labels in getEnabledList order; for models enabled for CODEC_UNUSED this is one empty
     * string.
     */
    public static String[] getEnabledSizeStringList(final Context context, final String model) {
        List<String> enabledSizeStringList = new ArrayList<>();
        for (AppVideoCodec appVideoCodec : AppVideoCodec.values()) {
            if (appVideoCodec.isEnabled(model)) {
                enabledSizeStringList.add(appVideoCodec.toString(context));
            }
        }
        return enabledSizeStringList.toArray(new String[enabledSizeStringList.size()]);
    }
}
