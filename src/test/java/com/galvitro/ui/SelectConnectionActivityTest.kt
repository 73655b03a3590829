package com.galvitro.ui

import androidx.navigation.fragment.NavHostFragment
import com.galvitro.R
import com.galvitro.start.PhoneTestRunner
import com.galvitro.values.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The connection screen opens its navigation graph at the connection pager. */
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
}
