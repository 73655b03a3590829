/*
 * Launches the whole app through Phone, with the server address property pointed at the
 * ServicesStandIn started for each test. It then checks the order of screens shown, the main
 * screen's tabs, and the registration of the network callback.
 */
package com.galvitro

import android.Manifest
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.galvitro.di.repository.UrlRepository
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ServicesStandIn

/** The app starts from its launcher through the terms gate and the splash screen to the main screen. */
@RunWith(PhoneTestRunner::class)
class ThetaApplicationTest {
    /**
     * JUnit makes a new instance for each test, so each test gets new services; tearDown closes
     * them.
     */
    private val services = ServicesStandIn().start()

    @After
    fun tearDown() {
        // The property is global to the JVM, so it is cleared before any later test can read it.
        System.clearProperty(UrlRepository.SERVER_ADDRESS)
        services.close()
    }

    @Test
    fun launcherWithTermsAcceptedAndNoCameraReachesMainWithItsBottomTabs() {
        System.setProperty(UrlRepository.SERVER_ADDRESS, services.address)
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        // The terms preference is saved as 1 and fine location is granted before launch. In that
        // state the launch passes through ServiceActivity and SplashActivity to MainActivity, as
        // asserted below.
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val phone = Phone(app)
        val screen = phone.launch()

        // phone.shown lists the simple names of the activities shown, in launch order.
        assertEquals(listOf("ServiceActivity", "SplashActivity", "MainActivity"), phone.shown)
        assertTrue(screen is MainActivity)
        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.menu
        // The bottom menu must hold exactly these four destinations, in this order.
        assertEquals(
            listOf(R.id.mainFragment, R.id.cameraAlbumFragment, R.id.theta360Fragment, R.id.settingsAppFragment),
            (0 until tabs.size()).map { tabs.getItem(it).itemId }
        )
    }

    @Test
    fun goingToTheBackgroundStopsWatchingTheNetwork() {
        System.setProperty(UrlRepository.SERVER_ADDRESS, services.address)
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        Phone(app).launch()
        // Launching registers the connectivity LiveData's callback with ConnectivityManager, and
        // onBackground must remove it.
        assertTrue(app.connectivityLiveData.networkCallback in connectivity.networkCallbacks)

        // as the process lifecycle's ON_STOP does once the last screen stops
        app.onBackground()

        assertFalse(app.connectivityLiveData.networkCallback in connectivity.networkCallbacks)
    }
}
