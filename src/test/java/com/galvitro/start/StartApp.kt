/*
 * Starts two local servers from CameraStandIn and ServicesStandIn, points the app at them through
 * system properties and grants the permissions. It then launches the app through Phone and taps
 * the agree button if the terms screen stays up. Finally it prints the activities passed, the
 * final screen and every request sent outside the app.
 */
package com.galvitro.start

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.ServiceActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.CameraStandIn
import stubs.ServicesStandIn

/**
 * The start command (not a test; the build's test run leaves it out by its name):
 *
 *     mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Runs the real ThetaApplication on a Robolectric phone whose user has allowed location and
 * Bluetooth, with the camera and server stand-ins running on this machine, starts the launcher
 * activity, agrees to the terms when they are shown (as the user would), follows each activity the
 * app starts, and prints the screen reached.
 */
@RunWith(PhoneTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The nested use blocks close the services server first and the camera server last, even
        // when the launch throws.
        CameraStandIn(ThetaModel.THETA_X.value, "00000001").start().use { camera ->
            ServicesStandIn().start().use { services ->
                System.setProperty(UrlRepository.CAMERA_ADDRESS, camera.address)
                // Both addresses are set, and proxyForServers is called, before the first activity
                // is launched.
                System.setProperty(UrlRepository.SERVER_ADDRESS, services.address)
                services.proxyForServers()
                val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
                shadowOf(app).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                val phone = Phone(app)
                var screen = phone.launch()
                // A ServiceActivity that is already finishing is not treated as the terms screen,
                // so the button is only clicked on a live one.
                if (screen is ServiceActivity && !screen.isFinishing) {
                    println("terms shown: agreeing")
                    screen.findViewById<android.view.View>(R.id.agreeButton)!!.performClick()
                    screen = phone.settle()
                }
                println("started: " + phone.shown.joinToString(" -> "))
                println("screen reached: " + phone.describe(screen))
                phone.outside.forEach {
                    // Each intent is printed by action, followed by its permission-name array
                    // joined with commas, or by nothing when that extra is absent.
                    println("asked of the system: ${it.action} " +
                        (it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")?.joinToString() ?: ""))
                }
            }
        }
    }
}
