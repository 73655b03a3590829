package com.galvitro.start

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIns
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptView

/**
 * The ways in from the first screen on a phone of 360 by 740 dp, by touch: on each screen reached, each control has a
 * size, each view that code names lies on the screen, and each touch lands on the control it is aimed at.
 */
@RunWith(PhoneTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalkFromStartTest {
    /**
     * The serial given here is the one saved as the connected camera further down.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun eachScreenWithinThreeTouchesOfTheStartHasItsControlsOnTheScreenAndTakesTouches() {
        standIns.camera.pressShutter()
        app.sharedRepository.saveConnectedTheta("THETAYR10100001.OSC", "10100001")
        // Granted on the application shadow before launch, together with an enabled GPS provider,
        // so the walk starts with location and Bluetooth already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val network = CameraPhone.joinCameraWifi(app)
        val phone = Phone(app)
        phone.launch()
        assertEquals("ServiceActivity", phone.shown.last())
        phone.touch(R.id.agreeButton)
        // The network is announced only after the agreement is touched, and settle runs before
        // MainActivity is expected.
        CameraPhone.announce(app, network)
        phone.settle()
        assertEquals("MainActivity", phone.shown.last())
        // Each touch first checks the screen it starts from, so every tab's screen is checked in
        // turn.
        for (tab in listOf(R.id.cameraAlbumFragment, R.id.mainFragment, R.id.theta360Fragment, R.id.settingsAppFragment)) phone.touch(tab)
        phone.touch(R.id.fab)
        assertEquals(phone.describe(), "ShootingActivity", phone.shown.last())
        phone.touch(R.id.cameraAlbumButton)
        assertEquals(phone.describe(), "MainActivity", phone.shown.last())
        phone.touch(R.id.fab)
        phone.touch(R.id.shutterButton)
    }

    /**
     * Checks the screen, then touches the control [id] at its centre, as a finger does, and lets the app go on. A hint
     * that the app lays over the screen is first tapped away, as the user would.
     */
    private fun Phone.touch(id: Int) {
        // A prompt laid over the window would take the touch meant for the control, so each one is
        // tapped and settled first.
        hints(top.window.decorView).forEach { tap(it); settle() }
        assertUsable(top)
        val control = top.window.decorView.findViewById<View>(id)
        assertTrue("${name(id)} is not on ${describe()}", control?.isShown == true)
        // Fails when the event is taken by another view, for example one lying on top of the
        // control.
        assertTrue("a touch on ${name(id)} does not reach it on ${describe()}", tap(control!!))
        settle()
    }

    /** Taps the centre of [view] through its window; tells whether the touch reached [view]. */
    private fun tap(view: View): Boolean {
        // Reflection reads the listener already set, so the wrapper can call it and it can be put
        // back afterwards.
        val listenerInfo = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(view)
        val onTouch = listenerInfo.javaClass.getDeclaredField("mOnTouchListener").apply { isAccessible = true }
        val own = onTouch.get(listenerInfo) as View.OnTouchListener?
        var reached = false
        // Returning false without an own listener lets the view go on to its normal onTouchEvent
        // handling, so clicks still happen.
        view.setOnTouchListener { v, event -> reached = true; own?.onTouch(v, event) ?: false }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // A view at 20,100 in the window that is 200 by 48 px is touched at 120,124.
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        // Sent from the root so the hierarchy routes the event by its coordinates; the up follows
        // 50 ms after the down.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Restores the original listener even when the wrapper was never called.
        onTouch.set(listenerInfo, own)
        // Runs work posted to the main looper, such as the click posted on the up event, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle()
        return reached
    }

    /**
     * Each control on the screen that the user can reach without scrolling has a size, and each view that code names
     * lies within the window.
     */
    private fun Phone.assertUsable(activity: Activity) {
        val window = activity.window.decorView
        named(window).forEach { view ->
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val where = "${name(view.id)} at ${at[0]},${at[1]} ${view.width}x${view.height} on ${describe()}"
            // Only clickable views must have a size; a hidden-size label passes.
            assertTrue("0 px: $where", !view.isClickable || view.width > 0 && view.height > 0)
            // In a window 1080 px wide, a view at x 1000 that is 100 px wide ends at 1100 and
            // fails.
            assertTrue("off the screen: $where",
                at[0] >= 0 && at[1] >= 0 && at[0] + view.width <= window.width && at[1] + view.height <= window.height)
        }
    }

    /** The views shown with a resource id, less those in a list or a scrolling view. */
    private fun named(view: View, found: MutableList<View> = mutableListOf()): List<View> {
        if (!view.isShown) return found
        // Ids made by View.generateViewId have a zero top byte, so they are left out.
        if (view.id != View.NO_ID && view.id ushr 24 != 0) found += view // a resource id, not one made at run time
        // Children of scrolling containers may lie beyond the window and still be reachable, so
        // they are not visited.
        val scrolls = view is ScrollView || view is NestedScrollView || view is RecyclerView || view is AbsListView
        if (view is ViewGroup && !scrolls) for (i in 0 until view.childCount) named(view.getChildAt(i), found)
        return found
    }

    /**
     * Collects shown prompt views with a width, searching every child, including children of
     * hidden groups.
     */
    private fun hints(view: View, found: MutableList<View> = mutableListOf()): List<View> {
        if (view is PromptView && view.isShown && view.width > 0) found += view
        if (view is ViewGroup) for (i in 0 until view.childCount) hints(view.getChildAt(i), found)
        return found
    }

    /**
     * Gives the resource entry name, for use in failure messages.
     */
    private fun name(id: Int) = if (id == View.NO_ID) "a view with no id" else app.resources.getResourceEntryName(id)
}
