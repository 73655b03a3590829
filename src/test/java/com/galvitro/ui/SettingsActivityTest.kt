package com.galvitro.ui

import android.Manifest
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.galvitro.ThetaApplication
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.settings.values.SettingsType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StandIns

/** The camera settings screen needs a connected camera: without one it closes and the main screen comes back. */
@RunWith(PhoneTestRunner::class)
class SettingsActivityTest {
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "00000001")

    @After
    fun tearDown() = standIns.close()

    @Test
    fun shootingSettingsWithoutACameraReturnToMain() {
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)
        phone.launch()

        phone.start(Intent(app, SettingsActivity::class.java).putExtra(SettingsActivity.ARG_TYPE, SettingsType.SHOOTING))
        val settings = phone.top
        val screen = phone.settle()

        assertEquals("MainActivity", phone.shown.last())
        assertTrue(settings.isFinishing)
        assertFalse((screen as MainActivity).intent.getBooleanExtra("isCamera", true))
    }
}
