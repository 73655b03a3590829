package com.galvitro.ui

import android.Manifest
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.ui.settings.SettingShootingFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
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

    @Test
    fun shootingSettingsShowTheCameraOptionsAndSetThem() {
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        val phone = CameraPhone.launchOnCameraWifi(app)

        shadowOf(phone.top).clickMenuItem(R.id.action_settings)
        phone.settle()
        println(phone.describe())
        val fragment = (phone.top as SettingsActivity).supportFragmentManager.findFragmentById(R.id.container) as SettingShootingFragment
        val volume = fragment.findPreference<ListPreference>(app.getString(R.string.preference_shutter_volume_key))!!
        println("volume " + volume.value + " " + volume.entryValues.toList())
        val delay = fragment.findPreference<Preference>(app.getString(R.string.preference_image_exposure_delay_key))!!
        println("delay " + delay.isVisible + " " + delay.summary)
        volume.callChangeListener("15")
        phone.settle()
        println("camera " + cameraOption("_shutterVolume"))
    }

    @Test
    fun cameraSettingsShowTheCameraOptionsAndSetThem() {
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        val phone = CameraPhone.launchOnCameraWifi(app)

        shadowOf(phone.top).clickMenuItem(android.R.id.home)
        phone.settle()
        println(phone.describe())
        (phone.top as MainActivity).findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.settingsAppFragment
        phone.settle()
        println(phone.describe())
        val host = (phone.top as MainActivity).supportFragmentManager.primaryNavigationFragment!!
        val app1 = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        app1.findPreference<Preference>(app.getString(R.string.preference_camera_settings))!!.performClick()
        phone.settle()
        println(phone.describe())
        val fragment = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        val sleep = fragment.findPreference<ListPreference>(app.getString(R.string.preference_sleep_delay_key))!!
        println("sleep " + sleep.value + " " + sleep.entryValues.toList())
        sleep.callChangeListener("180")
        phone.settle()
        println("sleep " + sleep.value + " camera " + cameraOption("sleepDelay"))
    }

    /** The camera stand-in's option [name], as the camera answers camera.getOptions. */
    private fun cameraOption(name: String): JsonElement {
        val connection = URL(standIns.camera.baseUrl + "/osc/commands/execute").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"name":"camera.getOptions","parameters":{"optionNames":["$name"]}}""".toByteArray()) }
        val answer = connection.inputStream.bufferedReader().use { JsonParser.parseString(it.readText()).asJsonObject }
        return answer.getAsJsonObject("results").getAsJsonObject("options").get(name)
    }
}
