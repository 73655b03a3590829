/*
 * Holds stream counters read by Gson: a total plus four duration buckets. Each Integer stays null
 * when its key is absent from the JSON.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * releaseCount stream parameters
 */
public class ReleaseCountStreamParamters {
    private Integer all;
    /**
     * Maps the all-lowercase JSON key under1min onto the camel-case field under1Min. Without the
     * annotation, Gson would look for the key under1Min and leave this field null.
     */
    @SerializedName("under1min")
    private Integer under1Min;
    @SerializedName("under3min")
    private Integer under3Min;
    @SerializedName("under10min")
    private Integer under10Min;
    /**
     * The same lowercase-key mapping applies to the under3min, under10min and over10min buckets.
     */
    @SerializedName("over10min")
    private Integer over10Min;

    public Integer getAll() {
        return all;
    }

    public void setAll(Integer all) {
        this.all = all;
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

    public Integer getUnder10Min() {
        return under10Min;
    }

    public void setUnder10Min(Integer under10Min) {
        this.under10Min = under10Min;
    }

    public Integer getOver10Min() {
        return over10Min;
    }

    public void setOver10Min(Integer over10Min) {
        this.over10Min = over10Min;
    }
}
