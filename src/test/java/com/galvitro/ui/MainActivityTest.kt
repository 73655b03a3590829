/*
 * Drives the main screen end to end under PhoneTestRunner. Each test starts the services and a
 * camera through StandIns, launches the app through Phone or CameraPhone, taps views and lets the
 * app run with settle. It then checks what reached the screen, the app's repositories and the
 * camera. Screens are found through the private helpers at the bottom: fragments walks every
 * visible fragment depth first, list waits for a laid-out RecyclerView with the wanted adapter and
 * contents, and pageHeading fetches what a web view loaded. The StandIns are closed in tearDown,
 * which also clears a flag that lives for the whole process, so the tests do not depend on their
 * order.
 */
package com.galvitro.ui

import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.service.UpdateCheckVersionService
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.main.AppThumbnailAdapter
import com.galvitro.ui.main.AppThumbnailItem
import com.galvitro.ui.main.MainFragment
import com.galvitro.ui.main.camera.CameraAlbumFragment
import com.galvitro.ui.main.camera.CameraThumbnailAdapter
import com.galvitro.ui.main.camera.CameraThumbnailItem
import com.galvitro.ui.news.NewsAdapter
import com.galvitro.ui.shooting.ShootingViewModelTest
import com.galvitro.ui.version.AppLicenseAdapter
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.CameraStandIn
import stubs.StandIns

/** The main screen: its tabs, the camera's files downloaded to the phone, the phone's files, and the settings pages. */
@RunWith(PhoneTestRunner::class)
class MainActivityTest {
    /**
     * Started when JUnit builds the test instance, which it does once per test, with the serial
     * 10100001 that the download check later looks its stored file up by.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()

    @After
    fun tearDown() {
        UpdateCheckVersionService.isNewVersion = false // the app keeps it for the process
        standIns.close()
    }

    @Test
    fun cameraFilesAreListedDeletedAndDownloadedAndTheDeviceTabListsThem() {
        // Both shots are taken before the app starts, so the camera tab's first listing already
        // holds them; the compared fileUrl values are sorted because the list's order is not
        // checked.
        val shots = listOf(standIns.camera.pressShutter(), standIns.camera.pressShutter())
        val phone = CameraPhone.launchOnCameraWifi(app)
        // Opening the camera album starts the listing; settle lets the app's work and the main
        // looper run before anything is looked up.
        phone.top.findViewById<View>(R.id.cameraAlbumButton)!!.performClick()
        phone.settle()
        // Kept for the checks after the download, where findEntity and isExistFile read the same
        // repository.
        val photos = (phone.top as MainActivity).photoRepository

        // the camera tab lists the camera's files
        assertEquals(shots.sorted(), phone.cameraFiles(2).map { it.fileUrl!! }.sorted())

        // one is selected with a long press and deleted from the camera once the user agrees
        (phone.list<CameraThumbnailAdapter> { true }.findViewHolderForAdapterPosition(2) as CameraThumbnailAdapter.ThumbnailViewHolder)
            .binding.imageView.performLongClick()
        // The long press has put the album fragment into action mode; single() fails if more than
        // one visible CameraAlbumFragment is on screen. Adapter positions count the rows that are
        // not Thumbnail items as well, and cameraFiles filters those out, so position 2 is not
        // index 2 of its result.
        val album = phone.fragments().filterIsInstance<CameraAlbumFragment>().single()
        // Runs the delete action straight on the action mode's menu, as a tap on it would.
        album.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        // The second of settling lets the confirmation dialog come up before its positive button
        // is pressed.
        phone.settle(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()
        // cameraFiles(1) waits until the list has shrunk to one file, and the camera's own list
        // must then hold just that file's URL, so the delete has to reach the camera and not only
        // the list.
        val left = phone.cameraFiles(1).single()
        assertEquals(listOf(left.fileUrl), standIns.camera.fileUrls())

        // a tap downloads the other to the phone, which records it and opens it
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        (phone.list<CameraThumbnailAdapter> { true }.findViewHolderForAdapterPosition(1) as CameraThumbnailAdapter.ThumbnailViewHolder)
            .binding.imageView.performClick()
        // Settling lets the download finish and the full-screen viewer open; shown records the
        // screens by simple class name, in the order they appeared.
        phone.settle()
        assertEquals("FullscreenActivity", phone.shown.last())
        // The entity is keyed by the serial and the camera's file name; runBlocking waits for the
        // suspend lookup, and !! fails the test when nothing was recorded.
        val stored = runBlocking { photos.findEntity("10100001", left.cameraFileName!!) }!!
        assertTrue(stored.transferred)
        // transferred and isExistFile together require both the record and the file itself on the
        // phone.
        assertTrue(photos.isExistFile(stored))

        // back on the main screen, the device tab lists it
        phone.start(Intent(app, MainActivity::class.java))
        // Starting MainActivity again makes the device tab load from the repository.
        phone.settle()
        // list polls until at least one Thumbnail is there, rather than reading whatever the first
        // layout holds.
        val deviceList = phone.list<AppThumbnailAdapter> { it.appThumbnailItemList.any { item -> item is AppThumbnailItem.Thumbnail } }
        val shown = (deviceList.adapter as AppThumbnailAdapter).appThumbnailItemList.filterIsInstance<AppThumbnailItem.Thumbnail>()
        // Exactly one thumbnail must be shown, and it must carry the downloaded file's uri.
        assertEquals(listOf(stored.fileUri), shown.map { it.thetaEntity.fileUri })
    }

    @Test
    fun withoutACameraTheMainScreenOpensTheNewsAndTheSettingsPages() {
        // The news is published before launch, so the first start finds something to read.
        standIns.services.addNews("Firmware 1.2 is out", important = true)
        app.sharedRepository.saveTermOfServicePreference(1)
        // Location is granted up front here; the shutter-tab test below covers the start without
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)
        phone.launch()

        // first started with news to read, the main screen opens them under the settings tab
        assertEquals("MainActivity", phone.shown.last())
        // describe() serves as both the condition and the failure message, so a failing run prints
        // the whole screen description.
        assertTrue(phone.describe(), phone.describe().endsWith("bottom tabs: Device, Camera, Theta360, *Settings"))
        // Waits for the news list to have an item, then reads the first row's title.
        val news = phone.list<NewsAdapter> { it.itemCount > 0 }.findViewHolderForAdapterPosition(0) as NewsAdapter.ViewHolder
        assertEquals("Firmware 1.2 is out", news.titleText.text.toString())

        // the web gallery tab opens the gallery's top page on the servers
        phone.top.findViewById<View>(R.id.theta360Fragment)!!.performClick()
        // pageHeading fetches the web view's last loaded URL itself and keeps the first one-line
        // h1 element of the page.
        phone.settle(Duration.ofSeconds(1))
        assertEquals("<h1>Home</h1>", pageHeading(phone))

        phone.top.findViewById<View>(R.id.settingsAppFragment)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        // Each pass opens one settings entry, records the class name of the last visible fragment
        // (plus the page heading for the FAQ), then goes back and settles, so the five entries are
        // tried one after another from the same settings list.
        val opened = listOf(
            R.string.preference_news, R.string.preference_version, R.string.preference_manual, R.string.preference_policy,
            R.string.preference_faq
        ).map { key ->
            val settings = phone.fragments().filterIsInstance<PreferenceFragmentCompat>().single()
            // The settings fragment is looked up again on every pass; single() fails if the page
            // opened before is still visible.
            settings.findPreference<Preference>(app.getString(key))!!.performClick()
            phone.settle(Duration.ofSeconds(1))
            // fragments().last() is the deepest, last visible fragment, which is the page just
            // opened.
            val page = phone.fragments().last().javaClass.simpleName + (if (key == R.string.preference_faq) pageHeading(phone) else "")
            (phone.top as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            phone.settle(Duration.ofSeconds(1))
            page
        }

        // The manual, policy and FAQ entries all open WebFragment; only the FAQ's heading is
        // checked, which tells that the page loaded is the one asked for.
        assertEquals(listOf("NewsFragment", "AppVersionFragment", "WebFragment", "WebFragment", "WebFragment<h1>text uri theta faq</h1>"), opened)

        // the version page lists the licences of the libraries; a row opens its text
        phone.fragments().filterIsInstance<PreferenceFragmentCompat>().single()
            .findPreference<Preference>(app.getString(R.string.preference_version))!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        (phone.list<AppLicenseAdapter> { it.itemCount > 0 }.findViewHolderForAdapterPosition(0) as AppLicenseAdapter.ViewHolder).linearLayout.performClick()
        phone.settle(Duration.ofSeconds(1))
        assertEquals("AppLicenseFragment", phone.fragments().last().javaClass.simpleName)
    }

    @Test
    fun withTheLocationNeverAskedTheShutterTabAsksForItOnceTheExplanationIsAgreedTo() {
        // No location permission is granted in this test, so the app starts without ever having
        // had it.
        app.sharedRepository.saveTermOfServicePreference(1)
        val phone = Phone(app)
        phone.start(Intent(app, MainActivity::class.java))
        phone.settle()

        // The fab first shows the explanation dialog; the permission may only be requested after
        // its positive button.
        phone.top.findViewById<View>(R.id.fab)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle(Duration.ofSeconds(1))

        // The last request must be for fine location alone; a missing request turns the list into
        // null and fails the comparison.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(phone.top).lastRequestedPermission?.requestedPermissions?.toList())
    }

    /**
     * LoopbackNetwork, a shadow taken from ShootingViewModelTest, is active for this test only.
     */
    @Test
    @Config(shadows = [ShootingViewModelTest.LoopbackNetwork::class])
    fun aPhoneOnlineAtTheStartDownloadsTheAGpsDataOnceAndWritesItToTheCameraItJoins() {
        app.sharedRepository.saveTermOfServicePreference(1)
        // Saved as a previously connected camera before launch.
        app.sharedRepository.saveConnectedTheta("THETAYR10100001.OSC", "10100001")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Being on the Wi-Fi named Home before launch means the phone is online when the app
        // starts, which is when the data is downloaded.
        CameraPhone.onWifi(app, "Home")
        val phone = Phone(app)
        phone.launch()

        // on the camera's Wi-Fi, the main screen writes the day's data with the date it was downloaded
        CameraPhone.announce(app, CameraPhone.joinCameraWifi(app))
        // After the camera's Wi-Fi is announced, settle lets the app write the file to the camera.
        phone.settle()
        // Today is taken in UTC and compared with both the file's first line and the parsed RFC
        // 1123 date, so the app must have stamped the data with the current UTC day.
        val today = LocalDate.now(ZoneOffset.UTC)
        assertTrue(String(standIns.camera.writtenFiles.getValue("offline.dat")).startsWith("AGPS-OFFLINE $today\n"))
        val downloaded = standIns.camera.aGpsDateTimeZone!!.removeSuffix("0") // the app sends the date with a 0 after it
        assertEquals(today, ZonedDateTime.parse(downloaded, DateTimeFormatter.RFC_1123_DATE_TIME).toLocalDate())

        // started again the same day, online, it downloads nothing
        CameraPhone.forgetCamera()
        CameraPhone.onWifi(app, "Home")
        Phone(app).launch()
        // No offline.dat may appear in the app's files directory after this second, online launch.
        assertFalse(File(app.filesDir, "offline.dat").exists())
    }

    @Test
    fun importListsASpherePictureOfThePhoneAsAPicture() {
        // a 360° picture that another app saved under a lowercase name
        val picture = app.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "sphere.jpg"); put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") }
        )!!
        // drawJpeg writes a 2048 by 1024 picture into the media item, and that 2048 is the width
        // checked at the end.
        app.contentResolver.openOutputStream(picture)!!.use { it.write(CameraStandIn.drawJpeg(2048, 1024, 1)) }
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        // as on a phone, the app runs in its own process named after its package, with a WorkManager of its own
        app.applicationInfo.processName = app.packageName
        // setDelegate makes WorkManager.getInstance return this instance, built from the app's own
        // configuration, for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        val phone = Phone(app)
        phone.launch()
        // Tapping the mainFragment tab shows the device list before the import is started from the
        // toolbar.
        phone.top.findViewById<View>(R.id.mainFragment)!!.performClick()
        phone.settle()

        // The import is run from the toolbar's menu without a settle; list below does the waiting.
        phone.top.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_import, 0)

        val list = phone.list<AppThumbnailAdapter> { it.appThumbnailItemList.any { item -> item is AppThumbnailItem.Thumbnail } }
        // single() requires the import to add exactly one thumbnail.
        val imported = (list.adapter as AppThumbnailAdapter).appThumbnailItemList.filterIsInstance<AppThumbnailItem.Thumbnail>().single().thetaEntity
        // The entity must point at the content uri the picture was inserted under.
        assertEquals(picture.toString(), imported.fileUri)
        assertEquals(1, imported.mimeType)
        assertEquals(2048, imported.width)
    }

    @Test
    fun aReleaseOtherThanTheAppsOwnIsOfferedAsAnUpdate() {
        // A release whose version is not the app's own is published before launch.
        standIns.services.publishApp("9.0.0", ByteArray(100))

        launchForUpdateCheck()

        // Passes when any shown dialog's message reads exactly Version 9.0.0; other dialogs may be
        // shown as well.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text == "Version 9.0.0" })
    }

    @Test
    fun theAppsOwnReleaseOffersNoUpdateAndTheVersionPageShowsIt() {
        // 1.0.0 is the version this test expects the app to report for itself, as the versionText
        // check shows.
        standIns.services.publishApp("1.0.0", ByteArray(100))
        val phone = launchForUpdateCheck()
        phone.top.findViewById<View>(R.id.settingsAppFragment)!!.performClick()
        phone.settle(Duration.ofSeconds(1))
        phone.fragments().filterIsInstance<PreferenceFragmentCompat>().single()
            .findPreference<Preference>(app.getString(R.string.preference_version))!!.performClick()
        phone.settle()

        // No shown dialog may have a message starting with Version; a dialog without a message
        // view does not count as a match.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Version") == true })
        assertEquals("Version 1.0.0", phone.top.findViewById<TextView>(R.id.versionText)!!.text.toString())
    }

    /** Launches the app as started for the first time in this process, when the main screen checks for an app update. */
    private fun launchForUpdateCheck(): Phone {
        // Both flags live for the whole process, so they are set here to the state of a first
        // start whatever earlier tests left.
        MainFragment.isFistActivityToUpdateAPP = true
        UpdateCheckVersionService.isNewVersion = false
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Phone(app).apply { launch() }
    }

    /** The heading of the page that the web view on screen loads, fetched as the phone fetches it (the run's proxy included). */
    private fun pageHeading(phone: Phone): String {
        // The last visible fragment must hold a WebView with the id webView; its last loaded URL
        // is fetched with URL.readText, outside the web view.
        val web = phone.fragments().last().requireView().findViewById<WebView>(R.id.webView)!!
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        // A regex dot does not match a line break, so only a heading written on one line is found,
        // and the greedy match runs to the last closing h1 on that line; !! fails the test when
        // there is none.
        return Regex("<h1>.*</h1>").find(page)!!.value
    }

    /** The camera tab's list once it holds [count] files. */
    private fun Phone.cameraFiles(count: Int): List<ThetaEntity> {
        // Waits until exactly count Thumbnail items are listed, then returns their entities in
        // list order, skipping the other kinds of rows.
        val list = list<CameraThumbnailAdapter> { it.cameraThumbnailItemList.count { item -> item is CameraThumbnailItem.Thumbnail } == count }
        return (list.adapter as CameraThumbnailAdapter).cameraThumbnailItemList.filterIsInstance<CameraThumbnailItem.Thumbnail>().map { it.thetaEntity }
    }

    /**
     * Every visible fragment of the top activity, each followed by its visible children, depth
     * first; a hidden fragment's children are left out along with it.
     */
    private fun Phone.fragments(): List<Fragment> = all((top as FragmentActivity).supportFragmentManager.fragments)

    private fun all(fragments: List<Fragment>): List<Fragment> =
        fragments.filter { it.isVisible }.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /** The laid-out list on screen whose adapter is an [A] holding what [ready] wants, waiting for it. */
    private inline fun <reified A : RecyclerView.Adapter<*>> Phone.list(ready: (A) -> Boolean): RecyclerView {
        // Up to 30 tries with 300 ms of settling between them, about 9 seconds of app time, before
        // giving up.
        repeat(30) {
            // Picks the first RecyclerView with the id recyclerView among the visible fragments
            // whose adapter is an A, checked through the reified type, and satisfies ready.
            val list = fragments().mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                .firstOrNull { (it.adapter as? A)?.let(ready) == true }
            if (list != null) {
                // Measuring and laying out at 1080 by 1920 makes the list create and bind its view
                // holders; without this, findViewHolderForAdapterPosition returns null.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 1920)
                return list
            }
            settle(Duration.ofMillis(300))
        }
        // The failure message carries the screen description at the moment of giving up.
        throw AssertionError("no list: " + describe())
    }
}
