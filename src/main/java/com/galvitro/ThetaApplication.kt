/*
 * Sets up the process at launch and ties connectivity monitoring to whether any app screen is
 * visible. The process lifecycle calls onForeground and onBackground, which start and stop the
 * injected connectivity live data. It also gives WorkManager the Hilt worker factory, so workers
 * can receive injected dependencies.
 */
package com.galvitro

import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.facebook.appevents.AppEventsLogger
import com.jakewharton.threetenabp.AndroidThreeTen
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.di.repository.SharedRepository
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import timber.log.Timber

@HiltAndroidApp
class ThetaApplication :
    Hilt_ThetaApplication(),
    Configuration.Provider,
    LifecycleObserver {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var connectivityLiveData: ConnectivityLiveData

    /**
     * Called when the application is switched to the foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Timber.d("onForeground")
        connectivityLiveData.start()
    }

    /**
     * Called when the application is in the background
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Timber.d("onBackground")
        connectivityLiveData.stop()
    }

    override fun onCreate() {
        super.onCreate()
        // Loads time-zone data before any date-time code runs.
        AndroidThreeTen.init(this)
        AppEventsLogger.activateApp(this)
        // Observing the process lifecycle makes ON_START and ON_STOP follow the whole app, not one
        // activity. The injected fields are already set here because super.onCreate has run.
        ProcessLifecycleOwner
            .get()
            .lifecycle
            .addObserver(this)
        // Flipper init
        FlipperInitializer.initFlipper(this)
    }

    override val workManagerConfiguration: Configuration get() {
        return Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
    }
}
