/*
 * Keeps a list of date strings persisted as JSON under one SharedPreferences key. The constructor
 * loads the list once, putDate appends a date and rewrites the whole list, and contains checks
 * membership in the in-memory copy.
 */
package com.galvitro.entity;

import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReleaseCountsDate {

    private SharedPreferences mPref;
    private CountsDates countsDates;

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public ReleaseCountsDate(SharedPreferences pref) {
        this.mPref = pref;

        // A missing key yields an empty string, for which Gson returns null, so a fresh empty list
        // is used instead.
        String datesJson = mPref.getString("SHARED_PREFERENCE_KEY_RELEASE_COUNTS_DATES", "");
        countsDates = GSON.fromJson(datesJson, CountsDates.class);
        if (countsDates == null) {
            countsDates = new CountsDates();
        }
    }

    /**
     * Adding the same date twice stores it twice; commit writes the preferences synchronously
     * before returning.
     */
    public void putDate(String date) {
        countsDates.setCountsDates(date);

        String json = GSON.toJson(countsDates);

        SharedPreferences.Editor edit = mPref.edit();
        edit.putString("SHARED_PREFERENCE_KEY_RELEASE_COUNTS_DATES", json);
        edit.commit();
    }

    public Boolean contains(String date) {
        if (countsDates == null) {
            return false;
        }
        return countsDates.contains(date);
    }

    class CountsDates {

        private List<String> dates;

        public CountsDates() {
            dates = new ArrayList<>();
        }

        public Boolean contains(String date) {
            if (getDates() == null) {
                return false;
            }
            return getDates().contains(date);
        }

        public void setCountsDates(String date) {
            getDates().add(date);
        }

        private List<String> getDates() {
            return dates;
        }

        private void setDates(List<String> dates) {
            this.dates = dates;
        }
    }
}
