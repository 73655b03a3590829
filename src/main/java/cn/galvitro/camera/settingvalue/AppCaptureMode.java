/*
 * Groups camera capture mode strings into three modes, each holding the strings that map to it
 * when reading and the one chosen when writing.
 */
package cn.galvitro.camera.settingvalue;

import cn.galvitro.entity.CameraFirmVersion;

import java.util.Arrays;
import java.util.List;

/**
 * Enum class for capture.
 */
public enum AppCaptureMode {
	IMAGE(Arrays.asList("image", "interval")), VIDEO(Arrays.asList("_video", "video")), LIVE_STREAMING(Arrays.asList("_liveStreaming"));

    private List<String> values;

	AppCaptureMode(List<String> values) {
        this.values = values;
    }

	/**
	 * Checks every alias, so both "image" and "interval" give IMAGE; an unknown string gives null.
	 */
	public static AppCaptureMode getFromValue(String value) {
        for (AppCaptureMode data : values()) {
            if (data.values.contains(value)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Only VIDEO on a model whose isOsc2 is true sends its second string, "video"; every other
     * case sends the first. So IMAGE always sends "image", and LIVE_STREAMING never reads past its
     * single entry.
     */
    public String getValue(CameraFirmVersion targetModel) {
        if (this == VIDEO &&
                targetModel.isOsc2()) {
	        return values.get(1);
        } else {
		return values.get(0);
        }
    }

	public boolean isImage() {
		if (this == AppCaptureMode.IMAGE) {
			return true;
		}
		return false;
	}

	public boolean isVideo() {
		if (this == AppCaptureMode.VIDEO) {
			return true;
		}
		return false;
	}

	public boolean isLiveStreaming() {
		if (this == AppCaptureMode.LIVE_STREAMING) {
			return true;
		}
		return false;
	}
}
