/*
 * Drives SelectConnectionActivity under Robolectric with the app's test runner. Each test builds
 * the activity through setup() and closes it with use. Tests that navigate or click run the main
 * looper with idle() afterwards, so posted navigation, dialogs and click handling take effect
 * before the asserts. One test works on NewSelectConnectionAdapter in a RecyclerView that it lays
 * out itself. The last test seeds sharedRepository before the activity starts, so the screen
 * begins with a saved camera and a Bluetooth request already on record.
 */
package com.galvitro.ui

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.start.PhoneTestRunner
import com.galvitro.ui.connection.NewSelectConnectionAdapter
import com.galvitro.values.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The connection screen opens its navigation graph at the connection pager; its register page takes a typed serial with the derived password, and a saved camera opens itself after the one above is deleted. */
@RunWith(PhoneTestRunner::class)
class SelectConnectionActivityTest {
    @Test
    fun opensAtTheConnectionPagerWithShootingAsTheDefaultTarget() {
        // setup() moves the activity through create, start and resume, so the navigation graph has
        // reached its start destination.
        Robolectric.buildActivity(SelectConnectionActivity::class.java).setup().use { controller ->
            val screen = controller.get()
            val host = screen.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            assertEquals(R.id.newSelectConnectionPagerFragment, host.navController.currentDestination?.id)
            assertEquals(ConnectionType.SHOOTING, screen.connectionType)
        }
    }

    @Test
    fun aTypedSerialWithTheDerivedPasswordCanBeRegistered() {
        Robolectric.buildActivity(SelectConnectionActivity::class.java).setup().use { controller ->
            val screen = controller.get()
            val host = screen.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            // Navigates directly to the register page; the test then fills in the page's fields by
            // hand.
            host.navController.navigate(R.id.selectConnectionRegisterFragment, bundleOf("ssid" to ""))
            // Without idling, the navigation has not run yet and findViewById would find no
            // ssidEdit.
            shadowOf(Looper.getMainLooper()).idle()

            screen.findViewById<EditText>(R.id.ssidEdit)!!.setText("YR10100001")
            screen.findViewById<CheckBox>(R.id.passwordCheckBox)!!.isChecked = true

            // The button is enabled by the typed serial and the checked box alone; no password is
            // typed.
            assertTrue(screen.findViewById<Button>(R.id.registerButton)!!.isEnabled)
        }
    }

    @Test
    fun aSavedCameraTappedAfterTheOneAboveIsDeletedOpensItself() {
        Robolectric.buildActivity(SelectConnectionActivity::class.java).setup().use { controller ->
            val tapped = mutableListOf<String>()
            val adapter = NewSelectConnectionAdapter(
                mutableListOf("THETAYR10100001.OSC", "THETAYR10100002.OSC"),
                object : NewSelectConnectionAdapter.OnListener {
                    // Records each item the adapter reports, in order.
                    override fun onItemClick(position: Int, item: String) { tapped += item }
                }
            )
            // The list is not attached to the activity's window, so it is measured and laid out by
            // hand to create its rows.
            val list = RecyclerView(controller.get()).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
            // Exact 1080x1920 specs give the list room for both rows, so each row has a view
            // holder.
            fun layOut() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 1920)
            }
            layOut()
            // Keeps the view holder of the second row; after the removal it is the holder for
            // position 0.
            val second = list.findViewHolderForAdapterPosition(1) as NewSelectConnectionAdapter.ViewHolder

            adapter.remove(0)
            layOut()
            // Clicks the kept row after removal and rebinding. The assertion requires the item the
            // row shows now. A click that reported the position captured at bind time (1) would
            // point past the end of the one-item list.
            second.linearLayout.performClick()

            assertEquals(listOf("THETAYR10100002.OSC"), tapped)
        }
    }

    @Test
    fun bluetoothRefusedForGoodOffersTheAppSettingsFromTheConnectButton() {
        val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
        // Saves a camera, so the screen has one to connect to.
        app.sharedRepository.saveConnectedTheta("THETAYR10100001.OSC", "10100001")
        app.sharedRepository.saveIsRequestBluetoothPermission() // asked before and refused: the system shows no prompt any more
        Robolectric.buildActivity(SelectConnectionActivity::class.java).setup().use { controller ->
            val screen = controller.get()
            shadowOf(Looper.getMainLooper()).idle()
            // The connect button opens an explanation dialog first.
            screen.findViewById<Button>(R.id.apButton)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Confirming the first dialog must not request the permission, since that request
            // would show nothing; a second dialog follows instead.
            assertNull(shadowOf(screen).lastRequestedPermission)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // Confirming the second dialog starts the system's app details settings screen,
            // launched for a result.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivityForResult?.intent?.action)
        }
    }
}
