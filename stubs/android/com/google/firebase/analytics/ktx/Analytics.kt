// Stand-in for com.google.firebase:firebase-analytics-ktx (not served here): Firebase.analytics hands
// out the real FirebaseAnalytics (firebase-analytics 21.3.0, on the class path) for the application.
package com.google.firebase.analytics.ktx

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/**
 * Unlike the library, which needs a default FirebaseApp, this falls back to the running
 * Application.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(applicationContext())

/** The default FirebaseApp's context when one was initialised, else the running Application. */
private fun applicationContext(): Context =
    runCatching { FirebaseApp.getInstance().applicationContext }.getOrElse {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
