/*
 * Maps the "ON" and "OFF" power strings to two constants.
 */
package cn.galvitro.camera.settingvalue;

public enum AppBlePower {

	ON("ON"),
	OFF("OFF");
	
	private String value;
	
	AppBlePower(String value) {
        this.value = value;
    }
	
	public String getValue() {
		return value;
	}
	
	public boolean isPowerOn() {
		if (this == AppBlePower.ON) {
			return true;
		}
		return false;
	}
	
	/**
	 * Case-sensitive, so "on" or null finds no constant and returns null.
	 */
	public static AppBlePower getFromValue(String value) {
		for (AppBlePower data : values()) {
			if (data.value.equals(value)){
				return data;
			}
		}
		return null;
	}
}
