/*
 * JUnit makes a new instance per test, so each test gets fresh local servers, a CameraPhone and a
 * Phone. Each test shoots or records through a ShootingViewModel so the file lands in the app's
 * real album database, then opens FullscreenActivity with the extras the shooting screen, camera
 * list or main list would send. The helpers hide the steps: shoot connects and waits for the
 * download event, open starts and settles the viewer, and menu and choose drive the toolbar and
 * list dialogs. deleteWithConsent plays out the system's delete-consent round, and tearDown closes
 * everything the instance opened so nothing carries over to the next test.
 */
package com.galvitro.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.galvitro.FlipperInitializer
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.module.RoomModule
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.fullscreen.FullScreenViewModel
import com.galvitro.ui.fullscreen.FullscreenImageFragment
import com.galvitro.ui.fullscreen.FullscreenVideoFragment
import com.galvitro.ui.fullscreen.NoNativeAudioLibrary
import com.galvitro.ui.fullscreen.SystemMediaConsent
import com.galvitro.ui.shooting.ShootingViewModel_Factory
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandIns

/**
 * The fullscreen viewer: files shot on the camera stand-in and downloaded into the album by the app's
 * own repositories open as the shooting screen, the camera list and the main list open them.
 */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [SystemMediaConsent::class, NoNativeAudioLibrary::class], instrumentedPackages = ["jp.co.cyrito.audioplayer360"])
class FullscreenActivityTest {
    /**
     * Started before CameraPhone is built below, as CameraPhone requires.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
    private val camera = CameraPhone()

    /** The album's records in the app's own database file (the one its Hilt component opens). */
    private val database = RoomModule().provideThetaDatabase(app)
    /**
     * The album writes through the same database file the viewer reads, unlike CameraPhone's
     * in-memory photoRepository, so downloaded files are visible to FullscreenActivity.
     */
    private val album = with(camera) {
        PhotoRepository(
            context, context.contentResolver, sharedRepository,
            StorageRepository(context, context.contentResolver, context.getSystemService(android.os.storage.StorageManager::class.java)!!, sharedRepository),
            RoomModule().provideThetaDao(database)
        )
    }
    private val shooting = with(camera) {
        // The view model comes from its _Factory class with every dependency taken from
        // CameraPhone except the album, so downloads go into the app's database.
        ShootingViewModel_Factory(
            Provider { context }, Provider { thetaRepository }, Provider { album },
            Provider { transitionRepository }, Provider { ptpipRepository }, Provider { bleRepository },
            Provider { firebaseRepository }, Provider { locationLiveData },
            Provider { connectivityLiveData }, Provider { webSocketRepository }, Provider { networkRepository },
            Provider { sharedRepository }
        ).get()
    }
    private val phone = Phone(app)

    @After
    fun tearDown() {
        camera.close()
        database.close()
        FlipperInitializer.close()
        Glide.tearDown() // its singleton would outlive this test's app
        standIns.close()
    }

    @Test
    fun aPhotoJustShotOpensInTheImageViewer() {
        val photo = shoot()

        // as the shooting screen opens it once the download completed
        val activity = open(photo, "isShowControlFrame" to false)

        assertEquals(photo.fileUri, image(activity).entity.fileUri)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.vrButton)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.newerButton)!!.visibility)
    }

    @Test
    fun aDownloadedVideoPlaysInTheVideoViewerUntilItIsLeft() {
        val video = shoot(video = true)

        // as the camera list opens a file already downloaded
        val viewer = Robolectric.buildActivity(FullscreenActivity::class.java, intent(video, "isShowControlFrame" to false, "isNeedCheckFile" to true)).setup()

        // The viewer was built directly with Robolectric rather than through phone, so the test
        // holds its controller to pause, stop and destroy it at the end. The fragment in the
        // container must be the video one.
        val fragment = viewer.get().supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(phone.describe(viewer.get()), fragment is FullscreenVideoFragment)
        assertEquals(video.fileUri, (fragment as FullscreenVideoFragment).entity.fileUri)
        // Polls until the play button's image was created from the ic_btn_pause_on resource.
        camera.await { shadowOf(fragment.binding.playImage.drawable).createdFromResId.takeIf { it == R.drawable.ic_btn_pause_on } }
        viewer.pause().stop().destroy() // the user leaves it
    }

    @Test
    fun aPhotoFromTheListBrowsesToItsNeighbour() {
        // Shot in this order, so older is the earlier entry and newer the later one in the album.
        val older = shoot()
        val newer = shoot()

        // as the main list opens a saved file
        val activity = open(older, "isShowControlFrame" to true, "isNeedCheckFile" to true)
        // The newer and older buttons act on the neighbours found after the picture loads, so the
        // click waits for them.
        neighboursFound(activity)
        activity.findViewById<View>(R.id.newerButton)!!.performClick()
        phone.settle()

        assertEquals(newer.fileUri, image(activity).entity.fileUri)
    }

    @Test
    fun aNeighbourDeletedInAnotherAppClosesTheViewer() {
        val older = shoot()
        val activity = open(shoot(), "isShowControlFrame" to true, "isNeedCheckFile" to true)
        neighboursFound(activity)
        // The older file's media entry is deleted from outside the app after the neighbours were
        // found, so the album still points at it.
        app.contentResolver.delete(Uri.parse(older.fileUri), null, null)

        activity.findViewById<View>(R.id.olderButton)!!.performClick()
        // Idling the main looper once is enough for the viewer to find the file gone and finish.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPhotoDeletedInAnotherAppBeforeItIsOpenedClosesTheViewer() {
        val photo = shoot()
        // Removed before open, while the album record still holds its uri.
        app.contentResolver.delete(Uri.parse(photo.fileUri), null, null)

        // as the main list opens a saved file it still lists
        val activity = open(photo, "isShowControlFrame" to true, "isNeedCheckFile" to true)

        assertTrue(activity.isFinishing)
    }

    @Test
    fun editingOpensTheEditorsStorePageOrOnceInstalledTheEditor() {
        val photo = shoot()
        val activity = open(photo, "isShowControlFrame" to true, "isNeedCheckFile" to true)
        val apps = shadowOf(app.packageManager)
        // A browser that handles http VIEW intents is installed so the store link resolves to an
        // activity.
        val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
        apps.addActivityIfNotPresent(browser)
        apps.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })

        // With the editor not installed, the menu sends a link whose id parameter names the
        // editor's package.
        menu(activity, R.id.action_theta_plus)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(browser, app.packageManager.resolveActivity(store, 0)?.activityInfo?.componentName)
        assertEquals("cn.galvitro.plus", store.data!!.getQueryParameter("id"))

        // Once a component in that package exists, the same menu sends the photo's uri with
        // ACTION_SEND straight to it.
        val editor = ComponentName("cn.galvitro.plus", "cn.galvitro.plus.EditActivity")
        apps.addActivityIfNotPresent(editor)
        menu(activity, R.id.action_theta_plus)
        val send = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(editor, send.component)
        assertEquals(Uri.parse(photo.fileUri), send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun choosingAVrViewModeTurnsTheScreenToLandscape() {
        val activity = open(shoot(), "isShowControlFrame" to false)

        activity.findViewById<View>(R.id.vrButton)!!.performClick()
        // Picks the single-view VR entry, by its shown text, from the dialog tagged SphereDialog.
        choose(activity, "SphereDialog", app.getString(R.string.text_vr_view_one))

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun theInfoMenuShowsTheFileInfoAndRemembersIt() {
        val activity = open(shoot(), "isShowControlFrame" to true, "isNeedCheckFile" to true)

        menu(activity, R.id.action_exif)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exifView)!!.visibility)
        // The info view's visibility is also stored through SharedRepository.
        assertTrue(camera.sharedRepository.loadExifShow())
    }

    @Test
    fun deletingAPhotoShowsTheOtherOne() {
        val older = shoot()
        val newer = shoot()
        val activity = open(newer, "isShowControlFrame" to true, "isNeedCheckFile" to true)
        neighboursFound(activity)

        deleteWithConsent(activity)

        // After the newer photo is deleted, the viewer moves to the older one. The album keeps the
        // record, but its fileUri is cleared.
        assertEquals(older.fileUri, image(activity).entity.fileUri)
        assertNull(runBlocking { album.findEntity("10100001", newer.cameraFileName!!) }!!.fileUri)
    }

    @Test
    fun deletingTheOnlyPhotoClosesTheViewer() {
        val activity = open(shoot(), "isShowControlFrame" to true, "isNeedCheckFile" to true)

        deleteWithConsent(activity)

        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharingAPhotoOnlineOpensTheShareScreen() {
        val activity = open(shoot(), "isShowControlFrame" to true, "isNeedCheckFile" to true)
        camera.sharedRepository.saveAccessToken(Theta360AccessToken("key", "secret", Int.MAX_VALUE))
        CameraPhone.onWifi(app, "Home") // the phone leaves the camera for a home Wi-Fi

        menu(activity, R.id.action_share)
        // The entry chosen is the one shown for sharing without a composition setting. The next
        // activity started must be ShareActivity.
        choose(activity, "ShareDialog", app.getString(com.galvitro.thetalibrary.R.string.text_share_no_setting_composition))

        assertEquals(ShareActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** A shot (or a recording) on the camera, downloaded into the album as the shooting screen does. */
    private fun shoot(video: Boolean = false): ThetaEntity {
        // Reconnects before every shot; connect stores the camera info and marks Wi-Fi as OSC2
        // connected.
        camera.connect()
        // A photo comes from pressShutter on the camera server and a video from record. Either way
        // the result is the file URL downloaded next.
        val fileUrl = if (video) record() else standIns.camera.pressShutter()
        shooting.downloadFileV2(fileUrl)
        // Returns the entity from the first download-completed event, or fails after await's
        // roughly ten seconds.
        return camera.await { shooting.downloadCompletedLiveData.value?.getContentIfNotHandled() }
    }

    private fun record(): String {
        // Switches to video and waits for the mode change, then starts and polls the camera state
        // until it reports shooting. It then stops and waits for the URL of the recorded file.
        shooting.sendCaptureMode(CaptureMode.VIDEO, false)
        camera.await { shooting.captureModeLiveData.value?.getContentIfNotHandled() }
        shooting.startShooting()
        camera.await { runBlocking { camera.networkRepository.getStateAsync() }?.state?.captureStatus?.takeIf { it == "shooting" } }
        shooting.sendStopCapture()
        return camera.await { shooting.downLoadLiveData.value?.getContentIfNotHandled() }
    }

    private fun open(entity: ThetaEntity, vararg extras: Pair<String, Boolean>): FullscreenActivity {
        phone.start(intent(entity, *extras))
        // The cast throws if settle ends on another activity. A viewer that is already finishing
        // is still returned.
        return phone.settle() as FullscreenActivity
    }

    private fun intent(entity: ThetaEntity, vararg extras: Pair<String, Boolean>): Intent {
        // The entity goes under thetaEntity, and each pair becomes a boolean extra, for example
        // isNeedCheckFile true for the list cases.
        val intent = Intent(app, FullscreenActivity::class.java).putExtra("thetaEntity", entity)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return intent
    }

    /** Waits until the viewer has looked up the shown file's neighbours (once its picture has loaded). */
    private fun neighboursFound(activity: FullscreenActivity) =
        camera.await { ViewModelProvider(activity)[FullScreenViewModel::class.java].thetaEntityLiveData.value }

    private fun image(activity: FullscreenActivity): FullscreenImageFragment {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        // On failure, the message is the phone's description of the current screen.
        assertTrue(phone.describe(), fragment is FullscreenImageFragment)
        return fragment as FullscreenImageFragment
    }

    private fun menu(activity: Activity, id: Int) {
        // Runs the menu action directly by its id, then idles so any work it posts to the main
        // thread is done before the caller checks.
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks [item] in the list dialog [tag] that is on screen. */
    private fun choose(activity: FullscreenActivity, tag: String, item: String) {
        // Idled first so a dialog fragment shown by the last step is attached and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        val list: ListView = dialog.listView
        // The first adapter item whose text equals item is clicked. first throws if no item
        // matches, and getChildAt assumes that row is laid out.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Delete from the menu; the system asks, the user agrees and the system deletes the file. */
    private fun deleteWithConsent(activity: FullscreenActivity) {
        val shown = image(activity).entity
        menu(activity, R.id.action_delete)
        // Polls until the viewer has launched an intent-sender request, which is the system's
        // consent prompt.
        val request = camera.await { shadowOf(activity).lastIntentSenderRequest }
        // The test deletes the file itself, as the system would on consent, and only then reports
        // RESULT_OK for that request's code.
        app.contentResolver.delete(Uri.parse(shown.fileUri), null, null)
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        phone.settle()
    }
}
