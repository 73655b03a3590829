/*
 * Lists the client-mode wireless security options, each with an index, the value string sent as
 * the setting and a display-name resource, defaulting to NONE.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum class of connection security.
 */
public enum AppClSecurity {

	NONE(0, "none", R.string.value_cl_none),
	WEP(1, "WEP", R.string.value_cl_wep),
	WPA(2, "WPA/WPA2 PSK", R.string.value_cl_wpa);

	public static final AppClSecurity DEFAULT = NONE;

	/**
	 * Runs 0 to 2 in declaration order, the same as ordinal(), so it matches the position of each
	 * label returned by getNameStringList.
	 */
	private int     indexId;
	private String  value;
	private int     nameStringResourceId;


	AppClSecurity(int indexId, String value, int nameStringResourceId) {
		this.indexId = indexId;
		this.value = value;
		this.nameStringResourceId = nameStringResourceId;
	}

	/**
	 * Needs the exact string, such as "WPA/WPA2 PSK" for WPA; anything else, null included,
	 * returns null.
	 */
	public static AppClSecurity getFromValue(String value) {
		for (AppClSecurity data : values()) {
			if (data.getValue().equals(value)) {
				return data;
			}
		}
		return null;
	}

    /**
     * Labels follow declaration order, so none, WEP and WPA sit at indexes 0, 1 and 2.
     */
    public static String[] getNameStringList(Context context) {
        List<String> list = new ArrayList<String>();
        for (AppClSecurity data : values()) {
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

	public int getIndexId() {
		return indexId;
	}
}
