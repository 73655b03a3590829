/*
 * Drives the app's settings screens end to end under Robolectric against the camera served by
 * StandIns, and reads the camera's state back over its /osc/commands/execute endpoint. Most tests
 * open the screen they need through the real UI with openShootingSettings, openAppSettings or
 * openCameraSettings, then change a preference or press a button. phone.settle() lets the posted
 * work and network calls finish. The test then compares what the camera holds with what the screen
 * shows and what sharedRepository stored. Dialogs are confirmed with positive(), and fragments are
 * found through SettingsActivity's container or MainActivity's navigation host.
 */
package com.galvitro.ui

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galvitro.FlipperInitializer
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.di.repository.UrlRepository
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.SleepDelay
import com.galvitro.thetalibrary.values.ble.chara.BleService
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.dialog.LockDialog
import com.galvitro.ui.firmware.FirmwareInfoFragment
import com.galvitro.ui.license.CameraLicenseAdapter
import com.galvitro.ui.plugin.PluginListAdapter
import com.galvitro.ui.settings.SettingCameraFragment
import com.galvitro.ui.settings.SettingMySettingFragment
import com.galvitro.ui.settings.SettingShootingFragment
import com.galvitro.ui.settings.dialog.CaptureIntervalDialogPreference
import com.galvitro.ui.settings.values.SettingsType
import com.galvitro.ui.shooting.ShootingViewModelTest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import stubs.StandIns

/**
 * The settings screens with the camera the app is connected to (the camera stand-in): the shooting settings and
 * My Setting opened from the shooting screen, the camera settings, client mode, the Wi-Fi password, the Bluetooth
 * screen and the firmware update opened from the main screen's settings tab. Without a camera the shooting settings close and the main screen comes back.
 */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ShootingViewModelTest.LoopbackNetwork::class])
class SettingsActivityTest {
    /**
     * JUnit creates a new instance per test, so every test gets its own camera. It is a var so
     * that a test can replace it with a camera of another model.
     */
    private var standIns = StandIns.start(ThetaModel.THETA_X.value, "00000001")

    @After
    fun tearDown() {
        // Clears the app's hold on the camera before the camera server is closed.
        CameraPhone.forgetCamera()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun shootingSettingsWithoutACameraReturnToMain() {
        // Prepares the stored state and permission that the app reads at launch; no camera is
        // connected in this test.
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)
        phone.launch()

        phone.start(Intent(app, SettingsActivity::class.java).putExtra(SettingsActivity.ARG_TYPE, SettingsType.SHOOTING))
        // Keeps the settings activity before settling, because after settling phone.top is the
        // main screen.
        val settings = phone.top
        val screen = phone.settle()

        assertEquals("MainActivity", phone.shown.last())
        assertTrue(settings.isFinishing)
        // getBooleanExtra defaults to true here, so the test passes only if the extra is present
        // and false.
        assertFalse((screen as MainActivity).intent.getBooleanExtra("isCamera", true))
    }

    @Test
    fun shootingSettingsFromTheShootingScreenShowAndSetTheCameraOptions() {
        val phone = openShootingSettings()
        val volume = shooting(phone).findPreference<ListPreference>(app.getString(R.string.preference_shutter_volume_key))!!
        val shown = volume.value
        // callChangeListener runs the preference's listener but does not store the value itself.
        volume.callChangeListener("15")
        phone.settle()

        assertEquals("SettingsActivity", phone.shown.last())
        assertEquals("58", shown) // the camera's 50, on the levels of a camera whose maximum is not 100
        assertEquals(15, cameraOption("_shutterVolume").asInt)
        // So a value of "15" here was set by the screen after the camera accepted 15.
        assertEquals("15", volume.value)
    }

    @Test
    fun shootingSettingsSendTheShootingMethodAndTheIntervalToTheCamera() {
        val phone = openShootingSettings()

        shooting(phone).findPreference<ListPreference>(app.getString(R.string.preference_shooting_method_key))!!
            .callChangeListener(ShootingMethod.INTERVAL.value)
        phone.settle()
        val interval = shooting(phone).findPreference<CaptureIntervalDialogPreference>(app.getString(R.string.preference_capture_interval_key))!!
        interval.callChangeListener(9)
        phone.settle()

        assertEquals("interval", cameraOption("_shootingMethod").asString)
        assertEquals(9, cameraOption("captureInterval").asInt)
        // The interval is both sent to the camera and saved in sharedRepository.
        assertEquals(9, app.sharedRepository.loadCaptureInterval())
        assertTrue(interval.isVisible)
    }

    @Test
    fun mySettingOpensFromTheShootingSettingsAndStoresTheCameraSettings() {
        val phone = openShootingSettings()

        shooting(phone).findPreference<Preference>(app.getString(R.string.preference_image_my_setting_key))!!.performClick()
        phone.settle()
        // My Setting replaces the shooting fragment in the same container. describe() gives the
        // phone's state as the failure message.
        val mySetting = (phone.top as SettingsActivity).supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(phone.describe(), mySetting is SettingMySettingFragment)
        mySetting!!.requireView().findViewById<View>(R.id.setMySettingButton)!!.performClick()
        phone.settle()

        // Asks the camera for the My Setting it stored for image mode. An exposureProgram equal to
        // the camera's current value shows that the current options were stored.
        val stored = command("camera._getMySetting", """{"mode":"image"}""").getAsJsonObject("results").getAsJsonObject("options")
        assertEquals(cameraOption("exposureProgram"), stored.get("exposureProgram"))
        assertTrue(mySetting.requireView().findViewById<View>(R.id.getMySettingButton)!!.isEnabled)
    }

    @Test
    fun shootingSettingsKeepTheValueTheCameraRefusesAndTheConnection() {
        // Narrows the volumes the camera accepts to 0, 50 and 100, so the 15 sent below is
        // refused.
        setCameraOption("_shutterVolumeSupport", "[0, 50, 100]")
        val phone = openShootingSettings()
        val volume = shooting(phone).findPreference<ListPreference>(app.getString(R.string.preference_shutter_volume_key))!!

        volume.callChangeListener("15")
        phone.settle()

        assertEquals("SettingsActivity", phone.shown.last())
        assertTrue(shooting(phone).isVisible)
        // After the refusal the screen stays open, the preference keeps the "58" it showed, and
        // the camera keeps 50.
        assertEquals("58", volume.value)
        assertEquals(50, cameraOption("_shutterVolume").asInt)
    }

    @Test
    fun theCameraTakingControlLocksTheShootingSettingsUntilTheAppTakesItBack() {
        val phone = openShootingSettings()

        // The camera takes control of itself, which the app notices while settling.
        standIns.camera.takeControl()
        phone.settle()
        // The lock is a dialog fragment found by its tag; null means it never appeared.
        val lock = (phone.top as SettingsActivity).supportFragmentManager.findFragmentByTag(LockDialog.TAG) as LockDialog?
        assertTrue(phone.describe(), lock != null)
        lock!!.requireView().findViewById<View>(R.id.okButton)!!.performClick()
        phone.settle()

        // Pressing OK hands control back: the camera reports "app" as its control source and the
        // dialog is gone.
        assertEquals("app", cameraOption("_cameraControlSource").asString)
        assertEquals(null, (phone.top as SettingsActivity).supportFragmentManager.findFragmentByTag(LockDialog.TAG))
        assertTrue(shooting(phone).isVisible)
    }

    @Test
    fun cameraSettingsShowAndSetTheCameraOptions() {
        val phone = openCameraSettings()
        val sleep = camera(phone).findPreference<ListPreference>(app.getString(R.string.preference_sleep_delay_key))!!
        val shown = sleep.value

        sleep.callChangeListener("180")
        phone.settle()

        assertEquals("300", shown)
        assertEquals(180, cameraOption("sleepDelay").asInt)
        assertEquals("180", sleep.value)
        // The stored enum follows the value the camera holds: 180 pairs with SLEEP_DELAY_3 here,
        // and 300 with SLEEP_DELAY_5 below.
        assertEquals(SleepDelay.SLEEP_DELAY_3, app.sharedRepository.loadSleepDelay())
    }

    @Test
    fun cameraSettingsKeepTheValueTheCameraRefuses() {
        // 420 is not in this list, so the camera refuses it.
        setCameraOption("sleepDelaySupport", "[180, 300, 600, 65535]")
        val phone = openCameraSettings()
        val sleep = camera(phone).findPreference<ListPreference>(app.getString(R.string.preference_sleep_delay_key))!!

        sleep.callChangeListener("420")
        phone.settle()

        assertEquals(300, cameraOption("sleepDelay").asInt)
        assertEquals("300", sleep.value)
        // Nothing changes on either side: the camera, the preference and the stored value all stay
        // at 300.
        assertEquals(SleepDelay.SLEEP_DELAY_5, app.sharedRepository.loadSleepDelay())
        assertTrue(camera(phone).isVisible)
    }

    @Test
    fun clientModeChangesTheCameraDigestPassword() {
        val phone = openCameraSettings()
        // Client mode, then its digest option, each opens a page in the main screen's navigation.
        // navigated() is called again after each settle to get the new page.
        camera(phone).findPreference<Preference>(app.getString(R.string.preference_cl_mode_setting_key))!!.performClick()
        phone.settle()
        navigated(phone).requireView().findViewById<View>(R.id.digestLinear)!!.performClick()
        phone.settle()
        val digest = navigated(phone).requireView()
        digest.findViewById<EditText>(R.id.passwordEdit)!!.setText("newpass12")
        digest.findViewById<View>(R.id.changePasswordButton)!!.performClick()
        phone.settle()

        assertEquals("newpass12", cameraOption("_password").asString)
        // The new password is set on the camera and kept for later client-mode connections.
        assertEquals("newpass12", app.sharedRepository.loadCLPassword())
    }

    @Test
    fun theCameraLicensePageGivesTheDigestPasswordOnlyToTheCamera() {
        val phone = openCameraSettings()
        camera(phone).findPreference<Preference>(app.getString(R.string.preference_license_key))!!.performClick()
        phone.settle()
        // The first row opens the license page in a web view.
        val rows = navigated(phone).requireView().findViewById<RecyclerView>(R.id.cameraLicenseRecyclerView)!!
        (rows.findViewHolderForAdapterPosition(0) as CameraLicenseAdapter.ViewHolder).linearLayout.performClick()
        phone.settle()
        val web = navigated(phone).requireView().findViewById<WebView>(R.id.webView)!!
        // as a client-mode connection keeps them
        app.sharedRepository.saveCLUsername("THETAYR10100001")
        app.sharedRepository.saveCLPassword("10100001")
        val answers = mutableListOf<String>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) { answers += "$username:$password" }
            override fun cancel() { answers += "cancelled" }
        }

        // the web view's part: another host the page leads to asks for a password, then the camera does
        shadowOf(web).webViewClient.onReceivedHttpAuthRequest(web, handler, "example.com", "Restricted")
        // The camera's host is taken from the URL the web view last loaded.
        shadowOf(web).webViewClient.onReceivedHttpAuthRequest(web, handler, Uri.parse(shadowOf(web).lastLoadedUrl).host, "Restricted")

        // The other host is refused, and only the camera's host gets the saved credentials.
        assertEquals(listOf("cancelled", "THETAYR10100001:10100001"), answers)
    }

    @Test
    fun changingTheCameraWifiPasswordKeepsItForTheNextConnection() {
        val phone = openCameraSettings()
        camera(phone).findPreference<Preference>(app.getString(R.string.preference_camera_wlan_password))!!.performClick()
        phone.settle()
        val screen = navigated(phone).requireView()
        screen.findViewById<EditText>(R.id.passwordEdit)!!.setText("newpass99")
        screen.findViewById<View>(R.id.changePasswordButton)!!.performClick()
        // The confirmation dialog comes after a delay, so settling runs one second forward before
        // the dialog is looked up.
        phone.settle(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()

        assertEquals("newpass99", cameraOption("wifiPassword").asString)
        // The new password is stored under the camera's network name for the next connection to
        // it.
        assertEquals("newpass99", app.sharedRepository.getConnectedThetaPassword("THETAYR10100001.OSC"))
    }

    @Test
    fun theCameraBluetoothScreenShowsTheLinkOnceItComesUp() {
        // Closes the first camera before starting one of a model with Bluetooth.
        standIns.close()
        standIns = StandIns.start(ThetaModel.THETA_Z1.value, "00000001") // a camera with Bluetooth
        val phone = openCameraSettings()
        camera(phone).findPreference<Preference>(app.getString(R.string.preference_camera_bluetooth))!!.performClick()
        phone.settle()
        val screen = navigated(phone).requireView()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Bluetooth is switched on in the shadow so that the button can start a scan.
        shadowOf(adapter).setEnabled(true)
        screen.findViewById<View>(R.id.turnBleButton)!!.performClick()
        phone.settle()

        // the registered camera answers the phone's scan and the link comes up
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("00000001") }
        // The callbacks are copied first, because a result can make the app stop the scan and
        // change the set while it is being iterated.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList()
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -50, 0)) }
        // single() also checks that the app opened exactly one GATT link to the device.
        val gatt = shadowOf(device).bluetoothGatts.single()
        // The service is added before the link comes up, so discovery finds it.
        shadowOf(gatt).addDiscoverableService(
            BluetoothGattService(BleService.CAMERA_INFORMATION_SERVICE.getUuidValue(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        )
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        phone.settle()

        // The status text then shows both Wi-Fi and Bluetooth.
        assertEquals(app.getString(R.string.text_connection_status_wifi_ble), screen.findViewById<TextView>(R.id.connectionText)!!.text.toString())
    }

    @Test
    fun firmwareUpdateShowsANewerReleaseAndTheCameraVersion() {
        // The list path comes from the app's own UrlRepository, so the firmware list is served
        // where the app will request it.
        val listPath = UrlRepository(app).getFirmListUrl(FirmwareModelUrls.X.serverUrl).toHttpUrl().encodedPath
        standIns.services.addFirmware(listPath, "2.00.0", 5, ByteArray(1000))
        val phone = openAppSettings()
        // The badge is on the settings tab and is looked up before the firmware page opens.
        val badge = phone.top.findViewById<View>(R.id.badgeText)!!

        phone.top.findViewById<View>(R.id.fwLinear)!!.performClick()
        phone.settle()

        assertEquals(View.VISIBLE, badge.visibility)
        assertTrue(navigated(phone) is FirmwareInfoFragment)
        val current = navigated(phone).requireView().findViewById<TextView>(R.id.currentVersionText)!!.text.toString()
        // The shown text may carry a prefix; it must end with the camera's firmware version.
        assertTrue(current, current.endsWith(standIns.camera.firmwareVersion))
    }

    @Test
    fun firmwareUpdateOpensOnceTheLocationPermissionIsGrantedAfterItsExplanation() {
        val listPath = UrlRepository(app).getFirmListUrl(FirmwareModelUrls.X.serverUrl).toHttpUrl().encodedPath
        standIns.services.addFirmware(listPath, "2.00.0", 5, ByteArray(1000))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) // the main screen asks for nothing else first
        val phone = openAppSettings()
        // Location is denied after the screen opens, with a rationale due, so the firmware page
        // first shows an explanation.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)

        phone.top.findViewById<View>(R.id.fwLinear)!!.performClick()
        phone.settle()
        positive(phone)
        // Robolectric records the request but does not answer it, so the grant is delivered to the
        // activity by hand with the same request code.
        val request = shadowOf(phone.top).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        phone.top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        phone.settle()

        assertTrue(phone.describe(), navigated(phone) is FirmwareInfoFragment)
    }

    @Test
    fun aPluginSwipedAwayInEditModeIsUninstalledFromTheCamera() {
        // Gives the camera two plugins in a known order.
        command("camera._setPluginOrders", """{"pluginOrders":["org.example.plugin.one","org.example.plugin.two"]}""")
        val phone = openCameraSettings()
        camera(phone).findPreference<Preference>(app.getString(R.string.preference_camera_plugin))!!.performClick()
        phone.settle()
        phone.top.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_edit, 0)
        val list = navigated(phone).requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // The list is laid out by hand so that row 1 has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val swiped = (list.adapter as PluginListAdapter).getItem(1).packageName

        // the list's swipe handling, as a left swipe of the second row ends
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // Its callback is a private field, read by reflection so the end of a swipe can be run
        // directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        // The confirmation dialog appears after a delay.
        phone.settle(Duration.ofSeconds(1))
        positive(phone)

        val left = command("camera._listPlugins", "{}").getAsJsonObject("results").getAsJsonArray("plugins").map { it.asJsonObject["packageName"].asString }
        assertEquals(1, left.size)
        assertFalse(swiped in left)
        // The list on screen matches what the camera reports after the uninstall.
        assertEquals(left, (list.adapter as PluginListAdapter).getList().map { it.packageName })
    }

    @Test
    fun firmwareDownloadedOffTheCameraIsSentAfterReconnectingFromTheFirmwarePage() {
        val listPath = UrlRepository(app).getFirmListUrl(FirmwareModelUrls.X.serverUrl).toHttpUrl().encodedPath
        // the phone's data partition, whose free space the download checks (Robolectric leaves it at /data of this machine)
        ReflectionHelpers.setStaticField(Environment::class.java, "DIR_ANDROID_DATA", app.dataDir)
        // Two releases are offered: one at the camera's current version with a 900-byte file, and
        // 2.00.0 with a 1000-byte file.
        standIns.services.addFirmware(listPath, standIns.camera.firmwareVersion, 2, ByteArray(900))
        standIns.services.addFirmware(listPath, "2.00.0", 5, ByteArray(1000))
        val phone = openAppSettings()
        phone.top.findViewById<View>(R.id.fwLinear)!!.performClick()
        phone.settle()

        // the latest release needs the internet: the user leaves the camera's Wi-Fi for home
        phone.top.findViewById<View>(R.id.latestVersionButton)!!.performClick()
        // While the phone is on the camera's network, the first tap stops at a dialog. After
        // confirming, the phone moves to the "Home" network and the button is tapped again.
        phone.settle(Duration.ofSeconds(1))
        positive(phone)
        CameraPhone.onWifi(app, "Home")
        phone.top.findViewById<View>(R.id.latestVersionButton)!!.performClick()
        phone.settle()
        phone.top.findViewById<View>(R.id.startDownloadButton)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        positive(phone)

        // sending it asks to reconnect to the camera, which the firmware page then sends it to
        phone.top.findViewById<View>(R.id.startUploadButton)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        positive(phone)
        // The phone joins the camera's Wi-Fi again, and the app is told of the connection.
        CameraPhone.announce(app, CameraPhone.joinCameraWifi(app))
        phone.settle()
        phone.top.findViewById<View>(R.id.startUploadButton)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        positive(phone)

        // Exactly one file of 1000 bytes reached the camera: the 2.00.0 release, not the 900-byte
        // one. The camera now reports that version.
        assertEquals(listOf(1000), standIns.camera.writtenFiles.values.map { it.size })
        assertEquals("2.00.0", standIns.camera.firmwareVersion)
    }

    /**
     * Presses the positive button of the dialog shown last, then lets the result settle; it fails
     * with a cast error if that dialog is not an AlertDialog.
     */
    private fun positive(phone: Phone) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()
    }

    /**
     * Looked up on each use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<ThetaApplication>()

    /** From the shooting screen the user goes back to the main screen and opens its settings tab. */
    private fun openAppSettings(): Phone {
        val phone = CameraPhone.launchOnCameraWifi(app)
        // home is the Up button of the shooting screen, which leads back to the main screen.
        shadowOf(phone.top).clickMenuItem(android.R.id.home)
        phone.settle()
        // Setting selectedItemId acts like a tap on the settings tab.
        phone.top.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.settingsAppFragment
        phone.settle()
        return phone
    }

    /** From the shooting screen the user opens its settings. */
    private fun openShootingSettings(): Phone {
        val phone = CameraPhone.launchOnCameraWifi(app)
        shadowOf(phone.top).clickMenuItem(R.id.action_settings)
        phone.settle()
        return phone
    }

    /** ... then its camera settings. */
    private fun openCameraSettings(): Phone {
        val phone = openAppSettings()
        (navigated(phone) as PreferenceFragmentCompat).findPreference<Preference>(app.getString(R.string.preference_camera_settings))!!.performClick()
        phone.settle()
        return phone
    }

    private fun shooting(phone: Phone) =
        (phone.top as SettingsActivity).supportFragmentManager.findFragmentById(R.id.container) as SettingShootingFragment

    private fun camera(phone: Phone) = navigated(phone) as SettingCameraFragment

    /** The fragment the main screen's navigation shows. */
    private fun navigated(phone: Phone): Fragment =
        (phone.top as MainActivity).supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!

    /** The camera stand-in's option [name], as the camera answers camera.getOptions. */
    private fun cameraOption(name: String): JsonElement =
        command("camera.getOptions", """{"optionNames":["$name"]}""").getAsJsonObject("results").getAsJsonObject("options").get(name)

    /** Sets the camera stand-in's option [name] to [json], as camera.setOptions does. */
    private fun setCameraOption(name: String, json: String) {
        // json is inserted raw, so it must be valid JSON.
        command("camera.setOptions", """{"options":{"$name":$json}}""")
    }

    private fun command(name: String, parameters: String): JsonObject {
        // Talks to the camera directly, without the app in between.
        val connection = URL(standIns.camera.baseUrl + "/osc/commands/execute").openConnection() as HttpURLConnection
        // doOutput makes HttpURLConnection send a POST. Reading inputStream throws on an HTTP
        // error status, so an error answer fails the test.
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"name":"$name","parameters":$parameters}""".toByteArray()) }
        return connection.inputStream.bufferedReader().use { JsonParser.parseString(it.readText()).asJsonObject }
    }
}
