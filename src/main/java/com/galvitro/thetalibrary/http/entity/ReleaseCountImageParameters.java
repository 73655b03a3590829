/*
 * Holds image counters read by Gson. Integer rather than int lets a missing key stay null instead
 * of becoming 0.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * releaseCount image parameters
 */
public class ReleaseCountImageParameters {
    private Integer all;
    /**
     * The explicit name pins the JSON key to mySetting even if a field naming policy would
     * otherwise rename the field.
     */
    @SerializedName("mySetting")
    private Integer mySetting;
    @SerializedName("selfTimer")
    private Integer selfTimer;
    private Integer preset;

    public Integer getAll() {
        return all;
    }

    public void setAll(Integer all) {
        this.all = all;
    }

    public Integer getMySetting() {
        return mySetting;
    }

    public void setMySetting(Integer mySetting) {
        this.mySetting = mySetting;
    }

    /**
     * The accessors are spelled getSelftTimer and setSelftTimer, while the field and its JSON key
     * are selfTimer.
     */
    public Integer getSelftTimer() {
        return selfTimer;
    }

    public void setSelftTimer(Integer selftTimer) {
        this.selfTimer = selftTimer;
    }

    public Integer getPreset() {
        return preset;
    }

    public void setPreset(Integer preset) {
        this.preset = preset;
    }
}
