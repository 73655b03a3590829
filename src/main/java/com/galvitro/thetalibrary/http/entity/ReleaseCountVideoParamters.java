/*
 * Holds video counters read by Gson. They cover a total, mySetting and selfTimer counts, and
 * duration buckets from under 20 seconds up to over 25 minutes. Every field is a boxed Integer, so
 * a bucket missing from the JSON reads as null rather than 0, and callers unboxing it must check
 * for null first.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * releaseCount video parameters
 */
public class ReleaseCountVideoParamters {
    private Integer all;
    /**
     * The annotation matches the field name but still fixes the JSON key, so a Gson field naming
     * policy cannot rename it.
     */
    @SerializedName("mySetting")
    private Integer mySetting;
    @SerializedName("selfTimer")
    private Integer selfTimer;
    /**
     * Each bucket annotation maps an all-lowercase JSON key, such as under20sec, onto a camel-case
     * field, such as under20Sec. Gson's default matching is exact, so without it these fields
     * would stay null.
     */
    @SerializedName("under20sec")
    private Integer under20Sec;
    @SerializedName("under40sec")
    private Integer under40Sec;
    @SerializedName("under1min")
    private Integer under1Min;
    @SerializedName("under3min")
    private Integer under3Min;
    @SerializedName("under5min")
    private Integer under5Min;
    @SerializedName("under10min")
    private Integer under10Min;
    /**
     * The last two buckets split at 25 minutes: under25min and over25min. This gives video one
     * more boundary than the stream counters, which stop at 10 minutes.
     */
    @SerializedName("under25min")
    private Integer under25Min;
    @SerializedName("over25min")
    private Integer over25Min;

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

    public Integer getSelfTimer() {
        return selfTimer;
    }

    public void setSelfTimer(Integer selfTimer) {
        this.selfTimer = selfTimer;
    }

    public Integer getUnder20Sec() {
        return under20Sec;
    }

    public void setUnder20Sec(Integer under20Sec) {
        this.under20Sec = under20Sec;
    }

    public Integer getUnder40Sec() {
        return under40Sec;
    }

    public void setUnder40Sec(Integer under40Sec) {
        this.under40Sec = under40Sec;
    }

    public Integer getUnder1Min() {
        return under1Min;
    }

    public void setUnder1Min(Integer under1Min) {
        this.under1Min = under1Min;
    }

    public Integer getUnder3Min() {
        return under3Min;
    }

    public void setUnder3Min(Integer under3Min) {
        this.under3Min = under3Min;
    }

    public Integer getUnder5Min() {
        return under5Min;
    }

    public void setUnder5Min(Integer under5Min) {
        this.under5Min = under5Min;
    }

    public Integer getUnder10Min() {
        return under10Min;
    }

    public void setUnder10Min(Integer under10Min) {
        this.under10Min = under10Min;
    }

    public Integer getUnder25Min() {
        return under25Min;
    }

    public void setUnder25Min(Integer under25Min) {
        this.under25Min = under25Min;
    }

    public Integer getOver25Min() {
        return over25Min;
    }

    public void setOver25Min(Integer over25Min) {
        this.over25Min = over25Min;
    }
}
