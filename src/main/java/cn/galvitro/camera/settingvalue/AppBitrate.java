/*
 * Enumerates the two bitrate settings, each pairing the string exchanged as the setting value with
 * a string resource for its display name, and defaults to FINE.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppBitrate {

	FINE("Fine", R.string.text_bitrate_fine), NORMAL("Normal",
			R.string.text_bitrate_normal);

	public static final AppBitrate DEFAULT = FINE;

	private String value;
	private int nameStringResourceId;

	AppBitrate(String value, int nameStringResourceId) {
		this.value = value;
		this.nameStringResourceId = nameStringResourceId;
	}

	/**
	 * Exact, case-sensitive match on the value string. An unknown or null value returns null, so
	 * callers must fall back themselves, for instance to DEFAULT.
	 */
	public static AppBitrate getFromValue(String value) {
		for (AppBitrate data : values()) {
			if (data.getValue().equals(value)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Labels come out in declaration order, so index 0 is FINE and index 1 is NORMAL, matching
	 * ordinal().
	 */
	public static String[] getNameStringList(Context context) {
		List<String> list = new ArrayList<String>();
		for (AppBitrate data : values()) {
			list.add(context.getString(data.nameStringResourceId));
		}
		return (String[]) list.toArray(new String[list.size()]);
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
