/*
 * Drives the whole app under Robolectric from a phone that launches on the camera's Wi-Fi, and
 * checks what each shooting job leaves on the camera and on screen. Each test launches through
 * CameraPhone.launchOnCameraWifi and presses views by id through click. It then lets the app run
 * with settle or nextStarted before reading phone.shown, the camera's files or options, or the
 * intent of the activity reached. JUnit builds a new instance per test, so every test gets its own
 * StandIns camera, closed in tearDown. Settings such as the shooting method go into
 * sharedRepository before launch, so the screen opens already in that mode.
 */
package com.galvitro.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.start.Phone
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.dialog.LockDialog
import com.galvitro.ui.settings.values.SettingsType
import com.galvitro.ui.shooting.bracket.BracketListFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.galvitro.start.PhoneTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIns

/** Connect: the app started on a registered camera's Wi-Fi opens the shooting screen; then its jobs. */
@RunWith(PhoneTestRunner::class)
class ShootingActivityTest {
    /**
     * Started as the instance is built, so the camera is up before the app launches in each test.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun startingOnTheCameraWifiOpensShooting() {
        val phone = CameraPhone.launchOnCameraWifi(app)

        assertEquals(listOf("ServiceActivity", "SplashActivity", "ShootingActivity"), phone.shown)
    }

    @Test
    fun theShutterTakesAPictureThatIsStoredAndShown() {
        // Read access to storage is granted before launch so the shot can go through to the
        // viewer; the next test leaves it ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val phone = CameraPhone.launchOnCameraWifi(app)

        phone.click(R.id.shutterButton)
        // The activity settle hands back is read as the viewer that received the record.
        val viewer = phone.settle()

        // single fails unless the shutter left exactly one file on the camera.
        val shot = standIns.camera.fileUrls().single()
        assertEquals("FullscreenActivity", phone.shown.last())
        val entity = viewer.intent.getParcelableExtra<ThetaEntity>("thetaEntity")!!
        assertEquals(shot, entity.fileUrl)
        // The record must already be marked transferred when the viewer receives it.
        assertTrue(entity.transferred)
    }

    @Test
    fun aShotWithTheStorageRefusedOnceReturnsToTheShootingScreenAndSaysSo() {
        // Only the rationale flag is set and the permission stays ungranted, the state after the
        // user has refused once.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        val phone = CameraPhone.launchOnCameraWifi(app)

        phone.click(R.id.shutterButton)
        phone.settle()

        assertEquals("ShootingActivity", phone.shown.last())
        // The shooting fragment must be back and the synthesizing one absent, so the refusal ends
        // the shot instead of leaving it half done.
        assertTrue(phone.describe(), phone.describe().contains("ShootingFragment") && !phone.describe().contains("SynthesizingFragment"))
        assertEquals(app.getString(R.string.text_permissions_not_allowed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inVideoModeTheShutterRecordsUntilPressedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val phone = CameraPhone.launchOnCameraWifi(app)

        phone.click(R.id.videoButton)
        phone.settle()
        // The mode button's effect is checked where it is stored, before the shutter is pressed.
        assertEquals(CaptureMode.VIDEO, app.sharedRepository.loadCaptureMode())
        phone.click(R.id.shutterButton)
        phone.settle()
        assertEquals(emptyList<String>(), standIns.camera.fileUrls()) // still recording
        phone.click(R.id.shutterButton)

        // the video viewer's native audio player is missing on the host: the viewer is not opened
        val viewer = phone.nextStarted()
        val video = standIns.camera.fileUrls().single()
        // The second press ends the recording, leaving one file whose name ends in .MP4.
        assertTrue(video.endsWith(".MP4"))
        assertEquals(video, viewer.getParcelableExtra<ThetaEntity>("thetaEntity")!!.fileUrl)
    }

    @Test
    fun intervalShootingRunsUntilStoppedAndTheFirstPictureIsShown() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Saved before launch so the shooting screen opens in interval mode.
        app.sharedRepository.saveShootingMethod(ShootingMethod.INTERVAL)
        val phone = CameraPhone.launchOnCameraWifi(app)

        phone.click(R.id.shutterButton)
        phone.settle()
        assertTrue(phone.describe(), phone.describe().contains("ShootingExecutionFragment")) // the countdown
        phone.click(R.id.shutterButton)
        val viewer = phone.settle()

        val pictures = standIns.camera.fileUrls()
        assertTrue(pictures.isNotEmpty())
        assertEquals("FullscreenActivity", phone.shown.last())
        // Of the pictures taken before the stop, the viewer is given the first in the camera's
        // list.
        assertEquals(pictures.first(), viewer.intent.getParcelableExtra<ThetaEntity>("thetaEntity")!!.fileUrl)
    }

    @Test
    fun losingTheCameraReturnsToTheMainScreen() {
        val phone = CameraPhone.launchOnCameraWifi(app)

        // Closing the camera's server mid-session is how the connection is lost.
        standIns.camera.close()
        val main = phone.settle()

        assertEquals("MainActivity", phone.shown.last())
        // The default of true makes a missing extra fail too, so the app must send false
        // explicitly.
        assertFalse(main.intent.getBooleanExtra("isCamera", true))
    }

    @Test
    fun bracketShootingShowsTheBracketListWhichLeadsToItsSettings() {
        app.sharedRepository.saveShootingMethod(ShootingMethod.BRACKET)
        val phone = CameraPhone.launchOnCameraWifi(app)
        assertTrue(phone.describe(), phone.describe().contains("BracketListFragment"))
        assertFalse(phone.top.findViewById<View>(R.id.shutterButton)!!.isEnabled) // no shots listed yet

        phone.click(R.id.addButton)
        // nextStarted returns the intent without showing SettingsActivity, so only where the add
        // button leads is checked.
        val settings = phone.nextStarted()

        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(SettingsType.BRACKET, settings.getSerializableExtra(SettingsActivity.ARG_TYPE))
    }

    @Test
    fun bracketShotsAddedAreListedAndASwipedOneIsDeleted() {
        app.sharedRepository.saveShootingMethod(ShootingMethod.BRACKET)
        val phone = CameraPhone.launchOnCameraWifi(app)
        // Each round opens the bracket settings, completes them from the options menu and goes
        // back, adding one shot; two rounds give two rows.
        repeat(2) {
            phone.click(R.id.addButton)
            phone.settle()
            shadowOf(phone.top).clickMenuItem(R.id.action_bracket_complete)
            phone.settle()
            phone.back()
        }
        // The bracket list sits in a child fragment manager of a top-level fragment, so one level
        // of child managers is searched and single demands exactly one match.
        val list = (phone.top as ShootingActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<BracketListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(phone.describe(), 2, list.adapter!!.itemCount)

        swipeLeft(list, 0)
        // Settling for a second lets the swipe finish and its confirmation dialog appear before
        // the dialog is read.
        phone.settle(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()

        assertEquals(1, list.adapter!!.itemCount)
        // The remaining count reaches the camera as _bracketNumber inside its _autoBracket option.
        assertEquals(1, standIns.camera.option("_autoBracket")!!.asJsonObject.get("_bracketNumber").asInt)
    }

    @Test
    fun theCameraTakingControlLocksTheShootingScreenUntilTheAppTakesItBack() {
        val phone = CameraPhone.launchOnCameraWifi(app)

        // The camera taking control must bring up LockDialog on the shooting screen.
        standIns.camera.takeControl()
        phone.settle()
        val lock = (phone.top as ShootingActivity).supportFragmentManager.findFragmentByTag(LockDialog.TAG) as LockDialog?
        assertTrue(phone.describe(), lock != null)
        lock!!.requireView().findViewById<View>(R.id.okButton)!!.performClick()
        phone.settle()

        // Pressing OK hands control back: the camera reports app as _cameraControlSource and the
        // dialog is gone.
        assertEquals("app", standIns.camera.option("_cameraControlSource")!!.asString)
        assertEquals(null, (phone.top as ShootingActivity).supportFragmentManager.findFragmentByTag(LockDialog.TAG))
        assertTrue(phone.describe(), phone.describe().contains("ShootingFragment"))
    }

    /**
     * performClick is true only when a click listener ran, and !! fails when the top activity has
     * no view with that id; describe() is the failure message, so either failure shows the
     * screen's state.
     */
    private fun Phone.click(id: Int) = assertTrue(describe(), top.findViewById<View>(id)!!.performClick())

    /** The user swipes the row at [position] of [list] to the left, as far as most of its width. */
    private fun swipeLeft(list: RecyclerView, position: Int) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null and
        // !! fails.
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        // y is the row's vertical middle in the list's coordinates, kept for every event.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10L, action, row.width * (0.9f - step * 0.08f), y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 10)
    }

    /** Runs the app until it starts an activity, and returns that intent without showing the activity. */
    private fun nextStarted(): Intent {
        // Up to 100 rounds: each sleeps the test thread 100 ms so work off the main thread can
        // advance, then runs 100 ms of main-looper time, giving up after about ten seconds.
        repeat(100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // nextStartedActivity takes the intent off Robolectric's record of started activities,
            // so each started activity is returned once.
            shadowOf(app).nextStartedActivity?.let { return it }
        }
        throw AssertionError("no activity started")
    }

    /**
     * Lets tests write phone.nextStarted() beside the other Phone calls; the receiver is ignored
     * and the wait covers the whole app.
     */
    private fun Phone.nextStarted() = this@ShootingActivityTest.nextStarted()
}
