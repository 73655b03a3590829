package com.galvitro.ui

import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.galvitro.R
import com.galvitro.start.PhoneTestRunner
import com.galvitro.values.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The connection screen opens its navigation graph at the connection pager; its register page takes a typed serial with the derived password. */
@RunWith(PhoneTestRunner::class)
class SelectConnectionActivityTest {
    @Test
    fun opensAtTheConnectionPagerWithShootingAsTheDefaultTarget() {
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
            host.navController.navigate(R.id.selectConnectionRegisterFragment, bundleOf("ssid" to ""))
            shadowOf(Looper.getMainLooper()).idle()

            screen.findViewById<EditText>(R.id.ssidEdit)!!.setText("YR10100001")
            screen.findViewById<CheckBox>(R.id.passwordCheckBox)!!.isChecked = true

            assertTrue(screen.findViewById<Button>(R.id.registerButton)!!.isEnabled)
        }
    }
}
