// Stand-in for com.google.android.gms:play-services-analytics (not served here): the hits a tracker
// is sent are written to the log, since no analytics server can be had.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logs each hit, keys sorted, rather than sending it.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, name + " hit " + new TreeMap<>(params));
    }
}
