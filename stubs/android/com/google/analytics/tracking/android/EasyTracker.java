// Stand-in for Google Analytics v3's EasyTracker (the old libGoogleAnalyticsServices jar is not served
// here, and its server can't be had): the old ThetaBaseActivity reports each screen's start and stop to
// it. It keeps the screens that are started and not yet stopped (what a session hit
// would carry), and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class EasyTracker {

    private static EasyTracker instance;

    private final Set<String> activeScreens = new LinkedHashSet<>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        activeScreens.add(activity.getClass().getName());
    }

    public synchronized void activityStop(Activity activity) {
        activeScreens.remove(activity.getClass().getName());
    }
}
