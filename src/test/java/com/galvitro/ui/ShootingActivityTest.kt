package com.galvitro.ui

import androidx.test.core.app.ApplicationProvider
import com.galvitro.ThetaApplication
import com.galvitro.thetalibrary.values.theta.ThetaModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.galvitro.start.PhoneTestRunner
import stubs.StandIns

/** Connect: the app started on a registered camera's Wi-Fi opens the shooting screen. */
@RunWith(PhoneTestRunner::class)
class ShootingActivityTest {
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")

    @After
    fun tearDown() = standIns.close()

    @Test
    fun startingOnTheCameraWifiOpensShooting() {
        val phone = CameraPhone.launchOnCameraWifi(ApplicationProvider.getApplicationContext<ThetaApplication>())

        assertEquals(listOf("ServiceActivity", "SplashActivity", "ShootingActivity"), phone.shown)
    }
}
