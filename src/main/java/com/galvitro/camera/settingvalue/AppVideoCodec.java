/*
 * Describes the video codecs that can be chosen for each camera model and converts between a
 * FileFormat codec string, a constant and a list position. The static block fills the fields after
 * the constants exist. Every lookup goes through getEnabledList(model), so indexOf, getByIndex and
 * getEnabledSizeStringList all share one order.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppVideoCodec {
    CODEC_264(),
    CODEC_UNUSED();

    private String codec;
    private Integer codecStringResourceId;
    private boolean isDefault;
    private List<String> enabledDevices;

    public static final String movieCodecH264 = "H.264/MPEG-4 AVC";

    private void init (String codec, Integer codecStringResourceId, boolean isDefault, List<String> EnabledDevices) {
        this.codec = codec;
        this.codecStringResourceId = codecStringResourceId;
        this.isDefault = isDefault;
        this.enabledDevices = EnabledDevices;
    }

    static {
        // Both constants are marked default, but their model lists do not overlap, so getDefault
        // picks whichever one the model enables.
        CODEC_264.init(movieCodecH264, R.string.movie_codec_264, true, Arrays.asList("RICOH THETA V", "RICOH THETA Z1"));
        // CODEC_UNUSED has no codec string or label resource, so toString gives an empty label
        // for it.
        CODEC_UNUSED.init(null, null, true, Arrays.asList("RICOH THETA S", "RICOH THETA SC"));
    }

    /**
     * Returns null for a model that is in neither list.
     */
    public static AppVideoCodec getDefault(String model) {
        for (AppVideoCodec codec : getEnabledList(model)) {
            if(codec.isDefault) {
                return codec;
            }
        }
        return null;
    }

    /**
     * Gives -1 when getByFileFormat returns null or returns a constant that is not enabled for the
     * model.
     */
    public static int indexOf(FileFormat format, String model) {
        return getEnabledList(model).indexOf(getByFileFormat(format, model));
    }

    /**
     * A format with no codec string maps to CODEC_UNUSED without checking the model. Otherwise the
     * enabled entries are checked in order: an entry with no codec string returns CODEC_UNUSED, an
     * entry whose string equals the format's is returned, and the result is null when none match.
     */
    public static AppVideoCodec getByFileFormat(FileFormat format, String model) {
        if (format.getCodec() == null) return CODEC_UNUSED;

        for(AppVideoCodec appVideoCodec : getEnabledList(model)) {
            if (appVideoCodec.getCodec() == null) return CODEC_UNUSED;
            if (format.getCodec().equals(appVideoCodec.getCodec())) {
                return appVideoCodec;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the model's enabled list, which means
     * any index when the model enables nothing.
     */
    public static AppVideoCodec getByIndex(int index, String model) {
        return getEnabledList(model).get(index);
    }

    public String getCodec() {
        return codec;
    }

    public String toString(Context context) {
        return codecStringResourceId == null ? "" : context.getString(codecStringResourceId);
    }

    public boolean isEnabled(String model) {
        return enabledDevices.contains(model);
    }

    public static List<AppVideoCodec> getEnabledList(String model) {
        List<AppVideoCodec> list = new ArrayList<>();
        for(AppVideoCodec appVideoCodec : AppVideoCodec.values()) {
            if(appVideoCodec.isEnabled(model)) {
                list.add(appVideoCodec);
            }
        }
        return list;
    }

    /**
     * Walks values() with the same filter as getEnabledList, so label i matches getByIndex(i,
     * model).
     */
    public static String[] getEnabledSizeStringList(Context context, String model) {
        List<String> list = new ArrayList<>();
        for(AppVideoCodec appVideoCodec : AppVideoCodec.values()) {
            if(appVideoCodec.isEnabled(model)) {
                list.add(appVideoCodec.toString(context));
            }
        }
        return list.toArray(new String[list.size()]);
    }

}
